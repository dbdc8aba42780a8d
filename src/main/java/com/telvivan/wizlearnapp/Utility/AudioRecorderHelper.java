package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * One audio player and recorder for the whole app. When playback ends, or the file cannot be played,
 * message 2003 is sent to the handler last given to setHandler. Recordings go to
 * &lt;external storage&gt;/asknlearn/Audio as AUD_&lt;time in ms&gt;_rec.3gp, and the last one is what
 * playRecord plays until initSetup picks another file.
 */
public class AudioRecorderHelper {

	private static final String TAG = "AudioRecorderHelper";
	private static AudioRecorderHelper instance = null;

	private Handler handler;
	private MediaPlayer player;
	private MediaRecorder recorder;
	private File audioFile;

	/**
	 * The context is not used; the first call creates the instance and later calls return it.
	 */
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
		// Releases the old player, so at most one MediaPlayer exists.
		stopPlay();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The finished player is released, so playRecord sends 2003 until initSetup runs
				// again.
				stopPlay();
				// setHandler must have been called before playback ends, or this throws
				// NullPointerException.
				handler.sendEmptyMessage(2003);
			}
		});
		try {
			player.setDataSource(filePath);
			player.prepare();
		} catch (Exception e) {
			Log.e(TAG, "Cannot play " + filePath + ": " + e);
			// With player null, playRecord reports 2003 at once instead of playing.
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

	public void startRecording() {
		// Playback stops so player and recorder never run together.
		stopPlay();
		File dir = new File(Environment.getExternalStorageDirectory(), "asknlearn" + File.separator + "Audio");
		// Returns false when the folder already exists, which is fine here.
		dir.mkdirs();
		audioFile = new File(dir, "AUD_" + System.currentTimeMillis() + "_rec.3gp");
		recorder = new MediaRecorder();
		// MediaRecorder requires this order: source, format, encoder, output file, then prepare
		// and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(audioFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Log.e(TAG, "Cannot record to " + audioFile + ": " + e);
			// Leaves recorder null, so stopRecording and clear then do nothing.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Ends a recording, if one runs, and makes it the file playRecord plays.
	 */
	public void stopRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			// audioFile is the file just recorded.
			initSetup(audioFile.getAbsolutePath());
		}
	}

	public File getAudioFile() {
		return audioFile;
	}

	/**
	 * Ends any recording and playback, leaving the files as they are.
	 */
	public void clear() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		stopPlay();
	}
}
