/*
 * Lists the resources under the content entry passed in the "resource" extra, filters them by
 * title as the user types, and opens a web or video viewer for the tapped one while sending a
 * tracking event. The fetch runs in onResume rather than onCreate, so the list reloads each time
 * the screen returns to the foreground, such as after closing a viewer. The resources field holds
 * the full fetch result and searchResources holds the filtered subset. isBySearchBar records which
 * of the two the adapter is showing, so that a tap indexes the same list the user sees. The
 * adapter keeps its own reference to whichever list it was last given.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class ContentResourceActivity extends Activity {
	private Button backBtn;
	private TextView headerTV;
	private ListView listView;
	private ProgressBar loadingBar;
	private ListViewAdapter adapter;
	private LayoutInflater inflater;
	
	/**
	 * Starts empty so the text watcher can filter before the first fetch; a successful fetch
	 * replaces it with the parser's list.
	 */
	private ArrayList<CDT_Content_Android> resources = new ArrayList<CDT_Content_Android>();
	private CDT_Content_Android info;
	private EditText editSearch;
	/**
	 * Filtered subset that is cleared and refilled on every text change; the adapter holds this
	 * same list object while a search is shown.
	 */
	private ArrayList<CDT_Content_Android> searchResources;
	private Button clearBtn;
	/**
	 * Set true by any text change, including clearing the box, and set back to false only when a
	 * fetch succeeds.
	 */
	private boolean isBySearchBar = false;
	private int textLength=0;
	
	private String contentType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conent_resource_layout);
		if(!Utils.hasNetwork(this))
		{
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		}else
		{
			initViews();
			info = getIntent().getParcelableExtra("resource");
			// If the extra is absent, getStringExtra returns null and replaces the empty default;
			// the value is passed on unchanged to the viewer and to tracking.
			contentType = getIntent().getStringExtra("content_type");
			if(info == null)
			{
				Toast.makeText(this, R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
			}else
			{
				headerTV.setText(info.getTitle());
				// Installed before any data arrives; the adapter starts with its own empty list,
				// so the screen shows no rows until the fetch completes.
				listView.setAdapter(adapter);
				//Event listener of back btn
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				//Event listener of item click
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(resources!=null && resources.size()>0)
						{
							
					
							CDT_Content_Android resource = null;
							// Reads from the list the adapter currently shows, so position matches
							// the row that was tapped.
							if(isBySearchBar == true){
								resource = searchResources.get(position);
							}else{
								resource = resources.get(position);
							}
							
							if(resource!=null){
								Intent intent = new Intent();
								//Web page resource
								if(resource.getType().equals("17"))
								{
									intent.setClass(ContentResourceActivity.this, WebViewActivity.class);
									// The "type" extra carries the resource title, not its type
									// code.
									intent.putExtra("type", resource.getTitle());
								}
								//Web page video resource
								else if(resource.getType().equals("18"))
								{
									intent.setClass(ContentResourceActivity.this, VideoViewActivity.class);
									intent.putExtra("urltype", resource.getType());
								}
								//No viewer for any other type
								else
								{
									Toast.makeText(ContentResourceActivity.this, R.string.the_file_type_does_not_support_in_mobile_app, Toast.LENGTH_SHORT).show();
									// Returning here skips both the viewer launch and the tracking
									// call for unsupported types.
									return;
								}
								//Set url
								intent.putExtra("url", resource.getUrl()); 
								intent.putExtra("has_track_content", true);
								intent.putExtra("content_type", contentType);
								intent.putExtra("topic_id", resource.getID());
								
								//Start another activity that will set the url
								startActivity(intent);
								
								//Record tracking
								SharedPreferences sp = getSharedPreferences("wizlearn_preference",MODE_PRIVATE);
								String puid = sp.getString("puid", null);
								String schoolID = sp.getString("school_id", null);
								Tracking.getInstance().sendContentTracking(schoolID,puid, resource.getID(), contentType);
								
							}							
						}
					}
				});
				//Event listener of clear btn click
				clearBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting empty text fires onTextChanged. An empty query matches every
						// title, so the full list reappears as a filtered copy while isBySearchBar
						// stays true.
						editSearch.setText("");
					}
				});
				//Event listener of search bar
				editSearch.addTextChangedListener(textWatcher);
				}
		}
	}
	@Override
	protected void onResume() {
		// info is null when there was no network or no extra, and then no fetch is made.
		if(info != null)
		{
			getResourceInfo();
		}
		super.onResume();
	}
	
	private void initViews()
	{
		searchResources = new ArrayList<CDT_Content_Android>();
		loadingBar = (ProgressBar)findViewById(R.id.loading_conres_bar);
		backBtn = (Button)findViewById(R.id.conres_back_btn);
		headerTV = (TextView)findViewById(R.id.conres_header_logo);
		listView = (ListView)findViewById(R.id.conres_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		editSearch = (EditText)findViewById(R.id.conres_search_edittext);
		clearBtn = (Button)findViewById(R.id.conres_clear_btn);
		adapter = new ListViewAdapter();
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getResourceInfo()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// Uses the parent entry's param with the value 4 to build the resource-list URL.
		String url = DataManager.getContentUrl(this, info.getParam(), 4);
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ContentResourceActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				resources = XMLParser.getInstance().startParsing(CDT_Content_Android.class, content);
				// When parsing returns null, the loading bar and the adapter are left as they
				// were.
				if(resources!=null){
					//Hide the loading bar
					loadingBar.setVisibility(View.GONE);
					
					// Replaces any filtered list being shown, so an active search is not reapplied
					// after a refetch, and taps index the full list again.
					isBySearchBar = false;
					adapter.setList(resources);
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	}

	/**
	 * Listen to the change of search bar
	 */
	private TextWatcher textWatcher=new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isBySearchBar = true;
			textLength=editSearch.getText().length();
			searchResources.clear();
			// Text typed before the first fetch finishes filters the still empty list.
			ArrayList<CDT_Content_Android> subs = resources;
			// Filters the full list, not the current filtered one, so each keystroke starts again
			// from every resource.
			for(int i=0;i<subs.size();i++)
			{
				//limit the length of search bar to filter the data in the list
				if(textLength<=subs.get(i).getTitle().length())
				{
					// Case-insensitive substring match on the title; an empty query matches every
					// title.
					if(subs.get(i).getTitle().toLowerCase().contains(editSearch.getText().toString().toLowerCase()))
					{
						searchResources.add(subs.get(i));
					}
				}
			}
			adapter.setList(searchResources);
			adapter.notifyDataSetChanged();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * ListViewAdapter
	 */
	private class ListViewAdapter extends BaseAdapter{
		
		/**
		 * Shadows the activity's resources field. It starts empty and then refers to whichever
		 * list setList last received, without copying it.
		 */
		private ArrayList<CDT_Content_Android> resources = new ArrayList<CDT_Content_Android>();
		
		public ListViewAdapter()
		{

		}

		@Override
		public int getCount() {
			return resources.size();
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards, as both call sites do, for the
		 * ListView to redraw.
		 */
		public void setList(ArrayList<CDT_Content_Android> list) {
			this.resources = list;
		}
		@Override
		public Object getItem(int position) {
			return resources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.content_res_item, null);
				viewHolder.titleTV = (TextView)convertView.findViewById(R.id.cnt_res_title);
				viewHolder.tickIV = (ImageView)convertView.findViewById(R.id.res_tick_ico);
				viewHolder.typeIV = (ImageView)convertView.findViewById(R.id.res_type_ico);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.titleTV.setText(resources.get(position).getTitle());
			
			// The type icon follows the numeric code: 18 shows the video icon, 17 the link icon,
			// and any other value the document icon.
			if(Integer.parseInt(resources.get(position).getType())==18)
			{
				viewHolder.typeIV.setImageDrawable(getResources().getDrawable(R.drawable.mp_vid));

			}else if(Integer.parseInt(resources.get(position).getType())==17){
				viewHolder.typeIV.setImageDrawable(getResources().getDrawable(R.drawable.link_ico));

			}else {

				viewHolder.typeIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_docstoc));
			}

			
			// A completion status of 1 shows the in-progress icon and 2 shows the completed icon,
			// but never for type 17 links.
			if(Integer.parseInt(resources.get(position).getCompletionStatus())==1 && Integer.parseInt(resources.get(position).getType())!=17)
			{
			
				viewHolder.tickIV.setVisibility(View.VISIBLE);
				viewHolder.tickIV.setImageDrawable(getResources().getDrawable(R.drawable.ico_completing));
			}else if(Integer.parseInt(resources.get(position).getCompletionStatus())==2 && Integer.parseInt(resources.get(position).getType())!=17)
			{
				viewHolder.tickIV.setVisibility(View.VISIBLE);
				viewHolder.tickIV.setImageDrawable(getResources().getDrawable(R.drawable.ico_completed));
			}else{
				// The icon is cleared and hidden explicitly because a recycled row may still show
				// the previous row's tick.
				viewHolder.tickIV.setImageDrawable(null);
				viewHolder.tickIV.setVisibility(View.GONE);

			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			private TextView titleTV;
			private ImageView tickIV;
			private ImageView typeIV;
		}
		
	}
	
}
