/*
 * Walks the course screens: the course list, one course's sections and description, and a
 * section's resources with their download, prerequisite and tracking rules. The @Config qualifiers
 * fix a 360 by 800 dp screen. tap and the resource checks use getChildAt and getChildCount, which
 * only see rows that are laid out. Downloads are deleted before each test so the notes file starts
 * absent, and the host is closed after each test.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.CourseActivity;
import com.telvivan.wizlearnapp.Activities.CourseResActivity;
import com.telvivan.wizlearnapp.Activities.CourseSectionActivity;
import com.telvivan.wizlearnapp.Activities.InfoActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TextReadActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.CourseHelper;
import com.telvivan.wizlearnapp.Utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Courses: the list, a course's sections and description, and a section's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CoursesTest {

	/**
	 * app is the Robolectric application, and prefs is the preference file that MenuTest.signedIn
	 * writes the signed-in user into.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	private AppHost host;

	@Before
	public void noDownloadsYet() {
		AppHost.deleteDownloads();
	}

	@After
	public void close() {
		host.closeAll();
	}

	/** Opens the menu's course list, waiting for its courses. */
	private ListView openCourses() {
		// Waits until the list is shown with exactly two titles, the courses Art and Science.
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Courses");
		assertTrue(host.runUntilScreen(CourseActivity.class, 5000));
		ListView courses = (ListView) host.current.findViewById(R.id.course_listview);
		assertTrue(host.runUntil(() -> courses.isShown() && LessonsTest.titles(courses, R.id.mobile_pro_title).size() == 2, 10000));
		assertEquals(List.of("Art", "Science"), LessonsTest.titles(courses, R.id.mobile_pro_title));
		return courses;
	}

	/** Opens Science from the menu's course list, at its sections. */
	private ListView openScience() {
		// Science is the second title but is clicked at list position 2, so list positions run one
		// ahead of the title list.
		openCourses().performItemClick(null, 2, 2);
		assertTrue(host.runUntilScreen(CourseSectionActivity.class, 5000));
		return (ListView) host.current.findViewById(R.id.coursec_listview);
	}

	/**
	 * Passes the laid-out child as the clicked view, so position must be a row that is currently
	 * on screen.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void coursesShowTheirSectionsAndDescription() {
		ListView sections = openScience();
		assertEquals("Science", ((TextView) host.current.findViewById(R.id.coursec_info_title)).getText().toString());
		assertEquals("Mr Lim", ((TextView) host.current.findViewById(R.id.coursec_info_author)).getText().toString());
		assertEquals(List.of("Week 1", "Week 2"), LessonsTest.titles(sections, R.id.cousec_item_title));
		// Opening the section screen sends a request for courseId=401, which the server log shows.
		assertTrue(host.runUntil(() -> MenuTest.serverLog().stream().anyMatch(l -> l.contains("courseId=401")), 5000));

		host.current.findViewById(R.id.cousec_info_btn).performClick();
		assertTrue(host.runUntilScreen(InfoActivity.class, 5000));
		assertEquals("Science", ((TextView) host.current.findViewById(R.id.info_header_logo)).getText().toString());
	}

	@Test
	public void sectionResourcesOpenByTypeAfterTheirPrerequisites() {
		ListView sections = openScience();
		// Position 0 is Week 1; CourseResActivity then lists four resources: the notes at 0, the
		// quiz at 1, and an unsupported file at 3.
		sections.performItemClick(sections.getChildAt(0), 0, 0);
		assertTrue(host.runUntilScreen(CourseResActivity.class, 5000));
		CourseResActivity week1 = (CourseResActivity) host.current;
		ListView resources = (ListView) week1.findViewById(R.id.sec_res_listview);
		assertTrue(host.runUntil(() -> resources.getChildCount() == 4, 5000));
		assertEquals("Week 1", ((TextView) week1.findViewById(R.id.sec_res_header_logo)).getText().toString());

		// The quiz needs the notes opened first.
		tap(resources, 1);
		assertTrue(host.runUntil(() -> week1.getFragmentManager().findFragmentByTag("alertpicker") != null
				&& ((DialogFragment) week1.getFragmentManager().findFragmentByTag("alertpicker")).getDialog() != null, 5000));
		DialogFragment alert = (DialogFragment) week1.getFragmentManager().findFragmentByTag("alertpicker");
		assertEquals("Open \"Motion notes\" first.", ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());
		alert.dismiss();

		tap(resources, 3);
		assertEquals(app.getString(R.string.this_file_is_not_supported_on_mobile_app), AppHost.latestToast());

		// The first tap on the notes downloads "motion notes.txt" into the app's file folder and
		// toasts download_completed; only the second tap opens the text.
		tap(resources, 0);
		File notes = new File(Utils.getAPPFileDirPath() + "motion notes.txt");
		assertTrue(host.runUntil(() -> notes.exists() && app.getString(R.string.download_completed).equals(AppHost.latestToast()), 10000));
		tap(resources, 0);
		assertTrue(host.runUntilScreen(TextReadActivity.class, 5000));
		assertEquals("Things move when a force acts on them.\n", ((TextView) host.current.findViewById(R.id.text_read_content)).getText().toString());

		// host.current is restored by hand once the reader has finished, so the waits below read
		// week1.
		host.current.finish();
		host.current = week1;
		assertTrue("the opening is tracked", host.runUntil(() -> String.join("\n", MenuTest.serverLog()).contains("resourceId=601"), 5000));
		// onResume is replayed so the list reloads with the notes marked Completed after the
		// opening of resourceId=601 was tracked.
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnResume(week1);
		assertTrue(host.runUntil(() -> resources.getChildCount() == 4 && "Completed".equals(
				((TextView) resources.getChildAt(0).findViewById(R.id.mobsub_resource_status)).getText().toString()), 5000));
		// With its prerequisite completed, the quiz opens a web view whose url starts with the
		// QuizTake gateway for quiz 6001.
		tap(resources, 1);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		String url = host.current.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith("https://lms.example/demo/LogonGatewayDirect.aspx?type=QuizTake&id=6001&"));
	}

	@Test
	public void storedCoursesKeepTheirDates() {
		NiuListView courses = (NiuListView) openCourses();
		// Pull refresh being enabled is used as the sign that the courses have been stored.
		assertTrue("stored", host.runUntil(courses::ismEnablePullRefresh, 10000));
		// The first stored course's date must equal the ISO time 2015-03-05T08:00:00 converted by
		// Utils.convertISODate2Nor, the same function the check applies.
		assertEquals(Utils.convertISODate2Nor("2015-03-05T08:00:00"), CourseHelper.getInstance(app).readCourseFromDB().get(0).getDateTime());
	}

	@Test
	public void aSectionScreenWithoutItsSectionOnlySaysSo() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// Without extras there is no section, and the screen only toasts that it has no resources.
		host = new AppHost().start(CourseResActivity.class, null);
		assertEquals(app.getString(R.string.sorry_there_is_no_resource_for_this_section), AppHost.latestToast());
	}
}
