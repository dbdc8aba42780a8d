/*
 * Each resume fetches the teacher's announcements and groups them by type into typeAnnounces. The
 * types list is rebuilt from the map's keys, and both the adapter and the click listener use a row
 * position to index types and then the map. A tapped row hands its type's list on as a Parcelable
 * extra. A failed request shows a toast and closes the screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the teacher's own announcements grouped by type, in the order the server gives them. A
 * tap on a type opens AnnounceDetailActivity with that type's announcements.
 */
public class TeacherAnnTypeActivity extends Activity {

	private ListView typeList;
	private Button backBtn;
	private ProgressBar loadingBar;
	private TextView noAnnouncementTextView;
	private LayoutInflater inflater;

	/**
	 * A LinkedHashMap keeps insertion order, so types appear in the order each type first occurs
	 * in the reply. For example, replies typed A, B, A give row A with count 2, then row B with
	 * count 1.
	 */
	private LinkedHashMap<String, ArrayList<Announcement>> typeAnnounces = new LinkedHashMap<String, ArrayList<Announcement>>();
	/**
	 * The position index into typeAnnounces; it must be rebuilt whenever the map changes, or rows
	 * and lists would not match.
	 */
	private ArrayList<String> types = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_ann_type_layout);

		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		backBtn = (Button)findViewById(R.id.ann_type_back_btn);
		loadingBar = (ProgressBar)findViewById(R.id.loading_ann_type_bar);
		noAnnouncementTextView = (TextView)findViewById(R.id.no_ann_type_textview);
		typeList = (ListView)findViewById(R.id.ann_type_listview);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TeacherAnnTypeActivity.this, AnnounceDetailActivity.class);
				// Sends the list grouped under the tapped row's type; Announcement is Parcelable,
				// so the whole list travels in the intent.
				intent.putParcelableArrayListExtra("announces", typeAnnounces.get(types.get(position)));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on each resume, so the lists handed on carry fresh read flags.
		getAnnouncements();
	}

	private void getAnnouncements() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DataManager.getTeacherAnnouncementUrl(this), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				ArrayList<Announcement> announces = DataManager.parseXml4Announcement(response);
				// The loading bar is hidden only on success; on failure the activity finishes
				// instead.
				loadingBar.setVisibility(View.GONE);

				// Cleared before regrouping so that a second resume does not append duplicates to
				// the old lists.
				typeAnnounces.clear();
				// A null parse result is treated like an empty reply: no rows, and the empty-state
				// text is shown.
				if (announces != null) {
					for (Announcement announce : announces) {
						if (!typeAnnounces.containsKey(announce.getType())) {
							typeAnnounces.put(announce.getType(), new ArrayList<Announcement>());
						}
						typeAnnounces.get(announce.getType()).add(announce);
					}
				}
				types = new ArrayList<String>(typeAnnounces.keySet());

				noAnnouncementTextView.setVisibility(types.size() == 0 ? View.VISIBLE : View.GONE);
				// A new adapter is set on each load, so the list view reads the fresh types and
				// map.
				typeList.setAdapter(new TypeListAdapter());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(TeacherAnnTypeActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	private class TypeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return typeAnnounces.get(types.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if (itemView == null) {
				// Inflated with no parent, unlike MenuActivity's rows.
				itemView = inflater.inflate(R.layout.teacher_ann_type_item_layout, null);
			}
			((TextView)itemView.findViewById(R.id.ann_type_name_text)).setText(types.get(position));
			((TextView)itemView.findViewById(R.id.ann_type_count_text))
					.setText(String.valueOf(typeAnnounces.get(types.get(position)).size()));
			return itemView;
		}
	}
}
