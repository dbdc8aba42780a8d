/*
 * Robolectric tests of the announcement screens: each writes a sign-in into the app's preferences
 * through MenuTest.signedIn, or launches a screen with hand-built extras, then drives it through
 * AppHost. host.current is read as the screen in front, and runUntil and runUntilScreen poll until
 * a condition holds or the timeout in milliseconds passes, because lists, photos and buttons are
 * filled only after network replies arrive. Most assertions check which activity opens next and
 * the extras it was given.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.AnnounceDetailActivity;
import com.telvivan.wizlearnapp.Activities.AnnouncementActivity;
import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TeacherAnnTypeActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Announcement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Announcements jobs 1 to 3: the list, a teacher's types, reading one; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preference file the app reads, so a sign-in written here is what the launched
	 * screens see.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

	@Test
	public void listShowsTheUsersAnnouncementsAndOpensOne() {
		// Compared with the corporate test, whose last flag is true and which reaches
		// TeacherAnnTypeActivity, false here leads straight to AnnouncementActivity.
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Announcements");
		assertTrue(host.runUntilScreen(AnnouncementActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.announcement_listview);
		// The adapter is set only once the reply has arrived, so its presence marks the list as
		// loaded.
		assertTrue(host.runUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(3, list.getAdapter().getCount());

		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Sports Day on Friday", text(newest, R.id.announcement_title_text));
		assertEquals("Mr Lim", text(newest, R.id.announcemrnt_author_name));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.attach_img).getVisibility());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.chat_img).getVisibility());
		ImageView photo = (ImageView) newest.findViewById(R.id.announcement_author_photo);
		// Polled because the photo arrives after getView has returned.
		assertTrue("the author's photo replaces the portrait", host.runUntil(
				() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64, 5000));
		// Row 2 is a read announcement: no attachment icon and the read background.
		View read = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, read.findViewById(R.id.attach_img).getVisibility());
		assertEquals(app.getResources().getColor(R.color.read_color), ((ColorDrawable) read.getBackground()).getColor());
		// Passing the read row as convertView for row 0 checks that a recycled row has its read
		// look reset.
		assertUnreadLook(list.getAdapter().getView(0, read, list));

		list.performItemClick(null, 0, 0);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		Intent opened = host.current.getIntent();
		// startsWith, because the opened url may carry more after the id.
		assertTrue(opened.getStringExtra("url").startsWith("https://lms.example/demo/LogonGatewayDirect.aspx?type=Announcement&id=101"));
		assertEquals("101", ((Announcement) opened.getParcelableExtra("announce")).getId());
	}

	@Test
	public void corporateTeacherPicksATypeThenAnAnnouncement() {
		MenuTest.signedIn(prefs, "P2001", "2", "corp", "Example Training Academy", false, true);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Announcements");
		assertTrue(host.runUntilScreen(TeacherAnnTypeActivity.class, 5000));
		ListView types = (ListView) host.current.findViewById(R.id.ann_type_listview);
		assertTrue(host.runUntil(() -> types.getAdapter() != null, 10000));
		// Position 2 is the "Training" type, with two announcements.
		View training = types.getAdapter().getView(2, null, types);
		assertEquals("Training", text(training, R.id.ann_type_name_text));
		assertEquals("2", text(training, R.id.ann_type_count_text));

		types.performItemClick(null, 2, 2);
		assertTrue(host.runUntilScreen(AnnounceDetailActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.announcement_listview);
		// No wait is needed here: the detail screen gets its list in the intent.
		assertEquals("New course schedule", text(list.getAdapter().getView(0, null, list), R.id.announcement_title_text));
		list.performItemClick(null, 0, 0);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		assertEquals("203", ((Announcement) host.current.getIntent().getParcelableExtra("announce")).getId());
	}

	@Test
	public void detailRowOfAnUnreadAnnouncementDropsTheReadLook() {
		ArrayList<Announcement> announces = new ArrayList<>();
		// Read first, then unread, so row 0 is read and row 1 is not.
		for (boolean read : new boolean[] { true, false }) {
			Announcement a = new Announcement();
			a.setTitle(read ? "Old news" : "New course schedule");
			a.setAuthor("Ms Wong");
			a.setRead(read);
			announces.add(a);
		}
		AppHost host = new AppHost().start(AnnounceDetailActivity.class, new Intent().putParcelableArrayListExtra("announces", announces));
		ListView list = (ListView) host.current.findViewById(R.id.announcement_listview);
		// Row 0's view is reused for row 1, the same recycling check as in the list test.
		assertUnreadLook(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list));
	}

	/** A row reused from a read one shows as unread: no read background, black title. */
	private void assertUnreadLook(View row) {
		// Colour 0 is fully transparent, that is, no read background.
		assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(app.getResources().getColor(R.color.black),
				((TextView) row.findViewById(R.id.announcement_title_text)).getCurrentTextColor());
	}

	@Test
	public void detailWithNoAnnouncementsSaysSo() {
		Intent extras = new Intent().putParcelableArrayListExtra("announces", new ArrayList<Announcement>());
		new AppHost().start(AnnounceDetailActivity.class, extras);
		assertEquals(app.getString(R.string.you_do_not_have_such_an_announcement), AppHost.latestToast());
	}

	@Test
	public void readingShowsAttachmentAndCommentButtons() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// Launched directly with the extras that the list would pass, with comments enabled.
		AppHost host = new AppHost().start(WebViewActivity.class, announcement("101", true));
		View attach = host.current.findViewById(R.id.webvideo_attach_btn);
		assertTrue(host.runUntil(() -> attach.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.VISIBLE, host.current.findViewById(R.id.comment_btn).getVisibility());
		assertEquals("Announcement", ((TextView) host.current.findViewById(R.id.webvideo_header_logo)).getText().toString());
	}

	@Test
	public void aPlainPageOpenedOverAnAnnouncementLeavesItsComments() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(WebViewActivity.class, announcement("101", true));
		View comment = host.current.findViewById(R.id.comment_btn);
		// A second WebViewActivity with a plain url opens while the first still exists; the first
		// one's comment button must still open its own announcement.
		new AppHost().start(WebViewActivity.class, new Intent().putExtra("url", "https://lms.example/demo/"));
		comment.performClick();
		assertTrue(host.runUntilScreen(CommentActivity.class, 5000));
		assertEquals("101", ((Announcement) host.current.getIntent().getParcelableExtra("announce")).getId());
	}

	@Test
	public void pushOpenedAnnouncementAsksWhetherCommentsAreOn() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// Comments are marked off in the extras, yet the button must appear, so a screen opened
		// from a push looks the setting up itself.
		Intent extras = announcement("101", false).putExtra("from_pn", true);
		AppHost host = new AppHost().start(WebViewActivity.class, extras);
		View comment = host.current.findViewById(R.id.comment_btn);
		assertTrue(host.runUntil(() -> comment.getVisibility() == View.VISIBLE, 10000));
	}

	@Test
	public void loggedOutReaderIsSentAway() {
		// No sign-in is written here, so the screen finds no user.
		AppHost host = new AppHost().start(WebViewActivity.class, announcement("101", true));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.you_logout_the_system_already)));
		assertTrue(host.current.isFinishing());
	}

	/** The extras that the announcement list gives WebViewActivity. */
	static Intent announcement(String id, boolean enableComment) {
		Announcement announcement = new Announcement();
		announcement.setId(id);
		announcement.setEnableComment(enableComment);
		// The url follows the same pattern that the list test expects on a tapped announcement.
		return new Intent().putExtra("type", "Announcement").putExtra("announce", announcement)
				.putExtra("url", "https://lms.example/demo/LogonGatewayDirect.aspx?type=Announcement&id=" + id);
	}

	/**
	 * Reads the text of the TextView with the given id inside a row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
