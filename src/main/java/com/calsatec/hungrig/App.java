/*
 * Holds process-wide state: map/list and search mode flags that screens read and write, and one
 * VenueLoader, ImageLoader and GATracker, all created in onCreate and handed out by getters. Each
 * start compares the stored versionCode with the installed one, reports an Install or Upgrade
 * event and saves the new code, so each version is reported once. It also builds the About dialog
 * and keeps login credentials in a private preferences file, where an empty user or password means
 * logged out.
 */
package com.calsatec.hungrig;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calsatec.hungrig.data.ImageLoader;
import com.calsatec.hungrig.data.VenueLoader;
import com.calsatec.hungrig.tracking.GATracker;

public class App extends Application {
	
	public static enum VenueListStates { MAP, LIST }
	
	public static enum SearchStates { POINT, POINT_MY_LOCATION, SEARCH_STRING }
	
	public static String TAG = "Hungrig";
	public static VenueListStates venueListState = VenueListStates.MAP;
	public static SearchStates searchState = SearchStates.POINT;
	public static boolean centerMap = false;
	
	private static App instance;
	private static VenueLoader venueLoader;
	private static ImageLoader imageLoader;
	private static GATracker tracker;
	private static boolean debugMode;


	/**
	 * Returns the static set in onCreate; it is null until onCreate has run.
	 */
	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		Log.d(TAG, "app created!");
		
		instance = new App();
		
		debugMode = getResources().getBoolean(R.bool.debug_mode);		
		
		venueLoader = new VenueLoader();
		imageLoader = new ImageLoader();
		tracker = new GATracker(this);

		// detect upgrade
		
		int version = -1;
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// this really shouldn't happen, we are asking about our own package
		}
		
		SharedPreferences prefs = getSharedPreferences("version", Context.MODE_PRIVATE);
		int storedVersion = prefs.getInt("versionCode", -1);
		
		Log.d(TAG, String.valueOf(storedVersion) + " , " + String.valueOf(version));
		
		// Example: stored 3 and installed 4 tracks Upgrade from_3_to_4; stored -1 tracks Install
		// version_4; equal values skip both the tracking and the write.
		if (storedVersion != version) {
			
			if (storedVersion == -1) {
				Log.d(TAG, "installed");
				getTracker().trackEvent("Install", "version_" + version);
			} else {
				Log.d(TAG, "upgraded");
				getTracker().trackEvent("Upgrade", "from_" + storedVersion + "_to_" + version);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("versionCode", version);
			editor.commit();
			
		}
		
	}
	
	public VenueLoader getVenueLoader() {
		return venueLoader;
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public GATracker getTracker() {
		return tracker;
	}
	
	public boolean getDebugMode() {
		return debugMode;
	}
	
	/**
	 * Fills the about string's format placeholder with versionName, which is left empty if the
	 * lookup fails; show needs an Activity context.
	 */
	public void createAboutDialog(Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		b.setTitle(R.string.app_name);
		
		String s = context.getResources().getString(R.string.about);
		
		String version = "";
		
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// this really shouldn't happen, we are asking about our own package
		}
		
		s = String.format(s, version);
		
		b.setMessage(s);
		b.setNeutralButton("OK", null);
		b.show();
	}
	
	/**
	 * Overwrites any earlier pair under keys u and p; commit writes synchronously.
	 */
	public void saveUserDetails(Context context, String user, String pass) {
		SharedPreferences prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("u", user);
		editor.putString("p", pass);
		
		editor.commit();
	}
	
	/**
	 * Missing keys read back as empty, so both values must be stored and non-empty.
	 */
	public boolean userLoggedIn(Context context) {
		return !getUser(context).equals("") && !getPass(context).equals("");
	}
	
	public String getUser(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
		
		return prefs.getString("u", "");
	}
	
	public String getPass(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
		
		return prefs.getString("p", "");
	}
	

}
