/*
 * Shows a web page whose URL and header title come from the launching intent, but only when a user
 * id is stored in preferences or the launch is for the register page; otherwise it shows a toast
 * and closes. When launched with an announcement, it asks the server whether that announcement has
 * attachments and, for push-notification launches, whether comments are open, and reveals the
 * attach and comment buttons to match. The back button walks web history before closing. onDestroy
 * sends the same content duration and minutes-open reports as the video screen, using the start
 * time stamped at the end of an accepted onCreate.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.MyCustomWebViewClient;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
	private WebView webView;
	private String type;
	private TextView titleText;
	private ProgressBar webProgressBar;
	private Button backBtn, commentBtn, attachBtn, spacerBtn, wvBackBtn;
	/**
	 * Static, so the last announcement stays after this screen closes and is the one the comment
	 * button and status callbacks use.
	 */
	public static Announcement announcement;
	private SharedPreferences sp;
	private ArrayList<MSGAttachmentMobile> attachments;

	private long startTime, endTime;
	private boolean hasTrackContent;
	private String lesId, resId;
	private boolean isLesson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web_view);

		sp = getSharedPreferences("wizlearn_preference",
				Context.MODE_PRIVATE);

		initViews();
		// Runs before the login check below, so the announcement requests start even on a launch
		// that is about to be closed.
		setCommentBtn();

		boolean isRegisterPage = getIntent().getBooleanExtra("is_register",
				false);
		// On a refused launch none of the tracking fields are set, so onDestroy sends no reports.
		if (isUserExist() || isRegisterPage) {
			lesId = getIntent().getStringExtra("les_id");
			resId = getIntent().getStringExtra("res_id");
			isLesson = getIntent().getBooleanExtra("is_lesson", false);
			hasTrackContent = getIntent().getBooleanExtra("has_track_content",
					false);

			// A missing type extra becomes an empty title rather than null.
			type = getIntent().getStringExtra("type") != null ? getIntent()
					.getStringExtra("type") : "";
			titleText.setText(type);
			showWeb();

			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After a step back the spacer gives way to a second button that closes at
					// once; neither visibility is reset afterwards.
					if (webView.canGoBack()) {
						webView.goBack();
						wvBackBtn.setVisibility(View.VISIBLE);
						spacerBtn.setVisibility(View.GONE);
					} else
						finish();
				}
			});
			wvBackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			startTime = System.currentTimeMillis();
		} else {
			Toast.makeText(this, R.string.you_logout_the_system_already,
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		titleText = (TextView) findViewById(R.id.webvideo_header_logo);
		webProgressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		backBtn = (Button) findViewById(R.id.webvideo_back_btn);
		spacerBtn = (Button) findViewById(R.id.spacer_btn);
		wvBackBtn = (Button) findViewById(R.id.wvHome_btn);
		commentBtn = (Button) findViewById(R.id.comment_btn);
		attachBtn = (Button) findViewById(R.id.webvideo_attach_btn);
		attachBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// attachments stays null until the status reply parses, so an early tap or an
				// announcement without files gets the toast.
				if (attachments != null && attachments.size() > 0) {
					Intent intent = new Intent(WebViewActivity.this,
							AttachmentActivity.class);
					intent.putParcelableArrayListExtra("attachments",
							attachments);
					startActivity(intent);

					// Google analysis
					Bundle params = new Bundle();
					// The event's category, action and label all come from string resources.
					params.putString(
							"cate_id",
							WebViewActivity.this.getResources().getString(
									R.string.native_view));
					params.putString("act_id", WebViewActivity.this
							.getResources().getString(R.string.sub_page));
					params.putString("lbl_id", WebViewActivity.this
							.getResources().getString(R.string.attachment));
					Tracking.getInstance().sendModuleByGoogleAnalysis(
							getApplicationContext(), "Announcement", params);
				} else
					Toast.makeText(WebViewActivity.this,
							R.string.there_is_no_attachment, Toast.LENGTH_SHORT)
							.show();
			}
		});
	}

	private void setCommentBtn() {
		// Held in a static field so it outlives this instance; each launch with an "announce"
		// extra replaces it, and a launch without one leaves it as it is.
		Announcement extra = getIntent().getParcelableExtra(
				"announce");
		// Without an announce extra no request is made and both buttons keep their layout state.
		if (extra != null) {
			announcement = extra;
			requestAttachmentStatus();

			boolean isFromPN = getIntent().getBooleanExtra("from_pn", false);
			// Comments already enabled show the button at once; otherwise only a launch from a
			// push notification asks the server.
			if (announcement.isEnableComment())
				openCommentPage();
			else if (isFromPN)
				requestCommentStatus();
		}
	}

	private void openCommentPage() {
		commentBtn.setVisibility(View.VISIBLE);
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebViewActivity.this,
						CommentActivity.class);
				// Passes the static announcement, which requestCommentStatus may have switched to
				// enabled.
				intent.putExtra("announce", announcement);
				startActivity(intent);
			}
		});
	}

	/**
	 * request attachment status
	 */
	private void requestAttachmentStatus() {
		String url = DataManager.getAnnAttachStatus(this, announcement.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// A blank reply leaves attachments null, so the attach button stays hidden.
				if (!Utils.isBlank(response)) {
					attachments = XMLParser
							.getInstance().startParsing(
									MSGAttachmentMobile.class, response);
					if (attachments != null && attachments.size() > 0) {
						// The attach button takes the spacer's place only when at least one
						// attachment parsed.
						attachBtn.setVisibility(View.VISIBLE);
						spacerBtn.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(WebViewActivity.this, R.string.unknown_error,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * request comment status
	 */
	private void requestCommentStatus() {
		String url = DataManager.getCommentStatusUrl(this,
				announcement.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// Any reply whose text contains true enables comments; any other reply changes
				// nothing.
				if (response.contains("true")) {
					WebViewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Set on the shared announcement so the copy handed to the comment
							// screen has comments on.
							announcement.setEnableComment(true);
							openCommentPage();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(WebViewActivity.this, R.string.unknown_error,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showWeb() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript, DOM storage and local file access are on, while pages loaded from file URLs
		// may not read other files or origins.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyCustomWebViewClient(this));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Resetting to 0 and then adding progress sets the bar to the percent, e.g. 40
				// leaves it at 40; at 100 it is cleared again.
				webProgressBar.setProgress(0);
				// The window-title progress scale runs 0 to 10000, so percent is multiplied by
				// 100.
				setProgress(progress * 100);
				webProgressBar.incrementProgressBy(progress);
				if (progress == 100) {
					webProgressBar.setProgress(0);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
	}

	/**
	 * @return check whether there is a user exist or not
	 */
	public boolean isUserExist() {
		// The stored puid is passed to Utils.isBlank; a missing key is passed in as null.
		if (Utils.isBlank(sp.getString("puid", null)))
			return false;
		else
			return true;
	}

	@Override
	protected void onDestroy() {
		// The reports below use only intent extras, preferences and fields set in onCreate, not
		// the view.
		webView = null;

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

		// Sent only when both ids came in the intent and the login check passed.
		if (lesId != null && resId != null)
			sendDurationTracking();
		super.onDestroy();
	}

	/**
	 * send duration tracking
	 */
	public void sendDurationTracking() {
		endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		// Whole minutes open, e.g. 61 minutes open reports 61.
		int mins = (int) (diff / 60000);

		String url = null;
		// isLesson picks the lesson or the course resource duration URL; both take the minutes as
		// text.
		if (isLesson)
			url = DataManager.getResDurationUrl(this, lesId, resId, mins + "");
		else
			url = DataManager.getCourseResDurationUrl(this, lesId, resId, mins
					+ "");

		// The reply is ignored; nothing is retried or shown.
		RestfulCall.getInstance().request(url, new BaseRequestListener() {
			@Override
			public void onComplete(String jsonData, Object state) {
			}
		});
	}
}
