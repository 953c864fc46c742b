// Stand-in for the Google Maps v1 add-on (not served by any registry): follows the platform
// LocationManager's GPS fixes and runs the first-fix tasks.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final ArrayList<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Listens to GPS only and draws no location dot, while the library also uses the network
	 * provider and marks the position.
	 */
	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Runs the task at once when a fix exists, else at the first fix.
	 */
	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		ArrayList<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
		firstFixTasks.clear();
		for (Runnable task : tasks) {
			task.run();
		}
	}
}
