// Small stand-in for the outside analytics SDK (com.google.android.gms.analytics.GoogleAnalytics),
// written from this project's callers. Nothing is sent anywhere; it only hands out Trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * The tracking id is not kept, unlike in the SDK.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
