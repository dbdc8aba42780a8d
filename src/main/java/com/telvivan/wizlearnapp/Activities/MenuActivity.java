/*
 * Builds a fixed list of module rows and shows it through MenuAdapter, which reads the shared
 * items list directly. For accounts flagged is_parent, an async request fetches the disabled
 * module keys and removes the matching rows. A tap is dispatched on the row's key, not its
 * position: most branches first send a module tracking id, then open a screen or a web view. In
 * onCreate the device also registers for push messages when Play Services is available and no
 * registration id is stored yet.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.ParentModule;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.cloudmsg.GCMHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

/**
 * The main menu: one row per module. Parents see only the modules their school leaves on.
 */
public class MenuActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * A menu row. The key of a module parents can be denied is the one ParentModule.parseXML
	 * reports.
	 */
	private static class MenuEntry {
		/**
		 * Rows are identified by this key in both the parent filter and onItemClick, because
		 * positions shift once rows are removed.
		 */
		String key;
		int titleId;
		int iconId;

		MenuEntry(String key, int titleId, int iconId) {
			this.key = key;
			this.titleId = titleId;
			this.iconId = iconId;
		}
	}

	private SharedPreferences sp;
	/**
	 * Shared by MenuAdapter and onItemClick; the order of the adds in onCreate is the display
	 * order. Any change to it must be followed by adapter.notifyDataSetChanged so the list view
	 * sees it.
	 */
	private ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
	private MenuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		// Holds the is_parent, is_corp, school_id and puid values read elsewhere in this activity.
		sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

		items.add(new MenuEntry("announcement", R.string.menu_announcements, R.drawable.menu_announcement));
		items.add(new MenuEntry("lesson", R.string.menu_lessons, R.drawable.menu_lessons));
		items.add(new MenuEntry("mobileproject", R.string.menu_mobile_projects, R.drawable.menu_mobile_projects));
		items.add(new MenuEntry("course", R.string.menu_courses, R.drawable.menu_courses));
		items.add(new MenuEntry("ispace", R.string.menu_ispace, R.drawable.menu_ispace));
		items.add(new MenuEntry("quiz", R.string.menu_quiz, R.drawable.menu_quiz));
		items.add(new MenuEntry("survey", R.string.menu_survey, R.drawable.menu_survey));
		items.add(new MenuEntry("attendancereport", R.string.menu_attendance_report, R.drawable.menu_attendance_report));
		items.add(new MenuEntry("adminstats", R.string.menu_admin_stats, R.drawable.menu_admin_stats));
		items.add(new MenuEntry("econsent", R.string.menu_econsent, R.drawable.menu_econsent));
		items.add(new MenuEntry("contact", R.string.menu_contacts, R.drawable.menu_contacts));
		items.add(new MenuEntry("content", R.string.menu_content_library, R.drawable.menu_content_library));
		items.add(new MenuEntry("discipline", R.string.menu_discipline, R.drawable.menu_discipline));
		items.add(new MenuEntry("blog", R.string.menu_blogs, R.drawable.menu_blogs));
		items.add(new MenuEntry("logout", R.string.menu_logout, R.drawable.menu_logout));

		ListView listView = (ListView) findViewById(R.id.menu_listview);
		// The adapter is assigned before hideParentModules runs, because the request's callback
		// calls adapter.notifyDataSetChanged.
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// With no stored flag the default is false, so every row is shown.
		if (sp.getBoolean("is_parent", false)) {
			hideParentModules();
		}

		// Push messages: the device registers once; GCMHelper keeps the registration id.
		GCMHelper gcmHelper = GCMHelper.getInstance();
		// Registration runs only when both checks pass, so a device without Play Services never
		// registers.
		if (gcmHelper.checkPlayServices(this) && gcmHelper.getRegistrationId(this).isEmpty()) {
			gcmHelper.registerInBackground(this);
		}
	}

	/**
	 * Drops the rows of the modules the school switched off for parents. On failure every row
	 * stays.
	 */
	private void hideParentModules() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DataManager.getParentModuleUrl(this), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				ArrayList<String> disabled = ParentModule.parseXML(content);
				// A null parse result leaves every row in place; an empty list removes nothing but
				// still notifies the adapter.
				if (disabled != null) {
					// Walks backwards so a removal never shifts a row that has not been checked
					// yet. For example, if the disabled list holds "quiz" and "survey", survey is
					// removed at index 6 and quiz at index 5. A forward walk would skip the row
					// that slides into a removed row's index.
					for (int i = items.size() - 1; i >= 0; i--) {
						if (disabled.contains(items.get(i).key))
							items.remove(i);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Failure is only logged; the menu keeps every row.
				Log.v("MenuActivity", error.toString());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the current, possibly filtered, list, so the key is read from it rather
		// than assumed from the original order.
		String key = items.get(position).key;
		if (key.equals("announcement")) {
			sendModTrack(5);
			// Corporate users with role 2, 9 or 15 pick an announcement type first, as in the push
			// notification back stack.
			int role = Integer.parseInt(Utils.getRole(this));
			if ((role == 2 || role == 9 || role == 15) && sp.getBoolean("is_corp", false))
				startActivity(new Intent(this, TeacherAnnTypeActivity.class));
			else
				startActivity(new Intent(this, AnnouncementActivity.class));
		} else if (key.equals("lesson") || key.equals("mobileproject")) {
			// Mobile projects are lessons too and are tracked as such.
			sendModTrack(0);
			Intent intent = new Intent(this, LessonActivity.class);
			// Both rows open LessonActivity. They differ only in is_mp, true just for the
			// mobileproject row, and in the header, which comes from the tapped row's titleId.
			intent.putExtra("is_mp", key.equals("mobileproject"));
			intent.putExtra("header_title", getString(items.get(position).titleId));
			startActivity(intent);
		} else if (key.equals("course")) {
			// Courses have no module type id, so the tap is not tracked.
			Intent intent = new Intent(this, CourseActivity.class);
			intent.putExtra("header_title", getString(R.string.menu_courses));
			startActivity(intent);
		} else if (key.equals("ispace")) {
			sendModTrack(50);
			// Each web module opens WebViewActivity with a logon gateway URL; the second argument
			// to openWebModule reaches it as the "type" extra.
			openWebModule(DataManager.getURL_LogonGatewayDirect(this, "ISpace", false), "ispace");
		} else if (key.equals("quiz")) {
			sendModTrack(1);
			openWebModule(DataManager.getURL_LogonGatewayDirect(this, "Quiz", false), "Quiz");
		} else if (key.equals("survey")) {
			sendModTrack(3);
			openWebModule(DataManager.getURL_LogonGatewayDirect(this, "Survey", false), "Survey");
		} else if (key.equals("attendancereport")) {
			sendModTrack(62);
			openWebModule(DataManager.getURL_LogonGatewayDirect(this, "attendanceReport", true), "Attendance Report");
		} else if (key.equals("adminstats")) {
			sendModTrack(101);
			openWebModule(DataManager.getURL_LogonGatewayDirect(this, "adminLMSStats", true), "Admin Stats Report");
		} else if (key.equals("econsent")) {
			// The econsent, contact, content and discipline rows open their screens without
			// sending a tracking id.
			Intent intent = new Intent(this, EConsentActivity.class);
			intent.putExtra("header_title", getString(R.string.menu_econsent));
			startActivity(intent);
		} else if (key.equals("contact")) {
			startActivity(new Intent(this, ContactActivity.class));
		} else if (key.equals("content")) {
			startActivity(new Intent(this, ContentLevelActivity.class));
		} else if (key.equals("discipline")) {
			startActivity(new Intent(this, DisciplineActivity.class));
		} else if (key.equals("blog")) {
			sendModTrack(9);
			startActivity(new Intent(this, BlogActivity.class));
		} else if (key.equals("logout")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("is_logout", true);
			startActivity(intent);
			// finish removes the menu from the back stack, so Back from the login screen does not
			// return to it.
			finish();
		}
	}

	/**
	 * Module type ids are those of the push notifications.
	 */
	private void sendModTrack(int moduleTypeId) {
		// Both values are null when they were never stored.
		Tracking.getInstance().sendModTrack(sp.getString("school_id", null), sp.getString("puid", null), moduleTypeId);
	}

	private void openWebModule(String url, String type) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * Serves items by position, with the position as the id, so it always reflects the list after
	 * rows are removed.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and both its icon and its text are set on every bind, so
			// no stale row content shows.
			if (convertView == null)
				convertView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.menu_item_layout, parent, false);
			((ImageView) convertView.findViewById(R.id.menu_image)).setImageResource(items.get(position).iconId);
			((TextView) convertView.findViewById(R.id.menu_text)).setText(items.get(position).titleId);
			return convertView;
		}
	}
}
