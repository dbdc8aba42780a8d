/*
 * Lets a student answer a mobile project resource with typed text (type 57) or with picture, video
 * and audio attachments (type 58), and posts that answer to the school homework handler. onCreate
 * reads the resource and type from the launching intent and builds the matching screen. getHWType
 * asks the server which media kinds and how many files are allowed, which sets maxCount. Picked,
 * captured or recorded media come back through onActivityResult into filesUploaded, which the
 * adapter shows and postResources uploads with one RestfulCall per file. Outcomes go to the local
 * resource_taken table, which readResTakenDB reads back to rebuild the list and set the
 * previous-submission flags, while each file's progress shows in its own notification.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.AudioDialog;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Objects.ResTrack;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.ThirdParty.SwipeDismissListViewTouchListener;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.UploadMediaHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;
import com.vallaren.network.UploadFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For mobile app projects and multimedia upload 
 */
public class MPMediaUploadActivity extends Activity implements Clock.ClockListener, RestfulCall.UpdateNotificationProgress{

	private final String TAG = MPMediaUploadActivity.class.getSimpleName();
	// widgets
	private ListView mediaListView;
	/**
	 * Created only in the media branch of initViews, so text screens (type 57) leave it null.
	 */
	private MediaListAdapter adapter;
	private Button submitBtn;
	private ProgressBar submitLoadingBar;
	/**
	 * Bound only for the text type; postResources(false) and saveResTaken2DB(null) read its text.
	 */
	private EditText detailEditText;
	private NotificationManager notificationManager;
	/**
	 * Audio playback dialog opened by showDialog; onClockUpdate forwards ticks to it and onPause
	 * dismisses it.
	 */
	private AudioDialog dialogFrag;
	// variables
	public List<UploadFile> filesUploaded;
	private Resource resource;
	private DataBaseHelper dbHelper;
	/**
	 * 57 selects the text screen and 58 the media screen; any other value shows neither section
	 * and the submit button does nothing.
	 */
	private int typeId = 0;  // hw type: text or hw media
	/**
	 * Together with endTime, bounds the time on screen that saveResDuration records.
	 */
	private long startTime;
	private long endTime;

	/**
	 * Both maps are keyed by file name and created together in prepareNotification; two files with
	 * the same name share one notification.
	 */
	private Map<String, Notification> notiMap;
	private Map<String, Integer> notificationIDMap;

	/**
	 * Counts finished replies in a media upload, successes and failures alike; the activity
	 * finishes when it reaches filesUploaded.size().
	 */
	private int completedCount = 0;

	private boolean hasPreMedia;
	private boolean hasPreText;
	private boolean isPreView;

