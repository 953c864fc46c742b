// Stand-in for the Google Maps v1 add-on (not served by any registry; Maps v1 drew tiles from Google's
// servers): a plain ViewGroup in a plain equirectangular projection (degrees to pixels) that draws its overlays on an empty
// background, lays out children at their points and hands taps to its overlays. No tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * No zoom controls are shown, while the library adds built-in zoom buttons when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	private static double worldX(int lonE6, int zoom) {
		return (lonE6 / 1E6 + 180) / 360 * worldSize(zoom);
	}

	private static double worldY(int latE6, int zoom) {
		return (90 - latE6 / 1E6) / 360 * worldSize(zoom);
	}

	public Projection getProjection() {
		final int zoom = controller.zoom;
		final double left = worldX(controller.center.getLongitudeE6(), zoom) - getWidth() / 2;
		final double top = worldY(controller.center.getLatitudeE6(), zoom) - getHeight() / 2;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.set((int) Math.round(worldX(in.getLongitudeE6(), zoom) - left),
						(int) Math.round(worldY(in.getLatitudeE6(), zoom) - top));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double lon = (left + x) / worldSize(zoom) * 360 - 180;
				double lat = 90 - (top + y) / worldSize(zoom) * 360;
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}
		};
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			// Each overlay is drawn once without a shadow pass, while the library calls draw
			// twice, first with shadow true.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(lp.point, null);
				x = p.x + lp.x - child.getMeasuredWidth() / 2;
				y = p.y + lp.y - child.getMeasuredHeight();
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	/**
	 * A tap goes to the overlays, the topmost first, until one takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a lifted finger counts as a tap and a drag never pans the map, while the library
		// scrolls it.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) ev.getX(), (int) ev.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Places a child with the given offset from a point, aligned by its bottom centre.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int x;
		public int y;

		/**
		 * The alignment is ignored, while the library honours alignments other than bottom centre.
		 */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
		}
	}
}
