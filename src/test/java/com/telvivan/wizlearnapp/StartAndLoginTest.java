/*
 * Drives the app from LoadingActivity through SchoolActivity and LoginActivity to MenuActivity,
 * using AppHost to start screens and poll until the expected one is current. Tests either start
 * clean or seed the shared preferences first, which decides the path: with a puid and school_id
 * LoadingActivity goes straight to the menu, with nothing it goes to school choice. School choice,
 * login errors, a network failure forced through the default ProxySelector, and a parent's
 * registration page are each checked by the toast, alert, extras or preferences they leave. The
 * static helpers school, openLogin, type and text are shared with MenuTest.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.LoadingActivity;
import com.telvivan.wizlearnapp.Activities.LoginActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.SchoolActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

/** Jobs 1 to 3: first start, log in, later start; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

	@Test
	public void firstStartPicksSchoolThenLoginShowsIt() {
		AppHost host = new AppHost().start(LoadingActivity.class, null);
		assertTrue(host.runUntilScreen(SchoolActivity.class, 5000));
		Button next = (Button) host.current.findViewById(R.id.school_next_btn);
		// The next button stays disabled until the school list arrives, so the test waits up to 10
		// seconds for it.
		assertTrue("school list loads", host.runUntil(next::isEnabled, 10000));

		next.performClick();
		// With no school chosen, next only shows the must-select toast and stays on this screen.
		assertEquals(app.getString(R.string.you_must_select_your_school_at_list_box), AppHost.latestToast());

		AutoCompleteTextView box = (AutoCompleteTextView) host.current.findViewById(R.id.school_auto_compl);
		// Upper-case text still narrows the list to one school, so the filter ignores case.
		box.setText("ACADEMY");
		ListAdapter list = box.getAdapter();
		assertTrue(host.runUntil(() -> list.getCount() == 1, 5000));
		assertEquals("Example Training Academy", ((School) list.getItem(0)).getGroupName());

		// as a tap on the drop-down does: the box takes the school's text, then the listener is told
		box.setText(((Filterable) list).getFilter().convertResultToString(list.getItem(0)), false);
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		next.performClick();
		assertTrue(host.runUntilScreen(LoginActivity.class, 10000));
		assertEquals("Example Training Academy", text(host, R.id.school_search_box));
		assertEquals("a corporate school offers the parent box", View.VISIBLE,
				host.current.findViewById(R.id.isparent_checkbox).getVisibility());
	}

	@Test
	public void textThatMatchesNoSchoolIsRefusedByButtonAndKeyboard() {
		// A school stored earlier is shown in the box once the list loads.
		prefs.edit().putString("school", "Oakpark Primary School").putString("school_id", "demo")
				.putString("school_path", "primary/oakpark").commit();
		AppHost host = new AppHost().start(SchoolActivity.class, null);
		Button next = (Button) host.current.findViewById(R.id.school_next_btn);
		assertTrue(host.runUntil(next::isEnabled, 10000));
		AutoCompleteTextView box = (AutoCompleteTextView) host.current.findViewById(R.id.school_auto_compl);
		assertEquals("Oakpark Primary School", box.getText().toString());
		box.setText("Nowhere High");
		// Text that matches no school is refused with the not-valid toast.
		next.performClick();
		assertEquals(app.getString(R.string.school_select_not_valid), AppHost.latestToast());

		box.setText("");
		// Empty text is refused from the keyboard's Next action too, leaving school_id at "demo"
		// and the button visible.
		box.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals(app.getString(R.string.you_must_select_your_school_at_list_box), AppHost.latestToast());
		assertEquals("demo", prefs.getString("school_id", null));
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void aFailedSchoolListFreesTheNextButton() {
		// The default is saved so the finally block can restore it; otherwise later tests in the
		// same run would fail to connect too.
		ProxySelector direct = ProxySelector.getDefault();
		// every request goes to a closed port of this machine, as when the network fails
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			AppHost host = new AppHost().start(SchoolActivity.class, null);
			Button next = (Button) host.current.findViewById(R.id.school_next_btn);
			// On a failed load the error toast appears, next is enabled again and the progress bar
			// is gone.
			assertTrue(host.runUntil(() -> app.getString(R.string.sorry_data_error).equals(AppHost.latestToast()), 10000));
			assertTrue(next.isEnabled());
			assertEquals(View.GONE, host.current.findViewById(R.id.school_process_bar).getVisibility());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void loginChecksPasswordThenStoresUserAndOpensMenu() {
		AppHost host = openLogin(school("demo", "Oakpark Primary School", "primary/oakpark"), false);
		// A school opened with is_corp false hides the parent box.
		assertEquals(View.GONE, host.current.findViewById(R.id.isparent_checkbox).getVisibility());

		host.current.findViewById(R.id.login_button).performClick();
		// Empty fields are refused with a toast before any request is made.
		assertEquals(app.getString(R.string.your_account_and_password_cannot_be_empty), AppHost.latestToast());

		type(host, "student1", "wrong");
		// A wrong password is answered by an alert dialog rather than a toast, polled because the
		// reply arrives later.
		assertTrue(host.runUntil(() -> AppHost.latestAlertMessage() != null, 10000));
		assertEquals(app.getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_),
				AppHost.latestAlertMessage());

		type(host, "student1", "pass123");
		assertTrue(host.runUntilScreen(MenuActivity.class, 10000));
		assertEquals("P1001", prefs.getString("puid", null));
		assertEquals("1", prefs.getString("role", null));
		assertEquals("demo", prefs.getString("school_id", null));
		assertEquals("Oakpark Primary School", prefs.getString("school", null));
		assertNull("the password is not kept", prefs.getString("password", null));
		// Checks the table exists before counting rows, then waits for exactly one cached account
		// for school "demo".
		assertTrue(new DataBaseHelper(app).isTableExists("user_cached_account"));
		assertTrue("the account is cached", host.runUntil(() -> cachedAccounts("demo") == 1, 5000));
	}

	@Test
	public void unregisteredParentGetsTheRegistrationPage() {
		AppHost host = openLogin(school("corp", "Example Training Academy", "corporate/academy"), true);
		((CheckBox) host.current.findViewById(R.id.isparent_checkbox)).setChecked(true);
		type(host, "parent2", "secret");
		assertTrue(host.runUntilScreen(WebViewActivity.class, 10000));
		Intent shown = host.current.getIntent();
		assertTrue(shown.getBooleanExtra("is_register", false));
		assertTrue(shown.getStringExtra("url").startsWith("https://lms.example/corp/"));
		// The page belongs to the corp school and carries the typed account as userid.
		assertTrue(shown.getStringExtra("url").contains("userid=parent2"));
	}

	@Test
	public void laterStartWithSavedUserGoesToMenu() {
		// A puid and school_id alone are enough for LoadingActivity to skip school choice and
		// login.
		prefs.edit().putString("puid", "P1001").putString("school_id", "demo").commit();
		AppHost host = new AppHost().start(LoadingActivity.class, null);
		assertTrue(host.runUntilScreen(MenuActivity.class, 5000));
	}

	static School school(String id, String name, String path) {
		School school = new School();
		school.setGroupID(id);
		school.setGroupName(name);
		school.setPath(path);
		return school;
	}

	/** LoginActivity with the extras that SchoolActivity gives it. */
	static AppHost openLogin(School school, boolean corp) {
		Intent extras = new Intent();
		extras.putExtra("school", school);
		extras.putExtra("is_corp", corp);
		return new AppHost().start(LoginActivity.class, extras);
	}

	static void type(AppHost host, String account, String password) {
		((EditText) host.current.findViewById(R.id.login_account_edit)).setText(account);
		((EditText) host.current.findViewById(R.id.login_password_edit)).setText(password);
		// Both fields are set before the click, so each call is one full login attempt.
		host.current.findViewById(R.id.login_button).performClick();
	}

	static String text(AppHost host, int id) {
		return ((TextView) host.current.findViewById(id)).getText().toString();
	}

	private int cachedAccounts(String instance) {
		// The cursor is closed by try-with-resources, and the instance is bound as a query
		// argument.
		try (Cursor c = new DataBaseHelper(app).getReadableDatabase()
				.rawQuery("select * from user_cached_account where instance = ?", new String[] { instance })) {
			return c.getCount();
		}
	}
}
