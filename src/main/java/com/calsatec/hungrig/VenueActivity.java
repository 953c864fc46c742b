/*
 * Shows one venue's details and reviews as a list, loading the venue whose id is in the intent
 * extra "ID" each time the activity resumes. LoadTask reuses the app-wide venue loader's current
 * venue when the id matches and no hard update is pending; otherwise it fetches the venue by id.
 * Review and photo-upload screens are started for a result, and a RESULT_OK from either sets
 * hardUpdate so that the next resume fetches fresh data. Buttons for calling, the map and more
 * options act on the loader's current venue, and the choice made in the options dialog reaches
 * onClick.
 */
package com.calsatec.hungrig;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calsatec.hungrig.data.VenueLoader;
import com.calsatec.hungrig.vo.VenueTaskResult;
import com.calsatec.hungrig.vo.VenueVO;

import java.net.URLEncoder;

public class VenueActivity extends ListActivity implements DialogInterface.OnClickListener {

	private VenueLoader venueLoader;

	public static int ACTIVITY_REVIEW = 1;

	public static int ACTIVITY_UPLOAD_PHOTO = 2;

	private ProgressDialog progressDialog;

	private float grade = 0;

	/**
	 * Set on the UI thread by onActivityResult, then read and cleared in LoadTask.doInBackground
	 * on the worker thread.
	 */
	private boolean hardUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().getTracker().trackPageView("/VenueActivity");
		setContentView(R.layout.venue);

		ListView listView = (ListView) findViewById(android.R.id.list);
		venueLoader = App.getInstance().getVenueLoader();

		listView.setItemsCanFocus(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		App.getInstance().getTracker().trackPageView("/VenueActivity");
		// Makes the next onResume read the ID from the new intent instead of the one that first
		// created the activity.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Results arrive before onResume, so the flag is already set when onResume starts the
		// load.
		if (requestCode == ACTIVITY_REVIEW) {
			if (resultCode == RESULT_OK) {
				hardUpdate = true;
			}
		} else if (requestCode == ACTIVITY_UPLOAD_PHOTO) {
			if (resultCode == RESULT_OK) {
				hardUpdate = true;
				Toast.makeText(getApplicationContext(), R.string.photo_uploaded, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Every resume starts a new load; the intent must carry extras that include "ID".
	 */
	protected void onResume() {
		String id = getIntent().getExtras().getString("ID");
		LoadTask lt = new LoadTask();
		lt.execute(id);
		super.onResume();
	};

	protected void onPause() {
		super.onPause();
	};

	protected void onStop() {
		super.onStop();
	};

	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Item ids equal positions (VenueAdapter.getItemId), so 1 is the review row and 2 the
		// upload row; clicks on the venue row and on reviews do nothing.
		if (id == 1) {
			Intent i = new Intent(this, ReviewActivity.class);
			startActivityForResult(i, ACTIVITY_REVIEW);
		} else if (id == 2) {
			Intent i = new Intent(this, UploadPhotoActivity.class);
			startActivityForResult(i, ACTIVITY_UPLOAD_PHOTO);
		}
	}

	private class LoadTask extends AsyncTask<String, Void, VenueTaskResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(VenueActivity.this, null, getResources().getString(
						R.string.progress_getting_venue), true, true);
			} else {
				progressDialog.show();
			}
		}

		@Override
		protected VenueTaskResult doInBackground(String... params) {
			VenueTaskResult result = new VenueTaskResult();
			VenueVO vo = venueLoader.getCurrentVenue();
			// Example: after a review returns RESULT_OK, hardUpdate is true, so the venue is
			// fetched again even though the cached id matches.
			if (vo != null && vo.venueId.equals(params[0]) && !hardUpdate) {
				result.result = vo;
			} else {
				hardUpdate = false;
				try {
					result.result = venueLoader.getVenueById(params[0]);
					// A fresh fetch takes its grade from the intent extra "grade", or 0 when it is
					// absent; a cached venue keeps the grade it already has.
					result.result.grade = getIntent().getFloatExtra("grade", 0);
				} catch (Exception e) {
					Log.e(App.TAG, String.valueOf(e.getMessage()));
					result.exception = e;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(VenueTaskResult result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
			if (result.exception != null) {
				Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				// A new adapter is built on each successful load, which replaces the whole list.
				VenueAdapter adapter = new VenueAdapter(VenueActivity.this, result.result);
				VenueActivity.this.setListAdapter(adapter);
			}
		}
	};

	/**
	 * Each action uses the loader's current venue and is ignored when there is none.
	 */
	public void onClickHandler(View v) {
		VenueVO venue = venueLoader.getCurrentVenue();
		if (venue != null) {
			if (v.getId() == R.id.btn_call) {
				App.getInstance().getTracker().trackPageView("/VenueActivity/Call");
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + venue.phone));
				startActivity(intent);
			} else if (v.getId() == R.id.btn_map) {
				App.getInstance().getTracker().trackPageView("/VenueActivity/ShowOnMap");
				Intent intent = new Intent(this, ResultMapActivity.class);
				Bundle b = new Bundle();
				b.putString("selectedId", venue.venueId);
				intent.putExtras(b);
				startActivity(intent);
			} else if (v.getId() == R.id.btn_more) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(R.array.venue_more, this);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VenueVO venue = venueLoader.getCurrentVenue();
		if (venue != null) {
			switch (which) {
			case 0:
				App.getInstance().getTracker().trackPageView("/VenueActivity/Navigate");
				// The street address is encoded so it can sit in the daddr query parameter.
				String addr = URLEncoder.encode(venue.streetAddress);
				String url = "http://maps.google.com/maps?daddr=" + addr;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				break;
			case 1:
				App.getInstance().getTracker().trackPageView("/VenueActivity/StreetView");
				// Both coordinates are divided by 1e6 to form the cbll "lat,lng" pair; for
				// example, a stored 59329300 becomes 59.3293.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + (venue.lat / 1e6) + ","
						+ (venue.lng / 1e6)));
				startActivity(i);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Single item with id 0, which onOptionsItemSelected maps to the about dialog.
		menu.add(0, 0, 0, "Om").setIcon(R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			App.getInstance().getTracker().trackPageView("/VenueActivity/AboutDialog");
			App.getInstance().createAboutDialog(this);
			break;
		default:
			break;
		}
		return true;
	}
}
