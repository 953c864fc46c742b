/*
 * Shows venue search results as markers on a Google map, with a popup bubble for the selected
 * venue, and starts new searches. onResume takes the venues already held by the app-wide
 * VenueLoader, or waits for the first location fix from MyLocationOverlay and then searches around
 * it. Searches run in SearchTask off the UI thread, and the results flow into showVenues, which
 * rebuilds the markers, frames the map, restores or hides the bubble and updates the extras
 * overlay. The App static fields centerMap, searchState and venueListState are shared with other
 * screens. The selected venue is kept across recreation by its id.
 */
package com.calsatec.hungrig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.calsatec.hungrig.data.VenueLoader;
import com.calsatec.hungrig.map.ExtrasOverlay;
import com.calsatec.hungrig.map.HungrigMapView;
import com.calsatec.hungrig.map.VenueItemizedOverlay;
import com.calsatec.hungrig.vo.ResultVO;
import com.calsatec.hungrig.vo.SearchTaskResult;

import java.util.ArrayList;

public class ResultMapActivity extends MapActivity implements
		LocationListener, View.OnClickListener {

	/**
	 * Task codes passed as the first execute argument; doInBackground picks the loader call from
	 * them.
	 */
	private static final int TASK_NEXT_PAGE = 0;
	private static final int TASK_SEARCH_AT_POINT = 1;

	/**
	 * Only PROGRESS_LOCATION selects the location message; any other value shows the venues
	 * message.
	 */
	private static final int PROGRESS_LOCATION = 0;
	private static final int PROGRESS_VENUES = 1;

	private MapController mapController;
	private HungrigMapView mapView;
	private VenueItemizedOverlay venuesOverlay;
	private ExtrasOverlay extrasOverlay;
	private MyLocationOverlay locationOverlay;
	private RelativeLayout bubble;
	private Button searchButton, listButton, mapButton;

	private LocationManager locationManager;
	private SearchTask searchTask;
	/**
	 * Set by gotoMyLocation and cleared when the first fix is handled or the progress dialog is
	 * cancelled, so a cancelled wait never starts a search.
	 */
	private boolean isWaitingForFix = false;
	/**
	 * Venue whose bubble is shown, or null when the bubble is hidden.
	 */
	private ResultVO selectedVenue;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		App.getInstance().getTracker().trackPageView("/ResultMapActivity");

		// A non-null icicle means the activity is being recreated, so the zoom is not reset to 15
		// below.
		boolean isAlreadyRunning = icicle != null;
		setContentView(R.layout.mapview);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout);

		searchButton = (Button) findViewById(R.id.searchButton);
		mapButton = (Button) findViewById(R.id.mapButton);
		listButton = (Button) findViewById(R.id.listButton);

		mapView = new HungrigMapView(this);
		mapView.setClickable(true);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainLayout.addView(mapView, p);

		mapButton.setVisibility(View.GONE);
		searchButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		mapView.setBuiltInZoomControls(true);
		mapView.setMapActivity(this);

		mapController = mapView.getController();
		if (!isAlreadyRunning) {
			mapController.setZoom(15);
		}
		// Overlays are drawn in list order, and the venue overlay is added last in showVenues, so
		// markers are drawn after these two.
		extrasOverlay = new ExtrasOverlay();
		mapView.getOverlays().add(extrasOverlay);

		locationOverlay = new MyLocationOverlay(this, mapView);
		locationOverlay.enableMyLocation();

		mapView.getOverlays().add(locationOverlay);

		Log.d(App.TAG, "MAP: create");

		Boolean debugVenue = false;
		if (debugVenue) {
			Bundle bundle = new Bundle();
			Intent myIntent = new Intent(ResultMapActivity.this,
					VenueActivity.class);

			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			bundle.putString("ID", "7046");

			myIntent.putExtras(bundle);
			startActivity(myIntent);
		}
	}

	@Override
	protected void onStop() {
		Log.d(App.TAG, "MAP: stop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.d(App.TAG, "MAP: pause");
		// Location updates stop while paused; onResume turns them back on.
		locationOverlay.disableMyLocation();
		Log.d(App.TAG, "MAP: isFinishing:" + isFinishing());

		super.onPause();
		Log.d(App.TAG, "MAP: isFinishing:" + isFinishing());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only the id is saved; onRestoreInstanceState maps it back to an object from the loader's
		// current venues.
		if (selectedVenue != null) {

			outState.putString("selectedId", selectedVenue.venueId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The first venue whose id matches is taken; with no match or no venue list, selectedVenue
		// stays as it was.
		String selectedId = savedInstanceState.getString("selectedId");
		if (selectedId != null) {
			ArrayList<ResultVO> venues = App.getInstance().getVenueLoader()
					.getCurrentVenues();
			if (venues != null) {
				for (int i = 0; i < venues.size(); i++) {
					if (venues.get(i).venueId.equals(selectedId)) {
						this.selectedVenue = venues.get(i);
						break;
					}
				}
			}
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent newIntent) {

		App.getInstance().getTracker().trackPageView("/ResultMapActivity");
		super.onNewIntent(newIntent);
		// Replaces the stored intent so onResume reads the new intent's selectedId extra.
		this.setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		Log.d(App.TAG, "MAP: resume");

		if (App.getInstance().getVenueLoader().hasCurrentVenues()) {
			ArrayList<ResultVO> venues = App.getInstance().getVenueLoader()
					.getCurrentVenues();

			if (getIntent() != null && getIntent().getExtras() != null) {
				// A selectedId extra opens the map on that venue: the bubble is shown without
				// panning, and the map is then centred on the venue at zoom 18.
				String id = getIntent().getExtras().getString("selectedId");

				if (id != null) {
					for (int i = 0; i < venues.size(); i++) {
						if (venues.get(i).venueId.equals(id)) {
							showBubble(i, false);
							GeoPoint p = new GeoPoint(venues.get(i).lat,
									venues.get(i).lng);
							mapController.setCenter(p);
							mapController.setZoom(18);
							// The venue's centre and zoom stand, so showVenues below does not reframe.
							App.centerMap = false;
							// The extra is removed so a later resume with the same intent does not
							// jump back to the venue.
							getIntent().removeExtra("selectedId");
							break;
						}
					}
				}
				Log.d(App.TAG, "AFTER");
			}
			showVenues(venues);
		} else {
			// Search around the user's position
			gotoMyLocation();
		}

		locationOverlay.enableMyLocation();
		App.venueListState = App.VenueListStates.MAP;
		super.onResume();
	}

	/**
	 * Runs a loader call in the background and hands the list to showVenues on the UI thread; any
	 * exception is stored in the result and shown as a toast.
	 */
	private class SearchTask extends
			AsyncTask<Object, Void, SearchTaskResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(PROGRESS_VENUES);
		}

		@Override
		protected SearchTaskResult doInBackground(Object... params) {
			VenueLoader loader = App.getInstance().getVenueLoader();
			SearchTaskResult taskResult = new SearchTaskResult();

			try {
				// params[0] must be an Integer task code; a point search also needs a GeoPoint in
				// params[1] and a Boolean in params[2]. Any other code leaves the result null,
				// which showVenues ignores.
				if (((Integer) params[0]).intValue() == TASK_NEXT_PAGE) {
					taskResult.result = loader.getNextPage();
				} else if (((Integer) params[0]).intValue() == TASK_SEARCH_AT_POINT) {
					taskResult.result = loader.searchForVenues(
							(GeoPoint) params[1], (Boolean) params[2]);
				}
			} catch (Exception e) {
				taskResult.exception = e;

			}

			return taskResult;
		}

		@Override
		protected void onPostExecute(SearchTaskResult result) {
			// Exceptions from dismissing the dialog are swallowed, so the result is still handled.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (result.exception != null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Error: \n" + result.exception.getMessage(),
						Toast.LENGTH_LONG);

				toast.show();
			} else {
				showVenues(result.result);
			}
		}
	}

	/**
	 * Only one task runs at a time; while the previous task is pending or running, the request is
	 * dropped.
	 */
	private void searchAtPoint(GeoPoint mapCenter, boolean isMyLocation) {
		if (searchTask == null
				|| searchTask.getStatus() == AsyncTask.Status.FINISHED) {
			searchTask = (SearchTask) new SearchTask().execute(
					TASK_SEARCH_AT_POINT, mapCenter, isMyLocation);
		}
	}

	private void getNextPage() {
		if (searchTask == null
				|| searchTask.getStatus() == AsyncTask.Status.FINISHED) {
			searchTask = (SearchTask) new SearchTask()
					.execute(TASK_NEXT_PAGE);
		}
	}

	/**
	 * Shows the location dialog and queues a one-shot callback for the first fix.
	 */
	private void gotoMyLocation() {
		showProgressDialog(PROGRESS_LOCATION);
		isWaitingForFix = true;
		locationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				// Cancelling the dialog clears the flag, so a late fix is ignored.
				if (isWaitingForFix) {
					onFirstFix();
					isWaitingForFix = false;
				}
			}
		});
	}

	private void onFirstFix() {
		// The AsyncTask is started from the UI thread, as AsyncTask requires.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				searchAtPoint(locationOverlay.getMyLocation(), true);
			}
		});
	}

	/**
	 * A null list changes nothing on the map.
	 */
	private void showVenues(ArrayList<ResultVO> venues) {
		if (venues != null) {

			Drawable marker = getResources().getDrawable(R.drawable.mapmarker);
			// The overlay is created once. Its onTap opens the bubble with panning, and it is
			// populated while still empty before being added to the map.
			if (venuesOverlay == null) {
				venuesOverlay = new VenueItemizedOverlay(marker,
						getApplicationContext()) {
					@Override
					protected boolean onTap(int index) {
						showBubble(index, true);
						return true;
					}
				};
				venuesOverlay.doPopulate();

				mapView.getOverlays().add(venuesOverlay);
			} else {
				venuesOverlay.clear();
			}

			// The starting bounds lie outside the valid microdegree ranges, so the first venue
			// replaces them. Example: latitudes 59330000 and 59340000 give a span of 10000 and a
			// centre of 59335000.
			int minLat = 81000000;
			int maxLat = -81000000;
			int minLng = 181000000;
			int maxLng = -181000000;

			GeoPoint p;
			for (ResultVO venue : venues) {
				if (venue.lat < minLat) {
					minLat = venue.lat;
				}
				if (venue.lat > maxLat) {
					maxLat = venue.lat;
				}

				if (venue.lng < minLng) {
					minLng = venue.lng;
				}
				if (venue.lng > maxLng) {
					maxLng = venue.lng;
				}

				p = new GeoPoint(venue.lat, venue.lng);

				venuesOverlay.add(new OverlayItem(p, venue.name, ""));
			}

			// Populate must follow the adds so the overlay draws the new items.
			venuesOverlay.doPopulate();

			// centerMap is a one-shot flag. It is cleared first, so only this call reframes the
			// map and later refreshes keep the user's view. An empty list has no bounds and leaves
			// the map and the flag as they are.
			if (App.centerMap && !venues.isEmpty()) {
				App.centerMap = false;
				mapController.zoomToSpan(maxLat - minLat, maxLng - minLng);
				GeoPoint center = new GeoPoint(((minLat + maxLat) / 2),
						((minLng + maxLng) / 2));
				mapController.animateTo(center);
			}

			// showBubble looks the index up in the loader's current venues, so this relies on
			// venues being that same list or in the same order. A null selection is not found, so
			// it hides the bubble.
			if (!venues.contains(selectedVenue)) {
				hideBubble();
			} else {
				showBubble(venues.indexOf(selectedVenue), false);
			}

			// For point searches with results and a current point, the extras overlay gets the
			// search point and the last venue in the list (farVenue); otherwise it is hidden.
			if ((App.searchState == App.SearchStates.POINT || App.searchState == App.SearchStates.POINT_MY_LOCATION)
					&& venues.size() > 0
					&& App.getInstance().getVenueLoader().getCurrentPoint() != null) {

				ResultVO farVenue = venues.get(venues.size() - 1);
				p = new GeoPoint(farVenue.lat, farVenue.lng);

				extrasOverlay.setPoints(App.getInstance().getVenueLoader()
						.getCurrentPoint(), p);
			} else {
				extrasOverlay.hide();
			}
			mapView.postInvalidate();
		}
	}

	/**
	 * index is a position in the loader's current venues. When center is true, the map pans so the
	 * bubble fits on screen.
	 */
	private void showBubble(int index, boolean center) {
		selectedVenue = App.getInstance().getVenueLoader().getCurrentVenues()
				.get(index);
		GeoPoint p = new GeoPoint(selectedVenue.lat, selectedVenue.lng);

		// The bubble is anchored at the venue's point, bottom-centred and 35 px higher, so it sits
		// above the marker.
		MapView.LayoutParams lp = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, p, 0, -35,
				MapView.LayoutParams.BOTTOM_CENTER);

		// The bubble is inflated and attached to the map once; later calls only refill and move
		// it.
		if (bubble == null) {
			LayoutInflater inflate = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			bubble = (RelativeLayout) inflate
					.inflate(R.layout.bubble, null);
			mapView.addView(bubble);

			bubble.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBubbleClick();
				}
			});
		}
		bubble.setVisibility(View.VISIBLE);

		TextView bubbleText = (TextView) bubble.findViewById(R.id.bubbleText);

		RatingBar ratingBar = (RatingBar) bubble.findViewById(R.id.ratingBar);
		bubbleText.setTextColor(Color.BLACK);
		bubbleText.setText(selectedVenue.name);
		ratingBar.setRating(selectedVenue.grade);
		// A grade of exactly 0 hides the rating bar.
		ratingBar.setVisibility(selectedVenue.grade == 0.0f ? View.GONE
				: View.VISIBLE);

		bubble.setLayoutParams(lp);

		if (center) {
			int offsetX = 0;
			int offsetY = 0;

			Projection projection = mapView.getProjection();

			// Measuring first gives the bubble's size before it has been laid out.
			bubble.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);

			Point ptPixels = new Point();
			projection.toPixels(p, ptPixels);
			// Example on a 480 px wide map with a 200 px bubble: a point at x 20 gives 20-100 =
			// -80, so the map recentres at x 160; a point at x 450 gives 550-480 = 70. At y 100
			// with an 80 px bubble, 100-80-35 = -15, so the map moves up 15 px.
			int bubbleHalf = bubble.getMeasuredWidth() / 2;
			if (ptPixels.x - bubbleHalf < 0) {
				offsetX = ptPixels.x - bubbleHalf;
			} else if (ptPixels.x + bubbleHalf > mapView.getWidth()) {
				offsetX = ((ptPixels.x + bubbleHalf) - mapView.getWidth());
			}
			if (ptPixels.y - bubble.getMeasuredHeight() - 35 < 0) {
				offsetY = ptPixels.y - bubble.getMeasuredHeight() - 35;
			}
			if (offsetX != 0 || offsetY != 0) {
				mapController.animateTo(projection.fromPixels(mapView
						.getWidth()
						/ 2
						+ offsetX, mapView.getHeight()
						/ 2 + offsetY));
			}
		}
	}

	/**
	 * Needs a non-null selectedVenue, which holds while the bubble is visible and clickable.
	 */
	private void onBubbleClick() {
		Intent myIntent = new Intent(ResultMapActivity.this,
				VenueActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing VenueActivity forward instead of
		// stacking a new one.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		bundle.putString("ID", selectedVenue.venueId);
		bundle.putFloat("grade", selectedVenue.grade);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * Public, so it can also be called from outside this activity; it always clears the selection,
	 * even before any bubble exists.
	 */
	public void hideBubble() {
		if (bubble != null) {
			Log.d(App.TAG, "hide bubble");
			bubble.setVisibility(View.INVISIBLE);
		}
		selectedVenue = null;
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onLocationChanged(Location location) {

		int lat = (int) (location.getLatitude() * 1E6);
		int lng = (int) (location.getLongitude() * 1E6);
		GeoPoint point = new GeoPoint(lat, lng);
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Each button opens its screen with REORDER_TO_FRONT, reusing an instance already in the task.
	 */
	public void onClick(View v) {
		if (v == searchButton) {
			Intent myIntent = new Intent(ResultMapActivity.this,
					SearchActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(myIntent);
		} else if (v == listButton) {
			Intent myIntent = new Intent(ResultMapActivity.this,
					ResultListActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(myIntent);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 here must match the cases in onOptionsItemSelected.
		menu.add(
				Menu.NONE,
				1,
				Menu.NONE,
				"Visa restauranger h\u00e4r")
				.setIcon(R.drawable.ic_menu_goto);
		menu.add(Menu.NONE, 2, Menu.NONE,
				"Min position")
				.setIcon(R.drawable.ic_menu_mylocation);

		menu.add(
				Menu.NONE,
				3,
				Menu.NONE,
				"H\u00e4mta flera")
				.setIcon(R.drawable.ic_menu_view);

		menu.add(Menu.NONE, 4, Menu.NONE,
				"Om")
				.setIcon(R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			App.getInstance().getTracker()
					.trackPageView("/ResultMapActivity/ShowVenuesAtPoint");
			// Searches around the visible map centre, passing false for isMyLocation.
			searchAtPoint(mapView.getMapCenter(), false);

			break;
		case 2:
			App.getInstance().getTracker()
					.trackPageView("/ResultMapActivity/ShowVenuesNearMe");
			// Waits for a fresh fix and searches there, the same path onResume takes when no
			// venues are loaded.
			gotoMyLocation();
			break;
		case 3:
			App.getInstance().getTracker()
					.trackPageView("/ResultMapActivity/ShowMoreVenues");
			// Asks the loader for its next page; the resulting list replaces the markers in
			// showVenues.
			getNextPage();
			break;
		case 4:
			App.getInstance().getTracker()
					.trackPageView("/ResultMapActivity/AboutDialog");
			App.getInstance().createAboutDialog(this);
			break;
		}
		return true;
	}

	/**
	 * One dialog is created and reused, and only its message changes. Its button and cancel
	 * listeners only clear isWaitingForFix, so they do not stop a SearchTask that is already
	 * running.
	 */
	private void showProgressDialog(int type) {
		String message;
		if (type == PROGRESS_LOCATION) {
			message = getResources()
					.getString(R.string.progress_getting_location);
		} else {
			message = getResources().getString(
					R.string.progress_getting_venues);
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ResultMapActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(message);
			progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Avbryt",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isWaitingForFix = false;
						}
					});

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					Log.d(App.TAG, "cancel!");
					isWaitingForFix = false;
				}
			});
			progressDialog.show();
		} else {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

}
