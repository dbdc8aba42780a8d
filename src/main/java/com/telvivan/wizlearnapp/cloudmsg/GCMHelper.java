/*
 * Handles Google Cloud Messaging registration: it checks that Google Play services is usable,
 * reads a cached registration id, and registers in the background when none is cached. A new id is
 * sent to the backend with an HTTP GET and then saved together with the current app version. The
 * saved id and version live in the "wizlearn_preference" shared preferences, the same file
 * GcmIntentService reads. Callers are expected to use getRegistrationId first and call
 * registerInBackground only when it returns "", which happens when no id is stored or the app
 * version has changed.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

public class GCMHelper {

	/**
	 * Created on the background thread by the first registration and reused by later ones on this
	 * singleton.
	 */
	private GoogleCloudMessaging gcm = null;
	private final String TAG = "GCMHelper";
	private static GCMHelper gcmHelper;

	/**
	 * Lazy singleton: the first call creates the instance and every later call returns that same
	 * object.
	 */
	public static GCMHelper getInstance()
	{
		if (GCMHelper.gcmHelper == null) {
			gcmHelper = new GCMHelper();
		}
		return gcmHelper;
	}
//check google play library status
	public boolean checkPlayServices(Context activity) {
		// Stays true only when Play services reports SUCCESS; the context must really be an
		// Activity, because both failure branches cast it.
		boolean result = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// A fixable problem shows Play services' own error dialog, but the method still
				// returns false for this call.
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						(Activity) activity, 9000)
						.show();
			} else {
				// An unfixable device ends the calling activity.
				Log.i(TAG, "This device is not supported.");
				((Activity) activity).finish();
			}
			result = false;
		}
		return result;
	}

	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(
				"gcm_registration_id", "");
		// An empty string is the "not registered" result, for both a missing id and a stale one.
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Example: an id saved under version 3 while the app now reports 4 returns "", so the
		// caller has to register again.
		int registeredVersion = prefs.getInt("appVersion",
				Integer.MIN_VALUE);
		int currentVersion = Utils.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.v(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	public void registerInBackground(final Context context) {
		new AsyncTask<Object, Integer, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// The message is only passed to onPostExecute, which just calls super, so neither
				// outcome is shown to the user.
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks on the network, which is why it runs inside doInBackground;
					// on IOException nothing is sent or stored.
					String regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;
					// Send the regID to the backend.
					sendRegistrationIdToBackend(context, regid);
					// Runs right after the GET is queued, not after the backend answers, so the id
					// is cached even if the backend call fails.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
			}

		}.execute(null, null, null);
	}

	public void sendRegistrationIdToBackend(Context context, String regid) {
		Log.i(TAG, "sendRegistrationIdToBackend."+regid);
		// DataManager builds the endpoint URL with the id embedded; the request is asynchronous,
		// and both handlers only defer to the library defaults.
		String strURL = DataManager.getGCMWebservice(context, regid);
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(strURL, new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(String response) {
				super.handleSuccessMessage(response);
			}

			// When the response returned by REST has Http response code other
			// than '200'
			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);

			}
		});
	}

	public void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = Utils.getAppVersion(context);
		Log.v(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcm_registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously; here it runs on the AsyncTask worker thread.
		editor.commit();
	}

	/**
	 * The same preference file also holds the login and role keys that GcmIntentService reads.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences("wizlearn_preference",
				Context.MODE_PRIVATE);
	}
}
