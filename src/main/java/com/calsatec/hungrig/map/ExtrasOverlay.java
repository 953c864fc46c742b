/*
 * Shades the map with a faint translucent layer everywhere except a circle around a chosen point.
 * setPoints supplies the centre and an edge point, hide removes the shade, and draw recomputes the
 * circle in pixels on every pass because the projection changes as the map pans and zooms.
 */
package com.calsatec.hungrig.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class ExtrasOverlay extends Overlay{
	
	private Paint circlePaint;
	private Paint fillPaint;
	
    private GeoPoint centerPoint;
    private GeoPoint farPoint;

	public ExtrasOverlay() {
		circlePaint = new Paint();
		circlePaint.setARGB(70, 0, 0, 0);
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(3);
		circlePaint.setStyle(Paint.Style.STROKE);
		
		fillPaint = new Paint();
		fillPaint.setARGB(15, 0, 0, 0);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		
	}
	
	public void setPoints(GeoPoint center, GeoPoint farpoint){
		this.centerPoint = center;
		this.farPoint = farpoint;
	}
	
	public void hide(){
		this.centerPoint = null;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		if(centerPoint!=null){
			
			Projection projection = mapView.getProjection();
			Point centerP = new Point();
			projection.toPixels(centerPoint, centerP);
			Point farP = new Point();
			projection.toPixels(farPoint, farP);

			int xDist = farP.x-centerP.x;
			int yDist = farP.y-centerP.y;
			// Pixel radius between the projected points: offsets of 30 and 40 give 50, so the hole
			// gets radius 55.
			int distance = (int) Math.sqrt(xDist*xDist + yDist*yDist);
			
			// shade the whole map except a circle around the center point
			Path path = new Path();
			path.addRect(0,0,mapView.getWidth(), mapView.getHeight(), Path.Direction.CW);
			// Winding opposite to the rectangle's makes the circle a hole under the default
			// non-zero fill.
			path.addCircle(centerP.x, centerP.y, (distance+5), Path.Direction.CCW);

			
			canvas.drawPath(path, fillPaint);
		}
		
	}
	
}
