/*
 * Checks the venue list: what a row shows, the extra row that loads the next page, and that
 * tapping a row opens its venue with its id and grade.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResultListActivityTest {

	private ResultListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The search runs before the activity is built so that the list starts filled. 59332600 is
		// 59.3326 degrees in millionths.
		App.getInstance().getVenueLoader().searchForVenues(new GeoPoint(59332600, 18064900), false);
		activity = Robolectric.buildActivity(ResultListActivity.class).setup().get();
		list = activity.getListView();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rowsShowTheVenuesAndVisaFleraAddsTheNextPage() {
		assertEquals(App.VenueListStates.LIST, App.venueListState);
		// The load-more row is the last one, so the count includes it.
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Kungshallen", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
		assertEquals("288 m", ((TextView) row.findViewById(R.id.distanceText)).getText().toString());
		assertEquals(4.0f, ((android.widget.RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);
		// A venue without a rating hides its rating bar rather than showing zero stars.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.ratingBar).getVisibility());
		assertEquals("Visa flera", list.getAdapter().getItem(6));

		shadowOf(list).performItemClick(6);
		// The tapped row switches to its loading text at once, before the next page arrives.
		assertEquals("Laddar flera...", list.getAdapter().getItem(6));
		ShadowLooper.idleMainLooper();
		// Idling delivers four more venues: 7 rows become 11, and the load-more row moves to
		// position 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Visa flera", list.getAdapter().getItem(10));
	}

	@Test
	public void aRowOpensItsVenue() {
		shadowOf(list).performItemClick(1);
		Intent venue = shadowOf(activity).getNextStartedActivity();
		assertEquals(VenueActivity.class.getName(), venue.getComponent().getClassName());
		// The row's venue id and rating travel as the ID and grade extras.
		assertEquals("103", venue.getStringExtra("ID"));
		assertEquals(4.0f, venue.getFloatExtra("grade", 0), 0);
	}
}
