package com.calsatec.hungrig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import device.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the venue API stand-in (stubs/api) once for the test JVM, and waits for the app's
 * background work while the main looper runs.
 */
public class TestSupport {

	/**
	 * Tests run each AsyncTask's background part at once, so that idling the main looper finishes it,
	 * and have the device's media store.
	 */
	public static void setUp() throws Exception {
		startApi();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	public static synchronized void startApi() throws Exception {
		if (!reachable()) {
			Process api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/api/VenueApi.java")
					.inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(api::destroy));
			for (int i = 0; i < 300 && !reachable(); i++) {
				Thread.sleep(100);
			}
		}
	}

	private static boolean reachable() {
		try (Socket socket = new Socket("localhost", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gives the device one GPS fix and runs what it posts.
	 */
	public static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
