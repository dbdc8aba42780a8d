/*
 * Checks announcement attachments end to end: each test signs in, opens an announcement's page,
 * taps its attachment button and waits for the attachment list to show two rows. It then taps rows
 * or download-all and checks both the files written under the app's file folder and the screen
 * each file type opens. A download is recognised by the download-complete toast. The download
 * folder is emptied before each test so that the first tap on a row downloads, which both tests
 * count on.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvivan.wizlearnapp.Activities.AttachmentActivity;
import com.telvivan.wizlearnapp.Activities.TextReadActivity;
import com.telvivan.wizlearnapp.Activities.VideoViewActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Activities.ZoomImageActivity;
import com.telvivan.wizlearnapp.Utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Announcements jobs 5 and 6: attachments and video, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	/**
	 * Set by openAttachments, which each test calls first; close() destroys what that host
	 * started.
	 */
	private AppHost host;

	@Before
	public void noDownloadsYet() {
		// The storage is shared by the whole run, so files from an earlier test would otherwise
		// already be there.
		AppHost.deleteDownloads();
	}

	@After
	public void close() {
		host.closeAll();
	}

	/** The attachment screen of an announcement, opened from its page. */
	private ListView openAttachments(String announcementId) {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(WebViewActivity.class, AnnouncementsTest.announcement(announcementId, false));
		// The page is filled from the server's reply, which the host processes while idling the
		// main looper, so the button is awaited rather than clicked at once.
		assertTrue(host.runUntil(() -> host.current.findViewById(R.id.webvideo_attach_btn).isShown(), 10000));
		host.current.findViewById(R.id.webvideo_attach_btn).performClick();
		assertTrue(host.runUntilScreen(AttachmentActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.attch_listview);
		// Both announcements used here have two attachments, and waiting for two laid-out children
		// also makes rows 0 and 1 available to getChildAt.
		assertTrue(host.runUntil(() -> list.getChildCount() == 2, 5000));
		return list;
	}

	private boolean downloaded() {
		// Compares the text of the most recent toast with the download-complete string.
		return app.getString(R.string.download_completed).equals(AppHost.latestToast());
	}

	private void tap(ListView list, int position) {
		// Clicks the on-screen row at that position, using the position as the item id too.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void tapDownloadsThenOpensByType() {
		ListView list = openAttachments("101");
		File text = new File(Utils.getAPPFileDirPath() + "Sports Day schedule.txt");
		assertEquals("Sports Day schedule.txt", AnnouncementsTest.text(list.getChildAt(0), R.id.mobsub_title_textview));

		tap(list, 0);
		assertTrue("downloaded", host.runUntil(() -> downloaded(), 10000));
		assertTrue(text.isFile());
		// A second tap on a downloaded file opens it instead of downloading it, and a text file
		// opens in TextReadActivity with its contents.
		tap(list, 0);
		assertTrue(host.runUntilScreen(TextReadActivity.class, 5000));
		assertTrue(((TextView) host.current.findViewById(R.id.text_read_content)).getText().toString().contains("09:00 Races"));

		tap(list, 1);
		assertTrue(host.runUntil(() -> downloaded(), 10000));
		tap(list, 1);
		assertTrue(host.runUntilScreen(ZoomImageActivity.class, 5000));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) host.current.findViewById(R.id.zoom_image_view)).getDrawable();
		// The image the server sends is 64 pixels wide, so the shown bitmap must be the downloaded
		// picture at full size.
		assertEquals(64, shown.getBitmap().getWidth());
	}

	@Test
	public void downloadAllThenPlayVideoAndAudio() {
		ListView list = openAttachments("102");
		host.current.findViewById(R.id.attch_download_all).performClick();
		File video = new File(Utils.getAPPFileDirPath() + "highlights.mp4");
		File audio = new File(Utils.getAPPFileDirPath() + "school song.mp3");
		// Waits on file sizes rather than a toast, until both files hold all 2048 bytes.
		assertTrue(host.runUntil(() -> video.length() == 2048 && audio.length() == 2048, 10000));

		tap(list, 1);
		// An audio file plays in a dialog over the attachment screen instead of a new activity;
		// dismissing it frees the list for the next tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("school song.mp3", ((TextView) dialog.findViewById(R.id.audio_filename_textview)).getText().toString());
		dialog.dismiss();

		tap(list, 0);
		assertTrue(host.runUntilScreen(VideoViewActivity.class, 5000));
		VideoView player = (VideoView) host.current.findViewById(R.id.content_videoview);
		// The player must point at the downloaded file's absolute path.
		assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoURIString());
	}
}
