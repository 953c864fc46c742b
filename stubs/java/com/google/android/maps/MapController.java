// Stand-in for the Google Maps v1 add-on (not served by any registry): keeps the centre and zoom that the
// map's projection uses. Moves happen at once, without animation.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.moved();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.moved();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Takes the closest zoom at which both spans, in microdegrees, fit on the map.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int z = 21;
		while (z > 1 && (MapView.worldSize(z) * lonSpanE6 / 360E6 > mapView.getWidth()
				|| MapView.worldSize(z) * latSpanE6 / 360E6 > mapView.getHeight())) {
			z--;
		}
		setZoom(z);
	}
}
