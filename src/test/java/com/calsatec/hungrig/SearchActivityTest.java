/*
 * Drives the search screen. Enter and the button both search the typed place and open the list or
 * map screen, whichever was used last. The saved history keeps the ten newest queries. An
 * ambiguous name lists candidate places, and a query without hits shows a header that Back turns
 * back into the history.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private ActivityController<SearchActivity> controller;
	private SearchActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		controller = Robolectric.buildActivity(SearchActivity.class).setup();
		activity = controller.get();
		list = activity.getListView();
	}

	/**
	 * Types the query, presses the button and idles, so the search and the start of the next
	 * screen are done.
	 */
	private void search(String text) {
		((EditText) activity.findViewById(R.id.searchText)).setText(text);
		activity.findViewById(R.id.searchButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String header() {
		// The message lives in the list's header view, which the adapter also counts as position
		// 0.
		return ((TextView) shadowOf(list).getHeaderViews().get(0)).getText().toString();
	}

	@Test
	public void enterSearchesAndOpensTheScreenLastUsedWithThePlacesVenues() {
		App.venueListState = App.VenueListStates.LIST;
		EditText searchText = (EditText) activity.findViewById(R.id.searchText);
		searchText.setText("Göteborg");
		// Both key events are sent, yet only one screen starts, so the search fires once per
		// Enter.
		searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("Sjömagasinet", App.getInstance().getVenueLoader().getCurrentVenues().get(1).name);
		// The screen chosen follows App.venueListState, and the search state records a text
		// search.
		assertEquals(App.SearchStates.SEARCH_STRING, App.searchState);

		App.venueListState = App.VenueListStates.MAP;
		// With the state set to MAP, the same search opens the map instead.
		search("göteborg");
		assertEquals(ResultMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theHistoryKeepsTheLastTenAndATapSearchesAgain() {
		// The history is a single preference string with the newest entry first and entries
		// separated by pipes.
		activity.getSharedPreferences("SearchActivity", Context.MODE_PRIVATE).edit()
				.putString("history", "a|b|c|d|e|f|g|h|i|Stockholm").commit();
		search("Göteborg");
		// After "Göteborg" the history is Göteborg then a to i, with the oldest entry dropped;
		// after "Stockholm" it is Stockholm, Göteborg, then a to h.
		search("Stockholm");
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Tidigare sökningar:", header());
		// Ten queries plus the header row.
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("Stockholm", list.getAdapter().getItem(1));
		assertEquals("Göteborg", list.getAdapter().getItem(2));
		assertEquals("h", list.getAdapter().getItem(10));

		shadowOf(list).performItemClick(2);
		ShadowLooper.idleMainLooper();
		// A tapped entry fills the field, searches again and moves to the front of the saved
		// history.
		assertEquals("Göteborg", ((EditText) activity.findViewById(R.id.searchText)).getText().toString());
		assertEquals("Göteborg", activity.getSharedPreferences("SearchActivity", Context.MODE_PRIVATE)
				.getString("history", "").split("\\|")[0]);
	}

	@Test
	public void anAmbiguousNameListsThePlacesAndATapSearchesOne() {
		search("storgatan");
		assertEquals("Menade du...?", header());
		// The header plus two places; position 2 is the second place.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Storgatan, Göteborg", list.getAdapter().getItem(2));

		shadowOf(list).performItemClick(2);
		ShadowLooper.idleMainLooper();
		// Tapping a place searches there and starts the result screen.
		assertTrue(shadowOf(activity).getNextStartedActivity() != null);
		assertEquals("Feskekörka", App.getInstance().getVenueLoader().getCurrentVenues().get(0).name);
	}

	@Test
	public void noMatchSaysSoAndBackReturnsToTheHistory() {
		search("Ingenstans");
		assertEquals("Inga träffar.", header());
		// Only the header remains, and no result screen starts.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Back is consumed while a result is shown: the screen stays open and shows the history
		// with the failed query first.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Tidigare sökningar:", header());
		assertEquals("Ingenstans", list.getAdapter().getItem(1));
		assertFalse(activity.isFinishing());
	}
}
