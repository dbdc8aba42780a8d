/*
 * Walks the content library from MenuActivity through level, subject and topic lists to
 * ContentResourceActivity, and from a resource row to VideoViewActivity or WebViewActivity. Most
 * tests skip the browsing by starting the resource screen with the extras from topic(). Each keeps
 * the list activity in a local, because host.current moves to the viewer. Tracking is checked in
 * two ways: in MenuTest.serverLog() lines that carry the user and topic, and in the row's tick
 * icon after resume replays the list's onResume. The static helpers are shared with other tests;
 * DisciplineTest uses text and resume.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvivan.wizlearnapp.Activities.ContentInfoActivity;
import com.telvivan.wizlearnapp.Activities.ContentLevelActivity;
import com.telvivan.wizlearnapp.Activities.ContentResourceActivity;
import com.telvivan.wizlearnapp.Activities.ContentSubjectActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.VideoViewActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Content library jobs: browsing down to a topic's resources, opening a video or a web page, searching. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * app is the Robolectric application, and prefs is the preference file that MenuTest.signedIn
	 * writes the signed-in user into.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

	@Test
	public void browsesLevelSubjectTopicToResources() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Content Library");
		assertTrue(host.runUntilScreen(ContentLevelActivity.class, 5000));
		assertEquals(List.of("Primary 1", "Primary 2"), titles(host, R.id.content_listview, R.id.content_text));
		// Each level is entered by tapping position 0: Primary 1, then Mathematics, then
		// Fractions.
		tap(host, R.id.content_listview, 0);
		assertTrue(host.runUntilScreen(ContentSubjectActivity.class, 5000));
		assertEquals("Primary 1", text(host, R.id.content_header_logo));
		assertEquals(List.of("Mathematics", "English"), titles(host, R.id.content_listview, R.id.content_text));
		tap(host, R.id.content_listview, 0);
		assertTrue(host.runUntilScreen(ContentInfoActivity.class, 5000));
		assertEquals(List.of("Fractions", "Shapes"), titles(host, R.id.content_listview, R.id.content_text));
		tap(host, R.id.content_listview, 0);
		assertTrue(host.runUntilScreen(ContentResourceActivity.class, 5000));
		assertEquals("Fractions", text(host, R.id.conres_header_logo));
		assertEquals(List.of("Fractions explained", "Fraction games", "Comparing fractions"), resources(host));

		// Row 0 is a video and row 1 a link; for P1001 row 0 has no tick and row 2 is already
		// completed.
		assertEquals(R.drawable.mp_vid, icon(row(host, 0), R.id.res_type_ico));
		assertEquals(R.drawable.link_ico, icon(row(host, 1), R.id.res_type_ico));
		assertEquals(View.GONE, row(host, 0).findViewById(R.id.res_tick_ico).getVisibility());
		assertEquals(R.drawable.ico_completed, icon(row(host, 2), R.id.res_tick_ico));
	}

	@Test
	public void videoIsStreamedAndItsTickFollowsTracking() {
		// P1002 starts with no tick on the video, so the test can watch it go from completing to
		// completed.
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(ContentResourceActivity.class, topic());
		Activity list = host.current;
		// Waits for the resources so that tapping row 0 hits a loaded adapter.
		resources(host);
		tap(host, R.id.conres_listview, 0);
		assertTrue(host.runUntilScreen(VideoViewActivity.class, 5000));
		Intent opened = host.current.getIntent();
		assertEquals("18", opened.getStringExtra("urltype"));
		assertEquals("https://lms.example/demo/CDTContent/1111/fractions.mp4", opened.getStringExtra("url"));
		assertEquals("1111", opened.getStringExtra("topic_id"));
		// The trailing space after "contentType=1" matches only the opening request, which has no
		// status parameter; the completion request later adds "&status=2".
		assertTrue(host.runUntil(() -> MenuTest.serverLog().stream()
				.anyMatch(l -> l.contains("P1002&topicId=1111&contentType=1 ")), 5000));

		// Resuming the list, as when the viewer is closed, makes it show ico_completing while the
		// video is unfinished.
		resume(list);
		assertTrue(host.runUntil(() -> icon(row(list, 0), R.id.res_tick_ico) == R.drawable.ico_completing, 5000));
		VideoView video = (VideoView) host.current.findViewById(R.id.content_videoview);
		// Firing the video's completion listener, with a null player, sends the status=2 request;
		// the next resume shows ico_completed.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(host.runUntil(() -> MenuTest.serverLog().stream()
				.anyMatch(l -> l.contains("P1002&topicId=1111&contentType=1&status=2")), 5000));
		resume(list);
		assertTrue(host.runUntil(() -> icon(row(list, 0), R.id.res_tick_ico) == R.drawable.ico_completed, 5000));
	}

	@Test
	public void webPageOpensInWebViewAndNeverShowsATick() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(ContentResourceActivity.class, topic());
		Activity list = host.current;
		resources(host);
		tap(host, R.id.conres_listview, 1);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		// The web view's header shows the resource title, and its url comes from the resource's
		// own folder, 1112.
		assertEquals("Fraction games", text(host, R.id.webvideo_header_logo));
		assertEquals("https://lms.example/demo/CDTContent/1112/games.html", host.current.getIntent().getStringExtra("url"));
		assertTrue(host.runUntil(() -> MenuTest.serverLog().stream()
				.anyMatch(l -> l.contains("P1002&topicId=1112&contentType=1 ")), 5000));

		resume(list);
		// The extra 1000 gives any late tick update time to arrive; a web page's tick must stay
		// hidden anyway.
		host.run(1000);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.res_tick_ico).getVisibility());
	}

	@Test
	public void searchFiltersByTitleAndOpensTheFoundOne() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(ContentResourceActivity.class, topic());
		resources(host);
		EditText search = (EditText) host.current.findViewById(R.id.conres_search_edittext);
		// "COMPAR" matches "Comparing fractions" regardless of letter case.
		search.setText("COMPAR");
		assertEquals(List.of("Comparing fractions"), resources(host));
		// Position 0 of the filtered list opens topic 1113, the row shown, not 1111, which is row
		// 0 of the unfiltered list.
		tap(host, R.id.conres_listview, 0);
		assertTrue(host.runUntilScreen(VideoViewActivity.class, 5000));
		assertEquals("1113", host.current.getIntent().getStringExtra("topic_id"));
	}

	@Test
	public void afterComingBackFromASearchHitATapOpensTheRowShown() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(ContentResourceActivity.class, topic());
		Activity list = host.current;
		resources(host);
		((EditText) list.findViewById(R.id.conres_search_edittext)).setText("games");
		tap(host, R.id.conres_listview, 0);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));

		resume(list);
		// Resuming the list does not move host.current, so it is pointed back at the list by hand.
		host.current = list;
		// After coming back, the list holds all three rows again, so position 0 now opens the
		// video 1111 and not the earlier search hit.
		assertTrue(host.runUntil(() -> resources(host).size() == 3, 5000));
		tap(host, R.id.conres_listview, 0);
		assertTrue(host.runUntilScreen(VideoViewActivity.class, 5000));
		assertEquals("1111", host.current.getIntent().getStringExtra("topic_id"));
	}

	@Test
	public void aDocumentSaysItIsNotSupportedAndOpensNothing() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		Intent shapes = topic();
		((CDT_Content_Android) shapes.getParcelableExtra("resource")).setParam("topicId=112&contentType=1");
		AppHost host = new AppHost().start(ContentResourceActivity.class, shapes);
		assertEquals(List.of("Shapes around us", "Shapes worksheet"), resources(host));
		assertEquals(R.drawable.icon_docstoc, icon(row(host, 1), R.id.res_type_ico));
		tap(host, R.id.conres_listview, 1);
		// A document only toasts the not-supported message; nextStarted being null shows that no
		// viewer was started.
		assertEquals(app.getString(R.string.the_file_type_does_not_support_in_mobile_app), AppHost.latestToast());
		assertEquals(null, host.nextStarted());
	}

	@Test
	public void typingBeforeTheListCameStillShowsIt() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// The screen is created and started but not resumed, so its fetch has not run yet when the
		// text is typed.
		ActivityController<ContentResourceActivity> screen = Robolectric.buildActivity(ContentResourceActivity.class,
				new Intent(app, ContentResourceActivity.class).putExtras(topic())).create().start();
		// typed while the screen is still coming up, before its fetch
		((EditText) screen.get().findViewById(R.id.conres_search_edittext)).setText("games");
		AppHost host = new AppHost();
		host.current = screen.resume().visible().get();
		// All three rows show, so text typed before the fetch does not filter the list that
		// arrives later.
		assertEquals(3, resources(host).size());
	}

	@Test
	public void unknownUserGetsTheNetworkErrorToast() {
		// P9999 makes the level request fail, and the level screen reports it with
		// network_connection_error.
		MenuTest.signedIn(prefs, "P9999", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(ContentLevelActivity.class, null);
		String error = app.getString(R.string.network_connection_error);
		assertTrue(host.runUntil(() -> error.equals(AppHost.latestToast()), 5000));
	}

	/** The extras ContentInfoActivity passes for the Fractions topic of the demo school. */
	static Intent topic() {
		CDT_Content_Android topic = new CDT_Content_Android();
		topic.setID("111");
		topic.setTitle("Fractions");
		topic.setParam("topicId=111&contentType=1");
		return new Intent().putExtra("resource", topic).putExtra("content_type", "contentType=1");
	}

	/** Titles of the list's rows once it has some. */
	static List<String> titles(AppHost host, int listId, int textId) {
		ListView list = (ListView) host.current.findViewById(listId);
		assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return titles;
	}

	static List<String> resources(AppHost host) {
		return titles(host, R.id.conres_listview, R.id.cnt_res_title);
	}

	/**
	 * Builds a fresh row from the adapter at the adapter position; this is not the child currently
	 * laid out on screen.
	 */
	static View row(AppHost host, int position) {
		return row(host.current, position);
	}

	static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.conres_listview);
		return list.getAdapter().getView(position, null, list);
	}

	/** The drawable resource an ImageView shows, 0 for none. */
	static int icon(View row, int id) {
		ImageView image = (ImageView) row.findViewById(id);
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	static void tap(AppHost host, int listId, int position) {
		((ListView) host.current.findViewById(listId)).performItemClick(null, position, position);
	}

	static String text(AppHost host, int id) {
		return ((TextView) host.current.findViewById(id)).getText().toString();
	}

	/** The screen comes to the front again, as when the viewer above it is closed. */
	static void resume(Activity activity) {
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnResume(activity);
	}
}
