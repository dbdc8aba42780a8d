/*
 * Drives the staff contacts screens: the department list in ContactActivity, a department's staff
 * in ContactUserActivity, and one person in StaffDetailActivity. Each test signs a user in with
 * MenuTest.signedIn, starts a screen in a fresh AppHost stored in host, and reads the lists back
 * through rows and text, which flatten each adapter row into one string. Screens that load over
 * the network are polled with host.runUntil. Failure paths use the user id P9999 or a null active
 * network. close runs after every test and relies on that test having assigned host.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.ContactActivity;
import com.telvivan.wizlearnapp.Activities.ContactUserActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.StaffDetailActivity;
import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Staff contacts: departments (from the server, kept in the table contact), their staff, one person's detail. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * app is the Robolectric application, and prefs is the "wizlearn_preference" file that
	 * MenuTest.signedIn is given to record the signed-in user.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	/**
	 * Set by every test, directly or through openFromMenu, before close reads it.
	 */
	private AppHost host;

	@After
	public void close() {
		host.closeAll();
	}

	@Test
	public void departmentsComeFromTheServerAndAreKeptForLater() {
		// Each department row reads "name count", because rows joins a row's texts with a space;
		// the count is how many people the department has, so the table row inserted for Music in
		// the next test shows as "Music 1".
		openFromMenu();
		assertEquals(List.of("Administration 1", "Mathematics 1", "Science 2"), rows(R.id.contact_department_listview));
		// Closing and reopening with no active network proves the second list is read back from
		// the kept table contact and not fetched again.
		host.closeAll();

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host = new AppHost().start(ContactActivity.class, null);
		assertEquals(List.of("Administration 1", "Mathematics 1", "Science 2"), rows(R.id.contact_department_listview));
	}

	@Test
	public void refreshReplacesTheKeptListWithTheServers() {
		// One row is seeded into the table contact before the screen opens, so the first list
		// shows only what was kept and nothing from the server.
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		ContentValues old = new ContentValues();
		old.put("username", "Mr Former");
		old.put("departname", "Music");
		new DataBaseHelper(app).getWritableDatabase().insert("contact", null, old);
		host = new AppHost().start(ContactActivity.class, null);
		assertEquals(List.of("Music 1"), rows(R.id.contact_department_listview));

		// After the refresh, three rows with Administration first means the server's list replaced
		// the seeded Music row rather than being added to it.
		host.current.findViewById(R.id.contact_refresh_btn).performClick();
		// the list shows again once the worker thread has filled it
		assertTrue(host.runUntil(() -> host.current.findViewById(R.id.contact_department_listview).isShown()
				&& rows(R.id.contact_department_listview).size() == 3, 10000));
		assertEquals("Administration 1", rows(R.id.contact_department_listview).get(0));
	}

	/**
	 * Both taps land before the first load has finished, so two loads overlap on the same table.
	 */
	@Test
	public void refreshWhileALoadRunsCountsEachPersonOnce() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(ContactActivity.class, null);
		// the second tap comes while the first one's load runs
		host.current.findViewById(R.id.contact_refresh_btn).performClick();
		host.current.findViewById(R.id.contact_refresh_btn).performClick();
		assertTrue(host.runUntil(() -> host.current.findViewById(R.id.contact_department_listview).isShown(), 10000));
		// The extra 1000 lets a second load finish after the list is first shown; counts of 1, 1
		// and 2 show that no person was stored twice.
		host.run(1000);
		assertEquals(List.of("Administration 1", "Mathematics 1", "Science 2"), rows(R.id.contact_department_listview));
	}

	@Test
	public void searchingADepartmentWithNobodyListsNobody() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// Music has no staff from the server here, so filtering on "mr" must give an empty list;
		// rows returns the same empty list whether the adapter is null or empty.
		host = new AppHost().start(ContactUserActivity.class, new Intent().putExtra("department", "Music"));
		((EditText) host.current.findViewById(R.id.contactuser_search_edittext)).setText("mr");
		assertEquals(List.of(), rows(R.id.contactuser_listview));
	}

	@Test
	public void departmentListsItsStaffAndTheSearchFindsByNameOrTitle() {
		openFromMenu();
		// Position 2 is Science, the third department; the extra passed on is the bare name
		// "Science", without the count shown in the row.
		tap(R.id.contact_department_listview, 2);
		assertTrue(host.runUntilScreen(ContactUserActivity.class, 5000));
		assertEquals("Science", host.current.getIntent().getStringExtra("department"));
		// Each staff row is name then title, joined by a space, with the photo skipped by text.
		assertEquals(List.of("Mr Lim Teacher", "Ms Ng Head of Department"), rows(R.id.contactuser_listview));
		ListView list = (ListView) host.current.findViewById(R.id.contactuser_listview);
		// A separate row view is built for position 0 so its photo can be polled until the loaded
		// bitmap, 64 pixels wide, replaces the placeholder portrait.
		ImageView photo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.contactuser_profile_image);
		assertTrue("the photo replaces the portrait", host.runUntil(
				() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64, 5000));

		EditText search = (EditText) host.current.findViewById(R.id.contactuser_search_edittext);
		// "ms ng" finds "Ms Ng" regardless of letter case, and "Teach" matches only part of the
		// title.
		search.setText("ms ng");
		assertEquals("the whole name", List.of("Ms Ng Head of Department"), rows(R.id.contactuser_listview));
		search.setText("Teach");
		assertEquals("part of the title, as typed", List.of("Mr Lim Teacher"), rows(R.id.contactuser_listview));
		// Position 0 of the filtered list is Mr Lim, who reaches the detail screen as the "staff"
		// parcelable extra.
		tap(R.id.contactuser_listview, 0);
		assertTrue(host.runUntilScreen(StaffDetailActivity.class, 5000));
		assertEquals("Mr Lim", ((PPUserProfile) host.current.getIntent().getParcelableExtra("staff")).getUserName());
	}

	@Test
	public void detailShowsThePersonAndCallsTextsMailsOrAddsThem() {
		// The profile is built by hand, with distinct mobile and telephone numbers, so the test
		// can tell which number the call, SMS and add buttons use.
		PPUserProfile lim = new PPUserProfile();
		lim.setUserName("Mr Lim");
		lim.setGroupName("Science");
		lim.setPosition("Teacher");
		lim.setEmail("lim@oakpark.example");
		lim.setMobile("91230001");
		lim.setTelephone("64561001");
		lim.setOffice("201");
		lim.setPhotoUrl("photos/P1002.png");
		host = new AppHost().start(StaffDetailActivity.class, new Intent().putExtra("staff", lim));
		// host.screen() lists the screen's labels in order, so this one assertion checks every
		// field and button the detail shows.
		assertEquals("StaffDetailActivity: [Back] [Mr Lim] [Name: Mr Lim] [Department: Science] [Title: Teacher] [Call] [SMS]"
				+ " [Email] [Mobile: 91230001] [Email: lim@oakpark.example] [Office: 201] [Telephone: 64561001]"
				+ " [Add to contacts]", host.screen());
		ImageView photo = (ImageView) host.current.findViewById(R.id.contactuser_profile_image);
		assertTrue(host.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64, 5000));

		// The call uses the mobile number, not the telephone number: "tel:91230001".
		Intent call = press(R.id.contact_call_btn);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:91230001", call.getDataString());
		assertEquals("smsto:91230001", press(R.id.contact_sms_btn).getDataString());
		// The email button starts a wrapping intent whose EXTRA_INTENT carries the mail intent
		// with its recipient array.
		Intent mail = press(R.id.contact_email_btn).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "lim@oakpark.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The contact insert is prefilled with the mobile number and the name.
		Intent add = press(R.id.staffdetail_add_contact_btn);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("91230001", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("Mr Lim", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	@Test
	public void staffWithoutMobileOrEmailCannotBeCalledOrAdded() {
		openFromMenu();
		// Position 0 of the department list is Administration, and its first staff member has
		// neither a mobile number nor an email.
		tap(R.id.contact_department_listview, 0);
		assertTrue(host.runUntilScreen(ContactUserActivity.class, 5000));
		tap(R.id.contactuser_listview, 0);
		assertTrue(host.runUntilScreen(StaffDetailActivity.class, 5000));
		assertFalse(host.current.findViewById(R.id.contact_call_btn).isEnabled());
		assertFalse(host.current.findViewById(R.id.contact_sms_btn).isEnabled());
		assertFalse(host.current.findViewById(R.id.contact_email_btn).isEnabled());
		// With no mobile number, the add button only shows an alert titled with
		// the_staff_has_no_mobile_number, and nextStarted being null shows that no insert intent
		// was started.
		host.current.findViewById(R.id.staffdetail_add_contact_btn).performClick();
		assertEquals(app.getString(R.string.the_staff_has_no_mobile_number),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(host.nextStarted());
	}

	@Test
	public void failedRequestShowsTheReplyAndCloses() {
		// P9999 makes the request fail; the screen finishes itself and toasts the reply text
		// "Unknown user".
		MenuTest.signedIn(prefs, "P9999", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(ContactActivity.class, null);
		assertTrue(host.runUntil(() -> host.current.isFinishing(), 10000));
		assertEquals("Unknown user", AppHost.latestToast());
	}

	@Test
	public void withNoNetworkAndNothingKeptItSaysSo() {
		// With no active network and nothing kept in the table, the screen can only show the
		// no-network toast.
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host = new AppHost().start(ContactActivity.class, null);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sorry_no_network_connection)));
	}

	/**
	 * Signs in P1001 and goes from the menu to Contacts. It waits until the department list is
	 * both visible and non-empty, so callers can read or tap it at once.
	 */
	private void openFromMenu() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		host = new AppHost().start(MenuActivity.class, null);
		MenuTest.tap(host, "Contacts");
		assertTrue(host.runUntilScreen(ContactActivity.class, 5000));
		assertTrue(host.runUntil(() -> host.current.findViewById(R.id.contact_department_listview).isShown()
				&& !rows(R.id.contact_department_listview).isEmpty(), 10000));
	}

	/** Each row's texts, joined by a space. */
	private List<String> rows(int listId) {
		ListView list = (ListView) host.current.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(text(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * Recurses through the row. A TextView gives its text, an ImageView child gives "", and any
	 * other view is cast to ViewGroup. A space is added only between non-empty parts, so the
	 * children "Mr Lim", a photo and "Teacher" give "Mr Lim Teacher" with no doubled space.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			String part = group.getChildAt(i) instanceof ImageView ? "" : text(group.getChildAt(i));
			out.append(out.length() > 0 && !part.isEmpty() ? " " : "").append(part);
		}
		return out.toString();
	}

	/**
	 * Clicks the list item by adapter position with a null view, passing the position as the id as
	 * well.
	 */
	private void tap(int listId, int position) {
		((ListView) host.current.findViewById(listId)).performItemClick(null, position, position);
	}

	/** The intent that the button asks to start. */
	private Intent press(int buttonId) {
		host.current.findViewById(buttonId).performClick();
		return host.nextStarted();
	}
}
