/*
 * A search screen that keeps a history of up to ten queries, newest first, in the activity's
 * private preferences and lists it until a search runs. search records the query, then SearchTask
 * asks the venue loader to search off the main thread. On success the task opens the map or list
 * result screen, chosen by App.venueListState. On failure it replaces the list with suggested
 * locations or an empty no-hits list. showingHistory tracks which list is on screen, so Back first
 * returns to the history before leaving.
 */
package com.calsatec.hungrig;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.hungrig.data.MultipleLocationsFoundException;
import com.calsatec.hungrig.vo.SearchTaskResult;

import java.util.ArrayList;

public class SearchActivity extends ListActivity implements View.OnClickListener {
	private Button searchButton;
	private EditText searchText;
	private ListView listView;
	private ProgressDialog progressDialog;
	private TextView header;
	/**
	 * True while the list holds search history; false while it holds suggestions or the no-hits
	 * result.
	 */
	private boolean showingHistory = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.searchview);
		App.getInstance().getTracker().trackPageView("/SearchActivity");
		listView = (ListView) findViewById(android.R.id.list);
		this.searchButton = (Button) findViewById(R.id.searchButton);
		this.searchText = (EditText) findViewById(R.id.searchText);
		this.searchText.setSelectAllOnFocus(true);
		searchButton.setOnClickListener(this);
		
		// The inflated header is list position 0, which onListItemClick skips.
		header = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.row_header, null);
		listView.addHeaderView(header);
	
		
		this.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only an actual Enter key event starts a search, on its key down; its key up is
				// taken too. Editor actions that come with a null event return false and are left to
				// default handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						search(searchText.getText().toString());
					return true;
				}
				return false;
			}

		});
		super.onCreate(savedInstanceState);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	showHistory();
    	// Focus and select-all let the user type a new query over the old one right away.
    	searchText.requestFocus();
    	searchText.selectAll();
    }
	
	
	@Override
	public void onNewIntent(Intent newIntent) {
		App.getInstance().getTracker().trackPageView("/SearchActivity");
		super.onNewIntent(newIntent);
		// Stores the new intent so later getIntent calls return it instead of the one that created
		// the activity.
		setIntent(newIntent);
	}

	private void search(String searchString) {
		// The query is saved before the search runs, so failed searches are kept in the history
		// too.
		addToHistory(searchString);
		SearchTask searchTask = new SearchTask();
		searchTask.execute(searchString);
	}
	
	private void showHistory() {
		showingHistory = true;
		header.setText("Tidigare sökningar:");
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.row_text,
				getHistory());
		super.setListAdapter(listAdapter);
	}
	
	private ArrayList<String> getHistory(){
		// Entries are stored as one pipe-joined string, and the pipe is escaped because split
		// takes a regex. With nothing saved, "" splits into one empty string, so the list gets a
		// single blank row.
		String[] words = getPreferences(MODE_PRIVATE).getString("history", "").split("\\|");
		ArrayList<String> history = new ArrayList<String>();
		for(String s : words){
			history.add(s);
		}
		return history;
	}
	
	private void addToHistory(String searchString){
		ArrayList<String> history = getHistory();
		// Removing an existing copy moves a repeated query to the front instead of listing it
		// twice.
		if(history.contains(searchString)){
			history.remove(history.indexOf(searchString));
		}
		String historyString = searchString;
		// Keeps at most nine older entries behind the new one, ten in all. For example, with saved
		// "a|b|c", searching "b" removes b, and then stores "b|a|c".
		int length = Math.min(history.size(), 9);
		for(int i = 0; i < length; i++){
			historyString += "|"+history.get(i);
		}
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("history", historyString);
		// commit writes synchronously, so the next getHistory call reads the new string.
		editor.commit();
	}

	public void onClick(View v) {
		if (v == searchButton)
			search(searchText.getText().toString());
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header row, which carries no query.
		if(position != 0){
			// Casts the row view to TextView, as every adapter here builds its rows from row_text.
			String s = ((TextView)v).getText().toString();
			searchText.setText(s);
			search(s);
		}
	}
	


	private class SearchTask extends AsyncTask<String, Void, SearchTaskResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created once with cancelable set, then reshown on later searches.
			if (progressDialog == null)
				progressDialog = ProgressDialog.show(SearchActivity.this, null,
					getResources().getString(R.string.progress_getting_venues), true, true);
			else
				progressDialog.show();
		}

		@Override
		protected SearchTaskResult doInBackground(String... params) {
			SearchTaskResult result = new SearchTaskResult();
			
			try {
				// Only the exception is carried back; any venues found stay in the venue loader.
				App.getInstance().getVenueLoader().searchForVenues(params[0]);
			} catch (MultipleLocationsFoundException e) {
				Log.e(App.TAG, String.valueOf(e.getMessage()));
				result.exception = e;
			} catch (Exception e) {
				Log.e(App.TAG, String.valueOf(e.getMessage()));
				result.exception = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(SearchTaskResult result) {
			try{
				progressDialog.dismiss();
			} catch (Exception e){
				
			}
			
			if (result.exception != null) {
				if (result.exception instanceof MultipleLocationsFoundException) {

					showingHistory = false;
					header.setText("Menade du...?");
					
					// Lists the candidate locations from the venue loader; tapping one runs a new
					// search with that text.
					setListAdapter(new ArrayAdapter<String>(SearchActivity.this, R.layout.row_text, App.getInstance().getVenueLoader().getMultipleLocations()));
				} else {
					showingHistory = false;
					header.setText("Inga träffar.");
					setListAdapter(new ArrayAdapter<String>(SearchActivity.this, R.layout.row_text, new ArrayList<String>()));
				}
			} else {
				Intent i;
				// The stored list-or-map preference picks the result screen.
				if(App.venueListState == App.VenueListStates.MAP)
					i = new Intent(SearchActivity.this, ResultMapActivity.class);
				else
					i = new Intent(SearchActivity.this, ResultListActivity.class);
				startActivity(i);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
	    switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(App.TAG, String.valueOf(showingHistory));
			// While results or suggestions are shown, Back restores the history and consumes the
			// key instead of closing the activity.
			if(!showingHistory){
				showHistory();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);			
			}

	        break;
	    default:
	    	result = super.onKeyDown(keyCode, event);
	    }
		return result;
	}
}
