/*
 * Lets a logged-in user take a photo with the camera or pick one from the gallery, shows a
 * preview, and uploads it for the venue that the app's venue loader currently holds. The buttons
 * start other activities for a result, and onActivityResult then sets or clears imageUri, which is
 * the state everything else reads. onResume calls update, which rebuilds the preview and enables
 * the buttons from imageUri and the login state. An upload runs in UploadTask away from the UI
 * thread; on success the activity returns RESULT_OK and finishes.
 */
package com.calsatec.hungrig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatec.hungrig.data.DataUtils;
import com.calsatec.hungrig.utils.ImageUtils;
import com.calsatec.hungrig.vo.StringResult;
import com.calsatec.hungrig.vo.VenueVO;

import java.io.File;
import java.util.HashMap;

public class UploadPhotoActivity extends Activity {

	private TextView loginText;

	private Button loginButton;

	private Button createUserButton;

	private Button takePhotoButton;

	private Button uploadButton;

	/**
	 * Request code whose non-OK result makes onActivityResult delete the media row that takePhoto
	 * inserted.
	 */
	public static int TAKE_PHOTO_REQUEST = 0;

	public static int PICK_PHOTO_REQUEST = 1;

	// Apart from TAKE_PHOTO_REQUEST, so that coming back from logging in deletes no photo.
	public static int LOGIN_REQUEST = 2;

	private Button pickPhotoButton;

	/**
	 * Set from imageUri in uploadPhoto just before the task starts, and read by
	 * UploadTask.doInBackground on its worker thread.
	 */
	private String imageFilePath;

	/**
	 * Either a row inserted by takePhoto or the URI the gallery returned; null means there is
	 * nothing to preview or upload. It is saved under "imageUri" so it outlives recreation of the
	 * activity.
	 */
	protected Uri imageUri;

	private ProgressDialog progressDialog;

	/**
	 * Decoded preview owned by this activity; recycled at the start of update and in onStop, so at
	 * most one is held at a time.
	 */
	private Bitmap photoBitmap;

	private ImageView photoPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().getTracker().trackPageView("/UploadPhotoActivity");
		setContentView(R.layout.upload_photo);

