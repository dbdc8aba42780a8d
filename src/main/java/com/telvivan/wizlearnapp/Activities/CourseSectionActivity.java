/*
 * Shows one course, passed in as the "course" parcelable extra, with its title, creator and a list
 * of its sections. A tapped section opens CourseResActivity, and the info button opens
 * InfoActivity with the whole course. The time from onCreate to onDestroy is measured and stored
 * as a LessonTrack through Lessons, so a duration is saved each time the screen is destroyed with
 * a course loaded. SectionAdapter reads course.getSections() afresh on every call.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.Objects.LessonTrack;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.Utils;

public class CourseSectionActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Set before the adapter is created, because SectionAdapter.getView inflates rows with it.
	 */
	private LayoutInflater inflater;
	private TextView infoTitleTV;
	private TextView infoAuthorTV;
	private ListView listView;
	private SectionAdapter adapter;
	private Course course;
	private Button backBtn;
	private RelativeLayout infoBtn;
	private long startTime;
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_section_layout);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		infoTitleTV = (TextView) findViewById(R.id.coursec_info_title);
		infoAuthorTV = (TextView) findViewById(R.id.coursec_info_author);
		backBtn = (Button) findViewById(R.id.cousec_back_btn);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.coursec_listview);
		listView.setOnItemClickListener(this);
		infoBtn = (RelativeLayout) findViewById(R.id.cousec_info_btn);
		infoBtn.setOnClickListener(this);

		course = getIntent().getParcelableExtra("course");
		// Without a course no adapter is attached, so the list stays empty, no section can be
		// tapped, and saveDuration later skips saving.
		if (course == null) {
			Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_SHORT)
					.show();
		} else {
			infoTitleTV.setText(course.getTitle());
			infoAuthorTV.setText(course.getCreatorName());
			adapter = new SectionAdapter();
			listView.setAdapter(adapter);
		}

		// Marks the start of the timed period; onDestroy sets the matching endTime.
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CourseResActivity.class);
		// Positions map straight to section indexes, because this plain ListView has no leading
		// row.
		intent.putExtra("section", course.getSections().get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cousec_back_btn:
			finish();
			break;
		case R.id.cousec_info_btn:
			Intent intent = new Intent(this, InfoActivity.class);
			intent.putExtra("course", course);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// endTime has to be set before saveDuration runs, since it is subtracted from startTime
		// there.
		endTime = System.currentTimeMillis();
		saveDuration();
		super.onDestroy();
	}

	/**
	 * To saving the duration for tracking
	 * 
	 */
	private void saveDuration() {
		// whole minutes of the elapsed time, so 90 minutes open (5,400,000 ms) is saved as 90
		int min = (int) ((endTime - startTime) / 60000L);
		if (course != null) {
			LessonTrack lessonTrack = new LessonTrack();
			lessonTrack.setDuration(min);
			// The course id has to be a decimal integer string; otherwise Integer.parseInt throws
			// NumberFormatException.
			lessonTrack.setLessonId(Integer.parseInt(course.getId()));
			lessonTrack.setDateTime(Utils.Date2String4ContentTracking());
			Lessons.getInstance(this).saveLessonDuration(lessonTrack);
		}

	}

	class SectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only reached when course is non-null, because the adapter is attached only in that
			// branch of onCreate.
			return course.getSections().size();
		}

		@Override
		public Object getItem(int position) {
			return course.getSections().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its title view cached in the tag only when no recycled
			// view is passed in; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.section_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.cousec_item_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleTextView.setText(course.getSections().get(position)
					.getTitle());
			return convertView;
		}

		class ViewHolder {
			private TextView titleTextView;
		}
	}

}
