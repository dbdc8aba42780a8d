/*
 * Lets the user pick a level and then a class from two spinners filled by web services, then opens
 * StudReportActivity with the chosen class's child PUID and name. Levels are fetched once on
 * create. Each level selection fetches that level's classes, hiding the class spinner until they
 * arrive and clearing the earlier class choice. Both spinners are wrapped in
 * NothingSelectedSpinnerAdapter, and the listeners treat position 0 as the placeholder, so each
 * real position is shifted down by one into the levels or classes list. Each response replaces a
 * list that the adapters read directly, so notifyDataSetChanged follows each replacement.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.DspClass;
import com.telvivan.wizlearnapp.Objects.Level;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NothingSelectedSpinnerAdapter;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class DisciplineActivity extends FragmentActivity {
	/**
	 * Both lists start empty in onCreate, so the adapters report zero rows before the first
	 * response.
	 */
	private List<Level> levels;
	private List<DspClass> classes;
	private ProgressBar levelBar;
	private ProgressBar classBar;
	private Spinner levelSpinner;
	private Spinner classSpinner;
	private Button nextBtn;
	/**
	 * Both stay null until a real class is chosen, and the next button requires both.
	 */
	private String selectedChildPUID;
	private String classname;
	private LevelListAdapter levelAdapter;
	private ClassListAdapter classAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discipline_layout);
		levels = new ArrayList<Level>();
		classes = new ArrayList<DspClass>();
		initViews();
		requestLevel();
	}

	private void initViews() {
		levelBar = (ProgressBar) findViewById(R.id.discipline_level_progressbar);
		classBar = (ProgressBar) findViewById(R.id.discipline_class_progressbar);
		Button backBtn = (Button) findViewById(R.id.discipline_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		levelAdapter = new LevelListAdapter();
		levelSpinner = (Spinner) findViewById(R.id.discipline_level_spinner);
		levelSpinner.setPrompt("Select Level");
		levelSpinner.setAdapter(new NothingSelectedSpinnerAdapter(levelAdapter,
				R.layout.discipline_level_tv, DisciplineActivity.this));
		levelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {
			}

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder row. For example, position 3 requests the classes
				// for levels index 2.
				if (position != 0) {
					requestClass(position - 1);
				}
			}
		});
		classAdapter = new ClassListAdapter();
		classSpinner = (Spinner) findViewById(R.id.discipline_class_spinner);
		classSpinner.setAdapter(new NothingSelectedSpinnerAdapter(classAdapter,
				R.layout.discipline_class_tv, DisciplineActivity.this));
		classSpinner.setPrompt("Select Class");
		classSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {
			}

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Skipping the placeholder leaves any earlier selection in the fields; requestClass
				// clears the one picked under a previous level.
				if (position != 0) {
					// Uses the same shift as the level spinner, so position 1 is classes index 0.
					selectedChildPUID = classes.get(position - 1)
							.getChildPUID();
					classname = classes.get(position - 1).getName();
				}
			}
		});
		nextBtn = (Button) findViewById(R.id.discipline_next_btn);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// requestClass clears only selectedChildPUID and leaves classname, so after a
				// level change it is the null PUID that blocks going on until a new class is
				// picked.
				if (selectedChildPUID == null || classname == null) {
					Toast.makeText(DisciplineActivity.this,
							R.string.you_have_to_choose_a_class,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(DisciplineActivity.this,
							StudReportActivity.class);
					intent.putExtra("child_puid", selectedChildPUID);
					intent.putExtra("class", classname);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * for requesting for the level
	 */
	private void requestLevel() {
		String url = DataManager.getDspLevelUrl(this);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// The level spinner becomes visible only here, once the XML response has been
				// parsed into the new levels list.
				levelBar.setVisibility(View.GONE);
				levelSpinner.setVisibility(View.VISIBLE);
				levels = DataManager.parseXml4Discipline(response);
				levelAdapter.notifyDataSetChanged();
			}

			// On failure the spinner stays hidden; the bar goes and a toast says why.
			@Override
			public void onFailure(Throwable error, String content) {
				levelBar.setVisibility(View.GONE);
				Toast.makeText(DisciplineActivity.this, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * for requesting for the class
	 */
	private void requestClass(int position) {
		// position is already an index into levels, because the caller has shifted it past the
		// placeholder.
		String url = DataManager.getDspClassUrl(this, levels.get(position)
				.getId());
		// Hiding the class spinner and resetting it to the placeholder before the request keeps a
		// class from the previous level from being shown or chosen while the new list loads.
		classSpinner.setVisibility(View.GONE);
		classSpinner.setSelection(0);
		selectedChildPUID = null;
		classBar.setVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				classBar.setVisibility(View.GONE);
				classSpinner.setVisibility(View.VISIBLE);
				// Replaces the classes list with the parsed XML, which the class spinner listener
				// and the adapter then index into.
				classes = DataManager.parseXml4DspClass(response);
				classAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				classBar.setVisibility(View.GONE);
				// On failure the class spinner stays hidden until another level is picked.
				Toast.makeText(DisciplineActivity.this, R.string.sorry_data_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Adapter For the List of the level
	 * 
	 */
	private class LevelListAdapter extends BaseAdapter {
		/**
		 * Each adapter takes its own inflater from the activity's layout inflater service.
		 */
		private LayoutInflater inflater;

		public LevelListAdapter() {
			this.inflater = (LayoutInflater) DisciplineActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return levels.size();
		}

		@Override
		public Level getItem(int position) {
			return levels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.school_name_autotextview, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.schoolname_text);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// The 22 is in scaled pixels, the unit that TextView.setTextSize(float) uses.
			holder.textView.setTextSize(22);
			// The level name is wrapped in bold tags and rendered through Html.fromHtml, so the
			// row shows it in bold.
			holder.textView.setText(Html.fromHtml("<b>"
					+ levels.get(position).getName() + "<b>"));
			return convertView;
		}

		class ViewHolder {
			private TextView textView;
		}
	}

	/**
	 * Adapter for the Class
	 * 
	 */
	private class ClassListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ClassListAdapter() {
			this.inflater = (LayoutInflater) DisciplineActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Counts the current classes list, which each successful requestClass replaces.
			return classes.size();
		}

		@Override
		public DspClass getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused the same way as in LevelListAdapter, inflating only when there is no
			// recycled view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.school_name_autotextview, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.schoolname_text);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.textView.setTextSize(22);
			holder.textView.setText(Html.fromHtml("<b>"
					+ classes.get(position).getName() + "<b>"));
			return convertView;
		}

		class ViewHolder {
			private TextView textView;
		}
	}
}
