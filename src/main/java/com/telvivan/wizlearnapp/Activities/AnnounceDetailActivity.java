/*
 * Shows a list of announcements that arrive ready-made in the launching Intent's "announces"
 * extra, so nothing is loaded here and both the loading bar and the empty-list text stay hidden.
 * onCreate reads the list, wires the views and attaches an adapter only when the list has items;
 * otherwise it shows a toast. The adapter and the item-click listener both read the same list by
 * position. Tapping a row asks DataManager for that announcement's URL and opens WebViewActivity
 * with a type label, the URL and the Announcement object itself.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AnnounceDetailActivity extends Activity {
	
	private ListView announceList;
	private AnnouncementListAdapter adapter;
	private Button backBtn;
	private ProgressBar loadingBar;
	
	/**
	 * Stays null when the Intent has no "announces" extra; the adapter and the click listener
	 * index into it by list position.
	 */
	private List<Announcement> announcements;
	private TextView noAnnouncementTextView;
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_layout);
		
		this.announcements = getIntent().getParcelableArrayListExtra("announces");
		
		/* Initialize all views */
		initViews();
		
		// With a null or empty list no adapter is set, so the ListView renders nothing and adapter
		// stays null for onResume.
		if(this.announcements != null && this.announcements.size() > 0) {
			
			/* Set the listing items adapter */
			adapter = new AnnouncementListAdapter();
			announceList.setAdapter(adapter);
		} else {
			Toast.makeText(this, R.string.you_do_not_have_such_an_announcement, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The null check covers the no-announcements case; otherwise visible rows rebind from the
		// current list objects when the screen comes back.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
    
	private void initViews() {
		
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		backBtn = (Button)findViewById(R.id.announcement_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadingBar = (ProgressBar)findViewById(R.id.loading_announcement_bar);
		// The data comes with the Intent, so the bar has no load to show and is hidden at once.
		loadingBar.setVisibility(View.GONE);
		
		announceList = (ListView)findViewById(R.id.announcement_listview);
		// Uses the content background as the cache colour hint, so the list draws with that colour
		// while it scrolls.
		announceList.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		
		noAnnouncementTextView = (TextView)findViewById(R.id.no_announcemment_textview);
		noAnnouncementTextView.setVisibility(View.GONE);
		
		announceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If URL encoding throws, announcementUrl stays null and the Intent below still
				// carries that null "url" extra.
				String announcementUrl = null;
				try {
					// Passes false where AnnouncementActivity passes the stored is_parent
					// preference.
					announcementUrl = DataManager.getURL4Announcement(AnnounceDetailActivity.this, "Announcement", announcements.get(position).getId(), false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent aIntent = new Intent(AnnounceDetailActivity.this, WebViewActivity.class);
				// The type label comes from a string resource here, while AnnouncementActivity
				// passes a literal.
				aIntent.putExtra("type", getString(R.string.announcement_text));
				aIntent.putExtra("url", announcementUrl);
				// Sends the whole Announcement as a parcelable extra, next to its URL.
				aIntent.putExtra("announce", announcements.get(position));
				startActivity(aIntent);
			}
		});
	}
	
	private class AnnouncementListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return announcements.size();
		}

		@Override
		public Object getItem(int position) {
			return announcements.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, matching the position-based lookups everywhere else.
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new row view is inflated only when the ListView has none to recycle; the holder
			// kept in the view's tag saves repeating the findViewById lookups for reused rows.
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
			
			
			// Builds the full photo address by putting the fixed portal base in front of the
			// item's photo path.
			holder.authorPhotoImageView.setImageUrl("https://lms.school-portal.example/"+announcements.get(position).getAuthorPhotoUrl(),R.drawable.portrait);
			
			// Read items get the read background and plain text. Unread items get the plain
			// background and black titles back, and are bolded through Html markup.
			if(announcements.get(position).isRead()) {
				// Both branches set the background, title colour and text, because a recycled row
				// keeps whatever the previous item left on it.
				itemView.setBackgroundColor(getResources().getColor(R.color.read_color));
				holder.authorNameTextView.setText(announcements.get(position).getAuthor());
				holder.titleTextView.setTextColor(getResources().getColor(R.color.coy_dark_gray));
				holder.titleTextView.setText(announcements.get(position).getTitle());
			} else {
				itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				holder.titleTextView.setTextColor(getResources().getColor(R.color.black));
				// Author and title go through Html.fromHtml, so any markup inside them is read as
				// HTML too.
				holder.authorNameTextView.setText(Html.fromHtml("<b>"+announcements.get(position).getAuthor()+"</b>"));
				holder.titleTextView.setText(Html.fromHtml("<b>"+announcements.get(position).getTitle()+"</b>"));
			}

			// The attachment icon shows for a count of 1 or more; zero or negative counts hide it.
			if(announcements.get(position).getAttachCount() <= 0) {
				holder.attachIco.setVisibility(View.GONE);
			} else {
				holder.attachIco.setVisibility(View.VISIBLE);
			}
			
			if(announcements.get(position).isEnableComment()) {
				holder.chatIco.setVisibility(View.VISIBLE);
			} else {
				holder.chatIco.setVisibility(View.GONE);
			}
				
			return itemView;
		}
		
		/**
		 * Holds the child views of one row so getView can refill them without looking them up
		 * again.
		 */
		private class ViewHolder {
			private SmartImageView authorPhotoImageView;
			private TextView authorNameTextView;
			private ImageView chatIco;
			private ImageView attachIco;
			private TextView titleTextView;
		}
	}
}
