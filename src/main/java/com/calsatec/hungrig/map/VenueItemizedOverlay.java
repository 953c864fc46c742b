/*
 * Holds venue markers, each anchored at the bottom centre of the marker image. Items added through
 * add show up only after doPopulate, because populate makes the base class re-read size and
 * createItem.
 */
package com.calsatec.hungrig.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class VenueItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable marker;
	private Context context;

	private ArrayList<OverlayItem> items;
	
	
	public VenueItemizedOverlay(Drawable marker, Context context) {
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.context = context;
		items = new ArrayList<OverlayItem>();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
	
	public void add(OverlayItem item){
		items.add(item);
	}
	
	public void doPopulate(){
		// Clearing the focus first stops an old index from pointing at an item the rebuilt list
		// may lack.
		setLastFocusedIndex(-1);
		populate();
	}

	public void clear(){
		setLastFocusedIndex(-1);
		items.clear();
		populate();
	}
}
