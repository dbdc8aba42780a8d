/*
 * Feeds push messages to the app's broadcast receiver and checks the notification that
 * GcmIntentService posts for each. push builds the message extras, sends the broadcast, idles the
 * main looper so the receiver runs, then builds the started service by hand and waits for the wake
 * lock to be released; the notification is read back from the shadow NotificationManager under the
 * id the service uses. stack, single and names unpack the activity intents saved in a
 * notification's PendingIntent so tests compare the screens a tap would open. The last test counts
 * registration lines in the server log before and after MenuActivity starts.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Activities.AnnouncementActivity;
import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TeacherAnnTypeActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.cloudmsg.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.stream.Collectors;

/** Push messages: the notification each module's message posts, who gets it, and the device's registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
	/**
	 * Its Robolectric shadow keeps the posted notifications, which push reads back and the tests
	 * count.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void announcementMessageOpensItsPageAndACommentOpensTheComments() throws Exception {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// Arguments go moduletypeid, moduleid, subtypeid, portal, title, author; type 5 is also
		// sent with moduletypename Announcement.
		Notification n = push("5", "101", "501", "students", "Sports Day on Friday", "Mr Lim");
		// Inflates the custom RemoteViews so its text fields can be read like an ordinary layout.
		View layout = n.contentView.apply(app, null);
		assertEquals("Announcement", text(layout, R.id.gcm_title));
		assertEquals("Sports Day on Friday", text(layout, R.id.gcm_msg));
		assertEquals("Mr Lim", text(layout, R.id.gcm_author));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent[] stack = stack(n);
		// The tap opens two screens, AnnouncementActivity below and WebViewActivity on top, in
		// that order.
		assertEquals(List.of(AnnouncementActivity.class.getName(), WebViewActivity.class.getName()), names(stack));
		Intent page = stack[1];
		assertEquals("https://lms.example/demo/LogonGatewayDirect.aspx?type=Announcement&id=101&isParent=false",
				page.getStringExtra("url").split("&param=")[0]);
		Announcement ann = page.getParcelableExtra("announce");
		assertEquals("101", ann.getId());
		assertTrue(ann.isEnableComment());
		assertTrue(page.getBooleanExtra("from_pn", false));
		assertEquals("Announcement", page.getStringExtra("type"));
		// Masking with the two flags checks that both are set while ignoring any other flags on
		// the intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				page.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals("custom", page.getData().getScheme());

		// Subtype 50001 marks a comment: push reads it under COMMENT_NOTIFICATION_ID, and the
		// stack ends in CommentActivity instead of the page.
		Notification comment = push("5", "101", "50001", "students", "See you there", "Mr Lim");
		assertEquals(List.of(AnnouncementActivity.class.getName(), CommentActivity.class.getName()), names(stack(comment)));
		AppHost host = new AppHost();
		// Sending the PendingIntent starts its activities, and the wait needs more than one row in
		// comment_listview, so it passes only after comments load; the message reports the screen
		// and latest toast.
		comment.contentIntent.send();
		boolean opened = host.runUntil(() -> host.current instanceof CommentActivity
				&& ((ListView) host.current.findViewById(R.id.comment_listview)).getCount() > 1, 10000);
		assertTrue("the tap opens the comments of 101; shown: " + (host.current == null ? null : host.screen())
				+ " toast: " + AppHost.latestToast(), opened);
		host.closeAll();
	}

	@Test
	public void lessonAndMobileProjectMessagesOpenTheLesson() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		// Type 0 with subtype 0 is a plain lesson: is_mp false, header "Lesson", and moduleid
		// "301" arrives as the int 301.
		Intent[] lesson = stack(push("0", "301", "0", "students", "Fractions", "Mr Lim"));
		assertEquals(List.of(LessonActivity.class.getName(), LessonSubActivity.class.getName()), names(lesson));
		assertTrue(lesson[0].getBooleanExtra("is_from_pn", false));
		assertFalse(lesson[0].getBooleanExtra("is_mp", true));
		assertEquals(301, lesson[1].getIntExtra("lesson_id", 0));
		assertEquals("Lesson", lesson[1].getStringExtra("header_title"));

		// Subtype 98980001 with the same type switches is_mp on and the header to "Mobile
		// project".
		Intent[] project = stack(push("0", "311", "98980001", "students", "Science fair project", "Mr Lim"));
		assertTrue(project[0].getBooleanExtra("is_mp", false));
		assertEquals("Mobile project", project[1].getStringExtra("header_title"));
	}

	@Test
	public void blogWebModuleAndOtherMessagesOpenTheirScreens() {
		MenuTest.signedIn(prefs, "P1001", "1", "demo", "Oakpark Primary School", false, false);
		Intent blog = single(push("9", "7", "0", "students", "New post", "Mr Lim"), WebViewActivity.class);
		assertTrue(blog.getStringExtra("url"), blog.getStringExtra("url").contains("LogonGatewayDirect.aspx?type=Blog&id=7&"));
		// Each row is moduletypeid, the type the url names, the isReport value, and the type
		// extra; for example "62" must give "?type=attendanceReport&isReport=true&" and type
		// "Attendance Report".
		String[][] modules = { { "50", "ISpace", "false", "ispace" }, { "1", "Quiz", "false", "Quiz" },
				{ "3", "Survey", "false", "Survey" }, { "62", "attendanceReport", "true", "Attendance Report" },
				{ "101", "adminLMSStats", "true", "Admin Stats Report" } };
		for (String[] module : modules) {
			Intent page = single(push(module[0], "1", "0", "students", "New", "Mr Lim"), WebViewActivity.class);
			assertTrue(page.getStringExtra("url"), page.getStringExtra("url")
					.contains("?type=" + module[1] + "&isReport=" + module[2] + "&"));
			assertEquals(module[3], page.getStringExtra("type"));
		}
		// Type 77 matches none of the above and opens a bare MenuActivity with no extras.
		assertNull(single(push("77", "1", "0", "students", "New", "Mr Lim"), MenuActivity.class).getExtras());
		// This test sent seven messages, one blog, five modules and one of type 77, so a count of
		// 7 means none replaced another.
		assertEquals("each message keeps its own notification", 7, shadowOf(nm).size());
	}

	@Test
	public void messagesReachOnlyTheirAudienceAndASignedInUser() {
		MenuTest.signedIn(prefs, "P2001", "2", "corp", "Example Training Academy", false, true);
		// A signed-in user with role 2 who is not a parent gets nothing for a parents-portal
		// message, so push returns null.
		assertNull("staff don't get parents' messages", push("5", "203", "0", "parents", "Fees", "Ms Wong"));
		assertEquals(TeacherAnnTypeActivity.class.getName(),
				stack(push("5", "203", "0", "staff", "Staff meeting", "Ms Wong"))[0].getComponent().getClassName());

		MenuTest.signedIn(prefs, "P2002", "4", "corp", "Example Training Academy", true, true);
		assertNull("parents get only parents' messages", push("5", "203", "0", "staff", "Staff meeting", "Ms Wong"));
		// For a parent a comment, subtype 50001, is shown even from the staff portal.
		assertNotNull("but every comment", push("5", "203", "50001", "staff", "Thanks", "Ms Wong"));
		assertNotNull(push("5", "201", "0", "parents", "Fees", "Ms Wong"));

		// Without a puid the message posts nothing and only a toast appears, checked by the
		// unchanged count.
		prefs.edit().remove("puid").commit();
		int shown = shadowOf(nm).size();
		assertNull(push("5", "201", "0", "parents", "Fees", "Ms Wong"));
		assertEquals(shown, shadowOf(nm).size());
		assertEquals("You haven't login or incorrect parameters !", AppHost.latestToast());
	}

	@Test
	public void deviceRegistersOnceAndTheServerRecordsIt() {
		MenuTest.signedIn(prefs, "P1501", "1", "hillside", "Hillside Secondary School", false, false);
		int before = registrations();
		AppHost host = new AppHost().start(MenuActivity.class, null);
		// Waits for exactly one new regId line in the log and a non-empty id stored in the
		// preferences.
		assertTrue(host.runUntil(() -> registrations() == before + 1
				&& !prefs.getString("gcm_registration_id", "").isEmpty(), 10000));
		String id = prefs.getString("gcm_registration_id", "");
		// The line begins with the school id and puid, then carries the stored id.
		assertTrue(MenuTest.serverLog().stream().anyMatch(l -> l.startsWith("hillside P1501 ") && l.contains("regId=" + id)));
		host.closeAll();

		host = new AppHost().start(MenuActivity.class, null);
		// Runs a fixed 1.5 seconds, then expects no further registration since the id is already
		// stored.
		host.run(1500);
		assertEquals("the next start keeps the registration", before + 1, registrations());
		host.closeAll();
	}

	/**
	 * Sends the message as the push service does, runs the service the receiver starts until it lets go of the
	 * wake lock, and returns the notification it posted, or null.
	 */
	private Notification push(String moduleTypeId, String moduleId, String subtypeId, String portal, String title,
			String author) {
		// Carries the extras the receiver reads, under the package name as category;
		// moduletypename is Announcement only for type 5.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("moduletypeid", moduleTypeId).putExtra("moduleid", moduleId).putExtra("subtypeid", subtypeId)
				.putExtra("portaltype", portal).putExtra("title", title).putExtra("author", author)
				.putExtra("moduletypename", moduleTypeId.equals("5") ? "Announcement" : "Module");
		app.sendBroadcast(message);
		// Idling the main looper delivers the broadcast, so the receiver has started the service
		// and taken the wake lock before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the intent the receiver passed to startService; the service itself has not run
		// yet.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The id is fixed before the service runs: comments go under COMMENT_NOTIFICATION_ID,
		// every other message under NOTIFICATION_ID.
		int id = subtypeId.equals("50001") ? GcmIntentService.COMMENT_NOTIFICATION_ID : GcmIntentService.NOTIFICATION_ID;
		// Robolectric does not run a started service on its own, so it is built from the same
		// intent and given one start command with start id 1.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		// Polls up to 5 seconds, since the service may release the wake lock only after its work
		// ends.
		new AppHost().runUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 5000);
		assertFalse("the service lets go of the wake lock", ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf(nm).getNotification(id);
	}

	private static Intent[] stack(Notification n) {
		// Saved intents exist only for an activity PendingIntent, so anything else fails here
		// first.
		assertTrue(shadowOf(n.contentIntent).isActivity());
		return shadowOf(n.contentIntent).getSavedIntents();
	}

	private static Intent single(Notification n, Class<?> screen) {
		Intent[] stack = stack(n);
		assertEquals(List.of(screen.getName()), names(stack));
		return stack[0];
	}

	private static List<String> names(Intent[] stack) {
		// Keeps the stack order, bottom screen first, as class name strings.
		return List.of(stack).stream().map(i -> i.getComponent().getClassName()).collect(Collectors.toList());
	}

	private static String text(View layout, int id) {
		return ((TextView) layout.findViewById(id)).getText().toString();
	}

	private static int registrations() {
		// Counts every regId line in the log, whatever school or user it names.
		return (int) MenuTest.serverLog().stream().filter(l -> l.contains("regId=")).count();
	}
}
