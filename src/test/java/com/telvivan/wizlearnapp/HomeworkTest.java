/*
 * Exercises handing in mobile-project homework. openProject goes through
 * LessonsTest.openMobileProjects, opens a project and waits for its resource statuses, and
 * openHomework opens one resource's upload screen. Tests then add text, a new or earlier
 * recording, gallery photos or a drawn photo, submit, and check toasts, row statuses or the
 * server's homework page. Child screens run in the same host, but their results reach the homework
 * screen only through shadowOf(...).receiveResult, after which host.current is set back by hand.
 * Before each test, four PNGs are written to a DCIM folder that DeviceGallery serves under the
 * media authority.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.AudioActivity;
import com.telvivan.wizlearnapp.Activities.ImageViewActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MPMediaUploadActivity;
import com.telvivan.wizlearnapp.Activities.PickupAudioActivity;
import com.telvivan.wizlearnapp.Activities.QRWebViewActivity;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;

import luminous.pick.CustomGalleryActivity;

import com.telvivan.wizlearnapp.Objects.Resource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** Mobile project homework: handing in a text, photos or recordings (new or earlier ones), drawing on photos, and QR pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeworkTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	private AppHost host;
	/**
	 * Set by openProject so that backToProject can resume the project screen after the homework
	 * screen finishes.
	 */
	private LessonSubActivity project;

	/** The device's photo gallery: the files in PHOTOS. */
	public static class DeviceGallery extends ContentProvider {
		/**
		 * query reads this folder on every call, so photos written before a query are listed.
		 */
		File folder() {
			return PHOTOS;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Projection, selection and sort order are ignored. There is one row per file in the
			// folder, holding only its absolute path in the DATA column, in whatever order
			// listFiles returns.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File photo : folder().listFiles()) {
				cursor.addRow(new Object[] { photo.getAbsolutePath() });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The gallery is read-only, so type, insert, delete and update all report that nothing
			// was done.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Static so the provider, which has no test instance, can reach the folder.
	 */
	static final File PHOTOS = new File(AppHost.STORAGE, "DCIM");

	@Before
	public void fourPhotosInTheGallery() throws IOException {
		PHOTOS.mkdirs();
		for (int i = 1; i <= 4; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(PHOTOS, "photo" + i + ".png"))) {
				// Each photo is a blank 40×30 ARGB bitmap saved as PNG.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// Registering under MediaStore.AUTHORITY routes the app's media queries to DeviceGallery.
		Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
	}

	@After
	public void close() {
		host.closeAll();
	}

	/** Opens a mobile project of the pager page as the learner, waiting for its resource statuses. */
	private ListView openProject(int page) {
		host = new AppHost();
		// page selects the pager tab (0 projects, 1 previews). Position 1 skips the list header,
		// so it opens that tab's first project.
		LessonsTest.page(LessonsTest.openMobileProjects(host, prefs), page).performItemClick(null, 1, 1);
		assertTrue(host.runUntilScreen(LessonSubActivity.class, 5000));
		project = (LessonSubActivity) host.current;
		ListView list = (ListView) host.current.findViewById(R.id.mobpro_listview);
		// Laid-out rows plus a non-null access on the first resource mean the statuses have
		// arrived.
		assertTrue("statuses", host.runUntil(() -> list.getChildCount() > 0
				&& ((Resource) list.getAdapter().getItem(0)).getAccess() != null, 5000));
		return list;
	}

	private MPMediaUploadActivity openHomework(ListView resources, int position) {
		resources.performItemClick(resources.getChildAt(position), position, position);
		assertTrue(host.runUntilScreen(MPMediaUploadActivity.class, 5000));
		return (MPMediaUploadActivity) host.current;
	}

	/** Back on the project after the homework screen closed: its statuses come again. */
	private void backToProject(ListView resources, int position, String status) {
		// The homework screen finishes itself after a successful submit.
		assertTrue(host.runUntil(() -> host.current.isFinishing(), 10000));
		host.current = project;
		// The project is brought back by hand: host.current is reset and onResume is called, which
		// makes it fetch statuses again.
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnResume(project);
		assertTrue(host.runUntil(() -> status.equals(
				((TextView) resources.getChildAt(position).findViewById(R.id.mobsub_resource_status)).getText().toString()), 5000));
	}

	/** Picks photos from the gallery, tapping the first ones in order, and hands them to the homework. */
	private void pickPhotos(MPMediaUploadActivity homework, int taps) {
		homework.findViewById(R.id.photo_media_btn).performClick();
		// The first chooser item is the one that leads to the gallery screen.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertTrue(host.runUntilScreen(CustomGalleryActivity.class, 5000));
		Activity gallery = host.current;
		// The gallery's root layout holds the grid as child 0 and the confirm button as child 1.
		ViewGroup screen = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) screen.getChildAt(0);
		for (int i = 0; i < taps; i++) {
			grid.performItemClick(null, i, i);
		}
		screen.getChildAt(1).performClick();
		// The gallery's result is passed to the homework screen by hand; nothing delivers it
		// otherwise.
		shadowOf(homework).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		host.current = homework;
	}

	/** The dialog fragment that the screen shows under the tag "dialog", once its dialog is up. */
	private DialogFragment shownDialog(Activity screen) {
		// The fragment is found as soon as its transaction runs, but its dialog exists only later,
		// so both must be present.
		assertTrue(host.runUntil(() -> screen.getFragmentManager().findFragmentByTag("dialog") != null
				&& ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getDialog() != null, 5000));
		return (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Reads the whole response body as UTF-8 text.
	 */
	static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void textIsHandedInAndAskedBeforeReplacing() {
		ListView resources = openProject(0);
		MPMediaUploadActivity homework = openHomework(resources, 0);
		((EditText) homework.findViewById(R.id.mp_entry_desc_ed)).setText("Our volcano erupted!");
		homework.findViewById(R.id.uploadmedia_submit_btn).performClick();
		// The submitted status confirms the text was accepted.
		backToProject(resources, 0, "submitted");
		assertEquals(app.getString(R.string.uploaded_successfully), AppHost.latestToast());

		homework = openHomework(resources, 0);
		// Reopening loads the earlier text back into the field.
		assertEquals("Our volcano erupted!", ((EditText) homework.findViewById(R.id.mp_entry_desc_ed)).getText().toString());
		homework.findViewById(R.id.uploadmedia_submit_btn).performClick();
		// With an earlier submission present, submit asks for confirmation instead of uploading.
		assertEquals(app.getString(R.string.if_you_had_previous_submission_it_would_be_deleted_and_the_current_submission_will_take_priority),
				AppHost.latestAlertMessage());
	}

	@Test
	public void anEarlierRecordingAndPhotosAreUploadedUpToTheHomeworksLimit() throws IOException {
		// A recording left from before the test. The picker derives "Created on" from the digits
		// in its name, as the assertion below expects.
		File earlier = new File(AppHost.STORAGE, "asknlearn/Audio/AUD_1400000000000_rec.3gp");
		earlier.getParentFile().mkdirs();
		Files.write(earlier.toPath(), new byte[] { 1, 2, 3 });
		ListView resources = openProject(0);
		MPMediaUploadActivity homework = openHomework(resources, 1);
		assertTrue(host.runUntil(() -> homework.findViewById(R.id.audio_media_btn).isShown(), 5000));
		homework.findViewById(R.id.audio_media_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertTrue(host.runUntilScreen(PickupAudioActivity.class, 5000));
		Activity picker = host.current;
		ListView recordings = (ListView) picker.findViewById(R.id.au_pick_listview);
		int at = 0;
		// The picker's order is not fixed, so the row is found by name.
		while (!earlier.getName().equals(recordings.getAdapter().getItem(at))) {
			at++;
		}
		assertEquals("Created on " + Utils.DateConvertor(new Date(1400000000000L)), ((TextView) recordings.getAdapter()
				.getView(at, null, recordings).findViewById(R.id.au_created_tv)).getText().toString());
		recordings.performItemClick(null, at, at);
		shadowOf(homework).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		host.current = homework;
		// The picked recording takes the first slot of the files to hand in.
		assertEquals(earlier.getAbsoluteFile(), homework.filesUploaded.get(0).getPath());

		ListView files = (ListView) homework.findViewById(R.id.mp_media_listview);
		pickPhotos(homework, 4);
		// The homework allows 3 files, so with the recording already there only two of the four
		// tapped photos are added.
		assertEquals(3, files.getAdapter().getCount());
		homework.findViewById(R.id.photo_media_btn).performClick();
		assertEquals("You can only upload 3 files", AppHost.latestToast());

		homework.findViewById(R.id.uploadmedia_submit_btn).performClick();
		backToProject(resources, 1, "submitted");
		assertTrue(AppHost.latestToast(), AppHost.latestToast().endsWith(" uploaded successfully"));
		// the homework's page lists what was handed in
		String page = get(DataManager.getURL_LogonGatewayDirect(app, "Homework", "H3112"));
		// Splitting with limit -1 keeps trailing pieces, so the number of pieces minus one is the
		// number of matches. For example, "a<p>X</p>b<p>Y</p>" splits into 3 pieces, giving 2
		// photo lines.
		assertEquals(page, 2, page.split("<p>Picture: photo\\d\\.png \\(\\d+ bytes\\)</p>", -1).length - 1);
		assertTrue(page, page.contains("<p>Audio: AUD_1400000000000_rec.3gp (3 bytes)</p>"));
	}

	@Test
	public void previewProjectsCannotBeHandedIn() {
		// Tab 1 holds the preview projects.
		ListView resources = openProject(1);
		MPMediaUploadActivity homework = openHomework(resources, 0);
		homework.findViewById(R.id.uploadmedia_submit_btn).performClick();
		assertEquals(app.getString(R.string.you_are_in_preview_mode_cannot_submit), AppHost.latestToast());
	}

	@Test
	public void aRecordingJoinsTheFilesToHandIn() {
		ListView resources = openProject(0);
		MPMediaUploadActivity homework = openHomework(resources, 1);
		assertTrue(host.runUntil(() -> homework.findViewById(R.id.audio_media_btn).isShown(), 5000));
		homework.findViewById(R.id.audio_media_btn).performClick();
		// Chooser item 1 opens the recorder rather than the picker.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertTrue(host.runUntilScreen(AudioActivity.class, 5000));
		Activity recorder = host.current;
		// The recorder writes to external storage, so storage must be reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		recorder.findViewById(R.id.au_record_btn).performClick();
		// Lets 200 ms pass between record and stop.
		host.run(200);
		recorder.findViewById(R.id.au_stop_btn).performClick();
		recorder.findViewById(R.id.au_tick_btn).performClick();
		shadowOf(homework).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

		assertEquals(1, homework.filesUploaded.size());
		assertEquals("Audio", homework.filesUploaded.get(0).getFileType());
		File clip = homework.filesUploaded.get(0).getPath();
		// New recordings go into asknlearn/Audio, named AUD_ followed by digits and _rec.3gp.
		assertEquals(new File(AppHost.STORAGE, "asknlearn/Audio"), clip.getParentFile());
		assertTrue(clip.getName(), clip.getName().matches("AUD_\\d+_rec\\.3gp"));
	}

	@Test
	public void aPhotoCanBeDrawnOnBeforeHandingIn() {
		ListView resources = openProject(0);
		MPMediaUploadActivity homework = openHomework(resources, 1);
		assertTrue(host.runUntil(() -> homework.findViewById(R.id.photo_media_btn).isShown(), 5000));
		pickPhotos(homework, 1);
		ListView files = (ListView) homework.findViewById(R.id.mp_media_listview);
		assertTrue(host.runUntil(() -> files.getChildCount() == 1, 5000));
		files.performItemClick(files.getChildAt(0), 0, 0);
		assertTrue(host.runUntilScreen(ImageViewActivity.class, 5000));
		Activity drawing = host.current;
		drawing.findViewById(R.id.ann_pen_btn).performClick();
		drawing.findViewById(R.id.ann_color_btn).performClick();
		DialogFragment colors = shownDialog(drawing);
		// Choosing green in the colour dialog changes the colour button's background resource.
		colors.getDialog().findViewById(R.id.green_btn).performClick();
		assertEquals(R.drawable.color_green,
				shadowOf(drawing.findViewById(R.id.ann_color_btn).getBackground()).getCreatedFromResId());
		drawing.findViewById(R.id.draw_save_btn).performClick();
		shadowOf(homework).receiveResult(drawing.getIntent(), shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());

		File drawn = homework.filesUploaded.get(0).getPath();
		// The saved drawing is a non-empty ANN_ followed by digits .jpg file. Its filename omits
		// the extension, which is held separately.
		assertTrue(drawn.getName(), drawn.getName().matches("ANN_\\d+\\.jpg") && drawn.length() > 0);
		assertEquals(drawn.getName().replace(".jpg", ""), homework.filesUploaded.get(0).getFilename());
		assertEquals(".jpg", homework.filesUploaded.get(0).getExtType());
	}

	@Test
	public void aProjectPageTakesItsNextAddressFromAQrCode() {
		ListView resources = openProject(0);
		// Row 2 of the first project is the QR page.
		resources.performItemClick(resources.getChildAt(2), 2, 2);
		assertTrue(host.runUntilScreen(QRWebViewActivity.class, 5000));
		Activity page = host.current;
		WebView web = (WebView) page.findViewById(R.id.qr_wv);
		assertEquals("https://fair.example/volcano", shadowOf(web).getLastLoadedUrl());

		// the phone has a barcode scanner app
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter scans = new IntentFilter("com.google.zxing.client.android.SCAN");
		scans.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering an activity with a SCAN intent filter gives the package manager a scanner to
		// resolve the button's intent to.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, scans);

		page.findViewById(R.id.qrweb_qr_btn).performClick();
		// nextStarted returns the intent the QR button started.
		Intent scan = host.nextStarted();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		assertEquals(scanner.getPackageName(), scan.getPackage());
		// A SCAN_RESULT that is a URL becomes the page's next address.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://fair.example/lava"));
		assertEquals("https://fair.example/lava", shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.qrweb_qr_btn).performClick();
		scan = host.nextStarted();
		// Text that is not a URL is refused with a toast, and the last page stays loaded.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "lava rocks"));
		assertEquals(app.getString(R.string.invalid_url), AppHost.latestToast());
		assertEquals("https://fair.example/lava", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anEmptyHandInIsRefusedAndTheDescriptionIsShownAsHtml() {
		ListView resources = openProject(0);
		MPMediaUploadActivity homework = openHomework(resources, 1);
		assertTrue(host.runUntil(() -> homework.findViewById(R.id.audio_media_btn).isShown(), 5000));
		String desc = "<p>Photos and clips of your volcano.</p>";
		// The resource description is loaded into the WebView as HTML data, unchanged.
		assertEquals(desc, shadowOf((WebView) homework.findViewById(R.id.mp_upload_desc)).getLastLoadDataWithBaseURL().data);
		homework.findViewById(R.id.uploadmedia_submit_btn).performClick();
		// an earlier test may have handed this homework in
		if (AppHost.latestAlertMessage() != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		assertTrue(host.runUntil(() -> "There is no file to upload.".equals(AppHost.latestToast()), 5000));
		// After the refusal the screen stays open with its submit button.
		assertTrue(homework.findViewById(R.id.uploadmedia_submit_btn).isShown());

		homework.setAudio(new File(AppHost.STORAGE, "asknlearn/Audio/AUD_1400000000000_rec.3gp"));
		((ListView) homework.findViewById(R.id.mp_media_listview)).performItemClick(null, 0, 0);
		WebView dialogDesc = (WebView) shownDialog(homework).getDialog().findViewById(R.id.audio_wv);
		assertEquals(desc, shadowOf(dialogDesc).getLastLoadDataWithBaseURL().data);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFileThatIsNoImageOpensTheDrawingScreenEmpty() throws IOException {
		File notes = new File(AppHost.STORAGE, "asknlearn/notes.txt");
		Files.write(notes.toPath(), "no picture".getBytes());
		host = new AppHost().start(ImageViewActivity.class, new Intent().putExtra("image_uri", notes.getPath()));
		assertNull(((ImageView) host.current.findViewById(R.id.mp_imageview)).getDrawable());
		assertEquals(View.VISIBLE, host.current.findViewById(R.id.draw_save_btn).getVisibility());
	}

	@Test
	public void theRecorderTakesAnyPressOrderAndStopsWhenClosed() {
		Resource resource = new Resource();
		// The '%', '#' and é check that the description reaches the WebView unescaped.
		resource.setDescription("<p>Score 100% on task #2, caf\u00e9</p>");
		host = new AppHost().start(AudioActivity.class, new Intent().putExtra("resource", resource));
		Activity recorder = host.current;
		assertEquals(resource.getDescription(), shadowOf((WebView) recorder.findViewById(R.id.au_wv)).getLastLoadDataWithBaseURL().data);
		// Reload then tick without any recording still returns RESULT_OK, but with no audio_path.
		recorder.findViewById(R.id.au_reload_btn).performClick();
		recorder.findViewById(R.id.au_tick_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		assertNull(shadowOf(recorder).getResultIntent().getSerializableExtra("audio_path"));

		// back while recording: the clock stops with the screen
		AppHost closed = new AppHost();
		// A separate host lets closeAll destroy only this second recorder.
		Activity second = closed.start(AudioActivity.class, new Intent().putExtra("resource", resource)).current;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		second.findViewById(R.id.au_record_btn).performClick();
		host.run(300);
		second.findViewById(R.id.au_act_back_btn).performClick();
		closed.closeAll();
		TextView time = (TextView) second.findViewById(R.id.au_timer_tv);
		String shown = time.getText().toString();
		// After the screen is destroyed, another 1500 ms must leave the timer text as it was.
		host.run(1500);
		assertEquals(shown, time.getText().toString());
	}

	@Test
	public void recordingsNamedAnyWayAreListedAndAnUnlistableFolderListsNone() throws IOException {
		File audio = new File(AppHost.STORAGE, "asknlearn/Audio");
		audio.mkdirs();
		// Only the AUD_ name carries a creation time. The other two names must show an empty
		// "created" text.
		String[] names = { "AUD_1500000000000_rec.3gp", "notes.3gp", "class_talk.3gp" };
		for (String name : names) {
			Files.write(new File(audio, name).toPath(), new byte[] { 1 });
		}
		File aside = new File(audio.getPath() + ".aside");
		try {
			host = new AppHost().start(PickupAudioActivity.class, null);
			ListView recordings = (ListView) host.current.findViewById(R.id.au_pick_listview);
			View row = null;
			for (String name : names) {
				int at = 0;
				while (!name.equals(recordings.getAdapter().getItem(at))) {
					at++;
				}
				// each row reuses the one drawn before it
				row = recordings.getAdapter().getView(at, row, recordings);
				assertEquals(name.startsWith("AUD_"), ((TextView) row.findViewById(R.id.au_created_tv)).getText().length() > 0);
			}

			assertTrue(audio.renameTo(aside));
			// A plain file now stands where the folder was, so listing it fails and the picker
			// reports no files.
			Files.write(audio.toPath(), new byte[] { 1 });
			host.start(PickupAudioActivity.class, null);
			assertEquals("There is no file.", AppHost.latestToast());
		} finally {
			// Puts the real folder back and removes the recordings, whatever the test's outcome.
			if (aside.exists()) {
				audio.delete();
				aside.renameTo(audio);
			}
			for (String name : names) {
				new File(audio, name).delete();
			}
		}
	}
}
