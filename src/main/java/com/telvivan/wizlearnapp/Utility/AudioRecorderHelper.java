package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

/**
 * One audio player for the whole app. When playback ends, or the file cannot be played, message
 * 2003 is sent to the handler last given to setHandler.
 */
public class AudioRecorderHelper {

	private static final String TAG = "AudioRecorderHelper";
	private static AudioRecorderHelper instance = null;

	private Handler handler;
	private MediaPlayer player;

	public static AudioRecorderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AudioRecorderHelper();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Prepares the file for playRecord, dropping any earlier playback.
	 */
	public void initSetup(String filePath) {
		stopPlay();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
				handler.sendEmptyMessage(2003);
			}
		});
		try {
			player.setDataSource(filePath);
			player.prepare();
		} catch (Exception e) {
			Log.e(TAG, "Cannot play " + filePath + ": " + e);
			stopPlay();
		}
	}

	public void playRecord() {
		if (player != null) {
			player.start();
		} else {
			handler.sendEmptyMessage(2003);
		}
	}

	public void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
