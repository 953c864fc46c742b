/*
 * Lets a user rate and review the venue that the app's venue loader currently holds, and sends the
 * review to the API in the background. The form is enabled only while App reports a logged-in
 * user. onResume re-reads that state, so the form updates after the login or create-user screens
 * close. submit packs the stored credentials, venue id, rating and text into a string map, and
 * SubmitTask hands it to DataUtils.loadDataFromAPI off the main thread. The JSON reply then either
 * finishes the activity or shows an inline error; the options menu offers logout only while logged
 * in.
 */
package com.calsatec.hungrig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatec.hungrig.data.DataUtils;
import com.calsatec.hungrig.vo.StringResult;
import com.calsatec.hungrig.vo.VenueVO;

import java.util.HashMap;

import org.json.JSONObject;

public class ReviewActivity extends Activity implements RatingBar.OnRatingBarChangeListener{
	
	private Button sendButton;
	private TextView ratingText;
	private RatingBar ratingBar;
	private EditText reviewInput;
	private TextView reviewText, loginText;
	private TextView errorText;
	private Button loginButton, createUserButton;
	/**
	 * One dialog shared by every SubmitTask run: it is created on the first send and shown again
	 * on later sends.
	 */
	private ProgressDialog progressDialog;
	
	
	/**
	 * Keys of the parameter map that submit builds and SubmitTask passes to the API call.
	 */
	public static String FIELD_USER_EMAIL = "useremail", FIELD_PASSWORD = "password", FIELD_REVIEW_ID = "review", FIELD_REVIEW_GRADE = "review_grade", FIELD_REVIEW_TEXT = "review_text";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().getTracker().trackPageView("/ReviewActivity");
		setContentView(R.layout.review);
		
		loginText = (TextView) findViewById(R.id.loginText);
		loginButton = (Button) findViewById(R.id.loginButton);
		createUserButton = (Button) findViewById(R.id.createUserButton);
		
		ratingText = (TextView) findViewById(R.id.ratingText);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		reviewText = (TextView) findViewById(R.id.reviewText);
		reviewInput = (EditText) findViewById(R.id.reviewInput);
		sendButton = (Button) findViewById(R.id.sendButton);
		errorText = (TextView) findViewById(R.id.errorText);
		
		// Placeholder text shown until onRatingChanged reports a star value.
		ratingText.setText(getResources().getString(R.string.rate_empty));
		
		ratingBar.setOnRatingBarChangeListener(this);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		
		createUserButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createUser();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Refreshing here, not only in onCreate, lets the form follow a login or new account made
		// in the activities started by login and createUser.
		updateLoggedInStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Enables and makes focusable the rating and review controls only when logged in, and hides
	 * the login and create-user buttons in that case. It also clears errorText, so a server error
	 * from an earlier attempt does not stay on screen.
	 */
	private void updateLoggedInStatus(){
		boolean loggedIn = App.getInstance().userLoggedIn(this);
		ratingText.setEnabled(loggedIn);
		ratingBar.setEnabled(loggedIn);
		reviewText.setEnabled(loggedIn);
		reviewInput.setEnabled(loggedIn);
		sendButton.setEnabled(loggedIn);
		
		ratingBar.setFocusable(loggedIn);
		reviewInput.setFocusable(loggedIn);
		sendButton.setFocusable(loggedIn);
		
		reviewInput.setFocusableInTouchMode(loggedIn);
		errorText.setText("");
		if(loggedIn){
			loginText.setText(String.format(getResources().getString(R.string.rate_logged_in), App.getInstance().getUser(this)));
			
		} else {
			loginText.setText(getResources().getString(R.string.rate_not_logged_in));
		}
		loginButton.setVisibility(loggedIn?View.GONE:View.VISIBLE);
		createUserButton.setVisibility(loggedIn?View.GONE:View.VISIBLE);
	}
	
	private void login(){
		//First get some login info
		Intent i = new Intent(this, LoginActivity.class);
		// Both login and createUser use request code 0.
		startActivityForResult(i, 0);		
	}
	
	private void logout(){
		App.getInstance().getTracker().trackPageView("/ReviewActivity/Logout");
		// Overwrites the stored user and password with empty strings, then refreshes the form from
		// the resulting login state.
		App.getInstance().saveUserDetails(this, "", "");
		updateLoggedInStatus();
	}
	
	private void createUser(){
		Intent i = new Intent(this, CreateUserActivity.class);
		startActivityForResult(i, 0);
	}
	
