/*
 * Shows lessons either as one pull-to-refresh list or, in mobile-project mode ("is_mp"), as a
 * two-page pager with a title indicator, and opens LessonSubActivity when a list row is tapped. On
 * create it reads the mode from the intent, then either waits for a fetch already in progress
 * (checkSaveStatus) or goes straight to loadLessonView, which reads the stored lessons, decides
 * whether to fetch and builds the views. A fetch runs through getLessonFromInternet: the Lessons
 * singleton parses the response, mobileProjectFilter narrows it to the current mode, and the
 * result goes to the list adapter or to each fragment. The singleton's isRefreshing flag is shared
 * by every lesson screen, and pull-to-refresh stays disabled while it is raised.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LessonActivity extends FragmentActivity implements NiuListView.IXListViewListener,Lessons.OnSavedListener {
	
	protected TextView headerTextView;
	protected NiuListView listView;
	private ProgressBar loadingBar;
	private Button backBtn;
	private LayoutInflater inflater;
	
	protected String puid;
	private SharedPreferences sp;
	
	public static final String LESSON_SAVED_TMP_FILENAME = "les_saved";
	
	protected ArrayList<Lesson> lessons;
	private MobileProAdapter adapter;
	
	/**
	 * Set from the "is_from_pn" extra; when true, loadLessonView ignores the stored copy and
	 * always refetches through onRefresh.
	 */
	private boolean isFromPN;
	/**
	 * Mobile-project mode: chooses pager or list, decides which lessons mobileProjectFilter keeps,
	 * and is passed on to LessonSubActivity.
	 */
	private boolean isMP;
	
	private TitlePageIndicator titleIndicator;
	private ViewPager viewPager;
	/**
	 * Exactly two MPFragment pages, built by loadMPView and null until then; getLessonFromInternet
	 * checks for null because the first request can start before the pager exists.
	 */
	public List<Fragment> fragments;
	
	/**
	 * Page titles indexed by pager position; its two entries match the two fragments, so
	 * getPageTitle must only receive positions 0 and 1.
	 */
	private int[] titles = { R.string.indicator_nor, R.string.indicator_pre };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilepro_layout);
		
		// init views
		initViews();
		// get the mode info
		isMP = getIntent().getBooleanExtra("is_mp", false);
		isFromPN = getIntent().getBooleanExtra("is_from_pn", false);
		// The same preference file LoadingActivity reads to choose its next screen.
		sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
		puid = sp.getString("puid", null);
		// start loading
		loadingBar.setVisibility(View.VISIBLE);
		// configure view
		if(isMP){
			viewPager.setVisibility(View.VISIBLE);
			titleIndicator.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
		// get lesson data
		if(Lessons.getInstance(this).isRefreshing){
			checkSaveStatus();
		}else{
			loadLessonView();
		}
		
	}
	
	private void loadLessonView(){
		// Stored lessons for the current mode, read through the Lessons singleton; registering as
		// listener lets Lessons call enableRefresh when a save finishes.
		lessons = Lessons.getInstance(this).readLessonOrMpFromDB(isMP);
		Lessons.getInstance(this).setListener(this);
		// The "is_from_pn" case always refetches; otherwise the network is used only when nothing
		// is stored: 0 stored lessons starts a fetch, while 5 just hide the loading bar.
		if(isFromPN){
			onRefresh();
		}else{
			if(lessons.size() == 0){
				getLessonFromInternet();
			}else{
				loadingBar.setVisibility(View.GONE);
			}
		}
		
		// The request above may already be in flight when these views are built, which is why
		// getLessonFromInternet tolerates a null fragment list.
		if(isMP){
			loadMPView();
		}else{
			loadLNView();
		}
	}
	
	private void initViews(){
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingBar = (ProgressBar)findViewById(R.id.loading_mobilepro_bar);
		listView = (NiuListView)findViewById(R.id.mobilepro_listview);
		titleIndicator = (TitlePageIndicator)findViewById(R.id.mp_title_indicator);
		viewPager = (ViewPager)findViewById(R.id.mp_viewpager);
		headerTextView = (TextView)findViewById(R.id.mobilepro_header_logo);
		headerTextView.setText(getIntent().getStringExtra("header_title"));
		backBtn = (Button)findViewById(R.id.mobilepro_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Polls the shared refreshing flag once per second on a background thread, then builds the
	 * view on the UI thread. The loop waits as long as the flag stays true and the screen is open.
	 */
	private void checkSaveStatus(){
		new Thread(){
			public void run() {
				while(Lessons.getInstance(LessonActivity.this).isRefreshing && !isFinishing()){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; polling continues until the flag
						// clears or the screen finishes.
						e.printStackTrace();
					}
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						// The screen may have closed while polling, so views are built only for an
						// activity that is still open.
						if(!isFinishing()){
							loadLessonView();
						}
					}
				});
			};
		}.start();
	}
	
	private void loadLNView(){
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		// Only pull-to-refresh is used; loading further pages is switched off, matching the empty
		// onLoadMore.
		listView.setPullLoadEnable(false);
		// Guarantees the adapter a non-null list even when nothing was read or fetched yet.
		if(lessons == null){
			lessons = new ArrayList<Lesson>();
		}
		adapter = new MobileProAdapter(lessons);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// jump to the lesson detail activity
				Intent intent = new Intent();
				intent.setClass(LessonActivity.this, LessonSubActivity.class);
				intent.putExtra("is_mp", isMP);
				// The clicked position is shifted down by one, so position 1 opens lessons.get(0)
				// and position 0 is never treated as a lesson.
				intent.putExtra("lesson", lessons.get(position - 1));
				intent.putExtra("header_title", headerTextView.getText().toString());
				startActivity(intent);
				// send google analysis
				Bundle params = new Bundle();
				params.putString("cate_id", "Native View");
				params.putString("act_id", "Open lesson");
				params.putString("lbl_id", "Lesson View");
				Tracking.getInstance().sendModuleByGoogleAnalysis(getApplicationContext(),"Lesson", params);
			}
		});
	}
	
	private void loadMPView(){
		fragments = new ArrayList<Fragment>();
		// Two pages with ids 0 and 1, one per entry in titles; setRetainInstance keeps each
		// fragment object across configuration changes.
		for(int i=0; i<2; i++){
			Bundle args = new Bundle();
			args.putInt("id", i);
			MPFragment mpFragment = new MPFragment();
			mpFragment.setRetainInstance(true);
			mpFragment.setArguments(args);
			fragments.add(mpFragment);
		}
		viewPager.setAdapter(new MPagerAdapter(getSupportFragmentManager()));
		titleIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		titleIndicator.setTextColor(getResources().getColor(R.color.holo_blue));
		titleIndicator.setSelectedColor(getResources().getColor(R.color.black));
		titleIndicator.setViewPager(viewPager);
	}
	
	protected void getLessonFromInternet(){
		// Raised before the request so other instances wait in checkSaveStatus. It is cleared in
		// enableRefresh, which runs when Lessons reports the save is done, or when the request fails.
		Lessons.getInstance(this).isRefreshing = true;
		// Pull-to-refresh stays off until enableRefresh turns it back on; pages are switched off
		// too once they exist.
		listView.setPullRefreshEnable(false);
		if(isMP && fragments != null){
			for(Fragment f : fragments){
				((MPFragment)f).listView.setPullRefreshEnable(false);
			}
		}
		String url = DataManager.getLessonUrl(this);
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout of 20 seconds (20 × 1000 ms), after which the request ends in onFailure.
		client.setTimeout(20 * 1000);
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			protected void handleSuccessMessage(String response) {
				super.handleSuccessMessage(response);
				lessons = Lessons.getInstance(LessonActivity.this).getLessons(response, true);
				mobileProjectFilter();
				// Checked after filtering, so a response holding only mobile projects still shows
				// this toast on the list screen; the views below are still updated with the empty
				// list.
				if(lessons.size() == 0){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LessonActivity.this, R.string.sorry_no_lesson_resources, Toast.LENGTH_LONG).show();		
						}
					});
				}
				// The list screen updates its single adapter, while the pager screen refreshes
				// every fragment.
				if(!isMP){
					loadingBar.setVisibility(View.GONE);
					adapter.updateAdapter(lessons);
					listView.stopRefresh();
				}else{
					loadingBar.setVisibility(View.GONE);
					// update fragment view
					updateMPFragments();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Nothing will be saved, so other lesson screens stop waiting for this refresh.
				Lessons.getInstance(LessonActivity.this).isRefreshing = false;
				if(!isMP){
					loadingBar.setVisibility(View.GONE);
				}
				Toast.makeText(LessonActivity.this, R.string.failed_to_get_lesson_data_from_server, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	/**
	 * Each page reapplies filterOutPreView, redraws its adapter, ends its refresh animation and
	 * hides its loading bar; nothing happens before loadMPView has built the pages.
	 */
	private void updateMPFragments(){
		if(fragments != null && fragments.size() > 0){
			for(Fragment f : fragments){
				((MPFragment)f).filterOutPreView();
				((MPFragment)f).adapter.notifyDataSetChanged();
				((MPFragment)f).listView.stopRefresh();
				((MPFragment)f).loadingBar.setVisibility(View.GONE);
			}
		}	
	}
	/**
	 * keep only the lessons matching the current mode (mobile projects or the rest)
	 */
	private void mobileProjectFilter(){
		ArrayList<Lesson> tempLessons = new ArrayList<Lesson>();
		for(Lesson l : lessons){
			// Concatenating with "" turns a null mode into the text "null", so a lesson without a
			// mode counts as non-mobile-project instead of throwing; the match ignores case, so
			// "MobileProject" is kept in MP mode.
			String mode = "" + l.getLessonMode();
			if(isMP){
				if(mode.equalsIgnoreCase("mobileproject")){
					tempLessons.add(l);
				}
			}else{
				if(!mode.equalsIgnoreCase("mobileproject")){
					tempLessons.add(l);
				}
			}
		}
		// Replaces the reference rather than editing in place, so the adapter keeps its old list
		// until updateAdapter hands it this one.
		lessons = tempLessons;
	}

	/**
	 * Returns the prebuilt fragments instead of creating one per position; the page count follows
	 * fragments.size().
	 */
	public class MPagerAdapter extends FragmentStatePagerAdapter {
		
		public MPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    return super.instantiateItem(container, position);
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Position indexes titles directly: 0 gives indicator_nor and 1 gives indicator_pre.
			return getResources().getString(titles[position]);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}
	
	@Override
	public void onRefresh() {
		listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
		// get new lesson from remote
		if(lessons != null){
			// Empties the list in place; after loadLNView or a successful fetch the adapter holds
			// this same object, so the list shows no rows while the new request runs.
			lessons.clear();
		}
		loadingBar.setVisibility(View.VISIBLE);
		getLessonFromInternet();
	}

	@Override
	public void onLoadMore() {}
	
	/**
	 * Adapter for the non-MP list; updateAdapter swaps its whole list and redraws.
	 */
	class MobileProAdapter extends BaseAdapter{

		private List<Lesson> lessons = null;
		
		public MobileProAdapter(List<Lesson> lessons) {
			this.lessons = lessons;
		}
		
		public List<Lesson> getLessons() {
			return lessons;
		}

		public void setLessons(List<Lesson> lessons) {
			this.lessons = lessons;
		}
		
		private void updateAdapter(List<Lesson> lessons){
			this.lessons = lessons;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return lessons.size();
		}

		@Override
		public Object getItem(int position) {
			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow row order rather than lesson identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated once and its two text views cached in a
			// ViewHolder tag, so reused rows skip findViewById.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
				holder = new ViewHolder();
				holder.titleTextView = (TextView)convertView.findViewById(R.id.mobile_pro_title);
				holder.creatorTextView = (TextView)convertView.findViewById(R.id.mobile_pro_creator);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.titleTextView.setText(lessons.get(position).getTitle());
			holder.creatorTextView.setText(lessons.get(position).getCreatorName());
			return convertView;
		}
		
		class ViewHolder{
			private TextView titleTextView;
			private TextView creatorTextView;
		}
		
	}

	@Override
	public void enableRefresh() {
		Lessons.getInstance(this).isRefreshing = false;
		if(listView != null){
			runOnUiThread(new Runnable() {
				public void run() {
					listView.setPullRefreshEnable(true);
					if(isMP){
						for(Fragment f : fragments){
							((MPFragment)f).listView.setPullRefreshEnable(true);
						}
					}
				}
			});
		}
	}
}
