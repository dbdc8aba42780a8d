/*
 * Drives the Blogs module through AppHost: the list of blogs, opening a blog as a web page, and
 * writing text, photo, video and audio entries for blog 701. write() taps the second blog, picks
 * the post menu from its action dialog, taps the row of the wanted kind and waits for the blog's
 * tags. send() then fills in a title and text and waits for the toast of the server's reply.
 * Results are checked against the blog page fetched straight from the server by classBlog(). Photo
 * and video tests register a content provider under the media store authority, so that the picker
 * and camera flows find files on the shared storage.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.BlogActivity;
import com.telvivan.wizlearnapp.Activities.BlogPostActivity;
import com.telvivan.wizlearnapp.Activities.BlogPostListActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.UploadMediaHelper;

import luminous.pick.CustomGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Blogs: the list, a blog's page, and writing text, photo, video and audio entries, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BlogsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	private AppHost host;
	/**
	 * The post menu that write() passed through, kept so that a test can use its rows again after
	 * the editor has finished.
	 */
	private Activity postMenu;

	/**
	 * Folder on the shared storage where the video test puts its clip for DeviceMedia to list.
	 */
	static final File CLIPS = new File(AppHost.STORAGE, "Movies");

	/** The device's media store: lists the videos in CLIPS and takes in the files that apps have the camera write. */
	public static class DeviceMedia extends HomeworkTest.DeviceGallery {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method, is answered with the content Uri of image 1 under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		@Override
		File folder() {
			// Returns the clips folder, so that this gallery lists the videos in CLIPS.
			return CLIPS;
		}
	}

	@Before
	public void storageIsMounted() {
		// External storage is reported as mounted in every test, since the photo, video and audio
		// files are written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void close() {
		host.closeAll();
	}

	/** Amy Tan opens Blogs from the menu; the list once it came. */
	private ListView openBlogs() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Blogs");
		assertTrue(host.runUntilScreen(BlogActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.blog_listview);
		// A non-null adapter is taken as the sign that the server's list has been shown.
		assertTrue(host.runUntil(() -> list.getAdapter() != null, 10000));
		return list;
	}

	/** Picks the choice of the action dialog of a tapped blog. */
	private static void choose(int which) {
		// which is the row's position in the dialog's list: for a blog, 0 opens its page and 1 its
		// post menu; in the photo editor's add dialog, 0 picks from the gallery and 1 uses the
		// camera.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
	}

	/** Opens the editor of the given kind for Class 5A and waits for the blog's tags. */
	private BlogPostActivity write(String kind) {
		// Row 1 is the second blog in the list, Class 5A, whose id 701 the post menu receives.
		openBlogs().performItemClick(null, 1, 1);
		choose(1);
		assertTrue(host.runUntilScreen(BlogPostListActivity.class, 5000));
		postMenu = host.current;
		assertEquals(701, postMenu.getIntent().getIntExtra("bid", 0));
		menuRow(kind).performClick();
		assertTrue(host.runUntilScreen(BlogPostActivity.class, 5000));
		BlogPostActivity post = (BlogPostActivity) host.current;
		assertEquals(kind, AnnouncementsTest.text(post.getWindow().getDecorView(), R.id.blog_post_header_logo));
		// The editor loads the blog's tags from the server, and the progress bar turning GONE
		// marks that this has finished.
		assertTrue(host.runUntil(() -> post.findViewById(R.id.blog_tags_pb).getVisibility() == View.GONE, 10000));
		return post;
	}

	private View menuRow(String label) {
		// Rows are matched by their label, so a test names a row by what the user reads rather
		// than by its position.
		LinearLayout rows = (LinearLayout) postMenu.findViewById(R.id.post_list_item_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (label.equals(AnnouncementsTest.text(rows.getChildAt(i), R.id.menu_text))) {
				return rows.getChildAt(i);
			}
		}
		// If no row carries this label, the post menu does not offer it, and the test fails with
		// the label named.
		throw new AssertionError("no row " + label);
	}

	/** Gives the entry a title and text, sends it and waits for the reply's toast; the editor closes either way. */
	private String send(BlogPostActivity post, String title, String entry) {
		((EditText) post.findViewById(R.id.blog_title)).setText(title);
		((EditText) post.findViewById(R.id.blog_description)).setText(entry);
		post.findViewById(R.id.blog_post_send_btn).performClick();
		// This must be non-null: it is the toast left after the click, and the wait below needs
		// the reply's toast to differ from it.
		String sending = AppHost.latestToast();
		// the reply's toast is posted to the screen and the editor finishes from the reply's thread
		assertTrue(host.runUntil(() -> !sending.equals(AppHost.latestToast()) && post.isFinishing(), 10000));
		return AppHost.latestToast();
	}

	/** The page of Class 5A as the server shows it now. */
	private String classBlog() throws IOException {
		// Fetched from the server directly, so a check sees what was stored rather than what the
		// app displays.
		return HomeworkTest.get(DataManager.getBlogUrl(app, 701));
	}

	private static void lift(View button) {
		// A lone ACTION_UP at (0, 0) with no down before it; the audio editor's record and stop
		// buttons act on it.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void blogsAreListedWithTheSchoolsBlogFirst() {
		// The number of entries already in the server log before the tap, so that the wait below
		// looks only at newer entries.
		int tracked = MenuTest.serverLog().size();
		ListView list = openBlogs();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds every row, including any that the screen has
			// not laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(AnnouncementsTest.text(row, R.id.blog_title_text) + " by " + AnnouncementsTest.text(row, R.id.blog_author_name));
		}
		assertEquals(List.of("Oakpark News by Ms Goh", "Class 5A by Mr Lim", "Science Club by Mr Lim"), rows);
		// The last new log entry must name user P1001 with action id 9, the id under which this
		// module is reported.
		assertTrue("the tap is tracked as the blog module", host.runUntil(() -> MenuTest.serverLog().size() > tracked
				&& MenuTest.serverLog().get(MenuTest.serverLog().size() - 1).contains("P1001&actionid=9"), 5000));
	}

	@Test
	public void aBlogOpensAsItsPage() throws IOException {
		openBlogs().performItemClick(null, 1, 1);
		choose(0);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		String url = host.current.getIntent().getStringExtra("url");
		// The page must be opened through the logon gateway with type Blog and the blog's id 701.
		assertTrue(url, url.startsWith("https://lms.example/demo/LogonGatewayDirect.aspx?type=Blog&id=701&"));
		String page = HomeworkTest.get(url);
		assertTrue(page, page.contains("<h3>Welcome to 5A</h3>") && page.contains("Tags: class news, welcome"));
	}

	@Test
	public void aTextEntryWithTagsShowsOnTheBlogAfterwards() throws IOException {
		BlogPostActivity post = write("Post Text");
		assertFalse(post.findViewById(R.id.add_n_show).isShown());
		LinearLayout tagRows = (LinearLayout) post.findViewById(R.id.tag_gp);
		((LinearLayout) tagRows.getChildAt(0)).getChildAt(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView blogTags = (ListView) dialog.findViewById(R.id.tag_listView);
		// The dialog fills its list from the blog's tags, so ticking waits until rows exist.
		assertTrue(host.runUntil(() -> blogTags.getChildCount() > 0, 5000));
		for (int i = 0; i < blogTags.getChildCount(); i++) {
			if ("welcome".equals(AnnouncementsTest.text(blogTags.getChildAt(i), R.id.tag_name))) {
				blogTags.getChildAt(i).findViewById(R.id.tag_chx).performClick();
			}
		}
		((EditText) dialog.findViewById(R.id.tag_dia_et)).setText("field trip, zoo");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);

		assertEquals(app.getString(R.string.uploaded_successfully), send(post, "Zoo trip", "Written on the phone."));
		// AppHost changes current only when it starts an activity, so after the editor finishes it
		// is pointed back at the post menu, which is on top again.
		host.current = postMenu;
		menuRow("View Blog").performClick();
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		String page = HomeworkTest.get(host.current.getIntent().getStringExtra("url"));
		// The entry shows its heading first, then an italic author line, with the tags in the
		// order they were added.
		assertTrue(page, page.contains("<h3>Zoo trip</h3><p><i>Amy Tan, ") && page.contains("Tags: welcome, field trip, zoo"));
	}

	@Test
	public void aTagCheckedStaysCheckedWhenItsRowIsReused() {
		BlogPostActivity post = write("Post Text");
		LinearLayout tagRows = (LinearLayout) post.findViewById(R.id.tag_gp);
		((LinearLayout) tagRows.getChildAt(0)).getChildAt(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView blogTags = (ListView) dialog.findViewById(R.id.tag_listView);
		// Rows are built by hand so that the test controls recycling: the row for tag 0 is ticked,
		// then the same view is reused for tag 1, as a scrolled list would do.
		View row = blogTags.getAdapter().getView(0, null, blogTags);
		String first = AnnouncementsTest.text(row, R.id.tag_name);
		row.findViewById(R.id.tag_chx).performClick();
		// scrolled on, the list shows the next tag in the same row
		blogTags.getAdapter().getView(1, row, blogTags);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		// The tag added must be the one that was ticked, not the one the reused row now shows.
		assertEquals(first, ((TextView) ((LinearLayout) tagRows.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void withoutTheBlogsTagsATypedTagIsStillAdded() {
		// P9999 is a user the server does not know, so the editor is left without the blog's tags.
		MenuTest.signedIn(prefs, "P9999", "1", "demo", "Oakpark Primary School", false, false);
		// The editor is started directly with the extras the post menu would give: the kind in
		// cate and the blog id in bid.
		host = new AppHost().start(BlogPostActivity.class, new Intent().putExtra("cate", "Post Text").putExtra("bid", 701));
		host.run(1000);
		host.current.findViewById(R.id.clear_tag_btn).performClick();
		LinearLayout tagRows = (LinearLayout) host.current.findViewById(R.id.tag_gp);
		((LinearLayout) tagRows.getChildAt(0)).getChildAt(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.tag_dia_et)).setText("picnic");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertEquals("picnic", ((TextView) ((LinearLayout) tagRows.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void anEntryWithoutATitleIsRefused() throws IOException {
		BlogPostActivity post = write("Post Text");
		// Without a title the upload fails, and the text does not reach the blog.
		assertEquals(app.getString(R.string.upload_failed), send(post, "", "Nobody will read this."));
		assertFalse(classBlog().contains("Nobody will read this."));
	}

	@Test
	public void aPhotoEntrySendsThePickedPhoto() throws IOException {
		HomeworkTest.PHOTOS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(HomeworkTest.PHOTOS, "photo1.png"))) {
			// A 40 by 30 PNG in the photos folder, which DeviceGallery offers to the app's gallery
			// picker.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(HomeworkTest.DeviceGallery.class, MediaStore.AUTHORITY);
		BlogPostActivity post = write("Post Photo");
		post.findViewById(R.id.add_btn).performClick();
		choose(0);
		assertTrue(host.runUntilScreen(CustomGalleryActivity.class, 5000));
		Activity gallery = host.current;
		// The root of the gallery screen holds the photo grid as child 0 and the button that
		// confirms the choice as child 1.
		ViewGroup screen = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		((GridView) screen.getChildAt(0)).performItemClick(null, 0, 0);
		screen.getChildAt(1).performClick();
		// The gallery's result is handed to the editor by hand, with the gallery's starting intent
		// as the request.
		shadowOf(post).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		host.current = post;
		assertTrue(post.findViewById(R.id.post_item_imageview).isShown());

		assertEquals(app.getString(R.string.uploaded_successfully), send(post, "Our model volcano", "Written on the phone."));
		// (?s) lets .* cross line breaks; the entry must consist of the heading, an author line,
		// the text, then an Image line with the photo's name and size.
		assertTrue(classBlog().matches("(?s).*<h3>Our model volcano</h3><p><i>[^<]*</i></p><p>[^<]*</p>"
				+ "<p>Image: photo\\d\\.png \\(\\d+ bytes\\)</p>.*"));
	}

	@Test
	public void aPhotoFromTheCameraIsSent() throws IOException {
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		BlogPostActivity post = write("Post Photo");
		post.findViewById(R.id.add_btn).performClick();
		choose(1);
		// Taking the camera intent from the queue keeps runUntil from starting it; it names no
		// component, so AppHost.start could not build it.
		Intent camera = host.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path the app asked the camera to write to, read from the helper that built the
		// intent.
		File photo = new File(UploadMediaHelper.getInstance(app).captureResPath.getPath());
		// the camera app saves its photo where it is asked to
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Success with no data intent, so the app has to read the photo from the path it gave.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView preview = (ImageView) post.findViewById(R.id.post_item_imageview);
		// The preview appears and the capturing bar hides once the app has processed the photo.
		assertTrue(host.runUntil(() -> preview.getDrawable() != null
				&& post.findViewById(R.id.capturing_bar).getVisibility() == View.GONE, 5000));

		assertEquals(app.getString(R.string.uploaded_successfully), send(post, "From the camera", "Written on the phone."));
		assertTrue(classBlog().matches("(?s).*<h3>From the camera</h3><p><i>[^<]*</i></p><p>[^<]*</p>"
				+ "<p>Image: " + photo.getName() + " \\(\\d+ bytes\\)</p>.*"));
	}

	@Test
	public void aVideoEntrySendsThePickedClip() throws IOException {
		CLIPS.mkdirs();
		// 3000 zero bytes, so that the page must report the clip as 3000 bytes.
		Files.write(new File(CLIPS, "eruption.mp4").toPath(), new byte[3000]);
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		BlogPostActivity post = write("Post Video");
		assertFalse(post.findViewById(R.id.image_draw_btn).isShown());
		post.findViewById(R.id.add_btn).performClick();
		choose(0);
		// The pick intent is taken from the queue and answered with the media store Uri of video
		// 1.
		Intent pick = host.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")));

		assertEquals(app.getString(R.string.uploaded_successfully), send(post, "The eruption", "Written on the phone."));
		assertTrue(classBlog().matches("(?s).*<h3>The eruption</h3><p><i>Amy Tan, [^<]*</i></p><p>[^<]*</p>"
				+ "<p>Video: eruption.mp4 \\(3000 bytes\\)</p>.*"));
	}

	@Test
	public void anAudioEntrySendsTheRecording() throws IOException {
		BlogPostActivity post = write("Post Audio");
		// Releasing the record button starts the recorder, whose file is then filled by hand.
		lift(post.findViewById(R.id.audio_record_btn));
		File clip = AudioRecorderHelper.getInstance(app).getAudioFile();
		// the microphone fills the file while the recorder runs
		Files.write(clip.toPath(), new byte[1500]);
		// Waits up to three seconds for the on-screen timer to reach one second before stopping.
		assertTrue(host.runUntil(() -> "Time: 00:01".equals(
				AnnouncementsTest.text(post.getWindow().getDecorView(), R.id.audio_time)), 3000));
		lift(post.findViewById(R.id.audio_stop_btn));
		assertTrue(post.findViewById(R.id.audio_play_btn).isEnabled());

		assertEquals(app.getString(R.string.uploaded_successfully), send(post, "Our class song", "Written on the phone."));
		assertTrue(classBlog().contains("<p>Audio: " + clip.getName() + " (1500 bytes)</p>"));
	}

	@Test
	public void failedListRequestShowsTheReplyAndCloses() {
		MenuTest.signedIn(prefs, "P9999", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(BlogActivity.class, null);
		// For an unknown user the list screen shows the server's text as a toast and finishes.
		assertTrue(host.runUntil(() -> host.current.isFinishing(), 10000));
		assertEquals("Unknown user", AppHost.latestToast());
	}
}
