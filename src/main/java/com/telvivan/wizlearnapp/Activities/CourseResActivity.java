/*
 * Shows the resources of one course section in a list and opens each one according to its kind.
 * onCreate reads the Section from the intent. onResume fetches each resource's status from the
 * server and only then builds ResourceAdapter, so the list stays empty until that reply arrives.
 * getView picks an icon for each row from its numeric type or file extension and stores a drawable
 * id as the icon's tag. onItemClick reads that tag back to choose a web view, an external app, a
 * local viewer, a download or an audio dialog, then sends a tracking request. DownloadingHelper
 * reports progress and completion through the listener methods, which find visible rows by
 * matching titles, and Clock updates the audio dialog through the Handler.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.AlertFragment;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Objects.Section;
import com.telvivan.wizlearnapp.Objects.SectionResource;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.CourseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

/**
 * Acts as the listener for its own back button, list taps, every DownloadingHelper it starts and
 * the Clock used by the audio dialog, so all those callbacks land on this instance and share its
 * section.
 */
public class CourseResActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DownloadingHelper.DownloadingListener, Clock.ClockListener {

	/**
	 * Model shared by the adapter, tap handling and download callbacks; a resource's index in its
	 * list is both the list view position and the position passed to the download callbacks.
	 */
	private Section section;
	/**
	 * Set in onCreate from the stored school id, and only when the section has resources.
	 */
	private boolean isCertis;
	private Button backBtn;
	private ListView listView;
	private ProgressBar loadingBar;
	private TextView headerTV;

	private LayoutInflater inflater;
	private ResourceAdapter adapter;
	/**
	 * Created anew for each audio dialog, and read by the handler and by the dialog's buttons.
	 */
	private Clock clock;
	
	/**
	 * Reads section.getResources() directly and keeps no copy, so changes to resource objects show
	 * once the list redraws.
	 */
	class ResourceAdapter extends BaseAdapter {

		/**
		 * Caches a row's views in the row's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			private ImageView imageView;
			private TextView titleTextView;
			private TextView fileTypeTextView;
			private TextView statusTextView;
		}

		/**
		 * Scratch values rewritten for each row in getView; they only ever hold the last row
		 * drawn.
		 */
		private int typeId = 0;

		private String ext = "";

		@Override
		public int getCount() {
			// The adapter is only created after onResume has found the section and its resource
			// list non-null, so these reads have a list to work on.
			return section.getResources().size();
		}

