/*
 * Builds the activity the manifest names as launcher, after starting the test API and registering
 * a media provider. It feeds the fix and waits for the latest dialog to close. It then prints the
 * visible texts and either any toast or the venue count, and renders the window into a bitmap.
 */
package com.calsatec.hungrig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.MediaStoreProvider;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (mvn test -Dtest=Start): loads the app from its manifest, opens the launcher, gives
 * it one location fix (-Dlat, -Dlng), lets it run, prints what the screen shows and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startApi();
		// MediaStore URIs use the "media" authority, so this provider answers image queries such
		// as the file path lookup.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Context context = RuntimeEnvironment.getApplication();
		// The package manager reads the launcher from the manifest, so the same activity starts as
		// on a device.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

		// Both properties are required; a missing one makes parseDouble throw.
		TestSupport.fix(Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lng")));
		// This assumes a dialog has been shown; the wait ends once it is dismissed.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		View window = activity.getWindow().getDecorView();
		print(window);
		// A toast is taken as the outcome of the run; without one, the venue count is printed.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		} else {
			System.out.println("Kartan visar " + App.getInstance().getVenueLoader().getCurrentVenues().size() + " restauranger.");
		}
		// The bitmap matches the laid-out window, and native graphics mode makes the drawn pixels
		// real.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree, and texts print depth first in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
