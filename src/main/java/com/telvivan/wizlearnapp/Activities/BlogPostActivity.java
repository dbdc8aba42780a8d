/*
 * Lets the user write a blog entry with a title, a description and tags, and optionally attach one
 * photo, video or audio recording before sending it. The category string from the launching intent
 * decides which input section initViews shows, and whether sending posts plain text or media.
 * Picking or capturing media, drawing on an image and recording audio all end in addUploadFile,
 * which stores the single file that postResources sends with the form fields. Tags load from the
 * server into the tags list and are chosen in a dialog backed by TagAdapter. setUpTagsView draws
 * them as rows of labels, and getTagString reads them back from those labels. Upload progress
 * reaches onUpdateNotiPro and is shown as one notification per file name, and clock ticks reach
 * the timer text through the handler.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.BlogPostTags;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.UploadMediaHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;
import com.vallaren.network.UploadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogPostActivity extends FragmentActivity implements
		Clock.ClockListener, RestfulCall.UpdateNotificationProgress {

	private Button sendBtn, backBtn, drawBtn, clearBtn;
	private ProgressBar postProgressBar, capturingBar, tagLoadingBar;

	private TextView titleTextView, recordTimeText;

	private Button addBtn, clearImageViewBtn, recordBtn, playBtn, stopBtn;
	private RelativeLayout preImageViewContainer, addShowContainer;
	private LinearLayout audioContainer, tagGP;

	private EditText titleEditView, descriptionEditView;
	private NotificationManager notificationManager;
	/**
	 * Notifications keyed by upload file name. The map is created lazily by prepareNotification,
	 * so it stays null until the first progress callback.
	 */
	private Map<String, Notification> notiMap;
	/**
	 * Notification ids, with the same keys as notiMap. Each file name keeps the id it got on its
	 * first progress callback.
	 */
	private Map<String, Integer> notificationIDMap;
	/**
	 * The one file sent with the post. Each addUploadFile call replaces it, so only the most
	 * recent pick, capture, drawing or recording is uploaded. It stays null until one of those
	 * steps registers a file.
	 */
	private UploadFile uploadFile;

	/**
	 * The preview bitmap shown in showImageview. clear() recycles it and sets it back to null.
	 */
	private Bitmap bitmap;
	/**
	 * Path of the chosen or captured media. The draw button hands its path to the drawing screen.
	 */
	private Uri uploadUri;
	/**
	 * Replaced in onCreate by the "cate" intent extra, which is null when the extra is absent. The
	 * branches in initViews check for null before matching it against the category strings.
	 */
	private String cate = "";
	/**
	 * Read from the "bid" intent extra, with 0 when the extra is absent. It builds the tag URL and
	 * is sent as the bid form field.
	 */
	private int bid = 0;

	private Clock clock;
	private AudioRecorderHelper audioHelper;

	/**
	 * Replaced wholesale by the parsed tag response. Each tag's isChecked flag decides whether
	 * setUpTagsView shows it.
	 */
	public List<BlogPostTags> tags = new ArrayList<BlogPostTags>();
	private LayoutInflater inflater;
	/**
	 * Tags typed into the dialog, split on commas. It is null when none were typed, and both the
	 * clear button and the dialog's OK reset it.
	 */
	private String[] tagStrs = null;


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// clock tick
			case 2001:
				recordTimeText.setText("Time: " + msg.getData().getString("time"));
				break;
			// playback finished
			case 2003:
				// Puts the audio controls back into the same state the stop button leaves them in:
				// the clock stopped, play and record enabled, stop disabled.
				clock.stop();
				enableButton(playBtn);
				enableButton(recordBtn);
				disableButton(stopBtn);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_post_layout);
		// Without a network the method returns before initViews, so no views are wired and the
		// send button does nothing.
		if (!Utils.hasNetwork(BlogPostActivity.this)) {
			Toast.makeText(this, R.string.sorry_no_network_connection,
					Toast.LENGTH_LONG).show();
			return ;
		}
		
		inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		cate = getIntent().getStringExtra("cate");
		bid = getIntent().getIntExtra("bid", 0);
		

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		initViews();
		titleTextView.setText(cate==null?"":cate);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the send button hidden and the progress bar shown, the post cannot be
				// tapped again while it is in flight.
				sendBtn.setVisibility(View.GONE);
				postProgressBar.setVisibility(View.VISIBLE);
				// Text posts go through postResources(false), which sends no pfiletype. Any other
				// category is treated as media and also shows the progress toast here.
				if (cate.contains(getString(R.string.post))) {
					postResources(false);
				} else {
					postResources(true);
					Toast.makeText(BlogPostActivity.this, 
							R.string.uploading_and_you_can_see_the_progress_at_the_notification_bar, 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// This runs after initViews because the response callback uses tagLoadingBar and tagGP.
		getTags();
	}

	private void getTags(){
		String url = DataManager.getBlogTagUrl(this, bid);
		AsyncHttpClient client = new AsyncHttpClient();
		// On failure nothing changes, so the loading bar stays visible and no tag rows or add
		// button are built.
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			protected void handleSuccessMessage(String content) {
				super.handleSuccessMessage(content);
				BlogPostActivity.this.tags = XMLParser.getInstance().startParsing(BlogPostTags.class, content);
				tagLoadingBar.setVisibility(View.GONE);
				setUpTagsView();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * Builds tag rows of at most five labels each: checked server tags first, then typed tags,
	 * with the add button last. For example, seven tags give a row of five and a row of two, and
	 * the add button joins the second row.
	 */
	private void setUpTagsView() {
		LinearLayout lineWrap = null;
		if (tags != null) {
			for (BlogPostTags tag : tags) {
				// A row is only created while tagGP is still empty, so the first tag of either
				// list opens the first row whether or not it is shown.
				if (isEmptyView(tagGP)) {
					lineWrap = newLine();
					tagGP.addView(lineWrap);
				}
				if(tag.isChecked){
					TextView tagTV = getTVByTag(tag.getTags());
					// A row that already holds five labels makes a new one, so that rows never
					// hold more than five.
					if (lineWrap.getChildCount() > 4) {
						lineWrap = newLine();
						tagGP.addView(lineWrap);
					}
					lineWrap.addView(tagTV);
				}
			}
		}
		// Typed tags have no checked flag and are all shown.
		if(tagStrs != null){
			for (String tagStr : tagStrs) {
				if (isEmptyView(tagGP)) {
					lineWrap = newLine();
					tagGP.addView(lineWrap);
				}
				TextView tagTV = getTVByTag(tagStr);
				if (lineWrap.getChildCount() > 4) {
					lineWrap = newLine();
					tagGP.addView(lineWrap);
				}
				lineWrap.addView(tagTV);
			}
		}
		Button addTagBtn = new Button(this);
		addTagBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Drawable ico = getResources().getDrawable(R.drawable.plus_ico);
		// The icon's drawn size is fixed at 32 by 32 pixels, whatever the size of the drawable.
		ico.setBounds(0, 0, 32, 32);
		addTagBtn.setCompoundDrawables(ico, null, null, null);
		addTagBtn.setText(getString(R.string.add_tagging));
		addTagBtn.setTextColor(getResources().getColor(R.color.holo_blue));
		addTagBtn.setBackgroundColor(android.R.color.transparent);
		addTagBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every server tag is unchecked first, so the dialog opens with nothing ticked and
				// OK rebuilds the labels from the new choices only.
				for (BlogPostTags tag : BlogPostActivity.this.tags) {
					tag.isChecked = false;
				}
				showTagAlert();
			}
		});
		
		// lineWrap is still null when both tag lists were null or empty, so the add button gets a
		// row of its own.
		if(lineWrap == null){
			lineWrap = newLine();
			tagGP.addView(lineWrap);
		} 
		lineWrap.addView(addTagBtn);
	}

	private LinearLayout newLine() {
		LinearLayout lineWrap = new LinearLayout(this);
		lineWrap.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		lineWrap.setOrientation(LinearLayout.HORIZONTAL);
		return lineWrap;
	}

	private boolean isEmptyView(LinearLayout v) {
		return v.getChildCount() == 0;
	}

	/**
	 * Builds one tag label as white single-line text on green, with 8 pixels of padding and 2
	 * pixels of margin on every side.
	 */
	private TextView getTVByTag(String tag) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);
		TextView tv = new TextView(this);
		tv.setPadding(8, 8, 8, 8);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		tv.setTextSize(16);// 16sp
		tv.setSingleLine(true);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.setText(tag);
		tv.setBackgroundColor(getResources().getColor(R.color.holo_green));
		tv.setLayoutParams(params);
		return tv;
	}

	/**
	 * Looks up the common views, then sets up only one section, chosen by cate. Text posts hide
	 * the media and audio areas. Photo and video show the add/preview area. Audio shows the
	 * recorder. If cate is null, none of the branches run.
	 */
	private void initViews() {

		backBtn = (Button) findViewById(R.id.blog_post_back_btn);
		sendBtn = (Button) findViewById(R.id.blog_post_send_btn);
		postProgressBar = (ProgressBar) findViewById(R.id.blog_post_btn_progressbar);
		postProgressBar.setVisibility(View.GONE);
		capturingBar = (ProgressBar) findViewById(R.id.capturing_bar);
		titleTextView = (TextView) findViewById(R.id.blog_post_header_logo);
		addShowContainer = (RelativeLayout) findViewById(R.id.add_n_show);
		audioContainer = (LinearLayout) findViewById(R.id.post_audio_container);
		titleEditView = (EditText) findViewById(R.id.blog_title);
		descriptionEditView = (EditText) findViewById(R.id.blog_description);
		tagLoadingBar = (ProgressBar) findViewById(R.id.blog_tags_pb);
		tagGP = ((LinearLayout) findViewById(R.id.tag_gp));

		clearBtn = (Button) findViewById(R.id.clear_tag_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing drops the typed tags and unchecks every server tag. The rebuild that
				// follows then shows only the add button.
				tagStrs = null;
				if (tags != null) {
					for (BlogPostTags tag : tags) {
						tag.isChecked = false;
					}
				}
				tagGP.removeAllViews();
				setUpTagsView();
			}
		});
		
		// The text category is tested first, so a cate that contains the post string never reaches
		// the media branches.
		if (cate != null && cate.contains(getString(R.string.post))) {
			addShowContainer.setVisibility(View.GONE);
			audioContainer.setVisibility(View.GONE);
		} else if (cate != null && (cate.contains(getString(R.string.post_video)) || cate.contains(getString(R.string.post_photo)))) {

			preImageViewContainer = (RelativeLayout) findViewById(R.id.blog_post_pre_view_container);
			showImageview = (ImageView) findViewById(R.id.post_item_imageview);
			clearImageViewBtn = (Button) findViewById(R.id.image_clear_btn);
			audioContainer.setVisibility(View.GONE);
			preImageViewContainer.setVisibility(View.GONE);

			addBtn = (Button) findViewById(R.id.add_btn);
			addBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cate != null) {
						if (Utils.isSDExist()) {
							// The old path is dropped before a new pick, so a cancelled pick
							// leaves no stale path behind.
							uploadUri = null;
							if (cate.contains(getString(R.string.post_photo))) {
								UploadMediaHelper.getInstance(BlogPostActivity.this)
										.showAlert(
												"Upload Media",
												1,
												"Choose photo from gallery",
												"Capture a photo");
							} else if (cate.contains(getString(R.string.post_video))) {
								UploadMediaHelper.getInstance(BlogPostActivity.this)
										.showAlert(
												"Upload Media",
												1,
												"Choose video from gallery",
												"Capture a video");
							}
						} else {
							Toast.makeText(BlogPostActivity.this,
									R.string.sorry_no_sd_card_found,
									Toast.LENGTH_LONG).show();
						}
					}

				}
			});

			drawBtn = (Button) findViewById(R.id.image_draw_btn);
			drawBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(BlogPostActivity.this,
							ImageViewActivity.class);
					// The drawing screen gets the current media path. Its result comes back to
					// onActivityResult with request code 1010.
					intent.putExtra("image_uri", uploadUri.getPath());
					intent.putExtra("position", 0);
					startActivityForResult(intent, 1010);
				}
			});

			// Drawing is only offered for photos.
			if (cate.contains(getString(R.string.post_video))) {
				drawBtn.setVisibility(View.GONE);
			}

			clearImageViewBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clear();
				}
			});
		} else if (cate != null && cate.contains(getString(R.string.post_audio))) {

			addShowContainer.setVisibility(View.GONE);
			audioContainer.setVisibility(View.VISIBLE);

			stopBtn = (Button) findViewById(R.id.audio_stop_btn);
			disableButton(stopBtn);

			playBtn = (Button) findViewById(R.id.audio_play_btn);
			disableButton(playBtn);

			recordBtn = (Button) findViewById(R.id.audio_record_btn);
			recordTimeText = (TextView) findViewById(R.id.audio_time);

			audioHelper = AudioRecorderHelper.getInstance(this);
			// Passing the handler to the helper lets messages it posts reach handleMessage.
			audioHelper.setHandler(handler);
			clock = new Clock(this);			

			// Each touch event is consumed by returning true, and recording starts only on
			// ACTION_UP, so it begins when the finger lifts.
			recordBtn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The SD check runs on every touch event, so a missing card shows the toast on
					// both press and release and nothing is recorded.
					if (!Utils.isSDExist()) {
						Toast.makeText(BlogPostActivity.this,
								R.string.sorry_no_sd_card_found,
								Toast.LENGTH_LONG).show();
						return true;
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						audioHelper.startRecording();
						clock.start();
						// The recording file is registered as soon as recording starts, with its
						// extension taken from the file name.
						addUploadFile(audioHelper.getAudioFile(),
								"Audio", 
								"."+Utils.getFileExt(Utils.getFilename(audioHelper.getAudioFile().getAbsolutePath())));
						disableButton(recordBtn);
						enableButton(stopBtn);
						disableButton(playBtn);
					}
					return true;
				}
			});
			stopBtn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						enableButton(playBtn);
						enableButton(recordBtn);
						disableButton(stopBtn);
						// The clock is stopped before the recorder, so the last tick shown matches
						// the moment the recording ended.
						clock.stop();
						audioHelper.stopRecording();
						break;
					}
					return true;
				}
			});

			playBtn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						disableButton(recordBtn);
						enableButton(stopBtn);
						disableButton(playBtn);
						// Playback disables record and play until stop is pressed or the handler
						// receives 2003.
						audioHelper.playRecord();
						clock.start();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Enabling also clears the pressed state that disableButton set.
	 */
	private void enableButton(Button btn) {
		btn.setEnabled(true);
		btn.setFocusable(true);
		btn.setPressed(false);
	}

	/**
	 * A disabled button is also put into the pressed state and taken out of focus.
	 */
	private void disableButton(Button btn) {
		btn.setEnabled(false);
		btn.setFocusable(false);
		btn.setPressed(true);

	}

	/**
	 * The add button comes back and the preview hides only when a bitmap was held. Otherwise only
	 * the image view is emptied.
	 */
	private void clear() {
		showImageview.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			addBtn.setVisibility(View.VISIBLE);
			preImageViewContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The camera result arrives in onActivityResult as request code 1000, where getPhoto reads the
	 * capture path.
	 */
	public void capturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3000);
		startActivityForResult(intent, 1000);
	}

	private ImageView showImageview;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current file and preview are kept.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1000:
			getPhoto(data);
			break;
		case 1001:
			getPhoto(data);
			break;
		case 1002:
			getVideo(data);
			break;
		case 1003:
			getVideo(data);
			break;
		// returned from the drawing screen
		case 1010:
			// 1000 is used as a "missing" marker for the position extra. A result with position 0
			// and a path registers that image, previews it and makes it the new draw path. A
			// result without the position or without the path changes nothing.
			int position = data.getIntExtra("position", 1000);
			String filePath = data.getStringExtra("image_url");
			if (position != 1000 && filePath != null) {
				addUploadFile(new File(filePath), 
						"Image", 
						"."+Utils.getFileExt(Utils.getFilename(filePath)));
				showImageview.setImageBitmap(Utils.getPhotoBtm(filePath));
				uploadUri = Uri.parse(filePath);
			}
			break;
		}
	}

	/**
	 * Shows the preview area, then takes the image from one of two sources. A non-null intent
	 * carries gallery paths in "all_path". A null intent means a camera capture, whose path the
	 * media helper holds in captureResPath.
	 */
	private void getPhoto(Intent data) {
		addBtn.setVisibility(View.GONE);
		preImageViewContainer.setVisibility(View.VISIBLE);

		if (data != null) {
			String[] allPaths = data.getStringArrayExtra("all_path");
			// Only the first selected path is used.
			bitmap = Utils.getPhotoBtm(allPaths[0]);
			uploadUri = Uri.parse(allPaths[0]);
			addUploadFile(new File(uploadUri.getPath()), 
					"Image", 
					"."+Utils.getFileExt(Utils.getFilename(allPaths[0])));
			showImageview.setImageBitmap(bitmap);

		} else {
			uploadUri = UploadMediaHelper.getInstance(BlogPostActivity.this).captureResPath;
			// On this manufacturer the capture is shown and registered directly. Every other
			// device gets the rotation pass first.
			if (Build.MANUFACTURER.equalsIgnoreCase("NEXUS")) {
				bitmap = Utils.getPhotoBtm(uploadUri.getPath());
				addUploadFile(new File(uploadUri.getPath()), 
						"Image", 
						"."+Utils.getFileExt(Utils.getFilename(uploadUri.getPath())));
				showImageview.setImageBitmap(bitmap);
			} else {
				capturingBar.setVisibility(View.VISIBLE);
				// correctRotation reads and rewrites the whole file, so it runs off the main
				// thread while capturingBar is shown.
				new Thread(new Runnable() {

					@Override
					public void run() {
						correctRotation(uploadUri.getPath());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The decode happens after the rewrite, so both the preview and
								// the registered file reflect the corrected orientation. The
								// preview is sampled against 320 by 480.
								bitmap = Utils.decodeSampledBitmapFromResource(
										uploadUri.getPath(), 320, 480);
								addUploadFile(new File(uploadUri.getPath()), 
										"Image", 
										"."+Utils.getFileExt(Utils.getFilename(uploadUri.getPath())));
								capturingBar.setVisibility(View.GONE);
								showImageview.setImageBitmap(bitmap);
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Converts the picked content Uri to a file Uri, shows a frame from the video as the preview
	 * and registers the file as "Video". A null intent only changes which containers are visible.
	 */
	private void getVideo(Intent data) {
		addBtn.setVisibility(View.GONE);
		preImageViewContainer.setVisibility(View.VISIBLE);
		if (data != null) {
			this.uploadUri = Utils.convertContentUri2SDCardUri(
					BlogPostActivity.this, data.getData());
			bitmap = Utils.getVideoBtm(uploadUri);
			showImageview.setImageBitmap(bitmap);
			addUploadFile(new File(uploadUri.getPath()),
					"Video", 
					"."+Utils.getFileExt(Utils.getFilename(uploadUri.getPath())));
		}
	}

	/**
	 * Replaces uploadFile with a new one. The file name without its extension becomes the file
	 * name, the extension (such as ".3gp") is set as both file type and extension type, and the
	 * category label ("Image", "Video" or "Audio") is set as the hardware type.
	 */
	private void addUploadFile(File file, String fileType, String ext){
		uploadFile = new UploadFile();
		uploadFile.setPath(file);
		uploadFile.setFilename(Utils.getFilenameWithoutExt(file.getAbsolutePath()));
		uploadFile.setFileType(ext);
		uploadFile.setExtType(ext);
		uploadFile.setHwType(fileType);
	}
	
	/**
	 * Builds the form fields from the stored puid and school id, the bid, the title and
	 * description texts, and the joined tags. It then sends them together with uploadFile through
	 * RestfulCall, with this activity receiving progress callbacks.
	 */
	private void postResources(boolean isMedia) {
		SharedPreferences sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		String puid = sp.getString("puid", null);
		String schoolId = sp.getString("school_id", null);
		// The school id read from preferences becomes part of the endpoint path.
		String url = "https://lms.example/" + schoolId + "/blogs/BL_PublicFileHandler.ashx";

		Bundle params = new Bundle();
		params.putString("puid", puid);
		params.putString("bid", "" + bid);
		params.putString("btitle", titleEditView.getText().toString());
		params.putString("bentry", descriptionEditView.getText().toString());
		params.putString("btag", getTagString());

		// The media type field is only added for media posts that have a registered file.
		if (isMedia && uploadFile != null) {
			params.putString("pfiletype", uploadFile.getHwType());
		}
		
		RestfulCall c = RestfulCall.getNewInstance();
		c.setListener(this);
		c.request(url, params, "post", uploadFile, 
				new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				// Success is decided by whether the response text contains "Success". Either way
				// the UI work is posted to the main thread, because this callback may run
				// elsewhere.
				if (response.contains("Success")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Bundle module = new Bundle();
							module.putString("cate_id", "Native View");
							module.putString("act_id", "Post");
							module.putString("lbl_id", "Blog post");
							Tracking.getInstance().sendModuleByGoogleAnalysis(
									getApplicationContext(), "Blog", module);
							Toast.makeText(BlogPostActivity.this,
								R.string.uploaded_successfully, Toast.LENGTH_LONG)
									.show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(BlogPostActivity.this,
									R.string.upload_failed, Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				// The screen closes after every response, successful or not.
				finish();
			}
		});

		Toast.makeText(
				BlogPostActivity.this,
				R.string.uploading_and_you_can_see_the_progress_at_the_notification_bar,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Joins the text of every tag view with commas; a tag view is skipped when its text is
	 * "add tagging" in any case. For example, tags "math" and "art" become "math,art".
	 */
	private String getTagString(){
		String tagStr = "";
		if (!isEmptyView(tagGP)) {
			for (int i = 0; i < tagGP.getChildCount(); i++) {
				for (int j=0; j < ((LinearLayout) tagGP.getChildAt(i)).getChildCount(); j++) {
					String tagText = ((TextView) ((LinearLayout) tagGP
					.getChildAt(i)).getChildAt(j)).getText().toString();
					if(tagText.equalsIgnoreCase("add tagging")){
						continue;
					}
					tagStr += (tagStr.length() == 0 ? "" : ",") + tagText;
				}
			}
		}
		return tagStr;
	}
	
	@Override
	public void onClockStart() {

	}

	@Override
	public void onClockUpdate(String time) {

		// The time string travels in a Bundle to the handler, so the text view is only touched on
		// the handler's thread.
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

	@Override
	public void onUpdateNotiPro(int progress, String filename) {
		// Locking on the activity makes the lookup of a file's notification and its creation
		// happen as one step, and keeps the id counter consistent.
		synchronized (this) {
			if (notiMap != null && notiMap.get(filename) != null) {
				// The progress bar is scaled to 100. For example, progress 42 fills 42 of 100 and
				// shows "Uploading....   42%".
				notiMap.get(filename).contentView.setProgressBar(
						R.id.notification_status_progress, 100, progress, false);
				notiMap.get(filename).contentView.setTextViewText(
						R.id.notification_status_text, "Uploading....   " + progress
								+ "%");

				notificationManager.notify(notificationIDMap.get(filename),
						notiMap.get(filename));
				return;
			} else {
				// The first callback for a file name only creates its notification and posts
				// nothing. The notification first appears on the next callback for that name.
				prepareNotification(filename);
			}
		}
	}

	/**
	 * The id given to the next new file name. Ids run 0, 1, 2 in the order names first report
	 * progress.
	 */
	int nextNotificationId = 0;

	@SuppressLint("NewApi")
	private void prepareNotification(String filename) {
		// Both maps are created together, so they always share the same keys.
		if (notiMap == null || notificationIDMap == null) {
			notiMap = new HashMap<String, Notification>();
			notificationIDMap = new HashMap<String, Integer>();
		}
		Intent intent = new Intent(this, MPMediaUploadActivity.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				0);
		Notification noti;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.notification_status_icon,
				R.drawable.ic_launcher);

		// From API 16, where build() came in, build() is used, below it getNotification(); both
		// yield the same Notification from this builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			noti = new Notification.Builder(this).setContentTitle(filename)
					.setContentText(filename).setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent).setContent(contentView)
					.build();
		} else {
			noti = new Notification.Builder(this).setContentTitle(filename)
					.setContentText(filename).setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent).setContent(contentView)
					.getNotification();
		}
		// With auto-cancel set, the notification is dismissed when the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notiMap.put(filename, noti);
		notificationIDMap.put(filename, nextNotificationId);
		nextNotificationId++;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clock and audio helper exist only in audio mode, so both are checked for null.
		if(clock != null)
			clock.stop();
		if(audioHelper != null)
			audioHelper.clear();
	}

	/**
	 * Decodes the image sampled against 480 by 800 and rotates it by its EXIF orientation. It then
	 * writes the result back over the same path as PNG, so later reads get the rotated,
	 * downsampled image.
	 */
	private void correctRotation(String filePath){
		
		Bitmap btm = Utils.decodeSampledBitmapFromResource(filePath, 480, 800);
		FileOutputStream out = null;
		try {
            ExifInterface exif = new ExifInterface(filePath);
            // An image with no orientation tag reads as 0, which is passed to rotateBitmap like
            // any other value.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            btm = Utils.rotateBitmap(btm, orientation);
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument of 0 has no effect on the output.
            btm.compress(Bitmap.CompressFormat.PNG, 0, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Throwable ignore) {
            }
        }
	}

	/**
	 * Lists the server tags with a checkbox each. Ticking a box writes straight into that tag's
	 * isChecked flag, which setUpTagsView reads when the dialog's OK rebuilds the labels.
	 */
	class TagAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is its position, since tags carry no separate id here.
			return position;
		}

		
		@Override
		@SuppressLint("InflateParams") 
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Rows are inflated only when no recycled view is offered. The holder then caches
				// the two child views on the row.
				convertView = inflater.inflate(R.layout.tag_list_item, null);
				holder.nameTV = (TextView) convertView.findViewById(R.id.tag_name);
				holder.chx = (CheckBox) convertView.findViewById(R.id.tag_chx);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTV.setText(tags.get(position).getTags());
			// A recycled row's listener is for its previous position, so it is removed before
			// setChecked, and restoring the stored state never triggers a write.
			holder.chx.setOnCheckedChangeListener(null);
			holder.chx.setChecked(tags.get(position).isChecked);
			// The listener for the row's current position is set after setChecked.
			holder.chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					tags.get(position).isChecked = isChecked;
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			private TextView nameTV;
			private CheckBox chx;
		}
	}
	
	@SuppressLint("InflateParams")
	private void showTagAlert(){
		View view=inflater.inflate(R.layout.tag_dialog_layout, null);
		final ListView listView = (ListView)view.findViewById(R.id.tag_listView);
		final EditText tagET = (EditText)view.findViewById(R.id.tag_dia_et);
		listView.setAdapter(new TagAdapter());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
                // This marks the row in the ListView's own choice state. The tag's isChecked flag
                // changes only through the row's checkbox listener.
                listView.setItemChecked(position, true);
            }
        });
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // The Holo light dialog theme is applied through a wrapped context, independent of the
        // activity's theme.
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = alertDialogBuilder.setTitle(getString(R.string.select_tags)).
                setView(view).
                setCancelable(true).
                setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                    	{
                    		tagStrs = null;
                    		String tagStr = tagET.getText().toString();
                    		if(!Utils.isBlank(tagStr)){
                        		// Splitting on commas keeps spaces and drops trailing empty parts.
                        		// For example, "math, art," gives "math" and " art".
                        		tagStrs = tagStr.split(",");
                        	}
                    		// Every row is removed before the rebuild, which setUpTagsView needs
                    		// so that the first tag can open a fresh row.
                    		tagGP.removeAllViews();
                    		setUpTagsView();
                        }
                        
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                }).create();

        alertDialog.show();
        // The size is applied to the dialog's window after show. On a 1080 by 1920 screen the
        // dialog is 972 by 960 pixels.
        alertDialog.getWindow().setLayout((int) Math.round((width * 0.9)), (int) Math.round((height * 0.5)));   
	}
	
}
