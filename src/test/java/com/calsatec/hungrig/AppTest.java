/*
 * Checks app start-up through the hits the analytics tracker writes to the log: the install event
 * at creation, the map screen's page view and position dialog, the first search once a location
 * fix arrives, the upgrade event, and the silence of debug mode.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calsatec.hungrig.map.HungrigMapView;
import com.calsatec.hungrig.map.VenueItemizedOverlay;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Looks for an exact message among the log lines under the tracker's tag, because hits can
	 * only be observed through the log.
	 */
	static boolean tracked(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			if (item.msg.equals(hit)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsTheMapAndSearchesAtTheFirstFix() {
		// The install hit comes from the application's creation, before the test body runs.
		assertTrue(tracked("event Install, version_1, , 0"));
		ResultMapActivity map = Robolectric.buildActivity(ResultMapActivity.class).setup().get();
		assertTrue(tracked("pageview /ResultMapActivity"));
		assertEquals("Hämtar din position...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(View.GONE, map.findViewById(R.id.mapButton).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.listButton).getVisibility());
		// The map view is the layout's second child, and overlay index 2 holds the venue markers.
		HungrigMapView mapView = (HungrigMapView) ((LinearLayout) map.findViewById(R.id.mainlayout)).getChildAt(1);

		TestSupport.fix(59.3326, 18.0649);

		// One fix starts the search, its five venues reach both the loader and the markers, and
		// the position dialog closes.
		assertEquals(5, App.getInstance().getVenueLoader().getCurrentVenues().size());
		assertEquals(App.SearchStates.POINT_MY_LOCATION, App.searchState);
		assertEquals(5, ((VenueItemizedOverlay) mapView.getOverlays().get(2)).size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUpgradeIsTrackedOnceAndDebugModeKeepsHitsFromTheTracker() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// A stored version code of 0 makes the next onCreate report an upgrade to 1.
		app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("versionCode", 0).commit();
		app.onCreate();
		assertTrue(tracked("event Upgrade, from_0_to_1, , 0"));

		Field debugMode = App.class.getDeclaredField("debugMode");
		debugMode.setAccessible(true);
		// The static field takes a null target; once it is set, page views no longer reach the
		// log.
		debugMode.set(null, true);
		App.getInstance().getTracker().trackPageView("/Debug");
		assertFalse(tracked("pageview /Debug"));
	}
}
