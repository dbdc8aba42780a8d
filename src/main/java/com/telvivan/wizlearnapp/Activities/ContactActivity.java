package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shows a department list built from the "contact" table; the table is filled from the network
 * only when it is empty, and the refresh button rebuilds it from the network.
 */
public class ContactActivity extends Activity {


	private ListView contactListView;
	private ArrayList<PPUserProfile> contacts;
	private LayoutInflater inflater;
	private DepartmentListViewAdapter adapter;
	private Button backBtn;
	private Button refreshBtn;
	private ProgressBar loadingBar;
	// string array store department
	private ArrayList<String> departments;
	// integer array store the number of staffs in each department
	private ArrayList<Integer> staffCounts;
	// for query data from db
	private DataBaseHelper dbHelper;
	private final String TAG = "ContactActivity";
	// number remind the UI to show the data
	private final int LOADING_SUCCESS = 1;
	// number indicate that refresh the data
	private final int REFRESH = 2;
	/**
	 * map to put the staffs data according to the department
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	// true from a network load's request until its lists are shown; a refresh meanwhile is ignored
	private boolean loading = false;
	// Handler to switch UI
	private Handler handler = new Handler() {

		// Runs on the thread that created the handler, so the worker thread in
		// getContactFromInternet hands its results here before any view is touched.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADING_SUCCESS:// when the data loaded, show them on the UI
				loading = false;
				loadingBar.setVisibility(View.GONE);
				contactListView.setVisibility(View.VISIBLE);
				adapter.setList(departments, staffCounts);
				// The adapter is attached only once; later loads reuse it and just call
				// notifyDataSetChanged.
				if (contactListView.getAdapter() == null)
					contactListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case REFRESH:// when refresh the data, clear data of the views and vectors, then reload them ,
				// The worker thread of a load still running fills these lists, so they are left to it.
				if (loading)
					break;
				loadingBar.setVisibility(View.VISIBLE);
				contactListView.setVisibility(View.GONE);
				// The table is recreated before the lists are cleared, so getContacts finds no
				// rows and always takes the network path on refresh.
				dbHelper.reCreateTable("contact");// recreate the db
				departments.clear();// clear the data
				contacts.clear();
				staffCounts.clear();
				// The map must be cleared as well, or getDepartment would add the new counts onto
				// the old ones.
				map.clear();
				getContacts();// get the data
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_department_layout);
		/********** UI INIT *************/
		initViews();
		/********** END UI INIT *********/

