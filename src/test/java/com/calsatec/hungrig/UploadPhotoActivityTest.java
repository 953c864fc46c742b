package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.hungrig.data.DataUtils;
import com.calsatec.hungrig.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Native graphics write and read real JPEG files, as the camera and the gallery do.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPhotoActivityTest {

	private ActivityController<UploadPhotoActivity> controller;
	private UploadPhotoActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		App.getInstance().saveUserDetails(RuntimeEnvironment.getApplication(), "anna@example.com", DataUtils.toMD5("hungrig"));
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup();
		activity = controller.get();
	}

	private static void writeJpeg(String path, int width, int height) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private Bitmap preview() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photoPreview)).getDrawable()).getBitmap();
	}

	@Test
	public void aTakenPhotoIsPreviewedUploadedAndShownByTheVenueAndTheViewer() throws Exception {
		ActivityController<VenueActivity> venue = VenueActivityTest.open("102");
		ListView list = venue.get().getListView();
		shadowOf(list).performItemClick(2);
		ShadowActivity.IntentForResult upload = shadowOf(venue.get()).getNextStartedActivityForResult();
		open(upload.intent);
		assertFalse(activity.findViewById(R.id.uploadButton).isEnabled());

		activity.findViewById(R.id.takePhotoButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(ImageUtils.getFilePath(output, activity), 1200, 900);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		assertEquals(300, preview().getWidth());
		assertTrue(activity.findViewById(R.id.uploadButton).isEnabled());

		activity.findViewById(R.id.uploadButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		shadowOf(venue.get()).receiveResult(upload.intent, Activity.RESULT_OK, null);
		assertEquals("Bilden har laddats upp!", ShadowToast.getTextOfLatestToast());
		venue.pause().resume();
		ShadowLooper.idleMainLooper();
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("1 bild", ((TextView) header.findViewById(R.id.imagesText)).getText().toString());

		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
				new Intent().putExtra(ImageViewerActivity.VENUE_ID, "102")).setup().get();
		TextView caption = (TextView) viewer.findViewById(R.id.text);
		TestSupport.waitFor(() -> caption.length() > 0);
		assertEquals("Anna (" + LocalDate.now() + ")", caption.getText().toString());
		assertEquals(1200, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aCancelledCaptureDeletesItsRowAndAPickedPhotoOutlastsLoggingOutAndIn() throws Exception {
		open(null);
		activity.findViewById(R.id.takePhotoButton).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		try (Cursor row = activity.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertEquals(0, row.getCount());
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, new File(activity.getCacheDir(), "galleri.jpg").getPath());
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		writeJpeg(values.getAsString(MediaStore.Images.Media.DATA), 400, 300);
		activity.findViewById(R.id.pickPhotoButton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		controller.pause().resume();
		assertEquals(400, preview().getWidth());

		shadowOf(activity).clickMenuItem(0);
		assertFalse(activity.findViewById(R.id.takePhotoButton).isEnabled());
		assertFalse(activity.findViewById(R.id.pickPhotoButton).isEnabled());
		assertFalse(activity.findViewById(R.id.uploadButton).isEnabled());
		activity.findViewById(R.id.loginButton).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		App.getInstance().saveUserDetails(activity, "anna@example.com", DataUtils.toMD5("hungrig"));
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		controller.pause().resume();
		assertTrue(activity.findViewById(R.id.uploadButton).isEnabled());
		assertEquals(400, preview().getWidth());
	}
}
