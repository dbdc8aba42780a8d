/*
 * Fetches the announcement list from the server every time the screen resumes and shows it in a
 * list. The is_parent flag, read once in onCreate, picks both the list URL and each item's detail
 * URL. An async HTTP GET parses the XML reply into announces, hides the loading bar, sends an
 * empty message to the handler when there are no items, and then attaches a fresh adapter. A
 * failed request shows a toast and closes the screen. Tapping a row opens WebViewActivity with
 * that announcement's URL and the Announcement object.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AnnouncementActivity extends Activity {
	
	private ListView announceList;
	private Button backBtn;
	private ProgressBar loadingBar;
	
	/**
	 * Replaced by each successful response and read by position in both the adapter and the click
	 * listener; it is null until the first parse.
	 */
	private ArrayList<Announcement> announces;
	
	private TextView noAnnouncementTextView;
	private LayoutInflater inflater;
	/**
	 * Defaults to false when the preference was never written.
	 */
	private boolean isParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_layout);
		
		initViews();
		// Read after initViews but before onResume, so getAnnouncements always sees the stored
		// value.
		isParent = getSharedPreferences("wizlearn_preference", MODE_PRIVATE).getBoolean("is_parent", false);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		announceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String announcementUrl = null;
				try {
					// The same isParent flag used for the list URL goes into the item URL.
					announcementUrl = DataManager.getURL4Announcement(AnnouncementActivity.this, 
							"Announcement", 
							announces.get(position).getId(),
							isParent);
				} catch (UnsupportedEncodingException e) {
					// On an encoding error announcementUrl stays null and the Intent below still
					// carries it.
					e.printStackTrace();
				}
				Intent aIntent = new Intent(AnnouncementActivity.this, WebViewActivity.class);
				aIntent.putExtra("type", "Announcement");
				aIntent.putExtra("url", announcementUrl);
				aIntent.putExtra("announce", announces.get(position));
				startActivity(aIntent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs on every resume, not just once, so coming back from WebViewActivity
		// reloads the list and replaces the adapter.
		getAnnouncements();
	}
	
	private void initViews() {
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		backBtn = (Button)findViewById(R.id.announcement_back_btn);
		loadingBar = (ProgressBar)findViewById(R.id.loading_announcement_bar);
		announceList = (ListView)findViewById(R.id.announcement_listview);
		announceList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		
		noAnnouncementTextView = (TextView)findViewById(R.id.no_announcemment_textview);
		noAnnouncementTextView.setVisibility(View.GONE);
	}
	
	/**
	 * The handler is created while the Activity is being built, so it belongs to the main thread,
	 * and handleMessage can touch views. The message carries no data; its arrival alone means
	 * there is nothing to show.
	 */
	private @SuppressLint("HandlerLeak") Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Nothing hides this text again on a later, non-empty load.
			noAnnouncementTextView.setVisibility(View.VISIBLE);
		}
	};

	private void getAnnouncements() {
		String url = DataManager.getAnnouncementListUrl(this, isParent);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler overrides both handleSuccessMessage and onSuccess; the list adapter is
		// attached only after the super call below.
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			protected void handleSuccessMessage(String response) {
				super.handleSuccessMessage(response);
				
				// announces is assigned in onSuccess; when it is still null no adapter is
				// attached. An empty but non-null list still gets an adapter with zero rows.
				if(announces != null) {
					announceList.setAdapter(new AnnouncementListAdapter());
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				
				// The parse result may be null or empty; both cases lead to the empty-list message
				// below.
				announces = DataManager.parseXml4Announcement(response);
				loadingBar.setVisibility(View.GONE);
				
				if(announces == null || announces.size() == 0) {
					// The empty case goes through the handler instead of setting visibility right
					// here.
					Message msg = handler.obtainMessage();
					msg.sendToTarget();
				}
					
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				// Any transport or HTTP failure ends the screen after the toast, with no retry.
				Toast.makeText(AnnouncementActivity.this, "Http request error !", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	private class AnnouncementListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return announces.size();
		}

		@Override
		public Object getItem(int position) {
			return announces.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, in line with the position-based lookups into announces.
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are inflated only when there is no recycled view; the tag holder avoids
			// repeating the lookups.
			if(null == itemView) {
				holder = new ViewHolder();
				
				itemView = inflater.inflate(R.layout.announcement_item_layout, null);
				holder.authorPhotoImageView = (SmartImageView)itemView.findViewById(R.id.announcement_author_photo);
				holder.authorNameTextView = (TextView)itemView.findViewById(R.id.announcemrnt_author_name);
				holder.titleTextView = (TextView)itemView.findViewById(R.id.announcement_title_text);
				holder.chatIco = (ImageView)itemView.findViewById(R.id.chat_img);
				holder.attachIco = (ImageView)itemView.findViewById(R.id.attach_img);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder)itemView.getTag();
			}
			
			
			// The photo URL is the fixed portal base followed by the item's photo path.
			holder.authorPhotoImageView.setImageUrl("https://lms.school-portal.example/"+announces.get(position).getAuthorPhotoUrl(),R.drawable.portrait);
			
			// Read items get the read background and plain text. Unread items get the plain
			// background and black titles back, and are bolded through Html markup.
			if(announces.get(position).isRead()) {
				// Every visual property is reset in both branches, because recycled rows would
				// otherwise keep the previous item's styling.
				itemView.setBackgroundColor(getResources().getColor(R.color.read_color));
				holder.authorNameTextView.setText(announces.get(position).getAuthor());
				holder.titleTextView.setTextColor(getResources().getColor(R.color.coy_dark_gray));
				holder.titleTextView.setText(announces.get(position).getTitle());
			} else {
				itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				holder.titleTextView.setTextColor(getResources().getColor(R.color.black));
				// The bold wrapping uses Html.fromHtml, so markup already inside the author or
				// title is read as HTML.
				holder.authorNameTextView.setText(Html.fromHtml("<b>"+announces.get(position).getAuthor()+"</b>"));
				holder.titleTextView.setText(Html.fromHtml("<b>"+announces.get(position).getTitle()+"</b>"));
			}

			// Counts of 0 or below hide the attachment icon; 1 or more show it.
			if(announces.get(position).getAttachCount() <= 0) {
				holder.attachIco.setVisibility(View.GONE);
			} else {
				holder.attachIco.setVisibility(View.VISIBLE);
			}
			
			// The chat icon follows the item's comment-enabled flag.
			if(announces.get(position).isEnableComment()) {
				holder.chatIco.setVisibility(View.VISIBLE);
			} else {
				holder.chatIco.setVisibility(View.GONE);
			}
				
			return itemView;
		}
		
		private class ViewHolder {
			private SmartImageView authorPhotoImageView;
			private TextView authorNameTextView;
			private TextView titleTextView;
			private ImageView chatIco;
			private ImageView attachIco;
		}
	}
}
