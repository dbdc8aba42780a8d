/*
 * Tests the comment screen of announcement 101: before each test, the app signs in, opens the
 * announcement's page, taps its comment button and waits for the first page of comments. The tests
 * then load older comments, send a comment, receive one that another user sent straight to the
 * server, pull down with no network, and toggle the subscription. The server keeps comments
 * between tests, so new texts carry System.nanoTime() to stay unique, and lists are checked by
 * order and count rather than by content.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Comment;
import com.telvivan.wizlearnapp.Utility.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.InputStream;
import java.net.URL;

/** Announcements job 4: comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	private AppHost host;
	/**
	 * The list's own adapter, unwrapped from the HeaderViewListAdapter that adds the pull-down
	 * header, so that position 0 is the first comment.
	 */
	private ListAdapter comments;

	/** Amy, signed in as the login leaves her, opens the comments of announcement 101 from its page. */
	@Before
	public void openComments() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// The name the server is expected to store as the author of a sent comment.
		prefs.edit().putString("displayname", "student1").commit();
		host = new AppHost().start(WebViewActivity.class, AnnouncementsTest.announcement("101", true));
		host.current.findViewById(R.id.comment_btn).performClick();
		assertTrue(host.runUntilScreen(CommentActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.comment_listview);
		comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(host.runUntil(() -> comments.getCount() > 0, 10000));
	}

	@After
	public void close() {
		host.closeAll();
	}

	@Test
	public void newestPageComesOldestFirstAndPullDownAddsOlder() {
		assertEquals(10, comments.getCount());
		assertAscending();
		int oldest = comment(0).getId();

		((CommentActivity) host.current).onRefresh();
		assertTrue(host.runUntil(() -> comments.getCount() > 10, 10000));
		assertTrue(comment(0).getId() < oldest);
		assertAscending();
	}

	@Test
	public void sentCommentShowsAsOwnAndIsKeptByTheServer() {
		String text = "See you there " + System.nanoTime();
		((EditText) host.current.findViewById(R.id.comment_edit)).setText(text);
		host.current.findViewById(R.id.comment_send_btn).performClick();
		// isSent() is awaited on whichever item is last at each pass, since the list can change
		// while waiting.
		assertTrue("sent", host.runUntil(() -> comment(comments.getCount() - 1).isSent(), 10000));
		View row = comments.getView(comments.getCount() - 1, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mine_wrap).getVisibility());
		assertEquals(text, ((TextView) row.findViewById(R.id.mine_comment_msg_text)).getText().toString());
		// Reopening through a new host shows what the server returned, not what the app kept
		// locally.
		host.closeAll();

		openComments();
		Comment last = comment(comments.getCount() - 1);
		assertEquals(text, last.getComment());
		assertEquals("student1", last.getAuthor());
	}

	@Test
	public void pollingBringsOthersNewComments() throws Exception {
		String text = "Is the field open at 7? " + System.nanoTime();
		// The URL is built while puid names another user, then puid is restored, so the comment
		// comes from that user and not from the signed-in one.
		prefs.edit().putString("puid", "P1002").commit();
		String asTeacher = DataManager.getSendCommentUrl(app, "101", text);
		prefs.edit().putString("puid", "P1001").commit();
		// Sent straight to the server, bypassing the app, so only the screen's polling can bring
		// it in.
		try (InputStream reply = new URL(asTeacher).openStream()) {
			reply.readAllBytes();
		}
		assertTrue(host.runUntil(() -> text.equals(comment(comments.getCount() - 1).getComment()), 10000));
		View row = comments.getView(comments.getCount() - 1, null, null);
		// Another user's comment uses the other side of the row and shows the author's name.
		assertEquals(View.VISIBLE, row.findViewById(R.id.other_wrap).getVisibility());
		assertEquals("Mr Lim", ((TextView) row.findViewById(R.id.other_comment_autor_text)).getText().toString());
	}

	@Test
	public void pullDownWithNoNetworkLetsTheHeaderGo() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = (ListView) host.current.findViewById(R.id.comment_listview);
		list.setSelection(0);
		EConsentTest.pullDown(list);
		// Adapter position 0 of the wrapping adapter is the header; its inner text view holds the
		// hint, which must be back to the normal one, with the comments still at 10.
		TextView hint = (TextView) ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getChildAt(0);
		assertEquals(app.getString(R.string.niulistview_header_hint_normal), hint.getText().toString());
		assertEquals(10, comments.getCount());
	}

	@Test
	public void subscribeFollowsTheServersAnswer() {
		host.current.findViewById(R.id.comment_subscribe_btn).performClick();
		// The subscribe button is inside a popup window, found as the application's latest popup.
		Button subscribe = (Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_subscribe_btn);
		assertEquals(app.getString(R.string.subscribe), subscribe.getText().toString());
		subscribe.performClick();
		Button button = subscribe;
		// The label follows the server's answer, so each click is followed by a wait for the
		// opposite label.
		assertTrue(host.runUntil(() -> app.getString(R.string.unsubscribe).equals(button.getText().toString()), 10000));
		button.performClick();
		assertTrue(host.runUntil(() -> app.getString(R.string.subscribe).equals(button.getText().toString()), 10000));
	}

	private Comment comment(int position) {
		return (Comment) comments.getItem(position);
	}

	private void assertAscending() {
		for (int i = 1; i < comments.getCount(); i++) {
			// Ids must strictly increase, so a duplicate id also fails.
			assertTrue(comment(i - 1).getId() < comment(i).getId());
		}
	}
}
