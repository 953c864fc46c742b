/*
 * Feeds a ListView with a header row at position 0, one row per venue, and a final row that asks
 * for more results. Three view types let the list recycle a convertView only into a row of the
 * same kind, and setIsLoading swaps the final row's text while a fetch runs.
 */
package com.calsatec.hungrig;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calsatec.hungrig.vo.ResultVO;

import java.util.ArrayList;

public class ResultListAdapter extends BaseAdapter {
	
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_INFOROW = 1;
	public static final int TYPE_MORE = 2;
	
	private LayoutInflater inflater;
	private ArrayList<ResultVO> venues;
	private boolean isLoading = false;
	
	public ResultListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList<ResultVO> venues) {
		// The list is held, not copied; setData must run before the list asks for getCount, which
		// reads it.
		this.venues = venues;
		notifyDataSetChanged();
	}
	
	public void setIsLoading(boolean value) {
		Log.d(App.TAG, "loading: " + value);
		isLoading = value;
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		return(3);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is checked first; getCount is at least 2, so the header and more rows never
		// fall on the same position.
		return(position == 0 ? TYPE_INFOROW : (position == getCount() - 1 ? TYPE_MORE : TYPE_ITEM));
	}

	@Override
	public int getCount() {
		// Two extra rows: with 5 venues the count is 7, venues sit at positions 1 to 5 and the
		// more row at 6; an empty list gives just the two fixed rows.
		return(venues.size() + 2);
	}

	@Override
	public Object getItem(int position) {
		return(position == 0 ? "Sökning:" : (position == getCount() - 1 ? (isLoading ? "Laddar flera..." : "Visa flera") : venues.get(position - 1)));
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, which ResultListActivity uses to look up the tapped venue.
		return(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		switch(getItemViewType(position)) {
		
			case TYPE_INFOROW:
				// A recycled view is reused as is; the view type ensures it came from the same
				// layout.
				if(v == null) {
		            v = inflater.inflate(R.layout.row_header, null);
				}
				
	            TextView t = (TextView) v.findViewById(R.id.text);
	            t.setText((String) getItem(position));
	            break;
	            
			case TYPE_MORE:
				if(v == null) {
		            v = inflater.inflate(R.layout.row_text, null);
				}
				
	            TextView txt = (TextView) v.findViewById(R.id.text);
	            txt.setText((String) getItem(position));
	            break;
	            
			case TYPE_ITEM:
		        
				if(v == null) {
		            v = inflater.inflate(R.layout.row_venue_result, null);
				}
		        
		        ResultVO venue = (ResultVO) getItem(position);
				if(venue != null) {
					
					TextView nameText = (TextView) v.findViewById(R.id.nameText);
					TextView distanceText = (TextView) v.findViewById(R.id.distanceText);
					RatingBar stars = (RatingBar) v.findViewById(R.id.ratingBar);
					
						if (nameText != null){
							nameText.setText(venue.name);
						}
						
						if (distanceText != null){
							distanceText.setText(venue.distance);
						}
						
						stars.setRating(venue.grade);
						// A grade of 0 hides the stars rather than showing an empty bar.
						if(venue.grade == 0) {
							stars.setVisibility(View.GONE);
						}
						else {
							stars.setVisibility(View.VISIBLE);
						}
					}
				break;
		}

		return(v);
	}

}
