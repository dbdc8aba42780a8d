package com.telvivan.wizlearnapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Hosts the app in Robolectric as a device would: starts each activity that the app starts, runs the
 * main looper while the stand-in server's replies come in on background threads, and reads the screen.
 */
public class AppHost {

	/**
	 * The activity that tests read and tap. Each start() replaces it, including starts made inside
	 * runUntil, and tests set it back by hand after a screen finishes.
	 */
	public Activity current;

	/** One external storage for the whole run, as a phone has, since the app keeps its path in a static field. */
	static final File STORAGE = new File("target/external-storage").getAbsoluteFile();
	/**
	 * Every controller ever started, kept in start order so closeAll can take each one down.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/**
	 * The intent must name a component. Its class is loaded by name, so any activity the app
	 * starts can be built here.
	 */
	public AppHost start(Intent intent) {
		// The folder exists and the environment points at it before the activity is created, so
		// the app sees the same path on every start.
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		// a phone that is used by touch, as the app's lists expect
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			// A component class missing from the classpath fails the test here.
			throw new IllegalStateException(e);
		}
		// setup() runs create, start, post-create and resume, and makes the activity visible, so
		// its views can be read and tapped straight away.
		current = controller.setup().get();
		started.add(controller);
		return this;
	}

	/** Deletes what the app downloaded, leaving its folders, so that a test starts with nothing downloaded. */
	static void deleteDownloads() {
		// listFiles gives null when the folder does not exist yet, as on a first run. The loop
		// then does nothing.
		File[] files = new File(STORAGE, "asknlearn").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** Destroys every activity started here, so that none keeps working after a test. */
	public void closeAll() {
		for (ActivityController<? extends Activity> controller : started) {
			// Each controller is paused, stopped and destroyed in that order, as the platform
			// does.
			controller.pause().stop().destroy();
		}
	}

	/** Starts cls with the extras of the given intent (or none). */
	public AppHost start(Class<? extends Activity> cls, Intent extras) {
		// Only the extras are copied. Any action or data on the given intent is dropped.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return start(intent);
	}

	/** The next activity that the app asked to start, or null. It is not started. */
	public Intent nextStarted() {
		// Each call removes the intent it returns, so every started intent is handed out once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the app until the condition holds, following the activities it starts; false after maxMillis. */
	public boolean runUntil(BooleanSupplier condition, long maxMillis) {
		// The deadline uses wall-clock time, because server replies arrive on real background
		// threads.
		long end = System.currentTimeMillis() + maxMillis;
		while (true) {
			// Moves the main looper's clock on by 50 ms and runs what falls due, so delayed posts
			// such as timers advance.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Robolectric hands back the newest first; a task stack's last activity ends on top
			List<Intent> queued = new ArrayList<>();
			for (Intent next = nextStarted(); next != null; next = nextStarted()) {
				// If the app started A and then B, Robolectric gives B before A. The reversed list
				// starts A first, so B ends as current, like the top of a task stack.
				queued.add(0, next);
			}
			for (Intent next : queued) {
				start(next);
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is checked after the condition, so a condition that already holds
			// returns true even with maxMillis 0.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// This short real sleep gives background threads time to deliver their replies.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if it had timed out.
				return false;
			}
		}
	}

	public boolean runUntilScreen(Class<? extends Activity> cls, long maxMillis) {
		return runUntil(() -> cls.isInstance(current), maxMillis);
	}

	public void run(long millis) {
		// The condition never holds, so this always runs the full millis, still starting any
		// activities the app asks for.
		runUntil(() -> false, millis);
	}

	public static String latestToast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// Null until a toast has been shown.
		return text == null ? null : text.toString();
	}

	public static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no dialog or the latest one has been dismissed.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The activity's name and the texts that it shows. */
	public String screen() {
		StringBuilder out = new StringBuilder(current.getClass().getSimpleName()).append(':');
		texts(current.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false when the view or any of its ancestors is hidden, so a whole hidden
		// subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out. The result lists texts depth-first, e.g. "MenuActivity:
		// [Blogs] [News]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	public void screenshot(File file) throws IOException {
		View root = current.getWindow().getDecorView();
		// The root must already be laid out. A width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file must have a parent folder in its path, or getParentFile gives null.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
