/*
 * Runs MenuActivity under Robolectric for a user whose login is written straight into the shared
 * preferences, then drives the menu list by row title and checks where each tap leads. signedIn
 * seeds the preferences before any screen starts, rows reads every title through the list adapter,
 * and tap clicks the row found by that title. serverLog fetches the server's record of calls over
 * HTTP, so a test counts its lines before acting and then looks only at lines added afterward.
 * PushTest and StartAndLoginTest reuse these static helpers.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 4: the main menu of a signed-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The file name must match the one the app reads, or the seeded login would not be seen by the
	 * activities.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

	/** The preferences that a login of this user leaves. */
	static void signedIn(SharedPreferences prefs, String puid, String role, String schoolId, String school,
			boolean parent, boolean corp) {
		// commit() writes synchronously, so the values are in place before the activity started
		// next reads them; school_path is stored empty.
		prefs.edit().putString("puid", puid).putString("role", role).putString("school_id", schoolId)
				.putString("school_path", "").putString("school", school).putBoolean("is_parent", parent)
				.putBoolean("is_corp", corp).commit();
	}

	@Test
	public void webModuleOpensGatewayPageAndIsTracked() throws IOException {
		signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		// Counting the log before the tap lets the later check skip every earlier line, so an old
		// entry for the same user cannot satisfy it.
		int tracked = serverLog().size();

		tap(host, "Quiz");
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		assertEquals("Quiz", host.current.getIntent().getStringExtra("type"));
		String url = host.current.getIntent().getStringExtra("url");
		// Passing the url as the message shows the actual value if the prefix check fails.
		assertTrue(url, url.startsWith("https://lms.example/demo/LogonGatewayDirect.aspx?type=Quiz"));
		// Waits up to 5 seconds for a new log line that carries this user's puid followed by
		// actionid=1.
		assertTrue("the tap reaches the tracking service", host.runUntil(() -> serverLog().stream().skip(tracked)
				.anyMatch(l -> l.contains("P1001&actionid=1")), 5000));
	}

	@Test
	public void logoutKeepsOnlyTheSchool() {
		signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		tap(host, "Logout");
		assertTrue(host.runUntilScreen(LoginActivity.class, 5000));
		// Logout lands on LoginActivity with is_logout set; the puid is cleared while school_id
		// stays, and the login screen's school box shows the kept name.
		assertTrue(host.current.getIntent().getBooleanExtra("is_logout", false));
		assertNull(prefs.getString("puid", null));
		assertEquals("demo", prefs.getString("school_id", null));
		assertEquals("Oakpark Primary School", StartAndLoginTest.text(host, R.id.school_search_box));
	}

	@Test
	public void parentSeesOnlyModulesTheSchoolLeavesOn() {
		signedIn(prefs, "P2002", "4", "corp", "Example Training Academy", true, true);
		AppHost host = new AppHost().start(MenuActivity.class, null);
		// Polls up to 10 seconds until no row reads Attendance Report, so the list may change
		// after the activity starts; the next checks confirm it still holds Announcements and is
		// not empty.
		assertTrue(host.runUntil(() -> !rows(host).contains("Attendance Report"), 10000));
		assertTrue(rows(host).contains("Announcements"));
		assertFalse(rows(host).isEmpty());
	}

	/**
	 * Builds each row from the adapter with no recycled view and reads its menu_text, so rows off
	 * screen are listed too.
	 */
	static List<String> rows(AppHost host) {
		ListView list = (ListView) host.current.findViewById(R.id.menu_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menu_text);
			titles.add(title.getText().toString());
		}
		return titles;
	}

	static void tap(AppHost host, String title) {
		ListView list = (ListView) host.current.findViewById(R.id.menu_listview);
		int position = rows(host).indexOf(title);
		// The position doubles as the item id, and the view is null; if the title is absent,
		// indexOf gives -1 and that position is clicked.
		list.performItemClick(null, position, position);
	}

	/** What the stand-in server recorded of tracking calls, oldest first. */
	static List<String> serverLog() {
		// The IOException is rethrown unchecked so this can be called inside the lambdas that
		// runUntil polls.
		try (InputStream in = new URL("https://lms.example/_stub/log").openStream()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// An empty body would split into one empty string, so it is turned into an empty list
			// instead; the list from List.of cannot be changed.
			return text.isEmpty() ? new ArrayList<String>() : List.of(text.split("\n"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
