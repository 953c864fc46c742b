/*
 * Wraps the analytics tracker singleton, started with the configured account code and a 120-second
 * dispatch period. Page views and events are always logged, but they are sent only when the app is
 * not in debug mode. dispatch sends queued hits at once.
 */
package com.calsatec.hungrig.tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.calsatec.hungrig.App;
import com.calsatec.hungrig.R;

public class GATracker {

	public static String TAG = "GATracker";

	private GoogleAnalyticsTracker tracker;

	public GATracker(Context context) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(context.getString(R.string.ga_code), 120, context);
	}

	public void trackPageView(String page){
		Log.d(TAG, page);
		try{
			App.getInstance();
		}catch(Exception e){
			Log.d(App.TAG, e.getMessage()+"...");
		}
		if(!App.getInstance().getDebugMode()){
			tracker.trackPageView(page);
		}
	}
	
	public void trackEvent(String category, String action){
		// Events carry an empty label and a value of zero.
		int value = 0;
		String label = "";
		Log.d(TAG, category+", "+action);
		if(!App.getInstance().getDebugMode()){
			tracker.trackEvent(category, action, label, value);
		}

	}
	
	public void dispatch(){
		tracker.dispatch();
	}
}