	/**
	 * Filled by resource.getUploadedTypes: entry 0 lists the allowed media kinds and entry 1 holds
	 * the file limit as text.
	 */
	private String[] typeAndMax;
	/**
	 * Stays 0 until the getHWType reply arrives, and while it is 0 addUploadFile refuses every
	 * file.
	 */
	private int maxCount = 0;
	/**
	 * Built as a field on the thread that creates the activity, so postResources(true) runs on
	 * that thread once the delete request of deleteAllPreRes replies; the message content is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			postResources(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_uploadmedia_layout);

		resource = getIntent().getParcelableExtra("resource");
		// The extra must be a numeric string; Integer.parseInt throws NumberFormatException if it
		// is missing or not a number.
		typeId = Integer.parseInt(getIntent().getStringExtra("type_id"));
		isPreView = getIntent().getBooleanExtra("isPreview", false);
		// With no resource the screen stays unbound: no listeners and no list. filesUploaded also
		// stays null, which onDestroy checks for.
		if (resource == null) {
			Toast.makeText(this, R.string.no_mobile_project_currently, Toast.LENGTH_LONG).show();
			return;
		}

		// Only the value "submitted", in any case, sets a flag, and only the one for the current
		// type. readResTakenDB can later set the same flag from local rows but never clears it.
		String uploaded = getIntent().getStringExtra("uploaded");
		if (uploaded != null) {
			switch (typeId) {
			case 57:
				hasPreText = uploaded.equalsIgnoreCase("submitted");
				break;
			case 58:
				hasPreMedia = uploaded.equalsIgnoreCase("submitted");
				break;
			}
		}

		notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE ) ;
		// Must exist before initViews, because readResTakenDB appends stored entries to it.
		filesUploaded = new ArrayList<UploadFile>();
		initViews();
		// Asynchronous, so maxCount and the media buttons change only when the reply arrives.
		getHWType();
		startTime = System.currentTimeMillis();
	}

	/**
	 * init all views
	 */
	private void initViews() {
		submitLoadingBar = (ProgressBar) findViewById(R.id.uploadmedia_progressbar);
		findViewById(R.id.mpuploadmedia_back_btn).setOnClickListener(
				new View.OnClickListener()  {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		TextView titleTextView = (TextView) findViewById(R.id.mp_upload_title);
		if(resource.getTitle() != null){
			titleTextView.setText(resource.getTitle());
		}else{
			titleTextView.setVisibility(View.GONE);
		}

		WebView descView = (WebView) findViewById(R.id.mp_upload_desc);
		WebSettings webSettings = descView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		descView.getSettings().setSupportZoom(true);
		descView.getSettings().setBuiltInZoomControls(true);
		descView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		descView.setWebChromeClient(new WebChromeClient());
		if(resource.getDescription() != null){
			// The description is treated as an HTML fragment in UTF-8 with no base URL.
			descView.loadDataWithBaseURL(null, resource.getDescription(), "text/html", "UTF-8", null);
		}else{
			descView.setVisibility(View.GONE);
		}

		submitBtn = (Button) findViewById(R.id.uploadmedia_submit_btn);
		// In preview mode nothing is sent. Otherwise a known earlier submission routes through
		// popupAlert for confirmation before postResources runs.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPreView) {
					Toast.makeText(MPMediaUploadActivity.this, R.string.you_are_in_preview_mode_cannot_submit, Toast.LENGTH_LONG).show();
				} else {
					switch (typeId) {
					case 57:
						if (hasPreText) {
							popupAlert(getString(R.string.notify), getString(R.string.if_you_had_previous_submission_it_would_be_deleted_and_the_current_submission_will_take_priority));
						} else {
							postResources(false);  // submit text
						}
						break;
					case 58:
						if (hasPreMedia) {
							popupAlert(getString(R.string.notify), getString(R.string.if_you_had_previous_submission_it_would_be_deleted_and_the_current_submission_will_take_priority));
						} else {
							postResources(true);
						}
						break;
					}
				}
			}
		});

		// is media type, show media
		if (typeId == 58) {
			findViewById(R.id.mp_entry_desc_ed).setVisibility(View.GONE);
			findViewById(R.id.mp_media_type_container).setVisibility(View.VISIBLE);

			Button photoBtn = (Button) findViewById(R.id.photo_media_btn);
			Button videoBtn = (Button) findViewById(R.id.video_media_btn);
			Button audioBtn = (Button) findViewById(R.id.audio_media_btn);
			photoBtn.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					// Remaining slots, passed to the helper as how many items may be chosen; for
					// example maxCount 5 with 3 listed gives 2, and 5 listed gives 0, which only
					// shows the toast.
					int max = maxCount - filesUploaded.size();
					if (max <= 0) {
						// The message is built from two string resources with maxCount between
						// them.
						Toast.makeText(MPMediaUploadActivity.this, getString(2131362034) + 
								maxCount + getString(2131362035), Toast.LENGTH_LONG).show();
					} else {
						UploadMediaHelper.getInstance(MPMediaUploadActivity.this).
						showAlert(getString(R.string.upload_media), max,
								"Choose photo from gallery",
								"Capture a photo");
					}
				}
			});

			videoBtn.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					int max = maxCount - filesUploaded.size();
					if (max <= 0) {
						Toast.makeText(MPMediaUploadActivity.this, getString(2131362034) + 
								maxCount + getString(2131362035), Toast.LENGTH_LONG).show();
					} else {
						UploadMediaHelper.getInstance(MPMediaUploadActivity.this).
						showAlert(getString(R.string.upload_media), max,
								"Choose video from gallery",
								"Capture a video");
					}
				}
			});
			// Unlike the photo and video buttons, no remaining-slot check runs here; addUploadFile
			// rejects the returned file if the list is already full.
			audioBtn.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(MPMediaUploadActivity.this).setTitle(R.string.upload_media)
					.setSingleChoiceItems(new String[] {"Choose an earlier recording", "Record audio"}, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Request codes 1005 (earlier recording) and 1004 (new recording)
								// are handled in onActivityResult.
								startActivityForResult(new Intent(MPMediaUploadActivity.this, PickupAudioActivity.class), 1005);
							} else {
								Intent intent = new Intent(MPMediaUploadActivity.this, AudioActivity.class);
								intent.putExtra("resource", resource);
								startActivityForResult(intent, 1004);
							}
							dialog.dismiss();
						}
					}).setNegativeButton("Cancel", null).show();
				}
			});

			// Runs before the adapter is created so the list opens with the stored entries; it
			// also sets hasPreMedia if any row exists.
			readResTakenDB(true); // read all media files taken
			mediaListView = (ListView) findViewById(R.id.mp_media_listview);
			mediaListView.setCacheColorHint(getResources().getColor(android.R.color.white));
			adapter = new MediaListAdapter();
			mediaListView.setAdapter(adapter);

			// Swiped rows arrive as positions in descending order, so removing [4, 1] takes index
			// 4 first and leaves index 1 valid. deleteResFromDB must run before remove because it
			// reads the filename at that position.
			SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
					mediaListView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
						@Override
						public void onDismiss(ListView listView, int[] reverseSortedPositions) {
							for (int position : reverseSortedPositions) {
								deleteResFromDB(position);
								filesUploaded.remove(position);
							}

							adapter.notifyDataSetChanged();
						}
					});
			mediaListView.setOnTouchListener(touchListener);
			mediaListView.setOnScrollListener(touchListener.makeScrollListener());
			// Opens a viewer by file type, compared without regard to case. Pictures open for
			// result 1010 with their position, so an edited image can replace that entry.
			mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (filesUploaded.get(position).getFileType().equalsIgnoreCase("picture")) {
						Intent intent = new Intent();
						intent.setClass(MPMediaUploadActivity.this, ImageViewActivity.class );
						intent.putExtra("image_uri", filesUploaded.get(position).getPath().getAbsolutePath());
						intent.putExtra("position", position);
						startActivityForResult(intent, 1010);
					} else if (filesUploaded.get(position).getFileType().equalsIgnoreCase("video")) {
						Intent intent = new Intent();
						intent.setClass(MPMediaUploadActivity.this, VideoViewActivity.class);
						intent.putExtra("urltype", "19");
						intent.putExtra("url", filesUploaded.get(position).getPath().getAbsolutePath());
						startActivity(intent);
					} else if (filesUploaded.get(position).getFileType().equalsIgnoreCase("audio")) {
						// Audio plays in the AudioDialog instead of a separate activity.
						showDialog(filesUploaded.get(position).getPath().getAbsolutePath());
					}
				}
			});

		} else if (typeId == 57) { // if text type
			findViewById(R.id.mp_media_type_container).setVisibility(View.GONE);
			findViewById(R.id.mp_entry_desc_ed).setVisibility(View.VISIBLE);
			detailEditText = (EditText) findViewById(R.id.mp_entry_desc_ed);
			// Fills detailEditText from stored text and may set hasPreText.
			readResTakenDB(false); // read text
		}
	}

	/**
	 * request hw type: application, media resources....
	 */
	private void getHWType() {
		// The URL is built by DataManager from the resource's url.
		String getHWTypeURL = DataManager.getHWTypeUrl(
				MPMediaUploadActivity.this, resource.getUrl());

		RestfulCall.getInstance().request(getHWTypeURL, new BaseRequestListener() {
			@Override
			public void onComplete(final String response, Object state) {
				// View changes are posted with runOnUiThread, so they run on the UI thread
				// whatever thread delivers the reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both entries 0 and 1 are read below, so the parsed array must hold at
						// least two.
						typeAndMax = resource.getUploadedTypes(response);

						findViewById(R.id.loading_mp_uploading_bar).setVisibility(View.GONE);
						// show different hw according to "response"
						if (!Utils.isBlank(typeAndMax[0])) {
							// Case-sensitive substring checks, each kind handled alone; a list
							// such as "Picture,Video" reveals the photo and video buttons but not
							// audio.
							if (typeAndMax[0].contains("Picture")) {
								findViewById(R.id.photo_media_btn).setVisibility(View.VISIBLE);
							} 
							if (typeAndMax[0].contains("Audio")) {
								findViewById(R.id.audio_media_btn).setVisibility(View.VISIBLE);
							}
							if (typeAndMax[0].contains("Video")) {
								findViewById(R.id.video_media_btn).setVisibility(View.VISIBLE);
							}
						} else {
							findViewById(R.id.photo_media_btn).setVisibility(View.GONE);
							findViewById(R.id.audio_media_btn).setVisibility(View.GONE);
							findViewById(R.id.video_media_btn).setVisibility(View.GONE);
							findViewById(R.id.mp_media_type_empty_tv).setVisibility(View.VISIBLE);
						}

						// A blank limit leaves maxCount at 0, so no file can be added.
						if (!Utils.isBlank(typeAndMax[1])) {
							maxCount = Integer.parseInt(typeAndMax[1]);
						}
					}
				});
			}
		});
	}

	// show audio recorder window
	private void showDialog(String filePath) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The dialog is given the file path and the resource description, and is shown under the
		// tag "dialog".
		dialogFrag = AudioDialog.getInstance("Audio Recorder", filePath, resource.getDescription(), true);
		dialogFrag.show(ft, "dialog");
	}

	/**
	 * save the selected image to list widget 
	 * @param data 
	 */
	private void getPhoto(Intent data) {
		if (data != null) {
			String[] allPaths = data.getStringArrayExtra("all_path");
			// The whole batch is refused only when the list already exceeds maxCount; otherwise
			// addUploadFile checks each photo.
			if (filesUploaded.size() > maxCount) {
				Toast.makeText(MPMediaUploadActivity.this, getString(2131362041) + 
						maxCount + getString(2131362042), Toast.LENGTH_LONG).show();
			} else {
				for (int i = 0; i < allPaths.length; i++) {
					Bitmap bitmap = Utils.getPhotoBtm(allPaths[i]);
					// Added with no refresh so the list redraws once after the loop. With maxCount
					// 5, 4 listed and 3 picked, the first is added and the other two each show the
					// limit toast.
					addUploadFile(new File(allPaths[i]), "Picture", bitmap, false);
				}

				adapter.notifyDataSetChanged();
			}

		} else { // capture to upload
			Uri uploadPicUri = UploadMediaHelper.getInstance(MPMediaUploadActivity.this).captureResPath;
			Bitmap bitmap = Utils.getPhotoBtm(uploadPicUri.getPath());
			addUploadFile(new File(uploadPicUri.getPath()), "Picture", bitmap, true);
		}
	}

	/**
	 * save the selected or captured video to list widget
	 * @param data
	 */
	private void getVideo(Intent data) {
		Uri videoUri = null;
		if (data == null) { // capture to upload
			videoUri = UploadMediaHelper.getInstance(MPMediaUploadActivity.this).captureResPath;
		} else {
			if (data.getData().toString().contains("file:///")) { // file uri
				videoUri = data.getData();
			} else { // content uri
				videoUri = Utils.convertContentUri2SDCardUri(MPMediaUploadActivity.this, data.getData());
			}
		}
		Bitmap bitmap = Utils.getVideoBtm(videoUri);
		addUploadFile(new File(videoUri.getPath()), "Video", bitmap, true);
	}

	/**
	 * Public, with the bundled audio icon as its thumbnail; onActivityResult calls it for both
	 * recording paths.
	 */
	public void setAudio(File file) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.audio_file_icon);
		addUploadFile(file, "Audio", bitmap, true);
	}

	/**
	 * save one upload file to list and refresh list
	 * @param file
	 * @param fileType
	 * @param btm
	 * @param isRefresh
	 */
	private void addUploadFile(File file, String fileType, Bitmap btm, boolean isRefresh) {
		if (filesUploaded.size() < maxCount) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.setPath(file);
			uploadFile.setFilename(Utils.getFilenameWithoutExt(file.getAbsolutePath()));
			uploadFile.setFileType(fileType);
			uploadFile.setBitmap(btm);
			uploadFile.setHwType("MobileAttach");
			uploadFile.setExtType("." + Utils.getFileExt(file.getAbsolutePath()));
			filesUploaded.add(uploadFile);
			if (isRefresh)
				adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(MPMediaUploadActivity.this, getString(2131362041) + 
					maxCount + getString(2131362042), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * upload media or text
	 * @param isMedia {@code true} post media 
	 */
	private void postResources(boolean isMedia) {
		// Only an upload's reply restores the screen, so with no file listed nothing is sent.
		if (isMedia && filesUploaded.isEmpty()) {
			Toast.makeText(this, "There is no file to upload.", Toast.LENGTH_LONG).show();
			return;
		}
		// Submit is hidden and the spinner shown until the replies come back; each branch restores
		// them and finishes the activity.
		submitBtn.setVisibility(View.GONE);
		submitLoadingBar.setVisibility(View.VISIBLE);
		// Reset so the count of replies starts fresh for this submission.
		completedCount = 0;

		// puid and school_id come from the app's private preferences and feed both the URL and the
		// parameters.
		SharedPreferences sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
		final String puid  = sp.getString("puid", null);
		final String schoolID = sp.getString("school_id", null);

		// Set URL
		String uploadUrl ="https://school-portal.example/" + schoolID + "/homework/hw_publicfilehandler.ashx";
		// Set Params;
		Bundle params = new Bundle();
		params.putString("puid", puid);
		params.putString("hid", resource.getUrl());

		if (isMedia) {
			// Upload files one by one
			for (final UploadFile file : filesUploaded) {

				params.putString("hentry", "");
				params.putString("pFileType", file.getFileType());
				params.putString("htype", file.getHwType());

				// Upload
				RestfulCall call = RestfulCall.getNewInstance();
				// Registering the activity as listener routes this upload's progress to
				// onUpdateNotiPro, keyed by file name.
				call.setListener(MPMediaUploadActivity.this);
				call.request(uploadUrl, params, "post", file, new BaseRequestListener() {
					@Override
					public void onComplete(final String response, Object state) {
						// Any reply containing "Success" counts as success. Both outcomes are
						// stored in resource_taken with their status, and only success marks the
						// entry done so the adapter shows its tick.
						if (response.contains("Success")) {
							file.setDone(true);
							saveResTaken2DB(file);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MPMediaUploadActivity.this, file.getFilename() + getString(2131362043), Toast.LENGTH_LONG).show();
									adapter.notifyDataSetChanged();
								}
							});

						} else {
							file.setDone(false);
							saveResTaken2DB(file);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MPMediaUploadActivity.this, file.getFilename() + getString(2131362044), Toast.LENGTH_LONG).show();
								}
							});
						}

						// The last reply, success or failure, restores the screen and finishes;
						// with 3 files the third reply does this.
						completedCount++;
						if (completedCount == filesUploaded.size()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									submitLoadingBar.setVisibility(View.GONE);
									submitBtn.setVisibility(View.VISIBLE);
									finish();
								}
							});
						}
					}
				});
			}
			// Shown right away, while the uploads run in the background.
			Toast.makeText(this, R.string.uploading_and_you_can_see_the_progress_at_the_notification_bar, Toast.LENGTH_LONG).show();
			
		} else {
			params.putString("pFileType", "Text");
			params.putString("htype","MobileText");
			try {
				// The entry text is URL-encoded before it goes in "hentry"; if encoding fails the
				// key is left unset.
				params.putString("hentry",URLEncoder.encode(detailEditText.getText().toString(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			RestfulCall.getInstance().request(uploadUrl, params, "post", null, 
					new BaseRequestListener() {
				@Override
				public void onComplete(final String response, Object state) {
					// Only a successful text upload is stored locally, with status true. Success
					// or failure, the activity then finishes.
					if (response.contains("Success")) {
						//save the text to db
						saveResTaken2DB(null);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MPMediaUploadActivity.this, R.string.uploaded_successfully, Toast.LENGTH_LONG).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MPMediaUploadActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
							}
						});
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							submitLoadingBar.setVisibility(View.GONE);
							submitBtn.setVisibility(View.VISIBLE);
							finish();
						}
					});
				}
			});
			
			Toast.makeText(this, R.string.sending, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Thumbnails are a third of the screen width with height 0.8 of that: 1080 px wide gives 360
	 * by 288.
	 */
	class MediaListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int width, height;
		private RelativeLayout.LayoutParams params;

		public MediaListAdapter() {
			inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			DisplayMetrics displayMetrics= getResources().getDisplayMetrics();
			// Fills displayMetrics with the default display's metrics before the width is read.
			MPMediaUploadActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			width = displayMetrics.widthPixels/3;
			height = (int) (width * 0.8);
			params = new RelativeLayout.LayoutParams(width, height);
		}

		@Override
		public int getCount() {
			return filesUploaded.size();
		}

		@Override
		public Object getItem(int position) {
			return filesUploaded.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever an earlier entry is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so only new rows are inflated
			// and looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.media_list_item_layout, null);
				holder.fileImageView = (ImageView) convertView.findViewById(R.id.mediaload_imageview);
				holder.fileTextView = (TextView) convertView.findViewById(R.id.mediaload_filename_textview);
				holder.tickImageView = (ImageView) convertView.findViewById(R.id.uploaded_tick_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// One LayoutParams instance is shared by every row's image.
			holder.fileImageView.setLayoutParams(params);
			holder.fileImageView.setImageBitmap(filesUploaded.get(position).getBitmap());
			holder.fileTextView.setText(filesUploaded.get(position).getFileType());
			if (filesUploaded.get(position).isDone()) {
				holder.tickImageView.setVisibility(View.VISIBLE);
			} else {
				holder.tickImageView.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView fileImageView, tickImageView;
			private TextView fileTextView;
		}
	}
	/**
	 * Next id for a new file's notification, starting at 0 and raised once per name prepared.
	 */
	int nextNotificationId = 0;
	/**
	 * refresh the notification bar with uploading progress
	 */
	@Override
	public void onUpdateNotiPro(int progress, String filename) {
		synchronized (this) {
			if (notiMap != null && notiMap.get(filename) != null) {
				notiMap.get(filename).contentView.setProgressBar(R.id.notification_status_progress, 100, progress, false);
				notiMap.get(filename).contentView.setTextViewText(R.id.notification_status_text, getString(R.string.uploading) + progress + "%");
				notificationManager.notify(notificationIDMap.get(filename), notiMap.get(filename));
			} else {
				prepareNotification(filename);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void prepareNotification(String filename) {
		if (notiMap == null || notificationIDMap == null) {
			notiMap = new HashMap<String, Notification>();
			notificationIDMap = new HashMap<String, Integer>();
		}

		Intent intent = new Intent(this, MPMediaUploadActivity.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

		RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
		contentView.setImageViewResource(R.id.notification_status_icon, R.drawable.ic_launcher);

		Notification noti;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			noti = new Notification.Builder(this)
			.setContentTitle(filename)
			.setContentText(filename)
			.setSmallIcon(R.drawable.ico_logon_gateway_64x64)
			.setContentIntent(pendingIntent)
			.setContent(contentView).build();

		} else {
			noti = new Notification(R.drawable.ic_launcher, getString(R.string.uploading), System.currentTimeMillis());
			noti.contentView = contentView;
			noti.contentIntent = pendingIntent;
		}

		// Auto-cancel removes the notification when the user taps it.
		noti.flags |=  Notification.FLAG_AUTO_CANCEL;
		notiMap.put(filename, noti);
		notificationIDMap.put(filename, nextNotificationId);
		nextNotificationId++;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. Codes 1000 and 1001 both go to getPhoto, and
		// 1002 and 1003 both go to getVideo.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000: // photo
				getPhoto(data);
				break;
			case 1001: // photo
				getPhoto(data);
				break;
			case 1002: // video
				getVideo(data);
				break;
			case 1003: // video
				getVideo(data);
				break;
			case 1004: // recorded audio
				File file = (File) data.getSerializableExtra("audio_path");
				if (file != null) {
					setAudio(file);
				}
				break;
			case 1005: // earlier recording picked
				// Earlier recordings are looked up by name in the app's Audio folder.
				setAudio(new File(Utils.getAPPFileDirPath() + "Audio", data.getStringExtra("filename")));
				break;
			case 1010:  // from image view activity
				// 1000 is the default for a missing position; both a position and a path are
				// required before the entry is replaced.
				int position = data.getIntExtra("position", 1000);
				String filePath = data.getStringExtra("image_url");
				if (position != 1000 && filePath != null) {
					resetImageFile(position, filePath);
				}
				break;
			}
		}
	}

	/**
	 * replace the picture with the one returned from the image view
	 * @param position
	 * @param filePath
	 */
	private void resetImageFile(int position, String filePath) {
		deleteResFromDB(position);
		filesUploaded.get(position).setPath(new File(filePath));
		filesUploaded.get(position).setBitmap(Utils.getPhotoBtm(filePath));
		filesUploaded.get(position).setFilename(Utils.getFilenameWithoutExt(filePath));
		filesUploaded.get(position).setExtType("." + Utils.getFileExt(filePath));
		filesUploaded.get(position).setBitmap(Utils.getPhotoBtm(filePath));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clock listener, update dialog  
	 */
	@Override
	public void onClockStart() {}

	@Override
	public void onClockUpdate(String time) {
		dialogFrag.onClockUpdate(time);
	}

	@Override
	public void onClockStop() {}

	/**
	 * save upload result to database
	 * @param file
	 */
	public void saveResTaken2DB(UploadFile file) { 
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(this);
		}

		ContentValues values = new ContentValues();
		values.put("resource_id", Integer.parseInt(resource.getId()));
		values.put("lesson_id", resource.getLessonId());
		if (file != null) { // media
			values.put("name", file.getFilename());
			values.put("type", file.getFileType());
			values.put("path", file.getPath().getAbsolutePath());
			values.put("status", file.isDone());
		} else { // text
			values.put("text", detailEditText.getText().toString());
			values.put("status", true);
		}

		// Synchronized on the activity so concurrent upload callbacks insert one at a time. Each
		// call opens and closes its own database handle, and insert errors are logged and dropped.
		synchronized (this) { // make sure multi thread insert in queue
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.insert("resource_taken", null, values);
			} catch (SQLiteConstraintException e) {
				Log.v(TAG, "Insert DB Error: " + e.toString());
			} catch (SQLiteException e) {
				Log.v(TAG, "Insert DB Error: " + e.toString());
			} finally {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * Read lesson media resources from database
	 * @param isMedia
	 */
	private void readResTakenDB(boolean isMedia) {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(this);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		// media
		if (isMedia) {
			String tableName = "resource_taken";
			String[] columns = new String[] { "name",
					"type", "path", "status" };
			String whereClause = "lesson_id = ? and resource_id = ?";
			String[] whereArgs = new String[] { resource.getLessonId() + "", resource.getId() + "" };

			cursor = db.query(tableName, columns, whereClause, whereArgs, null, null, null);
			// On an empty result moveToFirst leaves the cursor past the end, so the loop below
			// does not run.
			cursor.moveToFirst();
			if (cursor != null && cursor.getCount() > 0) {
				hasPreMedia = true;
			}

			while (!cursor.isAfterLast()) {
				UploadFile fileUploaded = new UploadFile();
				fileUploaded.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				fileUploaded.setFileType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				fileUploaded.setPath(new File(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
				// Status is stored as an integer; only 1 counts as done.
				fileUploaded.setDone(cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 1);
				fileUploaded.setHwType("MobileAttach");
				fileUploaded.setExtType("." + Utils.getFileExt(cursor.getString(cursor.getColumnIndexOrThrow("path"))));

				if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("picture")) {
					fileUploaded.setBitmap(Utils.getPhotoBtm(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
					
				} else if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("video")) {
					fileUploaded.setBitmap(Utils.getVideoBtm(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("path")))));
					
				} else if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("audio")) {
					fileUploaded.setBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.audio_file_icon));
				}
				
				filesUploaded.add(fileUploaded);
				cursor.moveToNext();
			}

		} else { // text
			String tableName = "resource_taken";
			String[] columns = new String[] { "text" };
			String whereClause = "lesson_id = ? and resource_id = ?";
			String[] whereArgs = new String[] { resource.getLessonId() + "", resource.getId() + "" };

			cursor = db.query(tableName, columns, whereClause, whereArgs, null, null, null);
			cursor.moveToFirst();
			if (cursor != null && cursor.getCount() > 0) {
				hasPreText = true;
			}
			while (!cursor.isAfterLast()) {
				String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
				detailEditText.setText(text);
				cursor.moveToNext();
			}
		}

		// Cursor and database are closed here, so every reader and writer opens its own handle.
		if (!cursor.isClosed()) {
			cursor.close();
		}
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Deletes every resource_taken row whose name equals the entry's filename, whatever its lesson
	 * or resource; an out-of-range position does nothing.
	 */
	private void deleteResFromDB(int position) {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(this);
		}

		if (position < filesUploaded.size()) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("resource_taken", "name = ?", 
					new String[] {filesUploaded.get(position).getFilename()});
			db.close();
		}
	}

	/**
	 * delete previous submission 
	 * @param title
	 * @param msg
	 */
	private void popupAlert(String title, String msg) {
		// Cannot be dismissed by tapping outside. On continue, the text type posts directly, and
		// the media type first asks the server to delete earlier media; cancel does nothing.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).
		setCancelable(false).setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (typeId) {
				case 57:
					postResources(false);
					break;
				case 58:
					deleteAllPreRes();
					break;
				}

			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * delete all previous multimedia resources
	 */
	private void deleteAllPreRes() {
		String delHWResUrl = DataManager.getDelHWResUrl(
				MPMediaUploadActivity.this, resource.getUrl());
		// Whatever the reply, a message to handler starts postResources(true) on the handler's
		// thread.
		RestfulCall.getInstance().request(delHWResUrl, new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				handler.obtainMessage().sendToTarget();
			}
		});
	}

	@Override
	protected void onPause() {
		// The audio dialog is dismissed when the screen pauses, unless it is already being
		// removed.
		if (dialogFrag != null && !dialogFrag.isRemoving()) {
			dialogFrag.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// filesUploaded is null when onCreate returned early for a missing resource. Otherwise
		// every listed file is inserted again with its current status.
		if (filesUploaded != null) {
			for (final UploadFile file : filesUploaded) {
				saveResTaken2DB(file);
			}
		}
		
		endTime = System.currentTimeMillis();
		saveResDuration();
		super.onDestroy();
	}

	/**
	 * save student resource duration
	 */
	private void saveResDuration() {
		// Whole minutes past the last full hour: 75 minutes 30 seconds is 4,530,000 ms, which
		// modulo 3,600,000 is 930,000 and divided by 60,000 gives 15.
		int duration = (int) (((endTime-startTime) % 3600000) / 60000);

		// Skipped when no resource was passed. Otherwise lesson and resource ids must parse as
		// integers.
		if (resource != null) {
			ResTrack resTrack = new ResTrack();
			resTrack.setDuration(duration);
			resTrack.setLessonId(Integer.parseInt(resource.getLessonId()));
			resTrack.setResourceId(Integer.parseInt(resource.getId()));
			resTrack.setDateTime(Utils.Date2String4ContentTracking());
			Lessons.getInstance(this).saveLessonResDuration(resTrack);
		}
	}
}
