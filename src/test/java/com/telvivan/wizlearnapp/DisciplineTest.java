/*
 * Walks the discipline screens: DisciplineActivity picks a level and a class, StudReportActivity
 * lists that class's students with their points, and StudReportDesActivity records a merit or
 * demerit for one student. Most tests start a screen directly with classExtras or student, the
 * extras the previous screen would pass. Spinners are driven through pick and position, and dates
 * through pickDate. Results are read from toasts and from students, which turns each report row
 * into its four texts. P1002 is signed in wherever data must load; P1001 is used where the level
 * request is refused.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.DisciplineActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.StudReportActivity;
import com.telvivan.wizlearnapp.Activities.StudReportDesActivity;
import com.telvivan.wizlearnapp.Objects.StudReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Discipline jobs: picking a class and seeing its students' points, recording a merit or demerit. */
@RunWith(RobolectricTestRunner.class)
public class DisciplineTest {

	/**
	 * app is the Robolectric application, and prefs is the preference file that MenuTest.signedIn
	 * writes the signed-in user into.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

	@Test
	public void picksLevelAndClassAndSeesItsStudents() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Discipline");
		assertTrue(host.runUntilScreen(DisciplineActivity.class, 5000));
		pick(host, R.id.discipline_level_spinner, "Primary 5");
		pick(host, R.id.discipline_class_spinner, "5A");
		host.current.findViewById(R.id.discipline_next_btn).performClick();
		assertTrue(host.runUntilScreen(StudReportActivity.class, 5000));
		// The class 5A is passed on as the id C501 in child_puid, alongside its name.
		assertEquals("C501", host.current.getIntent().getStringExtra("child_puid"));
		assertEquals("5A", host.current.getIntent().getStringExtra("class"));
		assertTrue(host.runUntil(() -> students(host).size() == 3, 5000));
		// Amy Tan's row reads merit 3, demerit 2, total 1, that is 3 minus 2.
		assertEquals(List.of("Amy Tan", "3", "2", "1"), students(host).get(0));
	}

	@Test
	public void recordsADemeritThatShowsInTheReport() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(StudReportActivity.class, classExtras());
		Activity report = host.current;
		assertTrue(host.runUntil(() -> students(host).size() == 3, 5000));
		((ListView) report.findViewById(R.id.stud_report_listview)).performItemClick(null, 1, 1);
		assertTrue(host.runUntilScreen(StudReportDesActivity.class, 5000));
		assertEquals("Ben Koh", ContentTest.text(host, R.id.stud_dsp_de_name_tv));
		assertEquals("Total point: 0", ContentTest.text(host, R.id.stud_cur_point_tv));

		Spinner items = (Spinner) host.current.findViewById(R.id.stud_des_item_spinner);
		// Merit items are listed first; the demerit button swaps the spinner to demerit items
		// before one is picked.
		assertTrue("merit items first", host.runUntil(() -> position(items, "Helping others(3)") > 0, 5000));
		host.current.findViewById(R.id.demerit_btn).performClick();
		pick(host, R.id.stud_des_item_spinner, "Incomplete homework(3)");
		// The month is counted from 0, so (2015, 2, 5) shows as 2015-03-05.
		pickDate(host, 2015, 2, 5);
		assertEquals("2015-03-05", ContentTest.text(host, R.id.datetime_edit_tv));
		((EditText) host.current.findViewById(R.id.stud_desc_edit_tv)).setText("Forgot the workbook");
		host.current.findViewById(R.id.person_notify_btn).performClick();
		pick(host, R.id.stud_des_teacher_spinner, "Ms Goh");
		pick(host, R.id.stud_des_discipline_spinner, "Mr Tan");
		host.current.findViewById(R.id.stud_dis_submit_btn).performClick();
		String added = app.getString(R.string.added_successfully);
		// A successful submit toasts added_successfully and finishes the screen.
		assertTrue(host.runUntil(() -> added.equals(AppHost.latestToast()), 5000));
		assertTrue(host.current.isFinishing());

		ContentTest.resume(report);
		host.current = report;
		// After the report resumes, Ben Koh's row reads merit 0, demerit 3, total -3, from the
		// "Incomplete homework(3)" demerit just recorded.
		assertTrue(host.runUntil(() -> students(host).get(1).equals(List.of("Ben Koh", "0", "3", "-3")), 5000));
	}

	@Test
	public void refusedRecordSaysItFailed() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(StudReportDesActivity.class, student("P1012", "Cara Lim"));
		pick(host, R.id.stud_des_item_spinner, "Class leadership(5)");
		// This record is dated 2999-01-01, and the submit ends in the added_failed toast.
		pickDate(host, 2999, 0, 1);
		host.current.findViewById(R.id.stud_dis_submit_btn).performClick();
		String failed = app.getString(R.string.added_failed);
		assertTrue(host.runUntil(() -> failed.equals(AppHost.latestToast()), 5000));
	}

	@Test
	public void submitWithoutAnItemAsksForOne() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(StudReportDesActivity.class, student("P1012", "Cara Lim"));
		Spinner items = (Spinner) host.current.findViewById(R.id.stud_des_item_spinner);
		assertTrue(host.runUntil(() -> items.getVisibility() == View.VISIBLE, 5000));
		// Submitting with no item picked toasts incident_date_and_item_cannot_be_empty_ and leaves
		// the screen open with its submit button still visible.
		host.current.findViewById(R.id.stud_dis_submit_btn).performClick();
		assertEquals(app.getString(R.string.incident_date_and_item_cannot_be_empty_), AppHost.latestToast());
		assertEquals(View.VISIBLE, host.current.findViewById(R.id.stud_dis_submit_btn).getVisibility());
		assertFalse(host.current.isFinishing());
	}

	@Test
	public void changingTheLevelDropsTheClassPickedBefore() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(DisciplineActivity.class, null);
		pick(host, R.id.discipline_level_spinner, "Primary 5");
		pick(host, R.id.discipline_class_spinner, "5A");
		// Picking Primary 6 clears the 5A choice, so next asks for a class until 6A, sent as C601,
		// is picked.
		pick(host, R.id.discipline_level_spinner, "Primary 6");
		host.current.findViewById(R.id.discipline_next_btn).performClick();
		assertEquals(app.getString(R.string.you_have_to_choose_a_class), AppHost.latestToast());
		pick(host, R.id.discipline_class_spinner, "6A");
		host.current.findViewById(R.id.discipline_next_btn).performClick();
		assertTrue(host.runUntilScreen(StudReportActivity.class, 5000));
		assertEquals("C601", host.current.getIntent().getStringExtra("child_puid"));
	}

	@Test
	public void refusedLevelsSayItAndStopTheProgressBar() {
		// For P1001 the level request is refused: the progress bar is hidden and sorry_data_error
		// is toasted.
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(DisciplineActivity.class, null);
		View bar = host.current.findViewById(R.id.discipline_level_progressbar);
		assertTrue(host.runUntil(() -> bar.getVisibility() == View.GONE, 5000));
		assertEquals(app.getString(R.string.sorry_data_error), AppHost.latestToast());
	}

	@Test
	public void screensOpenedWithoutTheirStudentsFetchNothing() {
		MenuTest.signedIn(prefs, "P1002", "2", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(StudReportDesActivity.class, null);
		// Both screens started without extras; after 1000 more, no toast has appeared.
		host.start(StudReportActivity.class, null).run(1000);
		assertEquals(null, AppHost.latestToast());
	}

	/** The extras DisciplineActivity passes for class 5A. */
	static Intent classExtras() {
		// The extras carry the class id C501 and the class name 5A.
		return new Intent().putExtra("child_puid", "C501").putExtra("class", "5A");
	}

