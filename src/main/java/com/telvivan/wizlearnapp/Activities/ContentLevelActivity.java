/*
 * Shows the top list of content entries from the server and opens ContentSubjectActivity for the
 * one tapped. onCreate first checks the network. Only when a connection exists does it bind the
 * views, start the fetch and attach the listeners; otherwise it shows a toast and leaves every
 * view field null. getContentInfo requests the content URL built from a null parameter and the
 * value 1, parses the XML reply into the shared levels field, hides the loading bar and then
 * installs a ListViewAdapter that reads levels directly.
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

public class ContentLevelActivity extends Activity {
	private Button backBtn;
	private ListView contentListView;
	private ProgressBar loadingBar;
	private LayoutInflater inflater;
	/**
	 * Stays null until a fetch succeeds and then holds the parser's result; the adapter and the
	 * click handler both index into it.
	 */
	private ArrayList<CDT_Content_Android> levels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		
		if(!Utils.hasNetwork(this))
		{
			Toast.makeText(this,R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		}else
		{
			initViews();
			getContentInfo();
			// Event listener on back btn
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//Event listener on listview item click
			contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The adapter rows map one-to-one onto levels, so position picks the tapped
					// entry; the guard covers a null or empty list.
					if(levels!=null && levels.size()>0)
					{
						Intent intent = new Intent();
						intent.setClass(ContentLevelActivity.this, ContentSubjectActivity.class);
						// CDT_Content_Android is Parcelable; ContentSubjectActivity reads it back
						// under the same "level" key.
						intent.putExtra("level", levels.get(position));
						startActivity(intent);
					}
				}
			});
		}
	}
	
	private void initViews()
	{
		loadingBar = (ProgressBar)findViewById(R.id.loading_contentitem_bar);
		backBtn = (Button)findViewById(R.id.content_back_btn);
		contentListView = (ListView)findViewById(R.id.content_listview);
		contentListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getContentInfo()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = DataManager.getContentUrl(this, null, 1);
		// Requests run asynchronously, so this method returns at once and the list stays empty
		// with the loading bar showing until a callback arrives.
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The loading bar is not hidden here, so after a failure it keeps showing next to
				// the error toast.
				Toast.makeText(ContentLevelActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The parser can return null, which handleSuccessMessage checks for; the bar below
				// is hidden whatever the parse result.
				levels = XMLParser.getInstance().startParsing(CDT_Content_Android.class, content);
				//Hide loading bar
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			protected void handleSuccessMessage(String response) {
				// The adapter is set after the super call and only when levels is non-null. A null
				// parse result therefore leaves the ListView with no adapter and no rows.
				super.handleSuccessMessage(response);
				if(levels!=null)
				{
					contentListView.setAdapter(new ListViewAdapter());
				}
			}
			
		});
	}
	
	/**
	 * ListViewAdapter
	 */
	private class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Never sees a null list, because an adapter is only created once levels is non-null.
			return levels.size();
		}

		@Override
		public Object getItem(int position) {
			return levels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions; nothing else identifies an entry.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; the holder stored in
			// the tag lets later calls skip findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				viewHolder.textView = (TextView)convertView.findViewById(R.id.content_text);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.textView.setText(levels.get(position).getTitle());
			
			return convertView;
		}
		
		class ViewHolder{
			private TextView textView;
		}
		
	}
	
}
