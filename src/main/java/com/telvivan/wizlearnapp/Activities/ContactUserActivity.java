/*
 * Shows the staff of one department, read from the local contact table, and lets the user filter
 * them by typing. onCreate reads the department name from the launching intent, then getContacts
 * fills contacts from the database, then setListView attaches the adapter. This order matters
 * because setListView attaches nothing while contacts is still empty. Each keystroke in the search
 * box rebuilds searchContacts from contacts and hands it to the same adapter. A row click sends
 * the matching profile to StaffDetailActivity under the "staff" extra.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ContactUserActivity extends Activity {

	private Button backBtn;
	private String departName;
	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * Starts empty so that a department with no rows still leaves a non-null, empty list;
	 * getContacts replaces it only when the query returns data.
	 */
	private ArrayList<PPUserProfile> contacts = new ArrayList<PPUserProfile>();
	private LayoutInflater inflater;
	private DataBaseHelper dbHelper;
	/*** UI ***/
	private Button clearBtn;
	private EditText editSearch;
	/*** UI END ***/

	/*** search ***/
	private boolean isBySearchBar = false;
	/**
	 * Length of the search text at the last change; it sets how many leading characters of each
	 * username are compared in the filter.
	 */
	private int textLength = 0;
	/**
	 * Filtered list shown while searching; it is cleared and refilled on every text change, so its
	 * positions match the visible rows.
	 */
	private ArrayList<PPUserProfile> searchContacts;
	// text watcher adapter for edittext

	private TextWatcher textWatcher = new TextWatcher() {

		// text changed
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Never set back to false, so after the first edit, row clicks always index
			// searchContacts, even once the box is emptied again.
			isBySearchBar = true;
			textLength = editSearch.getText().length();
			searchContacts.clear();
			ArrayList<PPUserProfile> list = contacts;
			// search the result according to the the match
			for (int i = 0; i < list.size(); i++) {
				// A contact is kept when its username starts with the typed text, ignoring case,
				// or its position contains the text, ignoring case; both tests are skipped for
				// names shorter than the text. For example, typing "an" keeps "Andy" by prefix. An
				// empty box keeps every contact because substring(0, 0) equals "", so the full
				// list comes back in its original order.
				if (textLength <= list.get(i).getUserName().length())
					if (editSearch.getText().toString().equalsIgnoreCase(list.get(i).getUserName().substring(0, textLength))
							|| (list.get(i).getPosition() != null
									&& list.get(i).getPosition().toLowerCase(Locale.ENGLISH).contains(editSearch.getText().toString().toLowerCase(Locale.ENGLISH)))) {
						searchContacts.add(list.get(i));

					}
			}
			// put the search data to adapter
			adapter.setList(searchContacts);
			// The adapter holds searchContacts by reference, so this redraw shows the list that
			// was just refilled.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/*** End ***/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactuser_layout);
		Intent intent = getIntent();
		// Null if the launcher put no "department" extra; the value is the only argument of the
		// departname filter in getContacts.
		departName = intent.getStringExtra("department");
		// UI init
		initViews();

		// get contacts data from the db
		getContacts();
		// put data to listview
		setListView();
		backBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// clear button
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the box fires onTextChanged, which refills the shown list with every
				// contact.
				editSearch.setText("");
			}
		});
		// the listener of click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// putExtra only compiles here if PPUserProfile is Parcelable or Serializable; pos
				// indexes whichever list the adapter currently shows.
				Intent intent = new Intent();
				intent.setClass(ContactUserActivity.this, StaffDetailActivity.class);
				// judge which data need to show
				if (isBySearchBar)
					intent.putExtra("staff", searchContacts.get(pos));
				else
					intent.putExtra("staff", contacts.get(pos));
				startActivity(intent);
			}
		});
		// Added last, after setListView has created the adapter, because the watcher calls
		// adapter.setList on the first change.
		editSearch.addTextChangedListener(textWatcher);

	}

	// UI init
	private void initViews() {
		searchContacts = new ArrayList<PPUserProfile>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backBtn = (Button) findViewById(R.id.contactuser_back_btn);
		editSearch = (EditText) findViewById(R.id.contactuser_search_edittext);
		listView = (ListView) findViewById(R.id.contactuser_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		clearBtn = (Button) findViewById(R.id.contactuser_clear_btn);
	}

	// put the contacts into the listview
	private void setListView() {
		// Created before the empty check so the search watcher always has an adapter to call, even
		// when none is attached to the list view.
		adapter = new ContactAdapter();
		// When the department has no rows, contacts stays empty and no adapter is attached.
		if (contacts == null || contacts.size() <= 0)
			return;
		adapter.setList(contacts);
		listView.setAdapter(adapter);
	}

	// get the contact from DB
	private void getContacts() {
		String[] columns = new String[] { // define the columns of the table
		"username", "departname", "email", "telephone",
				"departId", "photourl", "mobile", "position",
				"office" };
		dbHelper = new DataBaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Selects only rows whose departname equals departName, which is bound as a parameter
		// instead of being built into the SQL text.
		Cursor cursor = db.query("contact", columns, "departname =? ", new String[] { departName },
				null, null, null);
		boolean isData = cursor.moveToFirst();
		// if there are data
		if (isData) {
			// A fresh list replaces the initial one here; no adapter has been given the old list
			// yet, so nothing still refers to it.
			contacts = new ArrayList<PPUserProfile>();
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
		}
		// The cursor and database are closed on both paths, with or without rows, after every row
		// has been copied into PPUserProfile objects.
		if (!cursor.isClosed())
			cursor.close();
		if (db.isOpen())
			db.close();
	}

	/**
	 * Inner Class
	 *
	 */
	private class ContactAdapter extends BaseAdapter {

		/**
		 * Held by reference: the list passed to setList is shown directly, and later changes to it
		 * appear after notifyDataSetChanged.
		 */
		private ArrayList<PPUserProfile> contacts;

		public void setList(ArrayList<PPUserProfile> contacts) {
			this.contacts = contacts;
		}

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contactuser_listitem_layout, null);
				holder.imageView = (SmartImageView) convertView.findViewById(R.id.contactuser_profile_image);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.contactuser_name_text);
				holder.positionTextView = (TextView) convertView.findViewById(R.id.contactuser_position_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The stored photo path is appended to a fixed server prefix; the second argument is a
			// drawable resource id passed along with it.
			holder.imageView.setImageUrl("https://lms.learning-portal.example/" + contacts.get(position).getPhotoUrl(), R.drawable.portrait);
			holder.nameTextView.setText(contacts.get(position).getUserName());
			// Position may be null, so an empty string is set instead, and a recycled row does not
			// keep its previous text.
			holder.positionTextView.setText(contacts.get(position).getPosition() != null ? contacts.get(position).getPosition() : "");
			return convertView;
		}

		class ViewHolder {
			private SmartImageView imageView;
			private TextView nameTextView;
			private TextView positionTextView;
		}

	}

}