	/** The extras StudReportActivity passes for a 5A student with no records. */
	static Intent student(String puid, String name) {
		// Fills the public fields a StudReport carries and builds the avatar url from puid.
		StudReport student = new StudReport();
		student.Puid = puid;
		student.UserName = name;
		student.AvatarUrl = "https://lms.example/photos/" + puid + ".png";
		return new Intent().putExtra("student", student).putExtra("class", "5A");
	}

	/** Waits for the spinner to show the row and selects it. */
	static void pick(AppHost host, int spinnerId, String text) {
		// Waits until the spinner is visible and holds the text at a position after 0, because
		// position never matches row 0.
		Spinner spinner = (Spinner) host.current.findViewById(spinnerId);
		assertTrue(text, host.runUntil(() -> spinner.getVisibility() == View.VISIBLE && position(spinner, text) > 0, 5000));
		spinner.setSelection(position(spinner, text));
		// The short run lets the selection's handlers finish before the next step.
		host.run(100);
	}

	static int position(Spinner spinner, String text) {
		// Starts at 1, so row 0 is never matched. Returns -1 when no row has the text.
		for (int i = 1; i < spinner.getCount(); i++) {
			if (text.equals(rowText(spinner.getAdapter().getView(i, null, spinner)))) {
				return i;
			}
		}
		return -1;
	}

	static String rowText(View row) {
		// Every spinner row is read through its schoolname_text view.
		return ((TextView) row.findViewById(R.id.schoolname_text)).getText().toString();
	}

	/** Opens the date picker from the date field and sets the date (month from 0). */
	static void pickDate(AppHost host, int year, int month, int day) {
		// Clicking the date field opens a DatePickerDialog. Confirming with the positive button
		// applies the date as if picked by hand, and run(100) lets the field update.
		host.current.findViewById(R.id.datetime_edit_tv).performClick();
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
	}

	/** Rows of the student list: name, merit, demerit, total. */
	static List<List<String>> students(AppHost host) {
		// Each row is built fresh from the adapter. Its four texts are read with
		// AnnouncementsTest.text in the order name, merit, demerit, total, so a row reads like
		// ["Amy Tan", "3", "2", "1"].
		ListView list = (ListView) host.current.findViewById(R.id.stud_report_listview);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(List.of(AnnouncementsTest.text(row, R.id.stud_report_name_tv), AnnouncementsTest.text(row, R.id.stud_report_merit_tv),
					AnnouncementsTest.text(row, R.id.stud_report_demerit_tv), AnnouncementsTest.text(row, R.id.stud_report_totalpoint_tv)));
		}
		return rows;
	}
}
