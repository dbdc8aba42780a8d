/*
 * Second step of the content browser. It takes the entry chosen on the previous screen from the
 * "level" extra, shows its title, and fetches its child items using the entry's param and the
 * value 2. The parsed list goes into the subjects field, which the fetch, the adapter and the
 * click handler all share. Tapping a row passes that item as the "subject" extra to
 * ContentInfoActivity. It reuses content_layout, so its view ids match those of the level screen.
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

import java.util.List;

public class ContentSubjectActivity extends Activity {
	private Button backBtn;
	private TextView titleTextView;
	private ListView listView;
	private ProgressBar bar;
	private LayoutInflater inflater;
	
	/**
	 * Parent entry read from the intent. Its param selects which subjects are fetched, and its
	 * title becomes the header.
	 */
	private CDT_Content_Android level;
	/**
	 * Null until a fetch succeeds; the adapter is only created once it is non-null.
	 */
	private List<CDT_Content_Android> subjects;
	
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
			level = getIntent().getParcelableExtra("level");
			// A missing extra stops the setup at a toast: no fetch is made and no listeners are
			// attached.
			if(level == null)
			{
				Toast.makeText(this, R.string.no_content_data, Toast.LENGTH_SHORT).show();
			}else{
				titleTextView.setText(level.getTitle());
				getSubjects();
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
					
				});
				//Event listener on list view item click
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows map one-to-one onto subjects, so position selects the tapped item;
						// the guard covers a null or empty list.
						if(subjects!=null && subjects.size()>0)
						{
							Intent intent = new Intent();
							intent.setClass(ContentSubjectActivity.this, ContentInfoActivity.class);
							intent.putExtra("subject", subjects.get(position));
							startActivity(intent);
						}
					}
				});
			}
		}
	}
	
	private void initViews()
	{
		bar = (ProgressBar)findViewById(R.id.loading_contentitem_bar);
		backBtn = (Button)findViewById(R.id.content_back_btn);
		titleTextView = (TextView)findViewById(R.id.content_header_logo);
		listView = (ListView)findViewById(R.id.content_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getSubjects()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// Requests run asynchronously; until a callback arrives, the bar shows and the list stays
		// empty.
		String url = DataManager.getContentUrl(this, level.getParam(), 2);
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The bar is hidden on failure so it does not keep spinning behind the error
				// toast.
				bar.setVisibility(View.GONE);
				Toast.makeText(ContentSubjectActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				subjects = XMLParser.getInstance().startParsing(CDT_Content_Android.class, content);
				// A null parse result leaves the bar visible and the list without an adapter.
				if(subjects!=null){
					bar.setVisibility(View.GONE);
					//refresh ListView when subjects is not null
					listView.setAdapter(new ListViewAdapter());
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
			// Safe to read without a null check only because the adapter is created after subjects
			// was found non-null.
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when there is no recycled view; the holder kept in the tag
			// saves the lookup on reuse.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.content_text);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.titleTextView.setText(subjects.get(position).getTitle());
			
			return convertView;
		}
		
		class ViewHolder{
			private TextView titleTextView;
		}
		
	}
	
}
