package com.calsatec.hungrig.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calsatec.hungrig.App;
import com.calsatec.hungrig.TestSupport;
import com.calsatec.hungrig.vo.ResultVO;
import com.calsatec.hungrig.vo.VenueVO;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenueLoaderTest {

	private VenueLoader loader = new VenueLoader();

	@Before
	public void setUp() throws Exception {
		TestSupport.startApi();
	}

	@Test
	public void pagingAsksForTheNextPagesAndAppendsToACopy() throws Exception {
		try {
			loader.getNextPage();
			fail();
		} catch (Exception e) {
			assertEquals("No existing search", e.getMessage());
		}
		ArrayList<ResultVO> first = loader.searchForVenues(new GeoPoint(59332600, 18064900), true);
		assertTrue(App.centerMap);
		assertEquals(App.SearchStates.POINT_MY_LOCATION, App.searchState);
		assertEquals(59335000, first.get(0).lat);

		ArrayList<ResultVO> second = loader.getNextPage();
		assertFalse(App.centerMap);
		assertEquals(5, first.size());
		assertEquals(9, second.size());
		assertSame(first.get(0), second.get(0));
		assertEquals(9, loader.getNextPage().size());
	}

	@Test
	public void anAddressSearchFailsWithTheMatchesOrWithNone() throws Exception {
		ArrayList<ResultVO> venues = loader.searchForVenues(new GeoPoint(57708900, 11974600));
		try {
			loader.searchForVenues("storgatan");
			fail();
		} catch (MultipleLocationsFoundException e) {
			assertEquals(2, loader.getMultipleLocations().size());
		}
		try {
			loader.searchForVenues("Ingenstans");
			fail();
		} catch (Exception e) {
			assertEquals("No venues found", e.getMessage());
		}
		assertSame(venues, loader.getCurrentVenues());
		assertEquals(App.SearchStates.SEARCH_STRING, App.searchState);
	}

	@Test
	public void aVenueIsParsedAndAnUnknownOneKeepsTheLast() throws Exception {
		VenueVO venue = loader.getVenueById("101");
		assertEquals("2", venue.numPictures);
		assertEquals(18078100, venue.lng);
		assertEquals(5.0f, venue.reviews.get(0).grade, 0);
		try {
			loader.getVenueById("999");
			fail();
		} catch (Exception e) {
			assertSame(venue, loader.getCurrentVenue());
		}
	}

	@Test
	public void md5IsPaddedToThirtyTwoDigits() {
		assertEquals("0000000018e6137ac2caab16074784a6", DataUtils.toMD5("jk8ssl"));
	}
}
