package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Counts the time since start() and reports it to the listener, the context given to the
 * constructor, once a second as "mm:ss" on the main looper.
 */
public class Clock {

	public interface ClockListener {
		void onClockStart();

		void onClockUpdate(String time);

		void onClockStop();
	}

	private ClockListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private long startTime;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// elapsedRealtime ignores wall-clock changes. 125 s shows as "02:05"; past 99 minutes
			// the minutes take three digits.
			long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
			listener.onClockUpdate(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			// Reschedules itself until stop or start removes it.
			handler.postDelayed(this, 1000);
		}
	};

	public Clock(Context context) {
		// The context must implement ClockListener, or this throws ClassCastException.
		this.listener = (ClockListener) context;
	}

	/**
	 * Starts again from 00:00.
	 */
	public void start() {
		// Removing first keeps a second start from running two tick loops.
		handler.removeCallbacks(tick);
		startTime = SystemClock.elapsedRealtime();
		listener.onClockStart();
		handler.post(tick);
	}

	public void stop() {
		handler.removeCallbacks(tick);
		listener.onClockStop();
	}
}
