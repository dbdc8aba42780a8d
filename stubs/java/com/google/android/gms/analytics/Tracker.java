// Small stand-in for the outside analytics SDK (com.google.android.gms.analytics.Tracker),
// written from this project's callers. It sends nothing: it keeps the current screen name and
// every hit it is given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	public String screenName;
	/** Every hit sent, in order; each is tagged "screen" with the screen name current when sent. */
	public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			hit.put("screen", screenName);
		}
		sent.add(hit);
	}
}
