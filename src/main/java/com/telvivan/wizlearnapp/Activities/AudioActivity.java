/*
 * Runs a screen that records and plays back a voice clip beside an HTML description of a resource,
 * then hands the clip's file path back to the screen that started it. Button clicks in onClick
 * drive a shared AudioRecorderHelper and a Clock, and buttonToggle then swaps which of record,
 * play and stop is visible. The clock reports elapsed time through onClockUpdate, which posts
 * message 2001 to the handler; the helper gets the same handler, and message 2003 resets the
 * controls after playback. The isPlaying flag, shared by onClick, buttonToggle and the handler,
 * decides whether stop and tick end playback or recording.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.Utils;

public class AudioActivity extends Activity implements View.OnClickListener, Clock.ClockListener
{
	private Button reloadBtn, playBtn, recordBtn,stopBtn;
	private WebView webView;
	private Resource resource;
	private Clock clock;
	private AudioRecorderHelper audioHelper;
	private TextView timeTV,crlTV;
	private Button tickBtn;
	private boolean isPlaying = false;
	private String filePath;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
	 * main thread, so timer text and button changes posted by the clock or the helper are applied
	 * on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case 2001: // timer update
				timeTV.setText("Time :" + msg.getData().getString("time"));
				break;
			case 2003: // playback finished
				isPlaying = false;
				stopBtn.setVisibility(View.GONE);
				crlTV.setText(getResources().getText(R.string.au_play));
				if(isPlaying)
				{
					playBtn.setVisibility(View.GONE);
					recordBtn.setVisibility(View.VISIBLE);
				}
				else
				{
					playBtn.setVisibility(View.VISIBLE);
					recordBtn.setVisibility(View.GONE);
				}
				clock.stop();
				break;
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_layout);

		findViewById(R.id.au_act_back_btn).setOnClickListener(this);
		recordBtn = (Button) findViewById(R.id.au_record_btn);
		recordBtn.setOnClickListener(this);
		stopBtn = (Button) findViewById(R.id.au_stop_btn);
		stopBtn.setOnClickListener(this);
		playBtn = (Button) findViewById(R.id.au_play_btn);
		playBtn.setOnClickListener(this);
		reloadBtn = (Button) findViewById(R.id.au_reload_btn);
		reloadBtn.setOnClickListener(this);
		tickBtn = (Button) findViewById(R.id.au_tick_btn);
		tickBtn.setOnClickListener(this);
		timeTV = (TextView) findViewById(R.id.au_timer_tv);
		webView = (WebView) findViewById(R.id.au_wv);
		crlTV = (TextView)findViewById(R.id.au_crl_tv);
		isPlaying = false;

		// The resource must arrive under the key "resource", because setupWebview reads its
		// description straight away.
		resource = getIntent().getParcelableExtra("resource");

		clock = new Clock(this);
		setupWebview(); // setup webView

	}

	private void setupWebview()
	{
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebChromeClient(new WebChromeClient()
		{
		});
		// The description is rendered as HTML with no base URL; a blank description leaves the web
		// view empty.
		if (!Utils.isBlank(resource.getDescription()))
			webView.loadDataWithBaseURL(null, resource.getDescription(), "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.au_act_back_btn:
			this.finish();
			break;
		case R.id.au_record_btn:

			// The helper comes from getInstance on the first record or play press and is handed
			// this activity's handler, so its messages reach the switch above.
			if (audioHelper == null)
			{
				audioHelper = AudioRecorderHelper.getInstance(this);
				audioHelper.setHandler(handler);
			}
			// Without external storage only a toast appears and neither the clock nor the recorder
			// starts, though the label below and buttonToggle still switch to the stop state.
			if (!Utils.isSDExist())
			{
				Toast.makeText(this, R.string.sorry_no_sd_card_found, Toast.LENGTH_LONG).show();
				
			}else
			{
				clock.start();
				// Recording starts only when no playback is under way.
				if(!isPlaying)
				{	
					audioHelper.startRecording();
				}
			}
			crlTV.setText(getResources().getText(R.string.au_stop));
			break;
			
		case R.id.au_stop_btn:

			clock.stop();
			
			// Stop ends whichever action isPlaying marks as current: playback is stopped and the
			// flag cleared, otherwise the recorder is stopped.
			if(isPlaying)
			{
				audioHelper.stopPlay();
				isPlaying = false;
			}else
			{
				audioHelper.stopRecording();
			}
			crlTV.setText(getResources().getText(R.string.au_play));
			
			break;
		case R.id.au_play_btn:
			if(filePath!=null)
			{
				if (audioHelper == null)
				{
					audioHelper = AudioRecorderHelper.getInstance(this);
					audioHelper.setHandler(handler);
				}
				audioHelper.initSetup(filePath);
			}
			// A second play press while already playing only restarts the clock and the label;
			// playRecord is not called again.
			if(!isPlaying)
			{
				audioHelper.playRecord();
				isPlaying = true;
			}
			clock.start();
			crlTV.setText(getResources().getText(R.string.au_stop));
			break;
			
		case R.id.au_reload_btn:

			// Reload stops both recorder and player and clears isPlaying, so buttonToggle then
			// shows only the record button for a fresh take.
			clock.stop();
			if (audioHelper != null)
			{
				audioHelper.stopRecording();
				audioHelper.stopPlay();
			}
			isPlaying = false;
			crlTV.setText(getResources().getText(R.string.au_record));
			break;
			
		case R.id.au_tick_btn:

			clock.stop();
			if(isPlaying)
			{
				audioHelper.stopPlay();
				isPlaying = false;
			}else if (audioHelper != null)
			{
				audioHelper.stopRecording();
			}
			Intent intent = new Intent();
			// The recorded file path is returned to the caller; with no record or play press
			// there is no helper and the path is null.
			intent.putExtra("audio_path", audioHelper == null ? null : audioHelper.getAudioFile());
			setResult(RESULT_OK,intent);
			this.finish();
			
			
			break;
		}
		// Runs after every case, including back and tick, which have already called finish;
		// buttonToggle has no case for those ids, so nothing changes for them.
		buttonToggle(v.getId());
	}

	@Override
	protected void onDestroy()
	{
		// Back, tick or the system ends the screen: the clock, recorder and player stop, and the
		// shared helper lets go of this screen's handler.
		clock.stop();
		if (audioHelper != null)
		{
			audioHelper.clear();
			audioHelper.setHandler(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClockStart()
	{

	}

	@Override
	public void onClockUpdate(String time)
	{
		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		// obtainMessage takes a pooled Message already aimed at this handler, so sendToTarget
		// delivers the time text to case 2001.
		Message msg = handler.obtainMessage();
		msg.what = 2001;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public void onClockStop()
	{

	}

	/**
	 * Shows only the buttons valid for the new state: record and play each lead to stop, and
	 * reload returns to record. When reached from onClick's stop case, isPlaying has just been
	 * cleared, so the play button is the one shown.
	 */
	private void buttonToggle(int btnId)
	{
		switch (btnId)
		{
		
		case R.id.au_record_btn:
			recordBtn.setVisibility(View.GONE);
			stopBtn.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
			break;
			
		case R.id.au_stop_btn:
			stopBtn.setVisibility(View.GONE);
			if(isPlaying)
			{
				playBtn.setVisibility(View.GONE);
				recordBtn.setVisibility(View.VISIBLE);
			}else
			{
				playBtn.setVisibility(View.VISIBLE);
				recordBtn.setVisibility(View.GONE);
			}
			break;
		
		case R.id.au_play_btn:
			playBtn.setVisibility(View.GONE);
			stopBtn.setVisibility(View.VISIBLE);
			recordBtn.setVisibility(View.GONE);
			break;
			
		case R.id.au_reload_btn:
			playBtn.setVisibility(View.GONE);
			stopBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
}
