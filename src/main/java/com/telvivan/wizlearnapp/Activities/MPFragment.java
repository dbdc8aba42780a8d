/*
 * Shows one of two views of the parent LessonActivity's lessons, chosen by the "id" argument. Tab
 * 0 holds lessons not marked by permission or authorship, and tab 1 holds those that are, each
 * flagged as a preview. The list is filled in onCreateView unless the Lessons singleton reports a
 * refresh in progress. Tapping a row opens LessonSubActivity and logs an analytics event.
 * Pull-to-refresh empties every sibling fragment's list and hands the reload to the activity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.Tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is for the mobile project module
 */
public class MPFragment extends Fragment implements NiuListView.IXListViewListener {
	protected NiuListView listView;
	protected ProgressBar loadingBar;
	protected MPAdapter   adapter;

	private int                   id;
	private LayoutInflater inflater;
	private List<Lesson>   lessons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment with no arguments becomes tab 0.
		id = getArguments() == null ? 0 : getArguments().getInt("id");
		lessons = new ArrayList<Lesson>();
	}

	/**
	 * Only the first permission of each lesson is checked, so every lesson needs at least one. The
	 * two conditions are exact negations, so each lesson lands in exactly one tab; for example,
	 * permission 135 from another creator goes to tab 1 only. Results are appended without
	 * clearing, so callers must clear the list before calling again.
	 */
	protected void filterOutPreView() {
		if (id == 0) {
			if (getActivity() == null) {
				return;
			}
			for (Lesson lesson : ((LessonActivity) getActivity()).lessons) {
				if (lesson.getPermissions().get(0).getPermissionNum() != 7
						&& lesson.getPermissions().get(0).getPermissionNum() != 135
						&& lesson.getPermissions().get(0).getPermissionNum() != 4
						&& !((LessonActivity) getActivity()).puid.equalsIgnoreCase(lesson.getCreatorPUID())) {
					lessons.add(lesson);
				}

			}
		} else if (id == 1) {
			if (getActivity() == null) {
				return;
			}
			for (Lesson lesson : ((LessonActivity) getActivity()).lessons) {

				if (lesson.getPermissions().get(0).getPermissionNum() == 7
						|| lesson.getPermissions().get(0).getPermissionNum() == 135
						|| lesson.getPermissions().get(0).getPermissionNum() == 4
						|| ((LessonActivity) getActivity()).puid.equalsIgnoreCase(lesson.getCreatorPUID())) {
					// The flag is set on the shared Lesson object held in the activity's list, not
					// on a copy.
					lesson.setPreview(true);
					lessons.add(lesson);
				}

			}
		}

		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mp_fragment, container, false);
		this.inflater = inflater;
		listView = (NiuListView) rootView.findViewById(R.id.mp_fragment_lisview);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_mp_fragment_bar);
		loadingBar.setVisibility(View.VISIBLE);

		// During a refresh the list is left empty and the spinner stays up until filterOutPreView
		// is called again.
		if (!Lessons.getInstance(getActivity()).isRefreshing) {
			filterOutPreView();
		}
		// Only pull-to-refresh is used, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MPAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();

				intent.setClass(getActivity(), LessonSubActivity.class);
				// Row 0 is the list header, so tapping position 1 opens lessons.get(0).
				intent.putExtra("lesson", lessons.get(position - 1)); // NiuListView
																		// header,so
																		// -1
				intent.putExtra("is_mp", true);
				intent.putExtra("header_title", ((LessonActivity) getActivity()).headerTextView.getText().toString());
				getActivity().startActivity(intent);

				Bundle params = new Bundle();
				params.putString("cate_id", "Native View");
				params.putString("act_id", "Open Mobile Project");
				params.putString("lbl_id", "Mobile Project View");

				Tracking.getInstance().sendModuleByGoogleAnalysis(getActivity(), "Mobile Project", params);
			}
		});

		return rootView;
	}

	/**
	 * Reads the fragment's lessons list directly, so changes to it show after
	 * notifyDataSetChanged. Positions arriving here are already adjusted for the header.
	 */
	class MPAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return lessons.size();
		}

		@Override
		public Object getItem(int position) {

			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				holder  = new ViewHolder();
				convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.mobile_pro_title);
				holder.creatorTextView = (TextView) convertView.findViewById(R.id.mobile_pro_creator);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTextView.setText(lessons.get(position).getTitle());
			holder.creatorTextView.setText(lessons.get(position).getCreatorName());

			return convertView;
		}

		class ViewHolder {
			private TextView titleTextView;
			private TextView creatorTextView;
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

		// Every fragment held by the activity is cast to MPFragment, so all of them must be of
		// this type. When the activity's list has pull refresh turned off, this list turns its own
		// off instead of reloading.
		if (getActivity() != null && ((LessonActivity) getActivity()).listView.ismEnablePullRefresh()) {
			loadingBar.setVisibility(View.VISIBLE);
			for (Fragment fragment : ((LessonActivity) getActivity()).fragments) {
				if (((MPFragment) fragment).lessons != null) {
					((MPFragment) fragment).lessons.clear();
					((MPFragment) fragment).adapter.notifyDataSetChanged();
				}
			}
			((LessonActivity) getActivity()).onRefresh();
		} else {
			listView.setPullRefreshEnable(false);
		}

	}
}
