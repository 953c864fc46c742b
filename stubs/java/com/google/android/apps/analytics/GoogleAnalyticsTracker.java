// Stand-in for the old Google Analytics tracker (not served by any registry; an analytics service is not
// rebuilt): logs each hit under the tag "GoogleAnalyticsTracker" and holds it until dispatch.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private final ArrayList<String> hits = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.d(TAG, "start " + accountId);
	}

	public void trackPageView(String page) {
		hit("pageview " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + ", " + action + ", " + label + ", " + value);
	}

	/**
	 * Dispatch only logs the count and discards the held hits, while the library sends them to
	 * Google Analytics; start also ignores the dispatch period.
	 */
	public synchronized boolean dispatch() {
		Log.d(TAG, "dispatch " + hits.size());
		hits.clear();
		return true;
	}

	private synchronized void hit(String hit) {
		Log.d(TAG, hit);
		hits.add(hit);
	}
}
