/*
 * Pages through a venue's pictures, checking each caption and that the arrow buttons hide at the
 * first and last picture.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void showsThePicturesWithTheirCaptionLeftAndRight() throws Exception {
		Intent intent = new Intent().putExtra(ImageViewerActivity.VENUE_ID, "101");
		ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		View progress = activity.findViewById(R.id.progressBar);
		TextView caption = (TextView) activity.findViewById(R.id.text);
		// Loading finishes off the main looper, so the test waits until the progress bar hides and
		// a caption appears.
		TestSupport.waitFor(() -> progress.getVisibility() == View.GONE && caption.length() > 0);
		// A picture without a title shows only the author and date line.
		assertEquals("Bertil (2026-11-21)", caption.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.leftButton).getVisibility());

		activity.findViewById(R.id.rightButton).performClick();
		TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		// The title sits on its own line above the author. The right button hides here, so this
		// venue has two pictures.
		assertEquals("Matsalen\nAnna (2026-11-20)", caption.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.rightButton).getVisibility());
		activity.findViewById(R.id.leftButton).performClick();
		TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals("Bertil (2026-11-21)", caption.getText().toString());
	}
}
