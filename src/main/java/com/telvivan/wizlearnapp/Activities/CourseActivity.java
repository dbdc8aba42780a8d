/*
 * Shows a pull-to-refresh list of courses, read first from the local database through CourseHelper
 * and, when that read gives nothing, downloaded from the course web service. The courses field is
 * shared state: it is replaced by the database read or by the parsed response, and CourseAdapter
 * reads it directly, so each replacement is followed by notifyDataSetChanged. A download turns
 * pull-to-refresh off, and it comes back only when CourseHelper calls enableRefresh through the
 * CourseListener registered in getCourses. Tapping a row opens CourseSectionActivity with that
 * course and sends a tracking request for it.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView.IXListViewListener;
import com.telvivan.wizlearnapp.Utility.CourseHelper;
import com.telvivan.wizlearnapp.Utility.CourseHelper.CourseListener;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.util.ArrayList;
import java.util.Date;

public class CourseActivity extends Activity implements OnClickListener,
		OnItemClickListener, IXListViewListener, CourseListener {

	/**
	 * Set in onCreate before initViews runs, because CourseAdapter.getView inflates every row with
	 * it.
	 */
	private LayoutInflater inflater;
	private TextView headerTV;
	private String headerTxt = "";
	private NiuListView listView;
	private CourseAdapter courseAdapter;
	private Button backBtn;
	private ProgressBar loadingbar;
	private ArrayList<Course> courses = new ArrayList<Course>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_layout);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initViews();
	}

	private void initViews() {

		backBtn = (Button) findViewById(R.id.course_back_btn);
		backBtn.setOnClickListener(this);

		headerTV = (TextView) findViewById(R.id.course_header_logo);
		listView = (NiuListView) findViewById(R.id.course_listview);
		listView.setOnItemClickListener(this);
		loadingbar = (ProgressBar) findViewById(R.id.loading_course_bar);

		// Getting the Header text from Extra
		headerTxt = getIntent().getStringExtra("header_title");
		headerTV.setText(headerTxt);

		// Setting the List-View part
		courseAdapter = new CourseAdapter();
		listView.setAdapter(courseAdapter);
		listView.setXListViewListener(this);
		listView.setCacheColorHint(getResources().getColor(
				R.color.content_bg_color));
		// Only pull-down refresh is used; onLoadMore does nothing, so load-more stays off.
		listView.setPullLoadEnable(false);
		listView.setSelectionAfterHeaderView();
		// Called last, so the adapter and refresh listener are already attached when data arrives.
		getCourses();
	}

	/**
	 * If there is data, show them if not download from the Internet
	 */
	private void getCourses() {
		// Getting the data from the database and Calling to set Listener for
		// Updating Data
		courses = CourseHelper.getInstance(this).readCourseFromDB();
		// Registers this activity so CourseHelper can later call enableRefresh; this happens on
		// both branches, whether or not a download follows.
		CourseHelper.getInstance(this).setListener(this);
		// A null result and an empty one are both treated as no cached data and lead to a
		// download.
		if (courses == null || courses.size() == 0) {
			getCourseFromInternet();
		} else {
			loadingbar.setVisibility(View.GONE);
			courseAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Getting the list of Course from the Server through web-services
	 */
	protected void getCourseFromInternet() {
		// Pull-to-refresh stays off from here until CourseHelper calls enableRefresh, so the user
		// cannot pull again while this request is running.
		listView.setPullRefreshEnable(false);
		String url = DataManager.getCourseUrl(this);
		AsyncHttpClient ahc = new AsyncHttpClient();
		// 20 * 1000 gives a timeout of 20,000 ms, or 20 seconds.
		ahc.setTimeout(20 * 1000);
		ahc.get(url, new AsyncHttpResponseHandler() {

			@Override
			protected void handleSuccessMessage(String response) {
				super.handleSuccessMessage(response);
				// Replaces the list the adapter reads; the empty-result branch below still leaves
				// loadingbar hidden and stops the refresh header.
				courses = CourseHelper.getInstance(CourseActivity.this)
						.getCourses(response);
				if (courses != null && courses.size() > 0) {
					courseAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					listView.stopRefresh();
				} else {
					Toast.makeText(CourseActivity.this,
							R.string.there_is_no_course_data, Toast.LENGTH_LONG)
							.show();
					listView.stopRefresh();
				}
				loadingbar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loadingbar.setVisibility(View.GONE);
				Toast.makeText(CourseActivity.this,
						R.string.failed_to_get_lesson_data_from_server,
						Toast.LENGTH_LONG).show();
				// A failed download closes the screen instead of leaving an empty list on show.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CourseSectionActivity.class);
		// The list counts one leading row before the courses, so position 1 is courses index 0.
		// The same shifted index is passed on to sendTrackingRequest.
		intent.putExtra("course", courses.get(position - 1));
		startActivity(intent);

		// Tracking The COURSE
		sendTrackingRequest(position - 1);
	}

	/**
	 * this function is for sending tracking request to the server for course
	 * request
	 * 
	 * @param index
	 *            , position of the request of the item
	 */
	public void sendTrackingRequest(int index) {
		// Builds a tracking URL from the course id and sends it. The listener ignores the
		// response, so tracking never changes what the screen shows.
		String url = DataManager.getCourseTrackingUrl(this, courses.get(index)
				.getId());
		RestfulCall.getInstance().request(url, new BaseRequestListener() {

			@Override
			public void onComplete(String response, Object state) {

			}
		});
	}

	class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list, which readCourseFromDB or getCourses can leave in the field, is drawn
			// as zero rows.
			return courses == null ? 0 : courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are reused. A new row is inflated and its two text views are cached in a
			// ViewHolder tag only when convertView is null; otherwise the cached holder is filled
			// again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.mobile_pro_title);
				viewHolder.creatorTextView = (TextView) convertView
						.findViewById(R.id.mobile_pro_creator);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleTextView.setText(courses.get(position).getTitle());
			viewHolder.creatorTextView
					.setText(courses.get(position).getCreatorName());
			return convertView;
		}

		class ViewHolder {
			private TextView titleTextView;
			private TextView creatorTextView;
		}
	}

	@Override
	public void onRefresh() {
		// Stamps the refresh header with the current time as formatted by Utils.DateConvertor.
		listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
		if (courses != null) {
			// Empties the shown list in place before the download, so the old rows disappear while
			// the loading bar is visible.
			courses.clear();
			courseAdapter.notifyDataSetChanged();
		}
		loadingbar.setVisibility(View.VISIBLE);
		getCourseFromInternet();

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * To enable the Pull Refresh
	 */
	@Override
	public void enableRefresh() {
		if (listView != null) {
			// runOnUiThread lets CourseHelper call this from any thread while the view change
			// still runs on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listView.setPullRefreshEnable(true);
				}
			});
		}
	}
}
