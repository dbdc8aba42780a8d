/*
 * Fetches the content items of one subject over the network and lists their titles; tapping an
 * item opens ContentResourceActivity with that item. onCreate needs a network connection and a
 * "subject" parcelable extra, and stops after a toast if either is missing, so no request is sent.
 * getSubjectInfo builds the request URL from the subject's param, parses the XML reply into infos,
 * and only then attaches the adapter, which reads infos directly.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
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

import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class ContentInfoActivity extends Activity {

	private Button backBtn;
	private ProgressBar loadingBar;
	private LayoutInflater inflater;
	private ListView listView;// content item list view
	private ArrayList<CDT_Content_Android> infos;
	private CDT_Content_Android subject;// selected subject item
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		// Without a network, initViews never runs, so the screen keeps its bare layout and no
		// listeners are set.
		if (!Utils.hasNetwork(this)) {
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		} else {
			initViews();
			Intent intent = getIntent();
			subject = intent.getParcelableExtra("subject");
			if (subject == null) {
				Toast.makeText(this, R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
			} else {
				getSubjectInfo();
				backBtn.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
			
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Ignores clicks when there are no parsed items.
						if (infos == null || infos.size() <= 0)
							return;
						Intent intent = new Intent();
						intent.setClass(ContentInfoActivity.this, ContentResourceActivity.class);
						intent.putExtra("resource", infos.get(position));// put the data to contentresourceactivity
						// The content type is the second "&"-separated field of the item's param:
						// for param "a&b&c", split gives ["a","b","c"] and "b" is passed.
						intent.putExtra("content_type", infos.get(position).getParam().split("&")[1]);// put the content type to activity
						startActivity(intent);
					}
				});
			}
		}

	}
	// UI init
	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.loading_contentitem_bar);
		backBtn = (Button) findViewById(R.id.content_back_btn);
		listView = (ListView) findViewById(R.id.content_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	// get the subject information
	private void getSubjectInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = DataManager.getContentUrl(this, subject.getParam(), 3);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				// On failure the loading bar stays visible and no adapter is set.
				Toast.makeText(ContentInfoActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				infos = XMLParser.getInstance().startParsing(CDT_Content_Android.class, response);
				// A null parse result leaves the bar spinning and the list without an adapter; an
				// empty list still attaches an adapter with zero rows.
				if (infos != null) {
					loadingBar.setVisibility(View.GONE);
					// A new adapter is attached on each success; it reads the infos field
					// directly, so it always shows the latest parsed list.
					listView.setAdapter(new ListViewAdapter());
				}
			}
		});
	}

	/*
	 * inner class for the listview adapter
	 */
	private class ListViewAdapter extends BaseAdapter {
		public int getCount() {
			// infos is non-null here, because the adapter is attached only after a successful
			// parse.
			return infos.size();
		}
		public Object getItem(int position) {
			return infos.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.content_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only each item's title is shown; recycled rows reuse the ViewHolder kept in the
			// view's tag.
			viewHolder.textView.setText(infos.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			private TextView textView;
		}
	}
}