	private void submit(){
		App.getInstance().getTracker().trackPageView("/ReviewActivity/TrySubmitReview");
		// Hides the soft keyboard for the review field before the request is sent.
		InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(reviewInput.getWindowToken(), 0);
		// Expects the venue loader to hold a current venue, because its venueId is read below
		// without a null check.
		VenueVO currentVenue = App.getInstance().getVenueLoader().getCurrentVenue();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(FIELD_USER_EMAIL, App.getInstance().getUser(this));
		map.put(FIELD_PASSWORD, App.getInstance().getPass(this));
		map.put(FIELD_REVIEW_ID, currentVenue.venueId);
		// The rating is sent as a float string, so four stars becomes "4.0".
		map.put(FIELD_REVIEW_GRADE, String.valueOf(ratingBar.getRating()));
		// Appending "" turns the Editable into a plain String.
		map.put(FIELD_REVIEW_TEXT, reviewInput.getText()+"");
		new SubmitTask().execute(map);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//TODO LOCALISE THIS!
		menu.add(0, 0, 0, "Logga ut").setIcon(R.drawable.ic_menu_blocked_user);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false while logged out keeps the menu from being displayed, so logout is
		// reachable only with a stored user.
		return App.getInstance().userLoggedIn(this); //Only show logout option if logged in
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the single item added in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 0:
			logout();
			break;
		}
		return true;
	}
	
	
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

		Resources r = getResources();
		// Exact float comparisons, so only whole stars get their own text; a value such as 3.5, or
		// 0, falls through to the placeholder text.
		if (rating == 1)
			ratingText.setText(r.getString(R.string.rate_one));
		else if (rating == 2)
			ratingText.setText(r.getString(R.string.rate_two));
		else if (rating == 3)
			ratingText.setText(r.getString(R.string.rate_three));
		else if (rating == 4)
			ratingText.setText(r.getString(R.string.rate_four));
		else if (rating == 5)
			ratingText.setText(r.getString(R.string.rate_five));
		else
			ratingText.setText(r.getString(R.string.rate_empty));
	}
	
	
	/**
	 * Sends the queued tracking hits, then returns RESULT_OK to the caller and closes the screen.
	 */
	private void reviewOk(){
		App.getInstance().getTracker().trackPageView("/ReviewActivity/ReviewSubmitted");
		App.getInstance().getTracker().dispatch();
		Toast.makeText(getApplicationContext(), "Din recension har sparats!", Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_OK);
		finish();
	}
	

	/**
	 * Runs the API call off the main thread; its three callbacks run in order onPreExecute,
	 * doInBackground, onPostExecute.
	 */
	private class SubmitTask extends AsyncTask<HashMap<String, String>, Void, StringResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
				progressDialog = ProgressDialog.show(ReviewActivity.this, null, getResources().getString(R.string.progress_sending_review), true, true);
			else
				progressDialog.show();
		}

		@Override
		protected StringResult doInBackground(HashMap<String, String>... params) {

			StringResult result = new StringResult();
			try {
				// Any failure is stored in the result instead of thrown, so onPostExecute still
				// runs on the UI thread and can report it.
				result.result = DataUtils.loadDataFromAPI(params[0], true);
			} catch (Exception e) {
				Log.d(App.TAG, "ERROR" + e.getMessage());
				result.exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(StringResult result) {
			super.onPostExecute(result);
			try{
				// A failure to dismiss is ignored so the reply is still handled.
				progressDialog.dismiss();
			}catch(Exception e){
				
			}
			errorText.setText("");
			Log.d(App.TAG, "RE:"+result.result);
			// A transport or loader failure is shown as a toast with the exception message, and
			// the JSON is not parsed.
			if (result.exception != null)
				Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show();
			else

				try {
					JSONObject json = new JSONObject(result.result);
					// getString throws if the reply has no "result" field; that exception, like a
					// parse error, ends in the catch below.
					String re = json.getString("result");
					if(re.equalsIgnoreCase("ok")){
						reviewOk();
					} else {
						// The four credential-related codes share one message asking the user to
						// log in again.
						if(re.equalsIgnoreCase("error_useremail_missing") ||
								re.equalsIgnoreCase("error_password_missing") ||
								re.equalsIgnoreCase("error_no_active_user") ||
								re.equalsIgnoreCase("error_password_incorrect")){
							errorText.setText("Du verkar inte vara inloggad... Testa att logga in igen.");
						} else if (re.equalsIgnoreCase("error_with_id")){
							errorText.setText("Hittar ingen restaurang att recensera.");
						} else if (re.equalsIgnoreCase("error_with_grade")){
							errorText.setText("Du måste välja ett betyg.");
						} else if (re.equalsIgnoreCase("error_review_too_short")){
							errorText.setText("Recensionen måste vara minst 30 tecken lång.");
						} else if (re.equalsIgnoreCase("error_review_too_long")){
							errorText.setText("Recensionen får som mest vara 900 tecken lång.");
						} else if (re.equalsIgnoreCase("error_review_incorrect_text")){
							errorText.setText("Recensionen innehåller felaktiga tecken.");
						} else {
							Log.d(App.TAG, re);
							// Unknown codes are thrown so the catch below shows them as a toast,
							// and the scroll step is skipped.
							throw new Exception("Okänt fel, försök igen.");
						}
						// Scrolls so the whole error text is visible on screen.
						errorText.requestRectangleOnScreen(new Rect(0, 0, errorText.getWidth(), errorText.getHeight()));
					}
					
				} catch (Exception e) {
					Toast.makeText(ReviewActivity.this, "Error: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			

		}
	}
}
