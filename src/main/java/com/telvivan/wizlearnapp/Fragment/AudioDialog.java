/*
 * Dialog that records audio or plays back a file, with record, stop and play buttons, an
 * elapsed-time label and an optional HTML description. getInstance puts the title, file path,
 * description and hide-record flag into the arguments, and onCreateDialog reads them to build the
 * view. A non-null file path switches to play mode, where recording stays disabled. Touches on the
 * three buttons drive the AudioRecorderHelper and Clock and change which buttons are enabled,
 * while a Handler applies time updates (2001) and stop notices (2003) to the views. On Done in
 * record mode the recorded file goes to the hosting MPMediaUploadActivity, so the dialog must be
 * shown from that activity.
 */
package com.telvivan.wizlearnapp.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Activities.MPMediaUploadActivity;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.Utils;

public class AudioDialog extends DialogFragment implements View.OnTouchListener {

	private Button recordBtn;
	private Button stopBtn;
	private Button playBtn;

	private TextView timeTextView;
	private Clock clock;

	/**
	 * True after a file path was passed in; a record press sets it back to false, and Done hands
	 * back a file only while it is false.
	 */
	private boolean isPlayMode;

	/**
	 * Created on the first record or play press and given this dialog's handler; it stays null if
	 * neither was pressed, which Done and onDismiss check for.
	 */
	private AudioRecorderHelper audioHelper;


	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment. onClockUpdate posts 2001 here, while nothing in this class sends 2003;
	 * the handler is passed to the helper through setHandler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// clock update
			case 2001:
				timeTextView.setText("Time: "+msg.getData().getString("time"));
				break;
			// audio stopped
			case 2003:
				// Sets the same button state as the stop branch of onTouch but makes no helper
				// call: play enabled, record enabled only outside play mode, and stop disabled.
				clock.stop();
				enableButton(playBtn);
				// In play mode recording stays locked out.
				if (!isPlayMode) {
					enableButton(recordBtn);
				}
				disableButton(stopBtn);
				break;

			}
		}
	};



	/**
	 * Keeps every parameter in the arguments bundle so the values survive re-creation of the
	 * fragment; a null filePath gives record mode and any non-null path gives play mode.
	 */
	public static AudioDialog getInstance(String title, String filePath,String desc,boolean hideRecord) {
		AudioDialog audioDialog = new AudioDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("filepath", filePath);
		bundle.putString("desc", desc);
		bundle.putBoolean("is_hide_record", hideRecord);
		audioDialog.setArguments(bundle);
		return audioDialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clock = new Clock(getActivity());
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View parentView = inflater.inflate(R.layout.media_audio_dialog_layout, null);

		playBtn = (Button) parentView.findViewById(R.id.media_audio_play_btn);
		playBtn.setOnTouchListener(this);
		disableButton(playBtn);

		recordBtn = (Button) parentView.findViewById(R.id.media_audio_record_btn);
		recordBtn.setOnTouchListener(this);

		// Hiding only removes the record button from view; whether play mode is used is decided
		// separately by the file path below.
		boolean hideRecord = getArguments().getBoolean("is_hide_record",false);

		if (hideRecord) {
			recordBtn.setVisibility(View.GONE);
		}

		stopBtn = (Button) parentView.findViewById(R.id.media_audio_stop_btn);
		stopBtn.setOnTouchListener(this);
		disableButton(stopBtn);

		timeTextView = (TextView) parentView.findViewById(R.id.media_audio_recorder_timer_textview);

		WebView audioWV = (WebView)parentView.findViewById(R.id.audio_wv);
		WebSettings webSettings = audioWV.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		// content fills the width of the screen (margins are removed)
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		audioWV.getSettings().setSupportZoom(true);
		audioWV.getSettings().setBuiltInZoomControls(true);

		audioWV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		audioWV.setWebChromeClient(new WebChromeClient() {
		});

		String desc = getArguments().getString("desc");

		// The description is HTML loaded with a null base URL; when it is blank the WebView is
		// hidden so it takes no space.
		if(!Utils.isBlank(desc)){
			audioWV.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
		}else{
			audioWV.setVisibility(View.GONE);
		}

		// Must run after the three buttons are bound above, because setPlayMode changes their
		// state.
		if (getArguments().getString("filepath")!=null) {
			setPlayMode();
		}

		return new AlertDialog.Builder(dialogContext)
		.setTitle(getArguments().getString("title"))
		.setView(parentView)
		.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Hands back a file only after a record press created the helper outside play
				// mode; otherwise Done simply closes the dialog.
				if (audioHelper!=null&&!isPlayMode) {
					((MPMediaUploadActivity) getActivity()).setAudio(audioHelper.getAudioFile());
				}
			}
		})
		.setNegativeButton("Cancel", null).create();
	}

	/**
	 * Sets the state for an existing file: only play is enabled, and because isPlayMode is true,
	 * later stop events leave record disabled.
	 */
	public void setPlayMode(){
		disableButton(recordBtn);
		enableButton(playBtn);
		disableButton(stopBtn);
		isPlayMode = true;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// The button state is set first; then the clock is stopped and stopRecording is called on
		// the helper if one exists, so closing mid-recording stops it.
		disableButton(recordBtn);
		enableButton(stopBtn);
		disableButton(playBtn);
		if (clock!=null) {
			clock.stop();
		}
		if (audioHelper!=null) {
			audioHelper.stopRecording();
		}
		super.onDismiss(dialog);
	}

	/**
	 * Enabled buttons get the normal drawable and disabled ones get the pressed drawable, so the
	 * picture shows which actions are available; the resource lookup is skipped once the fragment
	 * is detached.
	 */
	private void enableButton(Button btn) {
		btn.setEnabled(true);
		btn.setPressed(false);
		if (!isDetached()) {
			switch (btn.getId()) {
			case R.id.media_audio_record_btn:
				btn.setBackground(getResources().getDrawable(R.drawable.audio_record_nor));
				break;
			case R.id.media_audio_stop_btn:
				btn.setBackground(getResources().getDrawable(R.drawable.audio_stop_nor));
				break;
			case R.id.media_audio_play_btn:
				btn.setBackground(getResources().getDrawable(R.drawable.audio_play_nor));
				break;
			}
		}
	}

	private void disableButton(Button btn) {
		btn.setEnabled(false);
		btn.setPressed(true);
		if (!isDetached()) {
			switch (btn.getId()) {
			case R.id.media_audio_record_btn:
				btn.setBackground(getResources().getDrawable(R.drawable.audio_record_press));
				break;
			case R.id.media_audio_stop_btn:
				btn.setBackground(getResources().getDrawable(R.drawable.audio_stop_press));
				break;
			case R.id.media_audio_play_btn:
				btn.setBackground(getResources().getDrawable(R.drawable.audio_play_press));
				break;
			}
		}
	}


	/**
	 * Acts only on ACTION_UP and returns true for every event, so the buttons never handle the
	 * touch as a click; each branch still checks isEnabled before acting.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.media_audio_record_btn:
				if (recordBtn.isEnabled()) {
					if (audioHelper==null) {
						audioHelper = AudioRecorderHelper.getInstance(getActivity());
						audioHelper.setHandler(handler);
					}
					// Without external storage the press only shows a toast and leaves the
					// buttons, clock and isPlayMode unchanged, though the helper has already been
					// created.
					if (!Utils.isSDExist()) {
						Toast.makeText(getActivity(), "Sorry, no SD card found", Toast.LENGTH_LONG).show();
					} else {
						isPlayMode = false;
						disableButton(recordBtn);
						enableButton(stopBtn);
						disableButton(playBtn);
						clock.start();
						audioHelper.startRecording();
					}
				}
				return true;
			case R.id.media_audio_stop_btn:
				if (stopBtn.isEnabled()) {
					enableButton(playBtn);
					if (!isPlayMode) {
						enableButton(recordBtn);
					}
					disableButton(stopBtn);
					clock.stop();
					// audioHelper is set by this point because stop becomes enabled only after a
					// record or play press has created the helper.
					audioHelper.stopRecording();
					// A file passed in is set up again on each play press, so its playback ends here.
					if (isPlayMode) {
						audioHelper.stopPlay();
					}
				}
				return true;
			case R.id.media_audio_play_btn:
				if (playBtn.isEnabled()) {
					disableButton(recordBtn);
					enableButton(stopBtn);
					disableButton(playBtn);
					playBtn.setPressed(true);
					// With a file path the helper is set up from that file on every press; without
					// one, playRecord uses what the helper holds from the last recording, since
					// play only becomes enabled after a recording is stopped.
					if (getArguments().getString("filepath")!=null) {
						if (audioHelper==null) {
							audioHelper = AudioRecorderHelper.getInstance(getActivity());
							audioHelper.setHandler(handler);
						}
						audioHelper.initSetup(getArguments().getString("filepath"));
					}
					audioHelper.playRecord();
					clock.start();
				}
				return true;

			}
		}

		return true;
	}

	/**
	 * Wraps the text in a 2001 message so the label changes on the handler's thread rather than
	 * the caller's, where it is shown after "Time: ".
	 */
	public void onClockUpdate(String time) {
		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		Message msg = handler.obtainMessage();
		msg.what = 2001;
		msg.setData(bundle);
		msg.sendToTarget();
	}



}