		@Override
		public Object getItem(int position) {
			return section.getResources().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row is inflated only when the list has none to recycle; otherwise the holder
			// stored earlier is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.mobsub_imageview);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.mobsub_title_textview);
				holder.fileTypeTextView = (TextView) convertView
						.findViewById(R.id.mobsub_filetype_textview);
				holder.statusTextView = (TextView) convertView
						.findViewById(R.id.mobsub_resource_status);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/**
			 * set value to UI components
			 */
			holder.titleTextView.setText(section.getResources().get(position)
					.getTitle());
			holder.fileTypeTextView.setText(section.getResources()
					.get(position).getResTypeName());

			// A blank status hides the label, so a recycled row does not keep the previous row's
			// status text.
			if (Utils.isBlank(section.getResources().get(position).getStatus())) {
				holder.statusTextView.setVisibility(View.GONE);
			} else {
				holder.statusTextView.setVisibility(View.VISIBLE);
				holder.statusTextView.setText(section.getResources()
						.get(position).getStatus());
			}

			// The resource type arrives as text and is parsed as an integer here, so it must be
			// numeric for the row to draw.
			typeId = Integer.parseInt(section.getResources().get(position)
					.getResType());

			// The extension taken from the URL only decides the icon for types not matched by the
			// numeric checks below.
			ext = Utils.getFileExt(section.getResources().get(position).getUrl());

			if (typeId == 57 || typeId == 58 || typeId == 18 || typeId == 61) // quiz
			{
				if (section.getResources().get(position).getStatus() != null
						&& section.getResources().get(position).getStatus()
								.equalsIgnoreCase("submitted")) {
					holder.imageView
							.setImageResource(R.drawable.mp_downloadedres);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_red_circle);
				}
				// The tag, not the picture shown, is what onItemClick switches on; it stays
				// mp_red_circle whichever picture was chosen, so submitted and unsubmitted items
				// route the same way.
				holder.imageView.setTag(R.drawable.mp_red_circle);
			} else if (typeId == 2) {
				holder.imageView.setImageResource(R.drawable.mp_zip);
				holder.imageView.setTag(R.drawable.mp_zip);
			} else if (typeId == 14) {
				holder.imageView.setImageResource(R.drawable.mp_scribd);
				holder.imageView.setTag(R.drawable.mp_scribd);
			} else if (typeId == 10
					|| typeId == 11
					|| typeId == 48
					|| typeId == 47
					|| typeId == 43
					|| typeId == 54) {// web
				holder.imageView.setImageResource(R.drawable.mp_internetsearch);
				holder.imageView
						.setTag(R.drawable.mp_internetsearch);
			} else if (typeId == 16) { // youtube
				holder.imageView
						.setImageResource(R.drawable.mp_youtube);
				holder.imageView.setTag(R.drawable.mp_youtube);
			} else if (typeId == 20) {// forum
				holder.imageView.setImageResource(R.drawable.mp_forum);
				holder.imageView.setTag(R.drawable.mp_forum);
			} else if (typeId == 21) {// survey
				holder.imageView.setImageResource(R.drawable.mp_survey);
				holder.imageView
						.setTag(R.drawable.mp_survey);
			} else if (typeId == 22) {// homework
				holder.imageView.setImageResource(R.drawable.mp_homework);
				holder.imageView.setTag(R.drawable.mp_homework);
			} else if (typeId == 40) {// wiki
				holder.imageView.setImageResource(R.drawable.mp_wiki);
				holder.imageView.setTag(R.drawable.mp_wiki);
			} else if (typeId == 41) {// sildeshare
				holder.imageView
						.setImageResource(R.drawable.mp_sildeshare);
				holder.imageView
						.setTag(R.drawable.mp_sildeshare);
			} else if (typeId == 42) {// docstoc
				holder.imageView
						.setImageResource(R.drawable.mp_docstoc);
				holder.imageView.setTag(R.drawable.mp_docstoc);
			} else if (typeId == 50) { // issuu
				holder.imageView.setImageResource(R.drawable.mp_issuu);
				holder.imageView
						.setTag(R.drawable.mp_issuu);
			} else if (typeId == 294) {// seminar
				holder.imageView
						.setImageResource(R.drawable.mp_seminar);
				holder.imageView
						.setTag(R.drawable.mp_seminar);
			} else if(typeId == 15 || typeId == 17){
				holder.imageView
				.setImageResource(R.drawable.scorm_content);
				holder.imageView.setTag(R.drawable.scorm_content);
			} else {
				// For the remaining types the picture shows whether the file is already downloaded
				// (the kind's icon when completed, mp_to_download otherwise), while the tag always
				// names the kind so a tap opens or downloads it. Example: a not-yet-completed
				// "notes.pdf" shows mp_to_download with the tag mp_pdf.
				if (ext.equalsIgnoreCase("pdf")) {
					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_pdf);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_pdf);

				} else if (ext.equalsIgnoreCase("mp3")
						|| ext.equalsIgnoreCase("m4a")
						|| ext.equalsIgnoreCase("wav")) {

					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_sound);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_sound);

				} else if (ext.equalsIgnoreCase("mp4")
						|| ext.equalsIgnoreCase("m4v")
						|| ext.equalsIgnoreCase("mov")
						|| ext.equalsIgnoreCase("3gp")
						|| ext.equalsIgnoreCase("wmv")) {
					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_vid);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_vid);

				} else if (ext.equalsIgnoreCase("jpg")
						|| ext.equalsIgnoreCase("jpg")
						|| ext.equalsIgnoreCase("jpeg")
						|| ext.equalsIgnoreCase("png")
						|| ext.equalsIgnoreCase("tiff")
						|| ext.equalsIgnoreCase("gif")
						|| ext.equalsIgnoreCase("tif")
						|| ext.equalsIgnoreCase("bmp")
						|| ext.equalsIgnoreCase("BMPF")) {
					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_image);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_image);

				} else if (ext.equalsIgnoreCase("doc")
						|| ext.equalsIgnoreCase("docx")
						|| ext.equalsIgnoreCase("txt")) {
					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_doc);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_doc);

				} else if (ext.equalsIgnoreCase("xlsx")
						|| ext.equalsIgnoreCase("xls")
						|| ext.equalsIgnoreCase("csv")) {
					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_xls);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_xls);

				} else if (ext.equalsIgnoreCase("pptx")
						|| ext.equalsIgnoreCase("ppt")) {
					if (section.getResources().get(position).isCompleted()) {
						holder.imageView.setImageResource(R.drawable.mp_ppt);
					} else {
						holder.imageView
								.setImageResource(R.drawable.mp_to_download);
					}
					holder.imageView.setTag(R.drawable.mp_ppt);

				} else {
					// No case in onItemClick matches this tag, so tapping such a row shows the
					// not-supported toast.
					holder.imageView
							.setImageResource(R.drawable.mp_inaccessibledownloads);
					holder.imageView
							.setTag(R.drawable.mp_inaccessibledownloads);
				}
			}

			// The progress bar is hidden unless the resource is a downloaded file still in
			// progress; in that case the view's current visibility is left as it is and
			// onDownloading sets it.
			if (section.getResources().get(position).isDownloadedFile()
					&& !section.getResources().get(position).isCompleted()) {// downloading
				// progress bar
			} else {
				convertView.findViewById(R.id.mobsub_imageview_bar).setVisibility(
						View.GONE);// hidden progress bar
			}
			return convertView;
		}

	}

	/**
	 * Created on the thread that builds the activity, so callbacks can post here to touch the
	 * dialog views. Code 2001 carries the elapsed time from onClockUpdate, and code 2003, labelled
	 * as playback completed, stops the clock and swaps which button is enabled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 2001: // audio playing time
				// audioTimeTextView and both buttons exist only after createAudioDialog has run.
				audioTimeTextView.setText("Playing: " + msg.getData().getString("time"));
				break;
			case 2003: // audio playing completed
				clock.stop();
				enableButton(playBtn);
				disableButton(stopBtn);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sec_res_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		backBtn = (Button) findViewById(R.id.sec_res_back_btn);
		backBtn.setOnClickListener(this);

		loadingBar = (ProgressBar) findViewById(R.id.loading_secres_bar);
		headerTV = (TextView) findViewById(R.id.sec_res_header_logo);
		listView = (ListView) findViewById(R.id.sec_res_listview);
		listView.setCacheColorHint(getResources().getColor(
				R.color.content_bg_color));
		listView.setOnItemClickListener(this);

		// The section must arrive as a Parcelable extra named "section". Without resources only
		// the toast is shown, the header keeps its default text and onResume skips the status
		// request.
		section = getIntent().getParcelableExtra("section");
		if (section == null || section.getResources() == null
				|| section.getResources().size() == 0) {
			Toast.makeText(this, R.string.sorry_there_is_no_resource_for_this_section, Toast.LENGTH_LONG).show();
		} else {
			// Only reached when resources exist, so otherwise isCertis keeps its default of false;
			// the stored school id is compared ignoring case.
			final SharedPreferences prefs = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
			final String schoolId = prefs.getString("school_id", null);
			if(schoolId.equalsIgnoreCase("certis")){
				isCertis = true;
			}else{
				isCertis = false;
			}
			headerTV.setText(section.getTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Status is fetched on every resume, so coming back from a viewer rebuilds the adapter
		// with fresh status.
		if (section != null && section.getResources() != null) {
			getResourceStatus();
		}
	}

	private void getResourceStatus() {
		// Asks for the status of this course and section, and lets CourseHelper write the reply
		// into the section's resources before the adapter is attached and the loading bar hidden.
		String url = DataManager.getCourseResStatusUrl(this,
				section.getCourseId(), section.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(String content) {
				super.handleSuccessMessage(content);
				CourseHelper.getInstance(CourseResActivity.this)
						.getCourseResStatus(content, section);
				// A fresh adapter makes the list redraw with the status just stored.
				adapter = new ResourceAdapter();
				listView.setAdapter(adapter);
				loadingBar.setVisibility(View.GONE);
			}
		});

	}

	private void handleVCubeSeminarFile(int position) {
		// The resource URL holds the seminar id, which DataManager turns into a gateway URL. If
		// the named app is installed that URL is opened with ACTION_VIEW; otherwise the store page
		// for the app is opened and this activity finishes.
		String seminarID = section.getResources().get(position).getUrl();
		String url_seminar = DataManager.getVCubeSeminarTakeUrl_LogonGateway(this, seminarID);
		if(Utils.isAppInstalled(this, "air.jp.co.vcube.mobile.Seminar")){
	    	goChromeApp(url_seminar);
	     }
	    else{
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"air.jp.co.vcube.mobile.Seminar"));                            
	    	startActivity(intent);  
	    	finish();
	    }
		
	}
	
	private void goChromeApp(String url){
		// A null URL is ignored instead of being passed to Uri.parse.
		if(url!=null){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			startActivity(browserIntent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Access is a string; any value other than exactly "true" is shown as the error text
		// itself.
		if (!section.getResources().get(position).getAccess().equals("true")) {
			AlertFragment alertDialog = AlertFragment.newInstance("Error",
					section.getResources().get(position).getAccess());
			alertDialog.show(getFragmentManager(), "alertpicker");
		} else {

			// The icon tag set in getView decides the action, so adding a resource kind needs both
			// a tag there and a case here.
			int drawableId = getDrawableId(view);

			try {
				switch (drawableId) {

				case R.drawable.mp_doc:
				case R.drawable.mp_image:
				case R.drawable.mp_ppt:
				case R.drawable.mp_sound:
				case R.drawable.mp_vid:
				case R.drawable.mp_xls: {
					// open file
					String filename = Utils.getFilename(section.getResources()
							.get(position).getUrl());
					if (filename != null) {

						// A local file opens directly only when it is present and not
						// mid-download; otherwise downloadRes is called, and it does nothing if a
						// download is already running.
						if (Utils.isFileExist(filename)
								&& !section.getResources().get(position)
										.isDownloading()) {
							formIntent(filename, false, null, position);
						} else {
							downloadRes(position, false);

						}
					} else {
						Toast.makeText(this, R.string.no_such_file_error, Toast.LENGTH_LONG).show();
					}
					break;
				}

				/**
				 * Open web page of types: 1.Issuu 2.Scribd 3. Sildeshare
				 * 4.DocStoc 5.Vimeo 6.Wiki
				 */
				case R.drawable.mp_issuu:
				case R.drawable.mp_scribd:
				case R.drawable.mp_sildeshare:
				case R.drawable.mp_docstoc:
				case R.drawable.mp_vimeo:
				case R.drawable.mp_wiki: {

					// These kinds load the resource URL as given in WebViewActivity.
					goWebViewActivity(
							section.getResources().get(position).getUrl(),
							section.getCourseId(), section.getResources()
									.get(position).getId());

					break;
				}
				

				// mp_forum
				case R.drawable.mp_forum: {

					// Forums open in an external app through the gateway URL rather than in
					// WebViewActivity.
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(DataManager.getURL_LogonGatewayDirect(
									this,
									"Forum", section
											.getResources().get(position)
											.getUrl())));
					startActivity(browserIntent);

					break;
				}
				// mp_homework
				case R.drawable.mp_homework: {
					goWebViewActivity(DataManager.getURL_LogonGatewayDirect(
							this, "Homework", section
									.getResources().get(position).getUrl()),
							section.getCourseId(), section.getResources()
									.get(position).getId());
					break;
				}
				// mp_internetsearch
				case R.drawable.mp_internetsearch: {
					// webpage
					if (section.getResources().get(position).getResType()
							.equalsIgnoreCase("web")) {
						goWebViewActivity(
								URLDecoder.decode(
										section.getResources().get(position)
												.getUrl(), "UTF-8"),
								section.getCourseId(), section.getResources()
										.get(position).getId());
					} else {
						goWebViewActivity(
								DataManager
										.getURL_LogonGatewayDirectForHTML(
												this,
												"Lesson_Viewer_WebPage",
												section.getResources()
														.get(position)
														.getUrl()), section
										.getCourseId(), section.getResources()
										.get(position).getId());
					}
					break;
				}
				// mp_pdf
				case R.drawable.mp_pdf: {
					// The file name is only checked for null. The PDF is then shown through a
					// server viewer URL built from the resource's ref type id and the course id,
					// not from local storage.
					String pdfFileName = Utils
							.getFilename(
									section.getResources().get(position)
											.getUrl());
					if (pdfFileName != null) {
						String les_id = section.getCourseId();
						String res_id = section.getResources().get(position)
								.getResRefTypeId();
						goWebViewActivity(
								DataManager
										.getURL_LogonGatewayDirectFlash_viewer(
												this,
												"Lesson_Viewer_Flashdoc",
												res_id, les_id, "course"),section.getCourseId(), section.getResources()
												.get(position).getId());

					} else {
						Toast.makeText(this, R.string.the_file_does_not_exist, Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
				// mp_red_circle
				case R.drawable.mp_red_circle:
					// Only type "18" opens the quiz page; the other quiz types take no action
					// here, though the tracking request below is still sent.
					if(section.getResources().get(position).getResType().equals("18")){
						goWebViewActivity(
								DataManager.getURL_LogonGatewayDirect(this,
										"QuizTake", section
												.getResources().get(position).getUrl()),section.getCourseId(), section.getResources()
												.get(position).getId());
					}
					
					break;

				case R.drawable.mp_seminar: {
					handleVCubeSeminarFile(position);
					break;
				}

				case R.drawable.mp_survey: {
					goWebViewActivity(
							DataManager.getURL_LogonGatewayDirect(this,
									"SurveyTake", section
											.getResources().get(position)
											.getUrl()),section.getCourseId(), section.getResources()
											.get(position).getId());
					break;
				}
				case R.drawable.mp_youtube: {
					goWebViewActivity(
							URLDecoder.decode(
									section.getResources().get(position)
											.getUrl(), "UTF-8"),
							section.getCourseId(), section.getResources()
									.get(position).getId());
					break;
				}
				case R.drawable.mp_zip: {
					handleZipFile(position);
					break;
				}
				
				case R.drawable.scorm_content:{
					// SCORM-type content opens in an external browser, using the course, resource
					// and section ids.
					String courseID=section.getCourseId();
					String resId=section.getResources().get(position).getId();
					String sectionId=section.getId();					
					String url=DataManager.getCourseScormUrl_LogonGateway(this, courseID, resId, sectionId);
					openBrowser(url);
					break;
				}
	
				default:
					Toast.makeText(this,
							R.string.this_file_is_not_supported_on_mobile_app,
							Toast.LENGTH_LONG).show();
					break;
				}

			} catch (UnsupportedEncodingException e) {
				// Only URLDecoder.decode throws this. It is logged, and the tracking request below
				// still goes out.
				e.printStackTrace();
			}

			// Sent after every permitted tap, including unsupported types and taps that only start
			// a download; denied taps send nothing.
			sendTrackingRequest(position);

		}

	}

	private void sendTrackingRequest(int position){
		String url = DataManager.getCourseResTrackingUrl(this, section.getCourseId(), section.getResources().get(position).getId());
		// The response is ignored, so tracking has no effect on this screen.
		RestfulCall.getInstance().request(url, new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
			}
		});
	}

	/**
	 * Get the drawable id stored as tag of the item's icon
	 * 
	 * @param view
	 * @return drawable id, or 0 if the item has no icon
	 */
	private int getDrawableId(View view) {
		// Reads the Integer tag of the row's icon. The icon must have a tag, since a missing tag
		// would fail on unboxing.
		return view.findViewById(R.id.mobsub_imageview) == null ? 0
				: (Integer) view
						.findViewById(R.id.mobsub_imageview).getTag();
	}

	/**
	 * Load web page in WebViewActivity
	 * 
	 * @param url
	 * @param lesId
	 * @param resId
	 */
	private void goWebViewActivity(String url, String lesId, String resId) {
		// Shares the activity lock with goIntentPage and the download callbacks; the "type" extra
		// carries the section title shown in the header.
		synchronized (this) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("les_id", lesId);
			intent.putExtra("res_id", resId);
			intent.putExtra("is_lesson", false);
			intent.putExtra("type", headerTV.getText().toString());
			startActivity(intent);
		}
	}

	/**
	 * Download files from server
	 * 
	 * @param position
	 * @param toEncrypt
	 */
	private void downloadRes(int position, boolean toEncrypt) {
		/**
		 * download file
		 */
		if (!Utils.isFileExist(Utils.getFilename(section.getResources()
				.get(position).getUrl()))
				&& !section.getResources().get(position).isDownloading()) {
			// set download status
			section.getResources().get(position).setDownloading(true);

			// The downloading flag is set before the helper starts, so a second tap during the
			// download skips this block; onDownloadCompleted and onDownloadFailed clear it. The
			// position handed to the helper is how those callbacks find the resource again.
			DownloadingHelper downloadingHelper = new DownloadingHelper(
					CourseResActivity.this, section.getResources()
							.get(position).getUrl(), position, toEncrypt);
			downloadingHelper.start();

			Toast.makeText(CourseResActivity.this, R.string.processing_now,
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Handle zip files
	 * 
	 * @param position
	 */
	private void handleZipFile(int position) {
		// Routes a zip-typed resource by the extension of its file name, taken from the last dot
		// onward and matched with contains; for example "clip.mp4" gives ".mp4". Media, PDF and
		// image names open locally or start a download, and anything else, such as ".zip", loads
		// the resource URL in WebViewActivity.
		String filename = Utils.getFilename(section.getResources()
				.get(position).getUrl());
		if (filename != null) {

			String fileExt = filename.substring(
					filename.lastIndexOf("."), filename.length());
			if (fileExt.contains("mp4") || fileExt.contains("mp3")
					|| fileExt.contains("pdf") || fileExt.contains("3gp")
					|| fileExt.contains("jpg") || fileExt.contains("png")
					|| fileExt.contains("jpeg") || fileExt.contains("gif")
					|| fileExt.contains("m4v") || fileExt.contains("mov")
					|| fileExt.contains("wav") || fileExt.contains("tiff")
					|| fileExt.contains("tif") || fileExt.contains("bmp")
					|| fileExt.contains("BMPF")) {

				if (Utils.isFileExist(filename)) {
					formIntent(filename, false, null, position);
				} else {
					downloadRes(position, false);
				}
			} else {// html
				goWebViewActivity(
						section.getResources().get(position).getUrl(),
						section.getCourseId(),
						section.getResources().get(position).getId());
			}

		} else {
			Toast.makeText(this, R.string.no_such_file_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies a Bundle into the Intent, typing each value by key. "resource" is read as Parcelable,
	 * "is_lesson" and "isPreview" as boolean, and every other key as String. Callers must store
	 * values with those types for the keys to carry over.
	 */
	public void goIntentPage(Class<?> clazz, Bundle params) {
		synchronized (this) {
			Intent intent = new Intent();
			intent.setClass(this, clazz);
			if (params != null) {
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (key.equalsIgnoreCase("resource")) {
						intent.putExtra(key,
								(Parcelable) params.getParcelable(key));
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

	private void openBrowser(String url) {
		// Hands the URL to whichever app handles ACTION_VIEW for it.
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	/**
	 * open doc/excel/ppt
	 * 
	 * @param filename
	 * @param type
	 */
	private void openThirdApp(String filename, String type) {
		Intent intent = new Intent();

		// NEW_TASK starts the viewer in its own task. The file URI is built from the app file
		// directory plus the name, and the MIME type comes from formIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		/**
		 * set intent for doc
		 */
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + Utils.getAPPFileDirPath()
				+ filename), type);

		startActivity(intent);
	}

	/**
	 * Open a downloaded file according to its extension
	 * 
	 * @param filename
	 * @param isEncrypted
	 * @param objRefId
	 * @param position
	 */
	private void formIntent(String filename, boolean isEncrypted,
			String objRefId, int position) {

		// Extensions are matched with contains, so the order of checks matters: "docx" matches
		// "doc", "pptx" matches "ppt" and "xlsx" matches "xls", which sends them to the same apps
		// as the older formats.
		String fileExt = Utils.getFileExt(filename);

		Bundle params = new Bundle();
		if (fileExt.contains("mp4") || fileExt.contains("m4v")
				|| fileExt.contains("mov") || fileExt.contains("3gp")
				|| fileExt.contains("wmv")) {

			// Video and image paths are built under external storage in the "asknlearn" folder,
			// while documents, PDF and text use Utils.getAPPFileDirPath().
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "asknlearn"
					+ File.separator + filename;

			params.putString("url", filePath);
			params.putString("urltype", "19");
			params.putString("les_id", section.getCourseId());
			params.putBoolean("is_lesson", false);
			params.putString("res_id",
					section.getResources().get(position).getId());

			goIntentPage(VideoViewActivity.class, params);

		} else if (fileExt.contains("jpg") || fileExt.contains("jpeg")
				|| fileExt.contains("png") || fileExt.contains("tiff")
				|| fileExt.contains("tif") || fileExt.contains("bmp")
				|| fileExt.contains("BMPF") || fileExt.contains("gif")) {
			params.putString(
					"image_uri",
					Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "asknlearn"
							+ File.separator + filename);
			params.putString("les_id", section.getCourseId());
			params.putBoolean("is_lesson", false);
			params.putString("res_id",
					section.getResources().get(position).getId());
			goIntentPage(ZoomImageActivity.class, params);
		} else if (fileExt.contains("mp3") || fileExt.contains("m4a")
				|| fileExt.contains("wav")) {
			// Audio plays in a dialog inside this activity rather than on a separate screen.
			createAudioDialog(filename);
		} else if (fileExt.contains("doc")) {
			openThirdApp(filename, "application/msword");

		} else if (fileExt.contains("ppt")) {
			openThirdApp(filename, "application/vnd.ms-powerpoint");

		} else if (fileExt.contains("xls")) {
			openThirdApp(filename, "application/vnd.ms-excel");

		} else if (fileExt.contains("pdf")) {

			Uri uri = Uri.parse(Utils.getAPPFileDirPath() + filename);

			Intent intent = new Intent(this, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			// The encryption flag and object ref id are passed through to the PDF viewer; the
			// callers in this class pass false and null.
			intent.putExtra("encrypted", isEncrypted);
			intent.putExtra("lesson_id", section.getCourseId());
			intent.putExtra("object_ref_id", objRefId);
			startActivity(intent);
		} else if (fileExt.contains("txt")) {
			String path = Utils.getAPPFileDirPath() + filename;
			Intent intent = new Intent(this, TextReadActivity.class);
			intent.putExtra("path", path);
			params.putString("les_id", section.getCourseId());
			params.putBoolean("is_lesson", false);
			params.putString("res_id",
					section.getResources().get(position).getId());
			startActivity(intent);
		}
	}

	/**
	 * Views of the current audio dialog, replaced each time a dialog is built and shared with the
	 * handler.
	 */
	private Button playBtn;
	private Button stopBtn;
	private TextView filenameTextView;
	private TextView audioTimeTextView;
	
	private void createAudioDialog(String filename) {
		// Builds a new Clock and dialog for each audio file. Play reads the file from the
		// "asknlearn" folder, starts the clock and plays it, and Stop or cancel halts both. The
		// helper is a shared instance, so setHandler after show routes its messages to this
		// activity's handler.
		clock = new Clock(this);
		final Dialog audioDialog = new Dialog(this);
		audioDialog.setContentView(R.layout.audio_dialog_layout);
		// Touching outside or back cancels the dialog, and cancel stops playback and the clock.
		audioDialog.setCanceledOnTouchOutside(true);
		audioDialog.setTitle("Audio Play");
		audioDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						clock.stop();
						AudioRecorderHelper.getInstance(CourseResActivity.this).stopPlay();
					}
				});

		playBtn = (Button) audioDialog.findViewById(R.id.mp_audio_play_btn);
		stopBtn = (Button) audioDialog.findViewById(R.id.mp_audio_stop_btn);
		// Stop starts disabled because nothing plays until Play is released.
		disableButton(stopBtn);
		filenameTextView = (TextView) audioDialog.findViewById(R.id.audio_filename_textview);
		filenameTextView.setText(filename);
		
		audioTimeTextView = (TextView) audioDialog.findViewById(R.id.audio_timer_textview);
		
		playBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				// Acts only when the finger lifts; returning true consumes every touch event, so
				// the buttons' normal click handling never runs.
				case MotionEvent.ACTION_UP:
					disableButton(playBtn);
					enableButton(stopBtn);

					String filePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "asknlearn"
							+ File.separator
							+ filename;
					// The path is handed to the helper before playRecord is called, and the clock
					// is started just before playback.
					AudioRecorderHelper.getInstance(CourseResActivity.this).initSetup(filePath);
					
					clock.start();
					AudioRecorderHelper.getInstance(CourseResActivity.this).playRecord();
					
					break;

				default:
					break;
				}

				return true;
			}
		});

		stopBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:

					disableButton(stopBtn);
					enableButton(playBtn);
					clock.stop();
					AudioRecorderHelper.getInstance(CourseResActivity.this).stopPlay();
					break;

				default:
					break;
				}
				return true;
			}
		});

		audioDialog.show();
		AudioRecorderHelper.getInstance(this).setHandler(handler);
	}

	private void enableButton(Button btn) {
		// Enabling also clears the pressed state that disableButton set.
		btn.setEnabled(true);
		btn.setPressed(false);
	}

	private void disableButton(Button btn) {
		// Pressed is set along with disabled, so a disabled button also looks held down.
		btn.setEnabled(false);
		btn.setPressed(true);
	}

	@Override
	public void onClockStart() {
	}

	@Override
	public void onClockUpdate(String time) {
		Bundle bundle =new Bundle();
		bundle.putString("time", time);
		// The time goes to the handler as message 2001, and the handler sets the text on its own
		// thread.
		Message msg = handler.obtainMessage();
		msg.what = 2001;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public void onClockStop() {
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch(v.getId()){
		case R.id.sec_res_back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onDownloadCompleted(int position, boolean isEncrypted) {
		// Marks the resource as finished so later taps open the file instead of downloading it;
		// when the file is encrypted, that flag is also saved through Lessons by resource id.
		synchronized (this) {
			// set downloading status
			section.getResources().get(position).setDownloading(false);
			section.getResources().get(position).setCompleted(true);

			if (isEncrypted) {
				section.getResources().get(position)
						.setEncrypted(isEncrypted);

				Lessons.getInstance(CourseResActivity.this)
						.updateEncryptedStatus(isEncrypted,
								section.getResources().get(position).getId());
			}

			// update the icon of the visible row
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CourseResActivity.this, R.string.download_completed,
							Toast.LENGTH_LONG).show();

					// The row is touched only if the file exists, the row for this position is on
					// screen and its title still matches, since recycled rows may show other
					// resources. The child index is the position minus the first visible position,
					// e.g. 7 − 4 = 3. The icon is then set to its tag, replacing mp_to_download
					// with the kind's icon.
					if (Utils.isFileExist(Utils.getFilename(section.getResources().get(position).getUrl()))
							&& listView.getChildAt(position - listView.getFirstVisiblePosition()) != null
							&& section.getResources().get(position).getTitle().equalsIgnoreCase(((TextView)listView.getChildAt(position - listView.getFirstVisiblePosition())
									.findViewById(R.id.mobsub_title_textview)).getText().toString())) {
						ImageView imgView = (ImageView) listView
								.getChildAt(position - listView.getFirstVisiblePosition())
								.findViewById(R.id.mobsub_imageview);
						imgView.setImageResource(getDrawableId(listView.getChildAt(position
								- listView.getFirstVisiblePosition())));
					}
				}
			});
		}
	}

	@Override
	public void onDownloadFailed(int position) {
		// Clearing the flag lets a later tap start the download again; completed stays false.
		section.getResources().get(position).setDownloading(false);
		Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDownloading(int progress, int position) {
		
		// Rows are matched by title rather than by position, so every visible row whose title
		// equals the downloading resource's title shows this progress.
		synchronized (this) {
			for (int i = 0; i < listView.getChildCount(); i++) {
				if(section.getResources().get(position).getTitle().equalsIgnoreCase(((TextView)listView.getChildAt(i)
						.findViewById(R.id.mobsub_title_textview)).getText().toString())){
				
					listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.VISIBLE);
					((ProgressBar) listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)).setProgress(progress);
					
					// At 100 the bar is hidden again, ahead of onDownloadCompleted swapping the
					// icon.
					if(progress == 100){
						listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
					}
					
				}else{
					// For rows that do not match, the bar is hidden when the resource being
					// downloaded is completed and is not a downloaded file.
					if (!section.getResources().get(position).isDownloadedFile()&&section.getResources().get(position).isCompleted()) {
						listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);// hidden
					}
				}
			

			}
		}

	}

	
}
