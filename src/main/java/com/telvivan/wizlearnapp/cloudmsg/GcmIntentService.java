/*
 * Handles each incoming GCM intent on an IntentService worker thread. It reads the user's parent
 * flag and login id from shared preferences and drops messages whose portal type does not fit the
 * user's role. For a data message, it builds a notification whose tap opens a screen chosen by
 * module type, with a back stack behind it. isParent, isComment and sp are set at the start of
 * onHandleIntent before roleFilter and sendNotification read them. Both the early return and the
 * normal end release the wake lock. Comment messages share one notification id; the others take a
 * static id that grows by one per message.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Activities.AnnouncementActivity;
import com.telvivan.wizlearnapp.Activities.CommentActivity;
import com.telvivan.wizlearnapp.Activities.LessonActivity;
import com.telvivan.wizlearnapp.Activities.LessonSubActivity;
import com.telvivan.wizlearnapp.Activities.MenuActivity;
import com.telvivan.wizlearnapp.Activities.TeacherAnnTypeActivity;
import com.telvivan.wizlearnapp.Activities.WebViewActivity;
import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static String TAG = "GcmIntentService";
	/**
	 * Static, so it persists across intents while the process lives; e.g. 835 for the first
	 * non-comment message, then 836, so notifications stack instead of replacing each other.
	 */
	public static int NOTIFICATION_ID = 835;
	/**
	 * Fixed, so a new comment notification replaces the previous one.
	 */
	public static int COMMENT_NOTIFICATION_ID = 834;
	NotificationCompat.Builder builder;
	boolean isParent;
	private NotificationManager mNotificationManager;
	private SharedPreferences sp;
	boolean isComment;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		isParent = sp.getBoolean("is_parent", false);
		// A missing subtypeid counts as "0", meaning not a comment; this must be computed before
		// roleFilter, which reads isComment.
		isComment = Integer.parseInt(extras.getString("subtypeid", "0")) == 50001;

		// Filtered messages are dropped silently, but the wake lock still has to be released
		// before returning.
		if (roleFilter(extras.getString("portaltype", ""))) {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}

		// A blank stored "puid" is treated as not logged in, which sends the message to the toast
		// branch.
		boolean is_not_loged_in = Utils.isBlank(sp.getString("puid", null));

		if (!extras.isEmpty()&& !is_not_loged_in) { // has effect of unparcelling Bundle
			// Send-error and deleted-message events are only logged; no notification is shown.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.v(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.v(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				try {
					// The "title" extra becomes the message line, and "moduletypename" becomes the
					// layout title; moduleid and moduletypeid have no default, so a missing or
					// non-numeric value skips the notification.
					sendNotification(extras.getString("title", "no title"), Integer.parseInt(extras.getString("moduleid")), Integer.parseInt(extras.getString("moduletypeid")),
							extras.getString("moduletypename"), extras.getString("author"), Integer.parseInt(extras.getString("subtypeid", "0")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed above, so an id can be skipped without a
				// notification having used it.
				if (!isComment)
					NOTIFICATION_ID = NOTIFICATION_ID + 1;
			}
		} else {
			// The worker thread's looper ends with the service, so the toast is shown from the main one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GcmIntentService.this, "You haven't login or incorrect parameters !", Toast.LENGTH_LONG).show();
				}
			});
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/* 
	 * Filter Type of message,  should be process or not ?
	 * @param portaltype portal type of the message
	 * @return boolean decided:
		@true should be ommited     @false should  be handled  */
	private boolean roleFilter(String portaltype) {
		// Parent and comment: always handled. Parent with any other portal type: dropped.
		// Non-parent with "parents" (any case): dropped. Everything else is handled; e.g. a
		// non-parent with "Parents" returns true and is dropped.
		boolean decided = false;

		if (isComment && isParent)
		{
			decided = false;
		}
		else if ( (isParent ) && (!portaltype.equalsIgnoreCase("parents")))
		{
			decided = true;
		}
		else if ((!isParent) && (portaltype.equalsIgnoreCase("parents")))
		{
			decided = true;
		}
		return decided;
	}


	// Post a notification for the received module message.
	private void sendNotification(String msg, int moduleId, int moduleTypeId, String title, String author, int subtypeid) throws UnsupportedEncodingException {
		// Kept in a field, and used at the end to post under the comment id or the running id.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent backIntent = null; // Intent placed behind the target activity
		Intent intent;
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Each case chooses the target intent and, for most types, the parent stack that Back
		// leads to; unknown types just open MenuActivity with no stack added.
		switch (moduleTypeId) {
			case 5: // announcement

				Announcement ann = new Announcement();
				ann.setId(moduleId + "");
				String strURL = "";
				// Subtype 50001 opens CommentActivity, with AnnouncementActivity as the screen
				// behind it.
				if (subtypeid == 50001) {
					stackBuilder.addParentStack(CommentActivity.class);
					backIntent = new Intent(this, AnnouncementActivity.class);
					stackBuilder.addNextIntent(backIntent);
					intent = new Intent(this, CommentActivity.class);
					intent.putExtra("announce", ann);

				} else {
					// The stored role string must parse as an integer; roles 2, 9 and 15 with
					// "is_corp" set go back to TeacherAnnTypeActivity instead of
					// AnnouncementActivity.
					int userRole = Integer.parseInt(Utils.getRole(this));
					boolean isCorp = sp.getBoolean("is_corp", false);
					stackBuilder.addParentStack(WebViewActivity.class);
					if ((userRole == 2 || userRole == 9 || userRole == 15)
						&& isCorp)
						backIntent = new Intent(this, TeacherAnnTypeActivity.class);
					else
						backIntent = new Intent(this, AnnouncementActivity.class);

					// Subtype 501 passes an announcement with comments enabled to the viewer.
					if (subtypeid == 501) {
						ann.setEnableComment(true);
					}
					stackBuilder.addNextIntent(backIntent);
					intent = new Intent(this, WebViewActivity.class);
					strURL = DataManager.getURL4Announcement(this, "Announcement", moduleId + "", isParent);
					intent.putExtra("url", strURL);
					intent.putExtra("announce", ann);
					intent.putExtra("from_pn", true);
					intent.putExtra("type", "Announcement");

				}

				break;
			case 0: // lesson
				stackBuilder.addParentStack(LessonSubActivity.class);
				Intent lessonBack = new Intent(this, LessonActivity.class);
				// The back activity is told it was reached from a notification, and is_mp below
				// tells it which kind of item to list.
				lessonBack.putExtra("is_from_pn", true);

				intent = new Intent(this, LessonSubActivity.class);
				intent.putExtra("lesson_id", moduleId);
				if (subtypeid == 98980001) {
					intent.putExtra("header_title", "Mobile project");
					lessonBack.putExtra("is_mp", true);
				} else {
					intent.putExtra("header_title", "Lesson");
					lessonBack.putExtra("is_mp", false);
				}
				// The back intent is added here and the target later, after the switch, so the
				// target sits on top of it.
				stackBuilder.addNextIntent(lessonBack);

				break;

			case 9: // blog
				stackBuilder.addParentStack(MenuActivity.class);
				String blogUrl = DataManager.getBlogUrl(this, moduleId);
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", blogUrl);

				break;
			case 50: // iSpace
				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);

				String gpURL_ispace_webservice = DataManager.getURL_LogonGatewayDirect(this, "ISpace", false);
				// If no gateway URL comes back, WebViewActivity starts without "url" or "type"
				// extras.
				if (gpURL_ispace_webservice != null) {
					intent.putExtra("url", gpURL_ispace_webservice);
					intent.putExtra("type", "ispace");
				}

				break;

			case 1: // quiz
				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);
				String gpURL_quiz_webservice = DataManager.getURL_LogonGatewayDirect(this, "Quiz", false);
				if (gpURL_quiz_webservice != null) {
					intent.putExtra("url", gpURL_quiz_webservice);
					intent.putExtra("type", "Quiz");
				}

				break;

			case 3: // survey
				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);
				String gpURL_survey_webservice = DataManager.getURL_LogonGatewayDirect(this, "Survey", false);
				if (gpURL_survey_webservice != null) {
					intent.putExtra("url", gpURL_survey_webservice);
					intent.putExtra("type", "Survey");
				}

				break;

			case 62: // attendance report
				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);
				String attReportURL = DataManager.getURL_LogonGatewayDirect(this, "attendanceReport", true);
				if (attReportURL != null) {
					intent.putExtra("url", attReportURL);
					intent.putExtra("type", "Attendance Report");
				}

				break;
			case 101: // admin stats report
				stackBuilder.addParentStack(WebViewActivity.class);
				intent = new Intent(this, WebViewActivity.class);
				String adminReportURL = DataManager.getURL_LogonGatewayDirect(this, "adminLMSStats", true);
				if (adminReportURL != null) {
					intent.putExtra("url", adminReportURL);
					intent.putExtra("type", "Admin Stats Report");
				}

				break;
			default:
				intent = new Intent(this, MenuActivity.class);
		}

		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target and removes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis())); // To Avoid Duplicate Intents Extras
		stackBuilder.addNextIntent(intent);

		// With request code 0 and FLAG_UPDATE_CURRENT, equal intents would share one PendingIntent
		// and overwrite its extras; the unique data URI keeps each notification's intent distinct.
		PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		/* when click ,will need special intent */
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.app_notifiy_icon)
				.setLights(Color.WHITE, 500, 500) // flash the LED
				.setSound(soundUri)
				.setAutoCancel(true);

		// These flags go on a notification that is thrown away; only the later getNotification() is posted.
		mBuilder.getNotification().flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS;
		// While one of this app's activities is on top, the notification is shown silently.
		if (isAppActive()) {
			mBuilder.setSound(null);
		}

		// The built notification then gets the custom layout and tap intent assigned directly,
		// replacing whatever the builder set for those.
		Notification n = mBuilder.getNotification();
		n.contentView = getGCMLayout(title, msg, author);
		n.contentIntent = contentIntent;

		// Comment notifications replace each other under one id; the others use the running id,
		// which onHandleIntent advances afterwards.
		if (isComment)
			mNotificationManager.notify(COMMENT_NOTIFICATION_ID, n);
		else
			mNotificationManager.notify(NOTIFICATION_ID, n);

	}

	private RemoteViews getGCMLayout(String title, String msg, String author) {

		// Custom notification layout
		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.gcm_remote_layout);
		// The layout shows the app icon with the title, message and author strings passed in.
		remoteView.setImageViewResource(R.id.gcm_image, R.drawable.app_notifiy_icon);
		remoteView.setTextViewText(R.id.gcm_title, title);
		remoteView.setTextViewText(R.id.gcm_msg, msg);
		remoteView.setTextViewText(R.id.gcm_author, author);
		return remoteView;
	}

	private boolean isAppActive() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the most recent task is checked, and only its top activity's package decides the
		// result.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			String runningPackageName = taskInfo.get(0).topActivity.getPackageName();
			if (runningPackageName.equalsIgnoreCase(getPackageName())) {
				return true;
			}
		}

		return false;
	}

}
