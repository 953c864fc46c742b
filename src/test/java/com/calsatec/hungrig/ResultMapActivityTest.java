/*
 * Exercises the map screen through its menu, marker taps and the bubble view. It covers searching
 * at the position or at the map centre, paging, the about dialog, the bubble's contents, panning
 * and surviving recreation, opening at a chosen venue, switching screens, and failed and empty
 * searches. Helpers find the map view as the layout's second child, the bubble as the map's first
 * child and the markers as overlay 2. Every action idles the main looper so its results are in
 * place before the asserts.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calsatec.hungrig.data.DataUtils;
import com.calsatec.hungrig.map.HungrigMapView;
import com.calsatec.hungrig.map.VenueItemizedOverlay;
import com.calsatec.hungrig.vo.ResultVO;
import com.google.android.maps.GeoPoint;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Native graphics measure the bubble's text as a screen would.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultMapActivityTest {

	/**
	 * Kept so that a test can recreate, or pause and resume, the same activity.
	 */
	private ActivityController<ResultMapActivity> controller;
	private ResultMapActivity map;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private void open(Intent intent) {
		// setup drives the activity from create through resume and makes it visible.
		controller = Robolectric.buildActivity(ResultMapActivity.class, intent).setup();
		map = controller.get();
		ShadowLooper.idleMainLooper();
	}

	private HungrigMapView mapView() {
		return (HungrigMapView) ((LinearLayout) map.findViewById(R.id.mainlayout)).getChildAt(1);
	}

	private View bubble() {
		return mapView().getChildAt(0);
	}

	private int markers() {
		return ((VenueItemizedOverlay) mapView().getOverlays().get(2)).size();
	}

	private void menu(int id) {
		shadowOf(map).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	private void tap(GeoPoint p, int dy) {
		// The projection turns the point into screen pixels, so the tap lands where the map shows
		// it now.
		Point pt = mapView().getProjection().toPixels(p, null);
		long now = SystemClock.uptimeMillis();
		mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pt.x, pt.y + dy, 0));
		// Down and up come 100 ms apart at the same spot, so nothing moves between them.
		mapView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, pt.x, pt.y + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	private void tap(ResultVO venue) {
		// Taps 5 pixels above the venue's point.
		tap(new GeoPoint(venue.lat, venue.lng), -5);
	}

	@Test
	public void aFixAfterCancellingStartsNoSearchAndMinPositionSearchesThereCentredOnTheVenues() {
		open(null);
		// Once the position dialog is cancelled, the later fix starts no search.
		ShadowDialog.getLatestDialog().cancel();
		TestSupport.fix(59.3326, 18.0649);
		assertFalse(App.getInstance().getVenueLoader().hasCurrentVenues());

		// Menu item 2 searches at the current position.
		menu(2);
		ArrayList<ResultVO> venues = App.getInstance().getVenueLoader().getCurrentVenues();
		assertEquals(5, markers());
		// Latitudes 59.3196 to 59.3427 and longitudes 18.049 to 18.074 centre on 59.33115, 18.0615.
		assertEquals(59331150, mapView().getMapCenter().getLatitudeE6());
		assertEquals(18061500, mapView().getMapCenter().getLongitudeE6());
		// App.centerMap is false after the search has centred the map on the results.
		assertFalse(App.centerMap);
		Point far = mapView().getProjection().toPixels(new GeoPoint(venues.get(4).lat, venues.get(4).lng), null);
		// The venue at index 4 lies within the view's height, so the zoom fits the results.
		assertTrue(far.y >= 0 && far.y <= mapView().getHeight());
	}

	@Test
	public void theMenuSearchesAtTheCentreAddsTheNextPageAndShowsTheVersion() {
		open(null);
		TestSupport.fix(59.3326, 18.0649);
		GeoPoint goteborg = new GeoPoint(57708900, 11974600);
		// Moving the centre away from the fix shows that menu item 1 searches at the map centre
		// rather than at the position.
		mapView().getController().setCenter(goteborg);

		menu(1);
		assertEquals(App.SearchStates.POINT, App.searchState);
		assertEquals("Feskekörka", App.getInstance().getVenueLoader().getCurrentVenues().get(0).name);
		assertEquals(goteborg, mapView().getMapCenter());
		// The loader keeps the searched centre as its current point, and the map stays there.
		assertEquals(goteborg, App.getInstance().getVenueLoader().getCurrentPoint());

		menu(3);
		// Menu item 3 adds the next page: five markers become nine, and the map does not move.
		assertEquals(9, markers());
		assertEquals(goteborg, mapView().getMapCenter());

		menu(4);
		// Menu item 4 shows the about dialog with the version.
		assertEquals("Hungrig version 1.0\nHitta restauranger nära dig.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aMarkerShowsItsBubbleWhichOpensTheVenueAndAShortTapElsewhereHidesIt() {
		open(null);
		TestSupport.fix(59.3326, 18.0649);
		ArrayList<ResultVO> venues = App.getInstance().getVenueLoader().getCurrentVenues();

		tap(venues.get(0));
		assertEquals(View.VISIBLE, bubble().getVisibility());
		assertEquals("Kungshallen", ((TextView) bubble().findViewById(R.id.bubbleText)).getText().toString());
		assertEquals(4.0f, ((RatingBar) bubble().findViewById(R.id.ratingBar)).getRating(), 0);
		// Clicking the bubble opens its venue with the same ID and grade extras that a list row
		// sends.
		bubble().performClick();
		Intent venue = shadowOf(map).getNextStartedActivity();
		assertEquals("103", venue.getStringExtra("ID"));
		assertEquals(4.0f, venue.getFloatExtra("grade", 0), 0);

		tap(venues.get(1));
		assertEquals("Operakällaren", ((TextView) bubble().findViewById(R.id.bubbleText)).getText().toString());
		// A venue without a rating hides the bubble's rating bar.
		assertEquals(View.GONE, bubble().findViewById(R.id.ratingBar).getVisibility());

		// A tap 60 pixels below the centre, away from the markers, hides the bubble as INVISIBLE
		// rather than GONE.
		tap(mapView().getMapCenter(), 60);
		assertEquals(View.INVISIBLE, bubble().getVisibility());
	}

	@Test
	public void aBubbleAtTheEdgePansTheMapAndTheSelectionSurvivesRecreation() {
		open(null);
		TestSupport.fix(59.3326, 18.0649);
		// Venue 3 lies near the edge of the view.
		ResultVO tranan = App.getInstance().getVenueLoader().getCurrentVenues().get(3);
		GeoPoint centre = mapView().getMapCenter();

		tap(tranan);
		assertNotEquals(centre.getLongitudeE6(), mapView().getMapCenter().getLongitudeE6());
		Point p = mapView().getProjection().toPixels(new GeoPoint(tranan.lat, tranan.lng), null);
		// After the pan, the bubble's left edge, half its width left of the marker, is on screen.
		assertTrue(p.x - bubble().getWidth() / 2 >= 0);

		// Recreating the activity keeps the selected venue, so its bubble shows again.
		controller.recreate();
		map = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, bubble().getVisibility());
		assertEquals("Tranan", ((TextView) bubble().findViewById(R.id.bubbleText)).getText().toString());
	}

	@Test
	public void theTopBarSwitchesScreensAndAVenueOpensCentredOnItAtZoom18() throws Exception {
		// The search runs before the screen opens, so the selectedId extra can pick venue 105 from
		// the loaded results.
		App.getInstance().getVenueLoader().searchForVenues("Stockholm");
		open(new Intent().putExtra("selectedId", "105"));
		// The map opens centred on the selected venue.
		assertEquals(59336100, mapView().getMapCenter().getLatitudeE6());
		assertEquals(18074000, mapView().getMapCenter().getLongitudeE6());
		// Measures the zoom with a point 0.001 degrees east of the venue; about 186.4 pixels comes
		// out as 186.
		Point east = mapView().getProjection().toPixels(new GeoPoint(59336100, 18075000), null);
		// 0.001 degrees at zoom 18 is 0.001 / 360 * 256 * 2^18 pixels.
		assertEquals(186, east.x - mapView().getWidth() / 2);
		assertEquals("Sturehof", ((TextView) bubble().findViewById(R.id.bubbleText)).getText().toString());

		map.findViewById(R.id.searchButton).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		map.findViewById(R.id.listButton).performClick();
		assertEquals(ResultListActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// The list screen is built by hand, because a started intent is only recorded and not
		// launched.
		ResultListActivity list = Robolectric.buildActivity(ResultListActivity.class).setup().get();
		list.findViewById(R.id.mapButton).performClick();
		assertEquals(ResultMapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedSearchShowsTheErrorToastAndAnEmptyOneLeavesTheMapWhereItIs() throws Exception {
		open(null);
		TestSupport.fix(59.3326, 18.0649);
		Field baseUrl = DataUtils.class.getDeclaredField("BASE_URL");
		baseUrl.setAccessible(true);
		Object api = baseUrl.get(null);
		// This address makes the request fail. The finally block restores the old value so later
		// tests still reach the API.
		baseUrl.set(null, "localhost:9/api/");
		try {
			menu(1);
		} finally {
			baseUrl.set(null, api);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: \n"));
		// The failed search leaves the earlier five markers in place.
		assertEquals(5, markers());

		GeoPoint centre = mapView().getMapCenter();
		App.getInstance().getVenueLoader().searchForVenues("Kiruna");
		// Pausing and resuming makes the screen show the empty result: no markers, and the centre
		// stays where it was.
		controller.pause().resume();
		assertEquals(0, markers());
		assertEquals(centre, mapView().getMapCenter());
	}
}
