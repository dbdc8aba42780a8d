// Small stand-in for the outside Play services library (com.google.android.gms.common.GooglePlayServicesUtil),
// written from this project's callers (GCMHelper.checkPlayServices).
//
// There are no Play services here, but answering "missing" would make checkPlayServices finish()
// the calling activity (a not-recoverable error) or show an error dialog. The push service this
// project needs is the local GoogleCloudMessaging stand-in, which is always there, so the check
// answers SUCCESS; the error branch is kept only so callers compile.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false, though the library answers true for a missing service.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new Dialog(activity);
	}
}
