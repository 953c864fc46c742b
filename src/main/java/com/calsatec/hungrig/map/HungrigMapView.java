/*
 * A map view that chooses its API key from the debug flag resource and treats a quick tap as a
 * request to hide the activity's bubble. Every touch still goes through normal map handling.
 */
package com.calsatec.hungrig.map;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.calsatec.hungrig.R;
import com.calsatec.hungrig.ResultMapActivity;

public class HungrigMapView extends MapView {

	private ResultMapActivity mapActivity;

	public HungrigMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public HungrigMapView(Context context) {
		super(context, context.getResources().getBoolean(R.bool.debug_mode)?context.getResources().getString(R.string.map_key_debug):context.getResources().getString(R.string.map_key_release));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// a short tap on the map hides the bubble
		if(ev.getAction()==MotionEvent.ACTION_UP
				&&(ev.getEventTime() - ev.getDownTime())<250
				&& mapActivity!=null){
			// A press shorter than 250 ms, such as 180 ms, hides the bubble, but a 400 ms drag
			// does not.
			mapActivity.hideBubble();
		}

		// Delegating every event keeps panning and zooming working.
		return super.onTouchEvent(ev);
	}

	public void setMapActivity(ResultMapActivity activity) {
		this.mapActivity = activity;
	}
}
