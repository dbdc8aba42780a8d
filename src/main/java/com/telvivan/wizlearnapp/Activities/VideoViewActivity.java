/*
 * Plays or hands off a resource URL taken from the launching intent, choosing by the "urltype"
 * extra: types "3" and "17" open it in an external viewer and close at once, and "18" and "19"
 * stream it in a VideoView with a media controller, "18" behind a loading dialog. Turning the
 * device hides the header in landscape and restores it in portrait, and in landscape a tap brings
 * it back for a while. Reaching the end of the video sends a content status report. onDestroy
 * stops playback and may send a content duration report and the whole minutes since onCreate
 * finished.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

public class VideoViewActivity extends Activity {
	private FrameLayout headerContainer;
	private Button backBtn;
	private Display display;
	/**
	 * Both flags start false and only onConfigurationChanged and the tap handlers change them, so
	 * taps do nothing until a first turn to landscape.
	 */
	private boolean isPortrait, isHidden;
	private VideoView videoView;
	/**
	 * 0 means not yet captured; onConfigurationChanged fills it from the video view's measured
	 * height, and getLayoutOrient reuses it for every later portrait layout.
	 */
	private int originalPortraitHeight = 0;

	private String url = null, urlType = "";
	private ProgressDialog dialog;
	private MediaController mc;

	private long startTime, endTime;
	private boolean hasTrackContent;
	private String lesId, resId;
	private boolean isLesson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview_layout);
		display = getWindowManager().getDefaultDisplay();
		headerContainer = (FrameLayout) findViewById(R.id.video_header_container);
		videoView = (VideoView) findViewById(R.id.content_videoview);

		url = getIntent().getStringExtra("url");
		urlType = getIntent().getStringExtra("urltype");
		backBtn = (Button) findViewById(R.id.video_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		lesId = getIntent().getStringExtra("les_id");
		resId = getIntent().getStringExtra("res_id");
		isLesson = getIntent().getBooleanExtra("is_lesson", false);
		hasTrackContent = getIntent().getBooleanExtra("has_track_content",
				false);

		// A type other than these four sets up no playback and no external viewer.
		if (urlType.equals("3") || urlType.equals("17"))
			showWebBrowser();
		else if (urlType.equals("18")) {
			// Only type 18 shows a loading dialog; the prepared or error listener, or onDestroy,
			// dismisses it, and they are no-ops for type 19, where dialog is null.
			dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.loading);
			dialog.setMessage(getResources().getString(
					R.string.please_wait_for_the_video_tload));
			dialog.show();
			showVideo();
		} else if (urlType.equals("19"))
			showVideo();
		// Stamped even for types 3 and 17, which have already called finish, so a lesson resource
		// opened that way reports 0 minutes from onDestroy.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it and closes this screen, so none of
	 * the video listeners are ever set.
	 */
	private void showWebBrowser() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		finish();
	}

	private void showVideo() {
		// With no URL only a toast appears; for type 18 no prepared or error listener exists, so
		// the loading dialog stays up until onDestroy.
		if (url == null)
			Toast.makeText(this, R.string.the_link_for_this_video_is_empty,
					Toast.LENGTH_LONG).show();
		else {
			// Anchored to the video view for placement and driving it as its player, which gives
			// play, pause and seek controls.
			mc = new MediaController(this);
			mc.setAnchorView(videoView);
			mc.setMediaPlayer(videoView);
			videoView.setVideoURI(Uri.parse(url));
			videoView.setMediaController(mc);
			videoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Taps only matter in landscape while the header is hidden.
					if (isHidden && !isPortrait) {
						headerContainer.setVisibility(View.VISIBLE);
						isHidden = false;
						// Hidden again three seconds later, unless turned to portrait meanwhile; the
						// UI thread goes on drawing and taking input.
						headerContainer.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isHidden && !isPortrait) {
									headerContainer.setVisibility(View.GONE);
									isHidden = true;
								}
							}
						}, 3000);

					}
				}
			});
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// A stream that fails takes the loading dialog down too; the view still shows its error.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (dialog != null) {
						dialog.dismiss();
					}
					return false;
				}
			});

			// Runs when playback reaches the end; prefs or extras that are missing are passed on
			// as null.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
					// track content completion
					SharedPreferences sp = getSharedPreferences(
							"wizlearn_preference",
							Context.MODE_PRIVATE);
					String puid = sp.getString("puid", null);
					String schoolId = sp.getString("school_id", null);
					String topicId = getIntent().getStringExtra("topic_id");
					String contentType = getIntent().getStringExtra(
							"content_type");
					Tracking.getInstance().sendContentStatusTracking(schoolId,
							puid, topicId, contentType);
				}
			});

			videoView.setFocusable(true);
			videoView.requestFocus();
			// VideoView keeps the start request and begins once the stream is prepared, so
			// starting right after setting the URI is enough.
			videoView.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the resource configuration rather than newConfig; an orientation that is neither
		// portrait nor landscape changes neither flag.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			headerContainer.setVisibility(View.VISIBLE);
			isPortrait = true;
			isHidden = false;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			headerContainer.setVisibility(View.GONE);
			isHidden = true;
		}
		// Captured on the first change, before new layout params are set, so it keeps the height
		// from the starting layout; a reading of 0 is retried on the next change.
		if (originalPortraitHeight == 0)
			originalPortraitHeight = videoView.getMeasuredHeight();
		videoView.setLayoutParams(getLayoutOrient());
	}

	@SuppressWarnings("deprecation")
	private LinearLayout.LayoutParams getLayoutOrient() {
		// Width is the current display width in both cases; landscape fills the display, e.g. a
		// 1280 by 720 display gives 1280 by 720 params, and portrait restores the saved height.
		if (isPortrait) {
			return new LinearLayout.LayoutParams(display.getWidth(),
					originalPortraitHeight);
		} else {
			return new LinearLayout.LayoutParams(display.getWidth(),
					display.getHeight());
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
		// Dismissed here so the loading dialog does not outlive the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}

		if (hasTrackContent) {
			SharedPreferences sp = getSharedPreferences(
					"wizlearn_preference",
					Context.MODE_PRIVATE);
			String puid = sp.getString("puid", null);
			String schoolId = sp.getString("school_id", null);
			String topicId = getIntent().getStringExtra("topic_id");
			String contentType = getIntent().getStringExtra("content_type");
			Tracking.getInstance().sendContentDurationTracking(schoolId, puid,
					topicId, contentType);
		}

		// Lesson time is reported only when both ids came in the intent.
		if (lesId != null && resId != null)
			sendDurationTracking();
	}

	/**
	 * send duration tracking
	 */
	public void sendDurationTracking() {
		endTime = System.currentTimeMillis();
		long diff = endTime - startTime;

		// Whole minutes, hours included: 95 minutes (5,700,000 ms) gives 5700000 / 60000 = 95.
		int mins = (int) (diff / 60000);

		String durationUrl = null;
		// isLesson picks the lesson or the course resource duration URL; both take the same ids
		// and the minutes as text.
		if (isLesson)
			durationUrl = DataManager.getResDurationUrl(this, lesId, resId, mins + "");
		else
			durationUrl = DataManager.getCourseResDurationUrl(this, lesId, resId, mins
					+ "");

		// The reply is ignored; nothing is retried or shown.
		RestfulCall.getInstance().request(durationUrl, new BaseRequestListener() {
			@Override
			public void onComplete(String jsonData, Object state) {
			}
		});
	}
}
