/*
 * Lists the venues held by the shared VenueLoader, with a header row and a trailing "more" row
 * supplied by ResultListAdapter. Each resume redraws the loader's current venues and marks the
 * list as the active view in App.venueListState. Tapping a venue opens VenueActivity with its id
 * and grade; tapping the last row runs SearchTask, which fetches the next page off the UI thread
 * and hands it to showVenues. The search and map buttons bring their activities to the front
 * instead of stacking new ones.
 */
package com.calsatec.hungrig;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calsatec.hungrig.data.VenueLoader;
import com.calsatec.hungrig.vo.ResultVO;
import com.calsatec.hungrig.vo.SearchTaskResult;

import java.util.ArrayList;

public class ResultListActivity extends ListActivity implements View.OnClickListener {
	
	private static final String TASK_NEXT_PAGE = "task.next.page";
	
	private ListView listView;
	private Button searchButton;
	private Button mapButton;
	private Button listButton;
	private ResultListAdapter venueAdapter;
	private SearchTask searchTask;
	
	/**
	 * First visible row saved across recreation; 0 means there is nothing to restore.
	 */
	private int scrollPos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    App.getInstance().getTracker().trackPageView("/ResultListActivity");
	    
	    setContentView(R.layout.venuelist);
	    
	    listView = (ListView) findViewById(android.R.id.list);
	    searchButton = (Button) findViewById(R.id.searchButton);
	    mapButton = (Button) findViewById(R.id.mapButton);
	    listButton = (Button) findViewById(R.id.listButton);
	    listButton.setVisibility(View.GONE);
	    
	    searchButton.setOnClickListener(this);
	    mapButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Venues are read again on every resume, so results changed by SearchActivity show up when
		// returning here.
		VenueLoader l = App.getInstance().getVenueLoader();
		if(l.hasCurrentVenues()) {
			showVenues(l.getCurrentVenues());
		}
		
		// onRestoreInstanceState runs before onResume, so a restored position is applied here.
		if(scrollPos > 0) {
			listView.setSelection(scrollPos);
		}
		
		App.venueListState = App.VenueListStates.LIST;
		
		super.onResume();
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		App.getInstance().getTracker().trackPageView("/ResultListActivity");
		super.onNewIntent(newIntent);
		// Launches with REORDER_TO_FRONT reuse this instance, so the new intent replaces the
		// stored one for later getIntent calls.
		setIntent(newIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("scrollPos", listView.getFirstVisiblePosition());
		// Reset so a later resume without a restore does not jump back to this old position.
		scrollPos = 0;
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		scrollPos = state.getInt("scrollPos");
		super.onRestoreInstanceState(state);
	}
	
	public void showVenues(ArrayList<ResultVO> venues) {
		// The adapter is created and attached only on the first call; later calls just swap its
		// data.
		boolean newAdapter = (null == venueAdapter);
		
    	if(newAdapter) venueAdapter = new ResultListAdapter(this);
    	
    	venueAdapter.setData(venues);
    	
    	if(newAdapter) setListAdapter(venueAdapter);
	}
	
	private void getNextPage() {
		// A new fetch starts only when no task exists or the last one has finished, so repeated
		// taps on the more row while loading are ignored.
		if(searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED) {
			searchTask = (SearchTask) new SearchTask().execute(TASK_NEXT_PAGE);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		super.onListItemClick(l, v, position, id);
		
		// The header row, TYPE_INFOROW, matches no case and does nothing when tapped.
		switch(venueAdapter.getItemViewType(position)) {
		
			case ResultListAdapter.TYPE_ITEM:
	
				Bundle b = new Bundle();
				Intent i = new Intent(this, VenueActivity.class);
				
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// id equals position because the adapter's getItemId returns position; tapping
				// position 3 reads venue index 2, past the header row.
				b.putString("ID", ((ResultVO) venueAdapter.getItem((int) id)).venueId);
				b.putFloat("grade", ((ResultVO) venueAdapter.getItem((int) id)).grade);
				i.putExtras(b);
				startActivity(i);
				
				break;
			
			case ResultListAdapter.TYPE_MORE:
				getNextPage();
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == searchButton) {
			Intent i = new Intent(this, SearchActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
		else if(v == mapButton) {
			Intent i = new Intent(this, ResultMapActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Om").setIcon(R.drawable.ic_menu_info_details);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case 0:
				App.getInstance().getTracker().trackPageView("/ResultListActivity/AboutDialog");
				App.getInstance().createAboutDialog(this);
				break;
		}
		return(true);
	}
	
	private class SearchTask extends AsyncTask<String, Void, SearchTaskResult> {
		
		@Override
	    protected void onPreExecute() {
			// Switches the last row to its loading text before the fetch begins; the adapter may
			// not exist yet if no venues were ever shown.
			if(null != venueAdapter) {
				venueAdapter.setIsLoading(true);
			}
		    super.onPreExecute();
		}
		
		@Override
		protected SearchTaskResult doInBackground(String... params) {
			VenueLoader l = App.getInstance().getVenueLoader();
			SearchTaskResult result = new SearchTaskResult();
			
			try {
				// Runs off the UI thread; any failure is carried back in the result instead of
				// being thrown.
				result.result = l.getNextPage();
			}
			catch(Exception e) {
				result.exception = e;
			}
			
			return(result);
		}
		
		@Override
		protected void onPostExecute(SearchTaskResult result) {
			if(null != venueAdapter) {
				venueAdapter.setIsLoading(false);
			}
			
			if(null != result.exception) {
				Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show(); 
			}
			else {
				// The fetched list replaces the adapter's data as a whole.
				showVenues(result.result);
			}
		}
	}
}
