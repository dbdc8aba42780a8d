/*
 * Shows a list of message attachments passed in through the launching Intent and lets the user
 * download each file or open it once it is on the device. A tap on a row either starts a
 * DownloadingHelper for that row's position or, through formIntent, hands the file to a viewer
 * activity, an outside app or an in-app audio dialog. Download progress and completion come back
 * through the DownloadingListener callbacks, which find the matching row by its title text and
 * update its progress bar and icon. The attachment list, keyed by adapter position, is shared by
 * the adapter, the click handlers and these callbacks. Audio playback time reaches the dialog as
 * Clock ticks relayed through the handler.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp.Utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AttachmentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DownloadingHelper.DownloadingListener, Clock.ClockListener {

	private Button backBtn, downLoadAllBtn, playBtn, stopBtn;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Row index in this list is the adapter position and also the position handed to each
	 * DownloadingHelper, so callbacks can index straight back into it.
	 */
	private ArrayList<MSGAttachmentMobile> attachments;
	private MobileProSubAdapter adapter;
	private boolean isCertis;
	private TextView filenameTextView, audioTimeTextView;
	/**
	 * Rebuilt every time createAudioDialog runs; the handler's finish case stops whichever clock
	 * was created last.
	 */
	private Clock clock;
	/**
	 * Receives clock ticks from onClockUpdate and is handed to AudioRecorderHelper in
	 * createAudioDialog, so both text and button updates run on this handler's thread rather than
	 * the sender's.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// playback timer tick
			case 2001:
				audioTimeTextView.setText("Playing: " + msg.getData().getString("time"));
				break;
			// playback finished
			case 2003:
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
		setContentView(R.layout.attach_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// May be null or empty; the adapter is only attached in the non-empty case below, so the
		// list then stays blank apart from the toast.
		attachments = getIntent().getParcelableArrayListExtra("attachments");
		backBtn = (Button) findViewById(R.id.attch_back_btn);
		backBtn.setOnClickListener(this);
		downLoadAllBtn = (Button) findViewById(R.id.attch_download_all);
		downLoadAllBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.attch_listview);
		listView.setOnItemClickListener(this);
		SharedPreferences sharedPre = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		String school = sharedPre.getString("school_id", null);
		// The comparison ignores case, so "Certis" or "CERTIS" also set the flag, which every
		// DownloadingHelper created here receives.
		if (school.equalsIgnoreCase("certis")) {
			isCertis = true;
		} else {
			isCertis = false;
		}

		if ((attachments != null && attachments.size() > 0)) {
			adapter = new MobileProSubAdapter();
			listView.setAdapter(adapter);
		} else {
			Toast.makeText(this, R.string.there_is_no_attachment_to_download, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's icon tag, set in getView, marks file types with no handler; those rows only
		// show a toast.
		if (getDrawableId(view) == R.drawable.mp_inaccessibledownloads) {
			Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
			return;
		}
		// A download starts only when the file is absent and no download is flagged for this row;
		// otherwise the row is opened, so a second tap during a download goes to formIntent.
		if (!Utils.isFileExist(attachments.get(position).getFileName())
				&& !attachments.get(position).isDownLoading()) {
			attachments.get(position).setDownLoading(true);
			DownloadingHelper downloadingHelper = new DownloadingHelper(this, "https://lms.example/"
					+ attachments.get(position).getUrl(), position, isCertis);
			downloadingHelper.start();
			Toast.makeText(this, R.string.processing_now, Toast.LENGTH_LONG).show();
		} else {
			formIntent(attachments.get(position));
		}
	}

	/**
	 * Picks the opener by substring match on the extension, checked in the order below, so "docx"
	 * reaches the doc branch and "pptx" the ppt branch; the match is case-sensitive. An extension
	 * that matches no branch starts nothing.
	 */
	private void formIntent(MSGAttachmentMobile attachment) {
		String fileExt = Utils.getFileExt(attachment.getFileName());
		Bundle bundle = new Bundle();
		if (fileExt.contains("mp4") || fileExt.contains("m4v") || fileExt.contains("mov")
				|| fileExt.contains("3gp") || fileExt.contains("wmv")) {
			// Video, image and audio files are read from the asknlearn folder on external storage,
			// while doc, ppt, xls, pdf and txt use Utils.getAPPFileDirPath().
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "asknlearn" + File.separator + attachment.getFileName();
			bundle.putString("url", filePath);
			bundle.putString("urltype", "19");
			goIntentPage(VideoViewActivity.class, bundle);

		} else if (fileExt.contains("jpg") || fileExt.contains("jpeg") || fileExt.contains("png")
				|| fileExt.contains("tiff") || fileExt.contains("tif") || fileExt.contains("bmp")
				|| fileExt.contains("BMPF") || fileExt.contains("gif")) {
			bundle.putString("image_uri", Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "asknlearn" + File.separator + attachment.getFileName());
			goIntentPage(ZoomImageActivity.class, bundle);
		} else if (fileExt.contains("mp3") || fileExt.contains("m4a") || fileExt.contains("wav")
				|| fileExt.equalsIgnoreCase("wma")) {

			createAudioDialog(attachment.getFileName());

		} else if (fileExt.contains("doc")) {
			openThirdApp(attachment.getFileName(), "application/msword");

		} else if (fileExt.contains("ppt")) {
			openThirdApp(attachment.getFileName(), "application/vnd.ms-powerpoint");

		} else if (fileExt.contains("xls")) {
			openThirdApp(attachment.getFileName(), "application/vnd.ms-excel");

		} else if (fileExt.contains("pdf")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + Utils.getAPPFileDirPath() + attachment.getFileName()),
					"application/pdf");
			// With no viewer installed, the pdf case shows a hint to get one.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.you_do_not_have_any_app_that_can_view_pdf_files_please_go_to_google_play_to_download_one,
						Toast.LENGTH_LONG).show();
			}

		} else if (fileExt.contains("txt")) {
			String path = Utils.getAPPFileDirPath() + attachment.getFileName();
			Intent intent = new Intent(this, TextReadActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	}

	/**
	 * Copies each bundle entry into the Intent as a String extra via getString, so only string
	 * values survive; for example "urltype" travels as the string "19".
	 */
	public void goIntentPage(Class<?> classObj, Bundle bundle) {
		synchronized (this) {
			Intent intent = new Intent();
			intent.setClass(this, classObj);
			if (bundle != null) {
				for (Iterator<String> keys = bundle.keySet().iterator(); keys.hasNext();) {
					String key = keys.next();
					intent.putExtra(key, bundle.getString(key));
				}
			}
			startActivity(intent);
		}
	}

	/**
	 * Missing handler apps are reported with a toast rather than a crash.
	 */
	private void openThirdApp(String filename, String type) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + Utils.getAPPFileDirPath() + filename), type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.the_file_type_does_not_support_in_mobile_app, Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attch_back_btn:
			finish();
			break;
		case R.id.attch_download_all:
			// Starts one DownloadingHelper per attachment that is neither already downloading nor
			// present on disk; rows skipped here keep their current state.
			for (int i = 0; i < attachments.size(); i++) {
				if (!attachments.get(i).isDownLoading() && !Utils.isFileExist(attachments.get(i).getFileName())) {
					attachments.get(i).setDownLoading(true);
					DownloadingHelper downloadingHelper = new DownloadingHelper(this, "https://lms.example/"
							+ attachments.get(i).getUrl(), i, isCertis);
					downloadingHelper.start();
				}
			}
			break;

		default:
			break;
		}

	}

	// ========================Downloading Listener===========================
	@Override
	public void onDownloading(final int pro, final int position) {
		synchronized (this) {
			// Child views are only the rows on screen, so the row for this download is found by
			// matching its title text against the file name rather than by position.
			for (int i = 0; i < listView.getChildCount(); i++) {
				String filename = ((TextView) listView.getChildAt(i).findViewById(R.id.mobsub_title_textview)).getText()
						.toString();
				if (attachments.get(position).getFileName().equalsIgnoreCase(filename)) {
					listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.VISIBLE);
					((ProgressBar) listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)).setProgress(pro);

					// At 100 the bar is shown, set, then hidden in the same pass.
					if (pro == 100) {
						listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);

					}
				} else if (!attachments.get(position).isDownLoading() && attachments.get(position).isCompleted()) {
					listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDownloadCompleted(final int position, boolean isEncrypted) {
		synchronized (this) {
			// Flags are updated before the UI work so that later taps and getView calls see the
			// file as downloaded.
			attachments.get(position).setDownLoading(false);
			attachments.get(position).setCompleted(true);
			attachments.get(position).setDownLoaded(true);
			// The row update is posted to the UI thread because it touches views.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(AttachmentActivity.this, R.string.download_completed, Toast.LENGTH_LONG).show();
					// Child index is adapter position minus first visible position: with position
					// 7 and first visible row 5 the row is child 2; a row scrolled off screen
					// gives null and is skipped, and getView picks up the new flags when it
					// returns.
					if (Utils.isFileExist(Utils.getFilename(attachments.get(position).getUrl()))
							&& (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null)) {
						// The title check guards against a recycled row view that now shows a
						// different attachment.
						if (attachments.get(position).getFileName()
								.equalsIgnoreCase(
										((TextView) (listView.getChildAt(position
												- listView.getFirstVisiblePosition())
												.findViewById(R.id.mobsub_title_textview))).getText()
												.toString())) {
							ImageView imgView = (ImageView) ((RelativeLayout) listView.getChildAt(position
									- listView.getFirstVisiblePosition())).findViewById(R.id.mobsub_imageview);
							// The icon tag holds the category icon set in getView, so this swaps
							// the to-download icon for the type icon.
							imgView.setImageResource(getDrawableId(listView.getChildAt(position
									- listView.getFirstVisiblePosition())));
						}

					}
				}

			});
		}

	}

	/**
	 * Expects the row root to be a RelativeLayout; returns 0 when the row has no icon view or its
	 * tag is null, since unboxing a null tag throws the caught NullPointerException.
	 */
	private int getDrawableId(View view) {
		int drawableId = 0;
		if (((RelativeLayout) view).findViewById(R.id.mobsub_imageview) == null) {
			return 0;
		} else {
			try {
				drawableId = (Integer) ((RelativeLayout) view).findViewById(R.id.mobsub_imageview)
						.getTag();
			} catch (NullPointerException n) {
				// no tag set yet, treat as 0
			}
			return drawableId;
		}
	}

	@Override
	public void onDownloadFailed(int position) {
		Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG).show();

	}

	class MobileProSubAdapter extends BaseAdapter {
		class ViewHolder {
			private ImageView imageView;
			private TextView titleTextView;
			private TextView fileTypeTextView;
			private TextView statusTextView;
		}

		/**
		 * Reused across getView calls as scratch space for the current row's extension.
		 */
		private String ext;

		@Override
		public int getCount() {
			return attachments.size();
		}

		@Override
		public Object getItem(int position) {
			return attachments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its own tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.mobsub_imageview);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.mobsub_title_textview);
				holder.fileTypeTextView = (TextView) convertView.findViewById(R.id.mobsub_filetype_textview);
				holder.statusTextView = (TextView) convertView.findViewById(R.id.mobsub_resource_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleTextView.setText(attachments.get(position).getFileName());
			holder.fileTypeTextView.setText(attachments.get(position).getAttachType());
			holder.statusTextView.setVisibility(View.GONE);
			ext = Utils.getFileExt(attachments.get(position).getFileName());
			// Matching here ignores case and must equal the whole extension, unlike formIntent's
			// substring checks; for example "PDF" gets the pdf icon here.
			if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v") || ext.equalsIgnoreCase("mov")
					|| ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("wmv")) {
				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_vid);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				// The tag records the category icon whether or not the file is downloaded.
				// onItemClick and onDownloadCompleted depend on this tag.
				holder.imageView.setTag(R.drawable.mp_vid);
			} else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("wav")
					|| ext.equalsIgnoreCase("wma")) {
				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_sound);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				holder.imageView.setTag(R.drawable.mp_sound);
			} else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("jpeg")
					|| ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("tiff") || ext.equalsIgnoreCase("gif")
					|| ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("BMPF")) {

				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_image);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				holder.imageView.setTag(R.drawable.mp_image);
			} else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("txt")) {
				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_doc);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				holder.imageView.setTag(R.drawable.mp_doc);
			} else if (ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("csv")) {
				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_xls);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				holder.imageView.setTag(R.drawable.mp_xls);
			} else if (ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("ppt")) {
				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_ppt);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				holder.imageView.setTag(R.drawable.mp_ppt);
			} else if (ext.equalsIgnoreCase("pdf")) {
				if (attachments.get(position).isDownLoaded()) {
					holder.imageView.setImageResource(R.drawable.mp_pdf);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}
				holder.imageView.setTag(R.drawable.mp_pdf);
			} else {
				holder.imageView.setImageResource(R.drawable.mp_inaccessibledownloads);
				holder.imageView.setTag(R.drawable.mp_inaccessibledownloads);
			}
			// The progress bar is only ever hidden in this method; onDownloading is what makes it
			// visible.
			if (attachments.get(position).isDownLoaded() || attachments.get(position).isCompleted()) {
				convertView.findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Each call makes a new Clock and rebinds the playBtn, stopBtn and text view fields that the
	 * handler writes to, so the handler always updates the most recently opened dialog.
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
				// Closing the dialog by cancelling it stops playback.
				AudioRecorderHelper.getInstance(AttachmentActivity.this).stopPlay();
			}
		});
		playBtn = (Button) audioDialog.findViewById(R.id.mp_audio_play_btn);
		stopBtn = (Button) audioDialog.findViewById(R.id.mp_audio_stop_btn);
		disableButton(stopBtn);
		filenameTextView = (TextView) audioDialog.findViewById(R.id.audio_filename_textview);
		filenameTextView.setText(filename);
		audioTimeTextView = (TextView) audioDialog.findViewById(R.id.audio_timer_textview);
		// Both buttons act only on ACTION_UP and return true, consuming every touch event.
		playBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					disableButton(playBtn);
					enableButton(stopBtn);
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
							+ "asknlearn" + File.separator + filename;
					// Setup must come before playRecord; the clock starts just before playback so
					// the first tick lines up with the start of audio.
					AudioRecorderHelper.getInstance(AttachmentActivity.this).initSetup(filePath);
					clock.start();
					AudioRecorderHelper.getInstance(AttachmentActivity.this).playRecord();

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
					AudioRecorderHelper.getInstance(AttachmentActivity.this).stopPlay();
					break;
				}
				return true;
			}
		});

		audioDialog.show();
		// Set after show so playback messages from AudioRecorderHelper, including the finish case,
		// reach this activity's handler.
		AudioRecorderHelper.getInstance(this).setHandler(handler);
	}

	private void enableButton(Button btn) {
		btn.setEnabled(true);
		btn.setPressed(false);
	}

	/**
	 * Disabled buttons are also left in the pressed state, giving a held-down look until
	 * enableButton clears it.
	 */
	private void disableButton(Button btn) {
		btn.setEnabled(false);
		btn.setPressed(true);
	}

	@Override
	public void onClockStart() {

	}

	@Override
	public void onClockUpdate(String time) {
		// Packs the time under "time" with code 2001, which is the key and case the handler reads.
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

}