		loginText = (TextView) findViewById(R.id.loginText);
		loginButton = (Button) findViewById(R.id.loginButton);
		createUserButton = (Button) findViewById(R.id.createUserButton);
		takePhotoButton = (Button) findViewById(R.id.takePhotoButton);
		pickPhotoButton = (Button) findViewById(R.id.pickPhotoButton);
		photoPreview = (ImageView) findViewById(R.id.photoPreview);
		uploadButton = (Button) findViewById(R.id.uploadButton);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		createUserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createUser();
			}
		});

		takePhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		pickPhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});

		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadPhoto();
			}
		});

		// The activity can be recreated while the camera app is in front, and the result then
		// arrives at the new instance, so the photo URI is restored here.
		if (savedInstanceState != null) {
			String img = savedInstanceState.getString("imageUri");
			if (img != null) {
				imageUri = Uri.parse(img);
			}
		}
	}

	/**
	 * Android delivers onActivityResult before onResume, so this refresh already shows a photo
	 * that was just taken or picked.
	 */
	protected void onResume() {
		super.onResume();
		update();
	};

	protected void onSaveInstanceState(Bundle outState) {
		if (imageUri != null) {
			outState.putString("imageUri", imageUri.toString());
		}
		super.onSaveInstanceState(outState);
	};

	/**
	 * Frees the preview's memory while the activity is hidden; the next onResume decodes it again
	 * through update.
	 */
	protected void onStop() {
		recycleBitmap();
		super.onStop();
	};

	/**
	 * Inserts a MediaStore row before starting the camera so the camera writes its JPEG to a URI
	 * known in advance (EXTRA_OUTPUT). The DATA column names a timestamped file in a hungrig
	 * folder at the external storage root, for example hungrig/h_<millis>.jpg.
	 */
	private void takePhoto() {
		App.getInstance().getTracker().trackPageView("/UploadPhotoActivity/TakePhoto");
		ContentValues cv = new ContentValues();

		cv.put(MediaStore.Images.Media.TITLE, "Bild");
		cv.put(MediaStore.Images.Media.DESCRIPTION, "Bilden är tagen ifrån appen Hungrig.");
		cv.put(MediaStore.Images.ImageColumns.BUCKET_ID, "com.calsatec.hungrig.image");
		cv.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Hungrig");
		cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

		File storageDir = new File(Environment.getExternalStorageDirectory(), "hungrig");
		// mkdir creates only the single hungrig folder directly under the external storage root.
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}
		cv.put(MediaStore.Images.Media.DATA, storageDir.getPath() + "/h_" + System.currentTimeMillis() + ".jpg");
		Log.d(App.TAG, storageDir.getPath() + "h_" + System.currentTimeMillis() + ".jpg");
		// imageUri is set before the camera returns, so a cancelled capture can still find and
		// remove this row.
		imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		startActivityForResult(intent, TAKE_PHOTO_REQUEST);

	}

	private void pickPhoto() {
		App.getInstance().getTracker().trackPageView("/UploadPhotoActivity/PickPhoto");
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_PHOTO_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// On success nothing needs storing because the camera wrote to imageUri. On cancel, the
		// inserted row is deleted and imageUri is cleared so update hides the preview.
		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				App.getInstance().getTracker().trackPageView("/UploadPhotoActivity/PhotoTaken");
			} else {
				if (imageUri != null) {
					this.getContentResolver().delete(imageUri, null, null);
					imageUri = null;
				}
			}
		} else if (requestCode == PICK_PHOTO_REQUEST) {
			// A picked image replaces any earlier imageUri; a cancelled pick keeps the previous
			// photo.
			if (resultCode == RESULT_OK) {
				imageUri = resultIntent.getData();
				App.getInstance().getTracker().trackPageView("/UploadPhotoActivity/PhotoPicked");
			} else {
				Log.d(App.TAG, "cancelled!");
			}
		}
	}

	/**
	 * Does nothing unless there is both a current venue and a photo. The task gets one map holding
	 * the venue id, the action name and the stored user name and password.
	 */
	private void uploadPhoto() {
		VenueVO venue = App.getInstance().getVenueLoader().getCurrentVenue();
		if (venue != null && imageUri != null) {
			// The path is resolved here on the UI thread and kept in a field, because the task
			// reads the file path rather than the URI.
			imageFilePath = ImageUtils.getFilePath(imageUri, this);
			Log.d(App.TAG, imageFilePath);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("venue_id", venue.venueId);
			params.put("action", "upload_picture");
			params.put("useremail", App.getInstance().getUser(this));
			params.put("password", App.getInstance().getPass(this));

			UploadTask it = new UploadTask();
			it.execute(params);

		}

	}

	/**
	 * Derives the whole screen from imageUri and the login state. The upload button ends up
	 * enabled only when the user is logged in and a photo is chosen, because the last two lines
	 * override the earlier settings.
	 */
	private void update() {
		recycleBitmap();
		if (imageUri != null) {
			photoPreview.setVisibility(View.VISIBLE);
			uploadButton.setEnabled(true);
			uploadButton.setFocusable(true);
			String path = ImageUtils.getFilePath(imageUri, this);
			photoBitmap = ImageUtils.decodeImage(path, 500);
			photoPreview.setImageBitmap(photoBitmap);
		} else {
			photoPreview.setVisibility(View.GONE);
			uploadButton.setEnabled(false);
			uploadButton.setFocusable(false);
		}
		boolean loggedIn = App.getInstance().userLoggedIn(this);
		if (loggedIn) {
			loginText
					.setText(String.format(getResources().getString(R.string.rate_logged_in), App.getInstance().getUser(this)));
		} else {
			loginText.setText(getResources().getString(R.string.photo_not_logged_in));
		}
		loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		createUserButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		takePhotoButton.setEnabled(loggedIn);
		takePhotoButton.setFocusable(loggedIn);
		pickPhotoButton.setEnabled(loggedIn);
		pickPhotoButton.setFocusable(loggedIn);
		uploadButton.setEnabled(loggedIn && imageUri != null);
		uploadButton.setFocusable(loggedIn && imageUri != null);
	}

	/**
	 * Login and user creation both use LOGIN_REQUEST, which onActivityResult ignores; the onResume
	 * that follows refreshes the login text and buttons.
	 */
	private void login() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, LOGIN_REQUEST);
	}

	private void logout() {
		App.getInstance().getTracker().trackPageView("/ReviewActivity/Logout");
		// Stores an empty user name and password, then refreshes the screen from the new login
		// state.
		App.getInstance().saveUserDetails(this, "", "");
		update();
	}

	private void createUser() {
		Intent i = new Intent(this, CreateUserActivity.class);
		startActivityForResult(i, LOGIN_REQUEST);
	}

	/**
	 * Uploads imageFilePath together with the first parameter map. Any exception is caught and
	 * stored in the result rather than thrown, so onPostExecute chooses between an error toast and
	 * finishing.
	 */
	private class UploadTask extends AsyncTask<HashMap<String, String>, Void, StringResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the first upload and shown again on later ones. It is
			// cancelable, and cancelling it only dismisses the dialog.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(UploadPhotoActivity.this, null, getResources().getString(
						R.string.progress_sending_image), true, true);
			} else {
				progressDialog.show();
			}
		}

		@Override
		protected StringResult doInBackground(HashMap<String, String>... params) {
			StringResult result = new StringResult();
			try {

				result.result = DataUtils.uploadFile(imageFilePath, params[0]);
			} catch (Exception e) {
				Log.d(App.TAG, "ERROR" + e.getMessage());
				result.exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(StringResult result) {
			super.onPostExecute(result);
			// Any exception from dismissing the dialog is swallowed so that the result is still
			// handled.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
			if (result.exception != null) {
				Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				Log.d(App.TAG, result.result);
				App.getInstance().getTracker().trackPageView("/UploadPhotoActivity/PhotoSubmitted");
				App.getInstance().getTracker().dispatch();
				// RESULT_OK tells VenueActivity to reload the venue and show its confirmation
				// toast.
				UploadPhotoActivity.this.setResult(RESULT_OK);
				UploadPhotoActivity.this.finish();
			}
		}
	}

	private void recycleBitmap() {
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Single item with id 0, which onOptionsItemSelected maps to logout.
		menu.add(0, 0, 0, "Logga ut").setIcon(R.drawable.ic_menu_blocked_user);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false while logged out keeps the menu from showing.
		return App.getInstance().userLoggedIn(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			logout();
			break;

		default:
			break;
		}
		return true;
	}
}
