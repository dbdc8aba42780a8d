/*
 * Tests the lesson and mobile-project screens reached from the menu. Helpers sign in P1001, open
 * the list and wait for its rows, then open a lesson and wait until its first resource has an
 * access status. Tests then tap resource rows by position and check how each type behaves: a file
 * downloads then opens, a PDF goes to the server's viewer, an unmet prerequisite shows an alert,
 * and audio plays in a dialog. Downloads are deleted before each test so that every first tap on a
 * file downloads it. titles, page and openMobileProjects are static so HomeworkTest can use them
 * too.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonInfoActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TextReadActivity;
import com.telvivan.wizlearnapp.Activities.VideoViewActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Utility.Utils;

import com.telvivan.wizlearnapp.Objects.Resource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lessons and mobile projects: the lists, a lesson's resources by type, and its information. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough to show a lesson's rows at once
public class LessonsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	private AppHost host;

	@Before
	public void noDownloadsYet() {
		// Without this, a file fetched by an earlier test would open on the first tap instead of
		// downloading.
		AppHost.deleteDownloads();
	}

	@After
	public void close() {
		host.closeAll();
	}

	/** The titles of a lesson list's rows, after its pull-to-refresh header. */
	static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		// getAdapter here is the header-wrapping adapter, so indices include headers. With one
		// header and two lessons, the count is 3 and the titles are read from indices 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	/** Signs in the learner and opens the menu entry, waiting for its list of lessons. */
	private ListView openLessons() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Lessons");
		assertTrue(host.runUntilScreen(LessonActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.mobilepro_listview);
		// The list is ready once exactly two lesson titles are shown.
		assertTrue(host.runUntil(() -> titles(list, R.id.mobile_pro_title).size() == 2, 10000));
		return list;
	}

	/** Opens the lesson in row position (counting the header) and waits for its resource statuses. */
	private ListView openLesson(ListView lessons, int position) {
		// Positions count the pull-to-refresh header as 0, so 1 is the first lesson.
		lessons.performItemClick(null, position, position);
		assertTrue(host.runUntilScreen(LessonSubActivity.class, 5000));
		ListView list = (ListView) host.current.findViewById(R.id.mobpro_listview);
		assertTrue("statuses", host.runUntil(() -> list.getChildCount() > 0
				&& ((Resource) list.getAdapter().getItem(0)).getAccess() != null, 5000));
		return list;
	}

	private static void tap(ListView list, int position) {
		// Uses the child at the same index, which holds only while every row is laid out; the tall
		// screen in @Config ensures that.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void lessonsListsShownLessonsNewestFirstAndIsTracked() {
		ListView list = openLessons();
		assertEquals(List.of("Fractions", "Plants"), titles(list, R.id.mobile_pro_title));
		assertEquals("Lessons", ((TextView) host.current.findViewById(R.id.mobilepro_header_logo)).getText().toString());
		// A server log line carrying the user id and actionid=0 shows that opening Lessons was
		// tracked.
		assertTrue(host.runUntil(() -> MenuTest.serverLog().stream().anyMatch(l -> l.contains("P1001&actionid=0")), 5000));

		ListView resources = openLesson(list, 1);
		assertEquals(List.of("Fraction basics", "Worksheet", "Fraction games", "Fractions quiz", "Notes"),
				titles(resources, R.id.mobsub_title_textview));
		assertEquals("Lessons", ((TextView) host.current.findViewById(R.id.mobileprosub_header_logo)).getText().toString());

		host.current.findViewById(R.id.mobilinfo_wrap).performClick();
		assertTrue(host.runUntilScreen(LessonInfoActivity.class, 5000));
		assertEquals("Title: Fractions", ((TextView) host.current.findViewById(R.id.lesinfo_title_tv)).getText().toString());
		assertEquals("Duration (minutes): 45", ((TextView) host.current.findViewById(R.id.lesinfo_dura_tv)).getText().toString());
		assertEquals("<p>add fractions with the same denominator.</p>",
				shadowOf((WebView) host.current.findViewById(R.id.wv_lesson_Objective)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void notificationOpensTheLessonByItsId() {
		openLessons();
		Intent pushed = new Intent().putExtra("lesson_id", 301).putExtra("header_title", "Lesson");
		// Opened the way a notification does: by lesson id alone, with its own header title.
		host.start(LessonSubActivity.class, pushed);
		ListView resources = (ListView) host.current.findViewById(R.id.mobpro_listview);
		assertTrue(host.runUntil(() -> resources.getAdapter() != null && resources.getAdapter().getCount() == 5, 10000));
		assertEquals("Lesson", ((TextView) host.current.findViewById(R.id.mobileprosub_header_logo)).getText().toString());
		// the lesson came from the phone's store, with its title row as a fetched one has
		assertTrue(host.current.findViewById(R.id.mobilinfo_wrap).isShown());
		assertEquals("Fractions", ((TextView) host.current.findViewById(R.id.info_title_tv)).getText().toString());
	}

	@Test
	public void pullingDownFetchesTheLessonsAgain() {
		ListView list = openLessons();
		((LessonActivity) host.current).onRefresh();
		// A count of 3 is the header plus two lessons. The shared Lessons instance must also have
		// cleared its refreshing flag.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 3 && !Lessons.getInstance(app).isRefreshing, 10000));
		assertEquals(List.of("Fractions", "Plants"), titles(list, R.id.mobile_pro_title));
	}

	@Test
	public void resourcesOpenByTypeAndPrerequisitesHoldBack() {
		ListView resources = openLesson(openLessons(), 1);
		LessonSubActivity lessonScreen = (LessonSubActivity) host.current;

		// A file: the first tap downloads it, the next opens it.
		tap(resources, 0);
		// Downloads are saved under the app's file directory as the lower-case title plus its
		// extension.
		File video = new File(Utils.getAPPFileDirPath() + "fraction basics.mp4");
		assertTrue(host.runUntil(() -> video.exists() && app.getString(R.string.download_completed).equals(AppHost.latestToast()), 10000));
		tap(resources, 0);
		assertTrue(host.runUntilScreen(VideoViewActivity.class, 5000));
		assertEquals(video.getAbsolutePath(), host.current.getIntent().getStringExtra("url"));
		assertEquals("3011", host.current.getIntent().getStringExtra("res_id"));
		assertTrue(host.current.getIntent().getBooleanExtra("is_lesson", false));

		// A PDF opens in the server's viewer.
		host.current = lessonScreen;
		tap(resources, 1);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		String url = host.current.getIntent().getStringExtra("url");
		assertTrue(url, url.contains("type=Lesson_Viewer_Flashdoc&objectId=7712&ownerId=301&ownerType=lesson"));

		// Notes need the games page opened first.
		host.current = lessonScreen;
		tap(resources, 4);
		assertTrue(host.runUntil(() -> lessonScreen.getFragmentManager().findFragmentByTag("alertpicker") != null
				&& ((DialogFragment) lessonScreen.getFragmentManager().findFragmentByTag("alertpicker")).getDialog() != null, 5000));
		DialogFragment alert = (DialogFragment) lessonScreen.getFragmentManager().findFragmentByTag("alertpicker");
		// The alert names the resource that must be opened first.
		assertEquals("Open \"Fraction games\" first.", ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());
		alert.dismiss();

		tap(resources, 2);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		assertEquals("https://games.example/fractions", host.current.getIntent().getStringExtra("url"));
		// Finishing the games page returns to the lesson, whose server-side status should now be
		// Completed.
		host.current.finish();
		host.current = lessonScreen;
		// The server log must show the games resource's id, proving the opening was reported.
		assertTrue("the opening is tracked", host.runUntil(() -> String.join("\n", MenuTest.serverLog()).contains("resourceId=3013"), 5000));
		// back on the lesson, its statuses come again
		android.app.ActivityThread.currentActivityThread().getInstrumentation().callActivityOnResume(lessonScreen);
		assertTrue(host.runUntil(() -> resources.getChildCount() == 5 && "Completed".equals(
				((TextView) resources.getChildAt(2).findViewById(R.id.mobsub_resource_status)).getText().toString()), 5000));
		tap(resources, 4);
		File notes = new File(Utils.getAPPFileDirPath() + "notes.txt");
		assertTrue(host.runUntil(() -> notes.exists() && app.getString(R.string.download_completed).equals(AppHost.latestToast()), 10000));
		tap(resources, 4);
		assertTrue(host.runUntilScreen(TextReadActivity.class, 5000));
		assertEquals("A half is two quarters.\n", ((TextView) host.current.findViewById(R.id.text_read_content)).getText().toString());
	}

	/** The list of the pager's page. */
	static ListView page(ViewPager pager, int page) {
		// Pager child index equals the page, which holds once both pages have been created.
		return (ListView) pager.getChildAt(page).findViewById(R.id.mp_fragment_lisview);
	}

	/** Signs in the learner and opens Mobile Projects in host, waiting for both pages' lists and the end of loading. */
	static ViewPager openMobileProjects(AppHost host, SharedPreferences prefs) {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host.start(MenuActivity.class, null);
		MenuTest.tap(host, "Mobile Projects");
		assertTrue(host.runUntilScreen(LessonActivity.class, 5000));
		ViewPager pager = (ViewPager) host.current.findViewById(R.id.mp_viewpager);
		// Counts above 1 mean each page has its header plus at least one row.
		assertTrue(host.runUntil(() -> pager.getChildCount() == 2
				&& page(pager, 0).getAdapter().getCount() > 1 && page(pager, 1).getAdapter().getCount() > 1, 10000));
		assertFalse("still loading", host.current.findViewById(R.id.loading_mobilepro_bar).isShown());
		return pager;
	}

	@Test
	public void mobileProjectsSplitIntoProjectsAndPreviews() {
		host = new AppHost();
		ViewPager pager = openMobileProjects(host, prefs);
		assertEquals(List.of("Science fair project"), titles(page(pager, 0), R.id.mobile_pro_title));
		assertEquals(List.of("Class garden"), titles(page(pager, 1), R.id.mobile_pro_title));
	}

	@Test
	public void downloadAllFetchesEveryFile() {
		ListView resources = openLesson(openLessons(), 1);
		host.current.findViewById(R.id.mobileprosub_download_all).performClick();
		File[] files = { new File(Utils.getAPPFileDirPath() + "fraction basics.mp4"),
				new File(Utils.getAPPFileDirPath() + "worksheet.pdf"), new File(Utils.getAPPFileDirPath() + "notes.txt") };
		assertTrue(host.runUntil(() -> files[0].exists() && files[1].exists() && files[2].exists(), 10000));
		// the rows show the files' kinds instead of "to download"
		ImageView notesIcon = (ImageView) resources.getChildAt(4).findViewById(R.id.mobsub_imageview);
		// Once downloaded, the notes row's icon changes to the document icon.
		assertTrue(host.runUntil(() -> shadowOf(notesIcon.getDrawable()).getCreatedFromResId() == R.drawable.mp_doc, 5000));
	}

	@Test
	public void audioPlaysInADialog() {
		// Position 2 is the second lesson, whose first resource is an audio file.
		ListView resources = openLesson(openLessons(), 2);
		tap(resources, 0);
		File song = new File(Utils.getAPPFileDirPath() + "bird song.mp3");
		assertTrue(host.runUntil(() -> song.exists() && app.getString(R.string.download_completed).equals(AppHost.latestToast()), 10000));
		tap(resources, 0);
		Dialog player = ShadowDialog.getLatestDialog();
		assertEquals("bird song.mp3", ((TextView) player.findViewById(R.id.audio_filename_textview)).getText().toString());
		long now = SystemClock.uptimeMillis();
		// The play button is driven by a touch-up event instead of performClick.
		player.findViewById(R.id.mp_audio_play_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		// The "Playing: 00:0" prefix matches any time in the first ten seconds of playback.
		assertTrue(host.runUntil(() -> ((TextView) player.findViewById(R.id.audio_timer_textview)).getText().toString()
				.startsWith("Playing: 00:0"), 5000));
	}

	@Test
	public void aFailedFetchDoesNotHoldBackTheNextLessonsScreen() {
		MenuTest.signedIn(prefs, "P0000", "1", "demo", "Oakpark Primary School", false, false); // unknown to the server
		host = new AppHost().start(LessonActivity.class, new Intent().putExtra("is_from_pn", true));
		// An id the server does not know makes the fetch fail, and the screen closes itself.
		assertTrue(host.runUntil(() -> host.current.isFinishing(), 10000));
		host.closeAll();
		// A fresh Lessons screen must still load both lessons after that failure.
		openLessons();
	}

	@Test
	public void aLessonWithoutPermissionsLeavesTheOthersListed() {
		host = new AppHost();
		// Each lesson has an empty Permissions element. The placeholders are the id, the title and
		// the lesson mode.
		String lesson = "<ObjLesson><LessonID>%d</LessonID><Title>%s</Title><CreatorPUID>P1002</CreatorPUID><CreatorName>Mr Lim"
				+ "</CreatorName><CreateDate>2015-03-01T08:00:00</CreateDate><LessonMode>%s</LessonMode><Objective/>"
				+ "<Estimated_Duration>0</Estimated_Duration><Resources/><Permissions/></ObjLesson>";
		List<Lesson> lessons = Lessons.getInstance(app).getLessons("<ArrayOfObjLesson>" + String.format(lesson, 305, "Maps", "normal")
				+ String.format(lesson, 306, "Rivers", "mobileproject") + "</ArrayOfObjLesson>", false);
		// Only the mobile-project lesson comes back; the normal lesson without permissions is not
		// listed.
		assertEquals(1, lessons.size());
		assertEquals("Rivers", lessons.get(0).getTitle());
	}

	/** Markup with '#' and '%' shows as it is; a lesson without resources only says so. */
	@Test
	public void lessonMarkupAndALessonWithoutResources() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		Lesson lesson = new Lesson();
		lesson.setLessonId("301");
		lesson.setObjective("<p style=\"color:#c00\">100% right</p>");
		host = new AppHost().start(LessonInfoActivity.class, new Intent().putExtra("lesson", lesson));
		assertEquals(lesson.getObjective(),
				shadowOf((WebView) host.current.findViewById(R.id.wv_lesson_Objective)).getLastLoadDataWithBaseURL().data);
		host.start(LessonSubActivity.class, new Intent().putExtra("lesson", lesson));
		// Runs 3000 ms so the empty status reply arrives and produces the toast.
		host.run(3000); // the resource statuses come back
		assertEquals(app.getString(R.string.no_resources_for_this_lesson), AppHost.latestToast());
	}

	/** In landscape a tap shows the video's header for three seconds. */
	@Test
	public void videoHeaderShowsOnATapInLandscape() {
		host = new AppHost();
		Intent intent = new Intent().putExtra("url", "fraction basics.mp4").putExtra("urltype", "19");
		ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		// Switching the qualifiers to landscape, then applying a configuration change, recreates
		// the screen's layout in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		video.configurationChange();
		View header = video.get().findViewById(R.id.video_header_container);
		video.get().findViewById(R.id.content_videoview).performClick();
		assertTrue(header.isShown());
		// The header must hide again on its own within 5000 ms.
		assertTrue(host.runUntil(() -> !header.isShown(), 5000));
		// This controller was built outside AppHost, so the test has to tear it down itself.
		video.pause().stop().destroy();
	}
}
