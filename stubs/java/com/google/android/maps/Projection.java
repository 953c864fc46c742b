// Stand-in for the Google Maps v1 add-on (not served by any registry): screen pixels to and from points.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
