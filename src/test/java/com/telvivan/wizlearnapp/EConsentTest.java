/*
 * Runs the e-consent screen under Robolectric. Each test writes a signed-in user into the app's
 * preferences with MenuTest.signedIn, then starts an AppHost on the menu or directly on
 * EConsentActivity. It then polls with runUntil until the form adapter, a toast, the loading bar
 * or the screen's finishing state matches the server's reply. The signed-in id selects that reply:
 * P1001 gets two forms, P1501 gets none, P9999 gets a failed request, and P2002 belongs to a
 * school whose menu lacks the entry. The @After closeAll closes whatever screens the test opened.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvivan.wizlearnapp.Activities.EConsentActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** E-consent: the list of forms (with pull-down refresh) and opening one, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EConsentTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * MenuTest.signedIn writes the chosen user into this file before any screen starts, so the
	 * screen under test reads that user.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	private AppHost host;

	@After
	public void close() {
		host.closeAll();
	}

	@Test
	public void menuListsTheSchoolsFormsAndOpensOne() throws Exception {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "E-Consent");
		assertTrue(host.runUntilScreen(EConsentActivity.class, 5000));
		assertEquals("E-Consent", AnnouncementsTest.text(host.current.getWindow().getDecorView(), R.id.econsent_header_logo));
		// The wrapped adapter is fetched once and then polled, so the lambda sees rows arrive on
		// the same object once the reply is in.
		ListAdapter forms = forms();
		assertTrue(host.runUntil(() -> forms.getCount() > 0, 10000));
		assertEquals(2, forms.getCount());
		// Index 0 of the wrapped adapter is the first form, because the pull-to-refresh header is
		// not counted there.
		View newest = forms.getView(0, null, null);
		assertEquals("Zoo excursion on 20 March", AnnouncementsTest.text(newest, R.id.econsent_title_text));
		assertEquals("Mr Lim", AnnouncementsTest.text(newest, R.id.econsent_author_name));
		ImageView photo = (ImageView) newest.findViewById(R.id.econsent_author_photo);
		// The cast assumes a BitmapDrawable. The 64-pixel width identifies the downloaded photo,
		// as opposed to the portrait shown first.
		assertTrue("the author's photo replaces the portrait", host.runUntil(
				() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64, 5000));

		// ListView positions count the header as 0, so position 2 is the second form (wrapped
		// index 1), which links to id 302.
		list().performItemClick(null, 2, 2);
		assertTrue(host.runUntilScreen(WebViewActivity.class, 5000));
		String url = host.current.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith("https://lms.example/demo/LogonGatewayDirect.aspx?type=econsent&id=302"));
		// Fetching the built gateway URL checks that it leads to that form's page, not merely that
		// it has the right shape.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Photos in the school magazine"));
		}
	}

	@Test
	public void pullingTheListDownLoadsItAgain() {
		open("P1001");
		ListAdapter forms = forms();
		assertTrue(host.runUntil(() -> forms.getCount() == 2, 10000));
		pullDown(list());
		// The adapter is emptied synchronously on release, before the reload returns. The second
		// pull shows that refreshing can repeat.
		assertEquals("the old rows go at once", 0, forms.getCount());
		assertTrue(host.runUntil(() -> forms.getCount() == 2, 10000));

		pullDown(list());
		assertEquals("a second pull works too", 0, forms.getCount());
		assertTrue(host.runUntil(() -> forms.getCount() == 2, 10000));
	}

	@Test
	public void schoolWithoutFormsSaysSo() {
		open("P1501");
		assertTrue(host.runUntil(() -> app.getString(R.string.there_is_no_econsent_form).equals(AppHost.latestToast()), 10000));
		View bar = host.current.findViewById(R.id.loading_econsent_bar);
		assertEquals(View.GONE, bar.getVisibility());
		// Having no forms only shows a toast; unlike a failed request, it does not close the
		// screen.
		assertFalse(host.current.isFinishing());
		for (int pull = 1; pull <= 2; pull++) {
			pullDown(list());
			// The bar appears immediately after each pull and must hide again once the empty reply
			// arrives.
			assertEquals("pull " + pull + " loads again", View.VISIBLE, bar.getVisibility());
			assertTrue(host.runUntil(() -> bar.getVisibility() == View.GONE, 10000));
		}
	}

	@Test
	public void failedRequestClosesTheScreen() {
		open("P9999");
		assertTrue(host.runUntil(() -> host.current.isFinishing(), 10000));
		assertTrue(ShadowToast.showedToast("Failed to get eConsent forms from server."));
	}

	@Test
	public void parentsOfASchoolThatSwitchesItOffDoNotSeeIt() {
		MenuTest.signedIn(prefs, "P2002", "4", "corp", "Example Training Academy", true, true);
		host = new AppHost().start(MenuActivity.class, null);
		// The Contacts row proves the menu rows loaded, so a missing E-Consent row is not just an
		// unloaded menu.
		assertTrue(host.runUntil(() -> !MenuTest.rows(host).contains("E-Consent"), 10000));
		assertTrue(MenuTest.rows(host).contains("Contacts"));
	}

	/** The screen as the menu opens it. */
	private void open(String puid) {
		// P1501 is signed in under a different school code from the other ids. The school name is
		// left empty.
		MenuTest.signedIn(prefs, puid, "1", puid.equals("P1501") ? "hillside" : "demo", "", false, false);
		host = new AppHost().start(EConsentActivity.class, new Intent().putExtra("header_title", "E-Consent"));
	}

	private ListView list() {
		return (ListView) host.current.findViewById(R.id.econsent_listview);
	}

	private ListAdapter forms() {
		// The cast holds only because the list carries a header view, which makes ListView wrap
		// its adapter in HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	/** A finger drags the top of the list down by 400 px and lets go. */
	static void pullDown(View list) {
		// Every event shares this down time, and each event time is offset from it.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves go to y = 60, 110, …, 410, which is eight steps of 50 px from the touch at y = 10.
		// That is the 400 px drag, with each step's time offset in ms equal to its y.
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 50, 410, 0));
	}
}
