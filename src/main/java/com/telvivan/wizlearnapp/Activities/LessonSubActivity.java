/*
 * Shows one lesson's resources as a list, keeps each row's download and submission state current,
 * and opens a resource in a viewer chosen by its type when a row is tapped. The lesson comes
 * either parcelled in the intent or as an id. With an id, it is read from a local store or fetched
 * from the server before the adapter is attached. getView stores a drawable id in each row's image
 * tag, picked from the resource type id or file extension, and onItemClick dispatches on that tag.
 * Downloads started through DownloadingHelper report back through the listener callbacks, which
 * update the shared lesson and the visible rows. The time between list setup and destruction is
 * saved as whole minutes.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.AlertFragment;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.LessonTrack;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Acts as its own row-click, download and clock listener, so the list, every DownloadingHelper and
 * the audio clock all call back into this one instance and share the lesson field.
 */
public class LessonSubActivity extends Activity implements AdapterView.OnItemClickListener, DownloadingHelper.DownloadingListener, Clock.ClockListener {
	private ListView listview;
	/**
	 * Backs the adapter directly: getCount and getView index its resource list on every call, so
	 * it must be non-null and have resources before an adapter is attached.
	 */
	private Lesson lesson;
	private MobileProSubAdapter adapter;
	/**
	 * Set only on the path that builds the list; getView inflates every new row with it.
	 */
	public LayoutInflater inflater;
	/**
	 * Created anew for each audio dialog; the handler and both dialog button listeners use
	 * whichever clock was created last.
	 */
	private Clock clock;
	/**
	 * These point at the views of the most recently opened audio dialog, and the handler writes
	 * into them.
	 */
	private TextView filenameTextView;
	private TextView audioTimeTextView;
	private Button playBtn;
	private Button stopBtn;
	private TextView headerTextView;
	/**
	 * Read from the "is_mp" extra; together with type id 11 it sends web resources to
	 * QRWebViewActivity instead of WebViewActivity.
	 */
	private boolean isMP;
	/**
	 * True when the stored school id matches one fixed value, ignoring case; its only effect here
	 * is hiding the download-all button.
	 */
	private boolean isCertis;
	/**
	 * A single activity-level view, not part of a row; getView hides it and nothing in this class
	 * shows it again.
	 */
	private ImageView doneImg;
	private RelativeLayout infoWrap;
	private TextView infoTV;
	/**
	 * Shown while a lesson is fetched by id and hidden once a non-empty result comes back.
	 */
	private ProgressBar loadingBar;
	/**
	 * The screen is set up only when the intent carries a lesson or a lesson id; with neither, the
	 * layout stays empty and no timer starts. The id extra defaults to -1, which is treated as
	 * absent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView (R.layout.mobilepro_sub_layout);
		
		loadingBar = ( ProgressBar ) findViewById( R.id.loading_sublesson_bar );
		infoTV = ( TextView ) findViewById( R.id.info_title_tv );
		doneImg = (ImageView) findViewById( R.id.done_img);
		infoWrap = (RelativeLayout) findViewById( R.id.mobilinfo_wrap );
		// Opens LessonInfoActivity with the current lesson; the null check covers the id path,
		// where the field is filled later by a callback.
		infoWrap.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if( lesson != null )
				{
					Intent intent = new Intent( LessonSubActivity.this, LessonInfoActivity.class );
					intent.putExtra( "lesson", lesson );
					startActivity( intent );
				}
			}
		} );
		
		int lesson_id = getIntent().getIntExtra( "lesson_id", -1 );
		
		lesson = getIntent().getParcelableExtra("lesson");
		isMP = getIntent().getBooleanExtra("is_mp", false);
		
		// The info row is shown at once only for a parcelled lesson; on the id path it is shown
		// after the lesson loads.
		if( lesson != null || lesson_id != -1 )
		{
			if( lesson != null )
				infoWrap.setVisibility( View.VISIBLE );
			
			// With only an id, the lesson is fetched below; a parcelled lesson needs its resources.
			if( lesson_id != -1 || lesson.getResources() != null )
			{
				inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				// On the id path the lesson is still null here, so the title starts empty and is
				// filled once the lesson is loaded.
				infoTV.setText( lesson == null  ? "" : lesson.getTitle() );
				findViewById(R.id.mobileprosub_back_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
					
				});	
				headerTextView = (TextView) findViewById(R.id.mobileprosub_header_logo);
				headerTextView.setText(getIntent().getStringExtra("header_title"));
				
				// The stored school id is compared directly, so a value must already be saved
				// under "school_id" in these preferences.
				SharedPreferences settings = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
				if (settings.getString("school_id", null).equalsIgnoreCase("certis")) {
					isCertis = true;
				} else {
					isCertis = false;
				}
				// Starts a download for every resource flagged for download; hidden for the
				// matching school id.
				Button downloadAllBtn = (Button) findViewById(R.id.mobileprosub_download_all);
				downloadAllBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadAll();
						
						//Adding Google Analysis 
						Bundle params = new Bundle();
						params.putString("cate_id", "Native View");
						params.putString("act_id", "Download all");
						params.putString("lbl_id", "Lesson download");
						Tracking.getInstance().sendModuleByGoogleAnalysis( getApplicationContext(), "Lesson", params );
					}
				});
				
				if (isCertis == true) {
					downloadAllBtn.setVisibility(View.GONE);
				}
					
				
				listview = (ListView) findViewById(R.id.mobpro_listview);
				// Gives the list the content background colour as its cache hint, so scrolling
				// rows are drawn over the same colour.
				listview.setCacheColorHint( getResources().getColor(R.color.content_bg_color) );
				listview.setOnItemClickListener(LessonSubActivity.this);
				
				// Without an id, the parcelled lesson is bound at once. With an id, the lesson is
				// loaded first and the adapter is attached only after it arrives, so getCount
				// never runs on a null lesson. When both extras are present, the id path replaces
				// the parcelled lesson.
				if( lesson_id == -1 ){
					adapter = new MobileProSubAdapter();
					listview.setAdapter(adapter);
				}
				else{
					getLessonByIdFromServer( lesson_id );
				}
				
				// Marks the start of the timed visit that onDestroy measures.
				startTime = System.currentTimeMillis();
			}
			else
				Toast.makeText( LessonSubActivity.this, R.string.no_resources_for_this_lesson, Toast.LENGTH_LONG ).show();
		}
	}
	
	/**
	 * Looks the lesson up in the local store first. A hit binds the list and refreshes statuses
	 * without fetching the lesson. A miss builds the lesson URL, shows the loading bar and
	 * requests it.
	 */
	private void getLessonByIdFromServer( int lesson_id )
	{
		// A lesson found locally is bound without the permission date check that fetched lessons
		// go through.
		lesson = Lessons.getInstance(this).getLessonById( lesson_id+"" );
		if( lesson != null )
		{
			infoWrap.setVisibility( View.VISIBLE );
			infoTV.setText( lesson.getTitle() );
			adapter = new MobileProSubAdapter();
			listview.setAdapter(adapter);
			getResourceStatus();
			return;
		}
		
		String url = DataManager.getLessonUrlById( this, lesson_id+"" );
		loadingBar.setVisibility( View.VISIBLE );
		
		// onComplete runs on the network callback, so every view change below is posted with
		// runOnUiThread.
		RestfulCall.getInstance().request( url, new BaseRequestListener(){
			@Override
			public void onComplete(String response, Object state) {
				// The response is parsed into a list and only its first lesson is used; a null or
				// empty result shows a toast and binds nothing.
				ArrayList<Lesson> lessons = Lessons.getInstance( LessonSubActivity.this ).getLessons( response, false );
				if( lessons == null || lessons.size() <= 0 )
				{
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							Toast.makeText( LessonSubActivity.this, R.string.the_lesson_is_in_preview_mode_and_you_cannot_not_see_it, Toast.LENGTH_LONG ).show();
						}
					});
					
				}
				else{
					// The lesson field is replaced on the callback thread before the UI runnable
					// reads it.
					lesson = lessons.get( 0 );
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							loadingBar.setVisibility( View.GONE );
							
							//date checking
							if( !dateChecking( lesson.getPermissions().get(0).getStartDateTime(), lesson.getPermissions().get(0).getEndDateTime() ))
							{
								// Reached when the first permission's start and end do not enclose
								// now, or when either fails to parse; the list then stays
								// unattached.
								Toast.makeText( LessonSubActivity.this, R.string.the_lesson_have_not_start, Toast.LENGTH_LONG ).show();
							}else{
								if( lesson != null )
									infoWrap.setVisibility( View.VISIBLE );
								infoTV.setText( lesson.getTitle() );
								adapter = new MobileProSubAdapter();
								listview.setAdapter(adapter);
								getResourceStatus();
								// Saving after binding means the next open with this id takes the
								// local-store branch above.
								Lessons.getInstance( LessonSubActivity.this ).saveLesson( lesson );
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Strictly between the bounds: now must be after start and before end, so both bounds count as
	 * outside. A ParseException from either string leaves ret false, so an unparsable window reads
	 * as closed. Example: start 09:00, end 17:00 and now 12:00 give true; now exactly 09:00 gives
	 * false.
	 */
	private boolean dateChecking( String start, String end )
	{
		boolean ret = false;
		Date today = new Date();
		try {
			Date startDate = Utils.getDateByISOString(start);
			Date endDate = Utils.getDateByISOString(end);
			
			if( today.after( startDate ) && today.before( endDate )  )
				ret = true;
		} catch ( ParseException e) {
			System.out.println("Error: "+e.toString());
		}
		
		return ret;
	}
	
	private void downloadAll() {
		// Each flagged index still goes through downloadRes's own checks, so pressing the button
		// again adds nothing for rows already downloading.
		for (int i = 0; i < lesson.getResources().size(); i ++) {
			if (lesson.getResources().get(i).isDownload()) {
				downloadRes( i, false );
			}
				
		}
	}
	
	/**
	 * Reads straight from the lesson's resource list on each call, so changes made by the status
	 * and download callbacks appear after notifyDataSetChanged.
	 */
	class MobileProSubAdapter extends BaseAdapter 
	{
		/**
		 * Keeps the row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder
		{
			private ImageView imageView;
			private TextView titleTextView;
			private TextView fileTypeTextView;
			private TextView statusTextView;
		} 
	
		/**
		 * Scratch fields reused for each row; between calls they only hold the last row's values.
		 */
		private int typeId = 0;
		private String ext = "";
		@Override
		public int getCount() {
			return lesson.getResources().size();
		}
	
		@Override
		public Object getItem(int position) {
			return lesson.getResources().get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The position doubles as the id; onItemClick only uses the position.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			
			
			// Only a new row is inflated. A recycled row brings its holder in its tag, so
			// everything set below must be set on every call to overwrite the previous row's
			// values.
			if( convertView == null )
			{
				convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);
				
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.mobsub_imageview);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.mobsub_title_textview);
				holder.fileTypeTextView = (TextView) convertView.findViewById(R.id.mobsub_filetype_textview);
				holder.statusTextView = (TextView) convertView.findViewById(R.id.mobsub_resource_status);
				convertView.setTag( holder );
			}
			else{
				holder = ( ViewHolder ) convertView.getTag();
			}
			
			holder.titleTextView.setText(lesson.getResources().get(position).getTitle());
			holder.fileTypeTextView.setText(lesson.getResources().get(position).getType());
			
			// A blank status hides the label; otherwise the status text is shown as given.
			if( Utils.isBlank( lesson.getResources().get(position).getStatus() ) )
			{
				holder.statusTextView.setVisibility( View.GONE );
			}
			else{
				holder.statusTextView.setVisibility( View.VISIBLE );

				holder.statusTextView.setText(lesson.getResources().get(position).getStatus());
			}
			
			// The comparison is case-sensitive, and any row whose status is not exactly
			// "Completed" hides the activity-level doneImg.
			if (!"Completed".equals(lesson.getResources().get(position).getStatus())) {
				doneImg.setVisibility(View.GONE);
			}
			
			// The type id must parse as an int. It picks the icon first, and only ids outside
			// every listed set fall through to the file-extension checks.
			typeId = Integer.parseInt(lesson.getResources().get(position).getResourceTypeID());
			
			ext = Utils.getFileExt(lesson.getResources().get(position).getUrl());
			// These ids share the red-circle tag, so onItemClick treats them as quiz or upload
			// items. A case-insensitive "submitted" status changes only the picture to the
			// downloaded icon, while the tag stays the same.
			if (typeId == 57 || typeId == 58 || typeId == 18 || typeId == 61 || typeId == 89) {
				if (lesson.getResources().get(position).getStatus() != null
						&& lesson.getResources().get(position).getStatus().equalsIgnoreCase("submitted") ) {
					holder.imageView.setImageResource(R.drawable.mp_downloadedres);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_red_circle);
				}
				
				holder.imageView.setTag(R.drawable.mp_red_circle);
			} else if (typeId == 2) {
				holder.imageView.setImageResource(R.drawable.mp_zip);
				holder.imageView.setTag(R.drawable.mp_zip);
			} else if (typeId == 14) {
				holder.imageView.setImageResource(R.drawable.mp_scribd);
				holder.imageView.setTag(R.drawable.mp_scribd);
			} else if (typeId == 10 || typeId == 11 || typeId == 48 || typeId == 47 || typeId == 43 || typeId == 54) {
				holder.imageView.setImageResource(R.drawable.mp_internetsearch);
				holder.imageView.setTag(R.drawable.mp_internetsearch);
			} else if (typeId == 16) {
				holder.imageView.setImageResource(R.drawable.mp_youtube);
				holder.imageView.setTag(R.drawable.mp_youtube);
			} else if (typeId == 20) {
				holder.imageView.setImageResource(R.drawable.mp_forum);
				holder.imageView.setTag(R.drawable.mp_forum);
			} else if (typeId == 21) {
				holder.imageView.setImageResource(R.drawable.mp_survey);
				holder.imageView.setTag(R.drawable.mp_survey);
			} else if (typeId == 22) {
				holder.imageView.setImageResource(R.drawable.mp_homework);
				holder.imageView.setTag(R.drawable.mp_homework);
			} else if (typeId == 40) {
				holder.imageView.setImageResource(R.drawable.mp_wiki);
				holder.imageView.setTag(R.drawable.mp_wiki);
			} else if (typeId == 41) {
				holder.imageView.setImageResource(R.drawable.mp_sildeshare);
				holder.imageView.setTag(R.drawable.mp_sildeshare);
			} else if (typeId == 42) {
				holder.imageView.setImageResource(R.drawable.mp_docstoc);
				holder.imageView.setTag(R.drawable.mp_docstoc);
			} else if (typeId == 50) {
				holder.imageView.setImageResource(R.drawable.mp_issuu);
				holder.imageView.setTag(R.drawable.mp_issuu);
			} else if (typeId == 15 || typeId == 17) {
				holder.imageView.setImageResource(R.drawable.scorm_content);
				holder.imageView.setTag(R.drawable.scorm_content);
			} else {
				// For any other type id, the file extension decides. A completed resource shows
				// the icon for its file kind, and otherwise the download placeholder.
				if (ext.equalsIgnoreCase("pdf")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_pdf);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					// The tag is the file-type drawable even while the image is the download
					// placeholder. onItemClick dispatches on the tag, and onDownloadCompleted
					// later sets the image from this tag to swap the placeholder for the real
					// icon.
					holder.imageView.setTag(R.drawable.mp_pdf);
				} else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("wav")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_sound);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					holder.imageView.setTag(R.drawable.mp_sound);
				} else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v") || ext.equalsIgnoreCase("mov")
						|| ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("wmv")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_vid);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					holder.imageView.setTag(R.drawable.mp_vid);
				} else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")
						|| ext.equalsIgnoreCase("tiff") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("tif")
						|| ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("BMPF")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_image);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					holder.imageView.setTag(R.drawable.mp_image);
				} else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("txt")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_doc);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					holder.imageView.setTag(R.drawable.mp_doc);
				} else if (ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("csv")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_xls);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					holder.imageView.setTag(R.drawable.mp_xls);
				} else if (ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("ppt")) {
					if (lesson.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_ppt);
					} else {
						holder.imageView.setImageResource(R.drawable.mp_to_download);
					}
					
					holder.imageView.setTag(R.drawable.mp_ppt);
				} else {
					// Unknown extensions get the inaccessible icon as both image and tag. That tag
					// matches no case in onItemClick, so tapping such a row shows the
					// unsupported-type toast.
					holder.imageView.setImageResource(R.drawable.mp_inaccessibledownloads);
					holder.imageView.setTag(R.drawable.mp_inaccessibledownloads);
				}
			}
			
			// The empty statement leaves the progress bar as it is while a flagged resource is not
			// yet completed; in every other case the bar is hidden.
			if( lesson.getResources().get(position).isDownload() && 
					!lesson.getResources().get(position).isCompleted() );
			else
				convertView.findViewById( R.id.mobsub_imageview_bar ).setVisibility( View.GONE );
			return convertView;
		}
		
	}
	
	/**
	 * Wall-clock bounds of the visit in milliseconds, set in onCreate's list setup and in
	 * onDestroy.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * Refreshes statuses each time the screen comes back, such as after a launched viewer or
	 * upload screen closes, as long as a lesson is known.
	 */
	@Override
	protected void onResume() {
		if( lesson != null )
			getResourceStatus();
		super.onResume();
	}
	
	/**
	 * Requests the lesson's status URL; the lesson object itself applies the response to its
	 * resources.
	 */
	private void getResourceStatus()
	{
		String url = DataManager.getLessonStatus( this, lesson.getLessonId() );
		RestfulCall.getInstance().request( url, new BaseRequestListener(){

			@Override
			public void onComplete(String response, Object state) {
				// getResStatus updates the lesson's resources from the response on the network
				// callback. The adapter refresh is posted to the UI thread, because views may only
				// be touched there; a lesson shown without a list has no adapter to refresh.
				lesson.getResStatus( response );
				runOnUiThread( new Runnable( ){
					@Override
					public void run() {
						if( adapter != null )
							adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	/**
	 * Access must be the exact string "true". Any other value is shown as the error text in an
	 * alert and nothing opens. Otherwise the row's image tag picks the handler, and a tracking
	 * request follows whichever case ran, including the unsupported-type toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!lesson.getResources().get(position).getAccess().equals("true")) {
			AlertFragment alertDialog = AlertFragment.newInstance(this.getString(R.string.error), 
					lesson.getResources().get(position).getAccess());
			alertDialog.show(this.getFragmentManager(), "alertpicker");
		} else {
			// The tag is read, not the current picture, so a row still showing the placeholder
			// dispatches as its file type.
			int drawableId = getDrawableId(view);
			String filename;
			try {
				switch (drawableId) {
					case R.drawable.mp_sound:
					case R.drawable.mp_vid:
					case R.drawable.mp_image:
					case R.drawable.mp_doc:
					case R.drawable.mp_ppt:
					case R.drawable.mp_xls:
						// Local-file types: an existing file that is not mid-download opens at
						// once. Otherwise a download starts, and opening it takes another tap once
						// it finishes, because the completion callback only updates the icon.
						filename = Utils.getFilename(lesson.getResources().get(position).getUrl());
						if (filename != null) {
							if (Utils.isFileExist(filename) && !lesson.getResources().get(position).isDownloading()) {
								formIntent(filename, false, null, position);
							} else {
								downloadRes( position, false );
							}
						} else {
							Toast.makeText(this, R.string.no_such_file_error, Toast.LENGTH_LONG).show();
						}
						break;
					case R.drawable.mp_red_circle:
						// Red-circle rows split on the type text. "quiz" opens the quiz page
						// through the logon gateway. Everything else opens the upload screen with
						// the resource, its type id, its status as "uploaded" and the lesson's
						// preview flag.
						if (lesson.getResources().get(position).getType().equalsIgnoreCase("quiz")) {
							goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "QuizTake",
									lesson.getResources().get(position).getUrl()), position);
						} else {
							Bundle params = new Bundle();
							params.putParcelable("resource", lesson.getResources().get(position));
							params.putString("type_id", lesson.getResources().get(position).getResourceTypeID());
							params.putString("uploaded", lesson.getResources().get(position).getStatus());
							params.putBoolean("isPreview", lesson.isPreview() );
							goIntentPage(MPMediaUploadActivity.class, params);
						}
						break;
					case R.drawable.mp_youtube:
						// The URL is decoded as UTF-8 before loading; the decode's
						// UnsupportedEncodingException is the one the catch below handles.
						goWebViewActivity(URLDecoder.decode(lesson.getResources().get(position).getUrl(), "UTF-8"), position);
						break;
					case R.drawable.mp_internetsearch:
						
						// Type "web" resources load their own decoded URL; other types in this
						// group go through the gateway's HTML viewer URL. In both cases an id of
						// 11 with isMP set opens QRWebViewActivity instead of the in-app web view.
						int typeId = Integer.parseInt(lesson.getResources().get(position).getResourceTypeID());
						if (lesson.getResources().get(position).getType().equalsIgnoreCase("web")) {
							if (isMP && (typeId == 11)) {
								Intent intent = new Intent(this, QRWebViewActivity.class);
								intent.putExtra("web_url", 
									URLDecoder.decode(lesson.getResources().get(position).getUrl(), "UTF-8"));
								startActivity(intent);
							} else {
								goWebViewActivity(URLDecoder.decode(lesson.getResources().get(position).getUrl(), "UTF-8"), position);
							}
						} else {
							if (isMP && (typeId == 11)) {
								Intent intent = new Intent(this, QRWebViewActivity.class);
								intent.putExtra("web_url", DataManager.getURL_LogonGatewayDirectForHTML(this, "Lesson_Viewer_WebPage",
			    						lesson.getResources().get(position).getUrl()));
								startActivity(intent);
							} else {
								goWebViewActivity(DataManager.getURL_LogonGatewayDirectForHTML(this, "Lesson_Viewer_WebPage",
			    						lesson.getResources().get(position).getUrl()), position);
							}
						}
						
			    		break;
						
					case R.drawable.mp_forum:
						
						// Forum links leave the app and open in whatever handles ACTION_VIEW for
						// the gateway URL.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse(DataManager.getURL_LogonGatewayDirect(this, "Forum", 
										lesson.getResources().get(position).getUrl())));
						
						startActivity(browserIntent);
						
						break;
					case R.drawable.mp_homework:
						goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "Homework", lesson.getResources().get(position).getUrl()), position);
						break;
					// These hosted types load their stored URL as is, without decoding or the
					// gateway.
					case R.drawable.mp_issuu:
					case R.drawable.mp_scribd:
					case R.drawable.mp_wiki:
					case R.drawable.mp_sildeshare:
					case R.drawable.mp_docstoc:
					case R.drawable.mp_vimeo:
						goWebViewActivity(lesson.getResources().get(position).getUrl(), position);
						break;
					case R.drawable.mp_survey:
						goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "SurveyTake",
								lesson.getResources().get(position).getUrl()), position);
						break;
					case R.drawable.mp_zip:
						handleZipFile(position);
						break;
					case R.drawable.mp_pdf:
						// PDFs are not opened from local storage here. The gateway's document
						// viewer URL is built from the resource's object reference id and the
						// lesson id, then shown in the web view.
						filename = Utils.getFilename(lesson.getResources().get(position).getUrl()).trim();
				    	
				    	if (filename != null) {
				    		String les_id = lesson.getLessonId();
							String res_id = lesson.getResources().get(position).getLearnObjectRefID();
							
							String url = DataManager.getURL_LogonGatewayDirectFlash_viewer(this, "Lesson_Viewer_Flashdoc", res_id, 
									les_id, "lesson");
							
							goWebViewActivity(url, position);
				    	} else {
							Toast.makeText(this, R.string.the_file_does_not_exist, Toast.LENGTH_LONG).show();
						}
						break;
					case R.drawable.scorm_content:
						// SCORM content opens in an external browser with a gateway URL built from
						// the lesson and resource ids.
						String lessonId = lesson.getLessonId();
						String resId = lesson.getResources().get(position).getId();
						
						String url = DataManager.getLessonScormUrl_LogonGateway( this, lessonId, resId );
					
						openBrowser(url);
						break;
					default:
						Toast.makeText(this, R.string.the_file_type_does_not_support_in_mobile_app,
							Toast.LENGTH_SHORT).show();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			sendTrackingRequest( position );
		}
	}
	
	/**
	 * The response is ignored, so the request has no visible effect whether it succeeds or fails.
	 */
	private void sendTrackingRequest(int position) {
		String trackingUrl = DataManager.getLessonResTrackingUrl( this, lesson.getLessonId(), lesson.getResources().get(position).getId() );
		
		RestfulCall.getInstance().request( trackingUrl, new BaseRequestListener(){

			@Override
			public void onComplete(String response, Object state) {
			}
			
		});
	}
	
	/**
	 * Besides the URL, passes the lesson and resource ids, is_lesson as true and the header text
	 * as "type". It locks on the activity, the same lock the download callbacks and goIntentPage
	 * take.
	 */
	private void goWebViewActivity( String url, int position) {
		synchronized (this) {
			Log.i( "url", url );
			Log.i( "lesson.getLessonId()", lesson.getLessonId() );
			Log.i( "lesson.getResources().get(position).getId()", lesson.getResources().get(position).getId() );
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("les_id", lesson.getLessonId() );
			intent.putExtra("res_id", lesson.getResources().get(position).getId() );
			intent.putExtra("is_lesson", true );
			intent.putExtra("type", headerTextView.getText().toString());
			
			startActivity(intent);
		}
	}
	
	/**
	 * No-op when the file already exists or a download is in progress. The downloading flag is set
	 * before start() so repeated taps do not start a second helper. It is cleared in
	 * onDownloadCompleted or onDownloadFailed.
	 */
	private void downloadRes( int position, boolean toEncrypt )
	{
		if (!Utils.isFileExist(Utils.getFilename(lesson.getResources().get(position).getUrl())) && !lesson.getResources().get(position).isDownloading() ) {
			lesson.getResources().get(position).setIsDownloading( true );
			// The helper is given the row position, and the callbacks index the resource list with
			// that same position. The toEncrypt flag is handed to the helper unchanged.
			DownloadingHelper downloadingHelper = new DownloadingHelper(this,
					lesson.getResources().get(position).getUrl(), position, toEncrypt);
			downloadingHelper.start();
			
			Toast.makeText(this, R.string.processing_now, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Zip-type rows whose file name ends in a media, PDF or image extension are handled like local
	 * files: opened if present, downloaded otherwise. Anything else loads the raw URL in the web
	 * view.
	 */
	private void handleZipFile(int position) { 
		String filename = Utils.getFilename(lesson.getResources().get(position).getUrl());
		if (filename != null) {
			// Takes everything from the last dot, dot included. The contains checks then match
			// anywhere in that text, so ".mp4" and ".mp4x" both pass.
			String fileExt =  filename.substring(filename.lastIndexOf("."), filename.length());
			if (fileExt.contains("mp4") || fileExt.contains("mp3") ||
					fileExt.contains("pdf") || fileExt.contains("3gp") ||
					fileExt.contains("jpg") || fileExt.contains("png") ||
					fileExt.contains("jpeg") || fileExt.contains("gif") ||
					fileExt.contains("m4v") || fileExt.contains("mov") || 
					fileExt.contains("wav") || fileExt.contains("tiff") ||
					fileExt.contains("tif") || fileExt.contains("bmp") ||
					fileExt.contains("BMPF")) {
				if (Utils.isFileExist(filename)) {
					formIntent(filename, false, null, position);
				} else {
					downloadRes( position, false );
				}
			} else {
				goWebViewActivity(lesson.getResources().get(position).getUrl(), position);
			}
		} else {
			Toast.makeText(this, R.string.no_such_file_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Copies params into the intent by key. "resource" is a Parcelable, "is_lesson" and
	 * "isPreview" booleans, and every other key is read as a String.
	 */
	public void goIntentPage(Class<?> clazz, Bundle params) {
		// Locks on the activity, like goWebViewActivity and the download callbacks.
		synchronized (this) {
			Intent intent = new Intent();
			intent.setClass(this, clazz);
			if (params != null) {
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					
					if (key.equalsIgnoreCase("resource")) {
						intent.putExtra(key, (Parcelable)params.getParcelable(key));
					} else if (key.equalsIgnoreCase("is_lesson")) {
						intent.putExtra(key, params.getBoolean(key));
					} else if (key.equalsIgnoreCase("isPreview")) {
						intent.putExtra(key, params.getBoolean(key));
					} else {
						intent.putExtra(key, params.getString(key));
					}
				}
			}
			startActivity(intent);
		}
	}
	
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	private void openBrowser(String url){
		Uri uriUrl = Uri.parse( url );
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	private void openThirdApp(String filename, String type) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + Utils.getAPPFileDirPath() + filename), type);
		startActivity(intent);
	}
	
	/**
	 * Picks a viewer by substring match on the extension, tested in order: video, image, audio,
	 * Word, PowerPoint, Excel, PDF, text. Because contains is used, "docx" matches "doc", "pptx"
	 * matches "ppt" and "xlsx" matches "xls", so those open with the older MIME types. An
	 * extension matching none does nothing.
	 */
	private void formIntent(String filename, boolean isEncrypted, String objRefId, int position) {
		String fileExt = Utils.getFileExt(filename);
		Bundle params = new Bundle();
		if (fileExt.contains("mp4") || fileExt.contains("m4v") ||
				fileExt.contains("mov") || fileExt.contains("3gp") || 
				fileExt.contains("wmv")) {
			// Video, image and audio paths are built under a fixed folder on external storage,
			// while documents, PDF and text use the app file directory from Utils.
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + 
			"asknlearn" + File.separator + filename;
			
			params.putString("url", filePath);
			params.putString("urltype", "19");
			params.putString("les_id", lesson.getLessonId() );
			params.putBoolean("is_lesson", true );
			params.putString("res_id", lesson.getResources().get(position).getId() );
			
			goIntentPage(VideoViewActivity.class, params);
		} else if (fileExt.contains("jpg") || fileExt.contains("jpeg") ||
				fileExt.contains("png") || fileExt.contains("tiff") ||
				fileExt.contains("tif") || fileExt.contains("bmp") ||
				fileExt.contains("BMPF") || fileExt.contains("gif")) {
			params.putString("image_uri", Environment.getExternalStorageDirectory().
					getAbsolutePath() + File.separator + 
					"asknlearn" + File.separator + filename);
			params.putString("les_id", lesson.getLessonId() );
			params.putBoolean("is_lesson", true );
			params.putString("res_id", lesson.getResources().get(position).getId() );

			goIntentPage(ZoomImageActivity.class, params);
		} else if (fileExt.contains("mp3") || fileExt.contains("m4a") ||
				fileExt.contains("wav")) {
			// Audio plays inside a dialog in this activity rather than in another screen.
			createAudioDialog(filename);
		} else if (fileExt.contains("doc")) {
			openThirdApp(filename, "application/msword");
		} else if (fileExt.contains("ppt")) {
			openThirdApp(filename, "application/vnd.ms-powerpoint");
		} else if (fileExt.contains("xls")) {
			openThirdApp(filename, "application/vnd.ms-excel");
		} else if (fileExt.contains("pdf")) {
    		// The PDF viewer gets a plain path URI plus the encrypted flag, lesson id and object
    		// reference id. Both callers in this class pass false and null for the last two.
    		Uri uri = Uri.parse(Utils.getAPPFileDirPath() + filename);
    		
    		Intent intent = new Intent(this, MuPDFActivity.class);
    		intent.setAction(Intent.ACTION_VIEW);
    		intent.setData(uri);
    		intent.putExtra("encrypted", isEncrypted);
    		intent.putExtra("lesson_id", lesson.getLessonId());
    		intent.putExtra("object_ref_id", objRefId);

    		startActivity(intent);
		} else if (fileExt.contains("txt")) {
			// Text files open in TextReadActivity, with only the full path put on the intent.
			String path = Utils.getAPPFileDirPath() + filename;
			Intent intent = new Intent(this, TextReadActivity.class);
			intent.putExtra("path", path);
			params.putString("les_id", lesson.getLessonId());
			params.putBoolean("is_lesson", true );
			params.putString("res_id", lesson.getResources().get(position).getId() );
			startActivity(intent);
		}
	}
	
	/**
	 * Expects the row root to be a RelativeLayout and the image tag to hold the Integer set by
	 * getView. A missing image view gives 0, which matches no case in onItemClick.
	 */
	private int getDrawableId(View v) {
		ImageView imgView = (ImageView) ((RelativeLayout) v).findViewById(R.id.mobsub_imageview);
		//Tag(Integer) = resource id
		return (imgView == null) ? 0 : (Integer) imgView.getTag();
	}
	
	
	/**
	 * Marks the resource done under the activity lock. When the download was encrypted, it records
	 * that on the resource and in the local lesson store. It then updates the row on the UI
	 * thread.
	 */
	@Override
	public void onDownloadCompleted(final int position, boolean isEncrypted) {
		synchronized( this )
		{
			lesson.getResources().get(position).setIsDownloading( false );
			lesson.getResources().get(position).setCompleted( true );
			
			if( isEncrypted )
			{
				lesson.getResources().get(position).setEncrypted(isEncrypted);
				Lessons.getInstance(this).updateEncryptedStatus( isEncrypted, lesson.getResources().get(position).getId() );
			}
			
			runOnUiThread( new Runnable(){
				@Override
				public void run() {
					
					Toast.makeText( LessonSubActivity.this, R.string.download_completed, Toast.LENGTH_LONG ).show();
					// The row is changed only if the file exists, the position is on screen, and
					// the row's title still equals this resource's title ignoring case, because a
					// recycled row may now show another resource. Example: first visible position
					// 3 and position 5 give child index 2. The placeholder is then replaced by the
					// drawable held in the tag.
					if (Utils.isFileExist(Utils.getFilename(lesson.getResources().get(position).getUrl())) && listview.getChildAt( position - listview.getFirstVisiblePosition() ) != null
							&& lesson.getResources().get(position).getTitle().equalsIgnoreCase( 
									( (TextView) listview.getChildAt( position - listview.getFirstVisiblePosition() ).findViewById( R.id.mobsub_title_textview ) ).getText().toString() ) ) {
						ImageView imgView = ( (ImageView) ( (RelativeLayout) listview.getChildAt( position - listview.getFirstVisiblePosition() ) )
								.findViewById( R.id.mobsub_imageview ) );
						
						imgView.setImageResource(getDrawableId(listview.getChildAt( position - listview.getFirstVisiblePosition() )));
					}
					
				}
			});
		}
	}
	
	/**
	 * Clears the downloading flag so a later tap can retry; the row's placeholder and progress bar
	 * are left as they are.
	 */
	@Override
	public void onDownloadFailed(int position) {
		lesson.getResources().get(position).setIsDownloading( false );
		Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Created as a field during activity construction, so it runs on the main thread and can touch
	 * the dialog views. Code 2001 shows the elapsed time; 2003 stops the clock and resets the
	 * buttons to play enabled and stop disabled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 2001 :
					audioTimeTextView.setText("Playing: " + msg.getData().getString("time"));
					
					break;
				case 2003 :
					clock.stop();
					enableButton(playBtn);
					disableButton(stopBtn);
					
					break;
			}
		};
	};
	
	/**
	 * Each call makes a new Clock and dialog and rebinds the shared fields to them. Play builds
	 * the file path under the fixed external folder, sets up the shared recorder helper, starts
	 * the clock and plays. Stop and cancel both stop the clock and playback.
	 */
	private void createAudioDialog(final String filename) {
		clock = new Clock(this);
		Dialog audioDialog = new Dialog(this);
		audioDialog.setContentView(R.layout.audio_dialog_layout);
		audioDialog.setCanceledOnTouchOutside(true);
		audioDialog.setTitle(getString(R.string.audio_play));
		audioDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						clock.stop();
						AudioRecorderHelper.getInstance(LessonSubActivity.this).stopPlay();
					}
				});
		
		playBtn = (Button) audioDialog.findViewById(R.id.mp_audio_play_btn);
		stopBtn = (Button) audioDialog.findViewById(R.id.mp_audio_stop_btn);
		
		// Stop starts disabled, so only play is usable when the dialog opens.
		disableButton(stopBtn);
		
		filenameTextView = (TextView) audioDialog.findViewById(R.id.audio_filename_textview);
		filenameTextView.setText(filename);
		audioTimeTextView = (TextView) audioDialog.findViewById(R.id.audio_timer_textview);
		
		playBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts, and returning true consumes every touch event, so these
				// buttons respond only through this listener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						break;
					case MotionEvent.ACTION_UP :
						disableButton(playBtn);
						enableButton(stopBtn);
						String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + 
						"asknlearn" + File.separator + filename;
						
						AudioRecorderHelper.getInstance(LessonSubActivity.this).initSetup(filePath);
						
						clock.start();
						AudioRecorderHelper.getInstance(LessonSubActivity.this).playRecord();
						break;
				}
				return true;
			}
		});
		
		stopBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						break;
					case MotionEvent.ACTION_UP :
						disableButton(stopBtn);
						enableButton(playBtn);
						clock.stop();
						AudioRecorderHelper.getInstance(LessonSubActivity.this).stopPlay();
						break;
				}
				return true;
			}
		});
		audioDialog.show();
		
		// The helper gets this activity's handler after the dialog shows, so messages it sends
		// reach handleMessage above.
		AudioRecorderHelper.getInstance(this).setHandler(handler);
	}
	
	private void enableButton(Button btn) {
		btn.setEnabled(true);
		btn.setPressed(false);
	}
	
	/**
	 * setPressed mirrors the enabled state: a disabled button is also drawn pressed, and an
	 * enabled one is drawn released.
	 */
	private void disableButton(Button btn) {
		btn.setEnabled(false);
		btn.setPressed(true);
	}
	
	//============= Clock listener =============
	
	
	@Override
	public void onClockStart() {
		
	}

	/**
	 * Wraps the formatted time as message 2001, so the handler sets the text view instead of this
	 * method doing it directly.
	 */
	@Override
	public void onClockUpdate(String time) {
		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		
		Message msg = handler.obtainMessage();
		msg.what = 2001;
		msg.setData(bundle);
		
		msg.sendToTarget();
	}

	@Override
	public void onClockStop() {
		
	}
	
	/**
	 * Stamps the end before saving, so saveDuration has both bounds.
	 */
	@Override
	protected void onDestroy() {
		endTime = System.currentTimeMillis();
		saveDuration();
		super.onDestroy();
	}
	
	/**
	 * Whole minutes, hours included. For example, 75 minutes of use gives 4,500,000 / 60,000 =
	 * 75. The lesson id must parse as an int.
	 */
	private void saveDuration()
	{
		long dur = endTime - startTime;
		
		int mins = (int) (dur / (1000 * 60));
		
		// Nothing is saved when no lesson was ever set, as with an intent carrying neither extra
		// or a fetch that returned nothing.
		if( lesson != null )
		{
			LessonTrack track = new LessonTrack();
			track.setDuration( mins );
			// LessonTrack takes an int id, so the lesson id string is parsed; the date-time string
			// comes from Utils.
			track.setLessonId( Integer.parseInt( lesson.getLessonId() ) );
			track.setDateTime( Utils.Date2String4ContentTracking() );
			Lessons.getInstance( this ).saveLessonDuration( track );
		}
	}

	/**
	 * Rows are matched by title rather than position, and every visible child is checked, so two
	 * rows with the same title both get the bar. A matching row shows the bar at the given
	 * progress and hides it at exactly 100. A non-matching row has its bar hidden only when the
	 * downloading resource is completed and not flagged for download.
	 */
	@Override
	public void onDownloading(int progress, int position) {
		synchronized( this )
		{
			for( int i = 0 ; i < listview.getChildCount(); i++ )
			{
				if( lesson.getResources().get(position).getTitle().equalsIgnoreCase( 
						( (TextView) listview.getChildAt(  i ).findViewById( R.id.mobsub_title_textview ) ).getText().toString() ) )
				{
					listview.getChildAt( i ).findViewById( R.id.mobsub_imageview_bar ).setVisibility( View.VISIBLE );
					( (ProgressBar) listview.getChildAt( i ).findViewById( R.id.mobsub_imageview_bar ) ).setProgress( progress );
					if( progress == 100 )
						listview.getChildAt( i ).findViewById( R.id.mobsub_imageview_bar ).setVisibility( View.GONE );
				}
				else if( !lesson.getResources().get(position).isDownload() && lesson.getResources().get(position).isCompleted() )
				{
					listview.getChildAt( i ).findViewById( R.id.mobsub_imageview_bar ).setVisibility( View.GONE );
				}
			}
		}
	}
}