		// get staff data from internet or local db
		getContacts();
		backBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// refresh button listener
		refreshBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = REFRESH;
				msg.sendToTarget();
			}
		});
		// listview item listener
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ContactActivity.this, ContactUserActivity.class);
				intent.putExtra("department", departments.get(position));// according to the click item, put the data to contactuseractivity
				startActivity(intent);
			}
		});

	}

	/**
	 * Local rows take priority; the network is used only when the table returns no rows at all.
	 */
	private void getContacts() {
		// get data from local db
		getContactFromDB();
		// if there are no data
		if (contacts.size() == 0)
			getContactFromInternet();// get data from internet
		else {
			// show data
			loadingBar.setVisibility(View.GONE);
			getDepartment();
			adapter.setList(departments, staffCounts);
			contactListView.setAdapter(adapter);
		}
	}

	// parsing the data and put them to departments and number of staff vector
	// get each department and the number of each department
	private void getDepartment() {
		for (PPUserProfile contact : contacts) {
			// The first contact of a group starts its count at 1; each later one adds 1.
			if (map.get(contact.getGroupName()) == null) {
				map.put(contact.getGroupName(), 1);
			} else {
				map.put(contact.getGroupName(), map.get(contact.getGroupName()) + 1);
			}
		}
		// HashMap key order is not defined, so the names are sorted before the counts are read.
		Set<String> set = map.keySet();
		for (String departName : set) {
			departments.add(departName);
		}
		// staffCounts is filled after the sort so each count lines up with its department.
		Collections.sort(departments);// sort the data in vector useing sort method in Collections class 
		for (String department : departments) {
			staffCounts.add(map.get(department));
		}

	}

	// get the contact from internet
	private void getContactFromInternet() {
		// judge wether has network
		if (!Utils.hasNetwork(this)) {
			// With no network nothing is loaded, and the loading bar stays visible.
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		}
		// else
		else {
			String url = DataManager.getContactListUrl(this);
			loading = true;
			final AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				protected void handleSuccessMessage(final String response) {
					super.handleSuccessMessage(response);
					// Parsing and database inserts run on a separate thread; the results reach the
					// UI only through the LOADING_SUCCESS message.
					new Thread(new Runnable() {

						@Override
						public void run() {
							contacts = XMLParser.getInstance().startParsing(PPUserProfile.class, response);
							// An empty parse result still sends the message, which shows the empty
							// list and ends the load.
							if (contacts.size() != 0) {
								for (PPUserProfile contact : contacts) {
									// saving contacts into database
									saveContact2DB(contact);

								}
								// getDepartment runs on the worker thread before the message is
								// sent, so the lists are complete when the handler reads them.
								getDepartment();
							}
							Message msg = handler.obtainMessage();
							msg.what = LOADING_SUCCESS;
							msg.sendToTarget();
						}
					}).start();

				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					// A failed request closes the screen after showing the response text.
					Toast.makeText(ContactActivity.this, response, Toast.LENGTH_LONG).show();
					finish();
				}

			});
		}
	}

	// get contact from DB
	private void getContactFromDB() {
		String[] columns = new String[] { // define the columns of the table
		"username", "departname", "email", "telephone",
				"departId", "photourl", "mobile", "position",
				"office" };
		dbHelper = new DataBaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads every row of the table with no filter or ordering.
		Cursor cursor = db.query("contact", columns, null, null, null, null, null);
		// moveToFirst returns false for an empty result, and contacts then stays empty.
		boolean isData = cursor.moveToFirst();// decide wether has data
		// if the table has no data
		if (!isData) {
			if (!cursor.isClosed())
				cursor.close();
			if (db.isOpen())
				db.close();
		}
		// if the table has data
		else {
			while (!cursor.isAfterLast()) {
				PPUserProfile contact = new PPUserProfile();
				contact.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				contact.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("departname")));
				contact.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
				contact.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
				contact.setDepartmentId(cursor.getString(cursor.getColumnIndexOrThrow("departId")));
				contact.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("photourl")));
				contact.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
				contact.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
				contact.setOffice(cursor.getString(cursor.getColumnIndexOrThrow("office")));
				contacts.add(contact);
				cursor.moveToNext();
			}
			if (!cursor.isClosed())
				cursor.close();
			if (db.isOpen())
				db.close();
			Log.v(TAG, "There are " + contacts.size() + " data in the DB");
		}
	}

	// put the contacts data into DB
	private void saveContact2DB(PPUserProfile contact) {
		Log.v(TAG, "Save to DB...");
		ContentValues values = new ContentValues();
		values.put("username", contact.getUserName());
		values.put("departname", contact.getGroupName());
		values.put("email", contact.getEmail());
		values.put("telephone", contact.getTelephone());
		values.put("departId", contact.getDepartmentId());
		values.put("photourl", contact.getPhotoUrl());
		values.put("mobile", contact.getMobile());
		values.put("position", contact.getPosition());
		values.put("office", contact.getOffice());
		// Opening, inserting into and closing the database is serialized on the activity instance.
		synchronized (ContactActivity.this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Errors from insert are logged and that one contact is skipped; the finally block
				// still closes the database.
				db.insert("contact", null, values);
			} catch (SQLiteConstraintException e) {
				Log.v(TAG, "Insert DB Error: " + e.toString());
				return;
			} catch (SQLiteException e) {
				Log.v(TAG, "Insert DB Error: " + e.toString());
				return;
			}

			finally {
				if (db.isOpen())
					db.close();
			}

		}
	}

	// UI init
	private void initViews() {

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingBar = (ProgressBar) findViewById(R.id.loading_contact_department_bar);
		backBtn = (Button) findViewById(R.id.contact_back_btn);
		refreshBtn = (Button) findViewById(R.id.contact_refresh_btn);
		contactListView = (ListView) findViewById(R.id.contact_department_listview);
		contactListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		contacts = new ArrayList<PPUserProfile>();
		adapter = new DepartmentListViewAdapter();
		departments = new ArrayList<String>();
		staffCounts = new ArrayList<Integer>();
	}

     /*
      * inner class used for the listview adapter
        */

	class DepartmentListViewAdapter extends BaseAdapter {

		private ArrayList<String> departments;
		private ArrayList<Integer> staffCounts;

		/**
		 * Keeps references to the activity's own lists, so clearing or refilling them changes what
		 * the adapter shows.
		 */
		public void setList(ArrayList<String> departments, ArrayList<Integer> staffCounts) {
			this.departments = departments;
			this.staffCounts = staffCounts;
		}

		@Override
		public int getCount() {
			return departments.size();
		}

		@Override
		public Object getItem(int position) {
			return departments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to recycle; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.department_listitem_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.department_title_text);
				holder.count = (TextView) convertView.findViewById(R.id.department_user_count);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(departments.get(position));
			holder.count.setText(String.valueOf(staffCounts.get(position)));
			return convertView;
		}

		class ViewHolder {
			private TextView title;
			private TextView count;
		}
	}

}
