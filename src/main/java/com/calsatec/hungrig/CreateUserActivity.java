/*
 * Sign-up screen that collects name, city, zip, description, email and a repeated password. It
 * checks locally only that the two passwords match, then posts the fields with action create_user
 * through a background CreateUserTask. The reply is parsed as JSON. A result of ok saves the
 * returned email and password as the stored login and closes the screen. Each known error code
 * shows its message in errorText and scrolls it into view, while network failures, unparseable
 * replies and unknown codes appear as a toast. The progress dialog is created on first use and
 * reused on later attempts.
 */
package com.calsatec.hungrig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatec.hungrig.data.DataUtils;
import com.calsatec.hungrig.utils.StringUtils;
import com.calsatec.hungrig.vo.StringResult;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateUserActivity extends Activity {
	
	/**
	 * Request parameter names the API expects; createUser uses them as map keys.
	 */
	public static String FIELD_USER_NAME = "username";
	public static String FIELD_USER_CITY = "user_city";
	public static String FIELD_USER_ZIP = "user_zip_code";
	public static String FIELD_USER_DESCRIPTION = "user_description";
	public static String FIELD_USER_EMAIL = "useremail";
	public static String FIELD_PASSWORD = "password";

    private TextView userNameText;
    private TextView cityText;
    private TextView zipText;
    private TextView descriptionText;
    private TextView userEmailText;
    private TextView passwordText;
    private TextView passwordAgainText;
    private EditText userNameInput;
    private EditText cityInput;
    private EditText zipInput;
    private EditText descriptionInput;
    private EditText userEmailInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private Button sendButton;
    private TextView errorText;
	private ProgressDialog progressDialog;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
    	App.getInstance().getTracker().trackPageView("/CreateUserActivity");
    	
    	setContentView(R.layout.createuser);
    	
    	userNameText = (TextView) findViewById(R.id.userNameText);
        cityText = (TextView) findViewById(R.id.cityText);
        zipText = (TextView) findViewById(R.id.zipText);
        descriptionText = (TextView) findViewById(R.id.descriptionText);
        userEmailText = (TextView) findViewById(R.id.userEmailText);
        passwordText = (TextView) findViewById(R.id.passwordText);
        passwordAgainText = (TextView) findViewById(R.id.passwordAgainText);
        userNameInput = (EditText) findViewById(R.id.userNameInput);
        cityInput = (EditText) findViewById(R.id.cityInput);
        zipInput = (EditText) findViewById(R.id.zipInput);
        descriptionInput = (EditText) findViewById(R.id.descriptionInput);
        userEmailInput = (EditText) findViewById(R.id.userEmailInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        passwordAgainInput = (EditText) findViewById(R.id.passwordAgainInput);
        sendButton = (Button) findViewById(R.id.sendButton);
        errorText = (TextView) findViewById(R.id.errorText);
        
        StringUtils.makeGreyAfterToken(userNameText);
        StringUtils.makeGreyAfterToken(cityText);
        StringUtils.makeGreyAfterToken(zipText);
        StringUtils.makeGreyAfterToken(descriptionText);
        StringUtils.makeGreyAfterToken(userEmailText);
        StringUtils.makeGreyAfterToken(passwordText);
        StringUtils.makeGreyAfterToken(passwordAgainText);

        sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createUser();			
			}
        });
        
        // Pressing Enter on the last field submits the form like the send button.
        passwordAgainInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only real Enter key events count; IME actions that arrive with a null event
				// return false so default handling runs. Both DOWN and UP are consumed but only
				// DOWN submits, so one press sends once.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		            
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						createUser();
		            
					return true;
		        }
		        
		        return false;
				
			}
			
		});

        
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears any error left from an earlier attempt when the screen comes back.
		errorText.setText("");

	}
	
	
	@Override
	protected void onPause() {

		super.onPause();
		
	}


	private void createUser() {
		
		App.getInstance().getTracker().trackPageView("/CreateUserActivity/TryCreateUser");
				
		InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// In fullscreen input mode the editor covers the activity, so it is hidden to reveal the
		// progress dialog and error text.
		if (m.isFullscreenMode()) {
			m.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
		}
		
		// Password mismatch is the only local check; other fields are validated by the server's
		// error codes. Nothing is sent on a mismatch.
		if (!passwordInput.getText().toString().equals(passwordAgainInput.getText().toString())) {
			
			errorText.setText("Lösenorden matchar inte.");
			
		} else {
		
			HashMap<String, String> props = new HashMap<String, String>();
			
			props.put("action", "create_user");
			props.put(FIELD_USER_NAME, userNameInput.getText().toString());
			props.put(FIELD_USER_CITY, cityInput.getText().toString());
			props.put(FIELD_USER_ZIP, zipInput.getText().toString());
			props.put(FIELD_USER_DESCRIPTION, descriptionInput.getText().toString());
			props.put(FIELD_USER_EMAIL, userEmailInput.getText().toString());
			// The password is sent only after passing through DataUtils.toMD5.
			props.put(FIELD_PASSWORD, DataUtils.toMD5(passwordInput.getText().toString()));
			
			// A fresh task each time, since an AsyncTask instance can execute only once.
			new CreateUserTask().execute(props);
			
		}
		
	}


	/**
	 * Saves the email and password echoed by the server, not the typed values, so userLoggedIn
	 * turns true; a failing save is ignored and the screen still closes.
	 */
	private void createUserOk(String userEmail, String userPassword) {
		
		App.getInstance().getTracker().trackPageView("/CreateUserActivity/UserCreated");
		
		try {
			App.getInstance().saveUserDetails(this, userEmail, userPassword);
		} catch (Exception e) { }

		finish();
		
	}
	
	
	/**
     * A non-UI thread task used for creating a user.
     */
    private class CreateUserTask extends AsyncTask<HashMap<String, String>, Void, StringResult> {

    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Built once and re-shown on later attempts; it is cancelable, but cancelling only
			// hides it while the task keeps running.
			if (progressDialog == null) {
	  			 
	   			progressDialog = ProgressDialog.show(
	   					CreateUserActivity.this,
	   					null,
						getResources().getString(R.string.progress_createuser),
	   			 		true,
	   			 		true
	   			 	);
	   			 
	   		} else {

	   			progressDialog.show();

	   		}

    	}
    	
    	
		@Override
		protected StringResult doInBackground(HashMap<String, String>... params) {	
			
			// Runs off the main thread; exceptions go into the result rather than being thrown, so
			// onPostExecute can report them on the UI thread.
			StringResult result = new StringResult();	
			
			try {
				
				result.result = DataUtils.loadDataFromAPI(params[0], true);
				
			} catch (Exception e) {
				result.exception = e;
			}
							
			return result;
			
		}
		
		
		@Override
		protected void onPostExecute(StringResult result) {
			
			super.onPostExecute(result);
			
			try {
				// A failure to dismiss is ignored so the result is still handled.
				progressDialog.dismiss();
			} catch (Exception e) { }
			
			// clear any previous error message
			
			errorText.setText("");
			
			if (result.exception != null) {

				// Transport or server failures appear as a long toast with the exception message,
				// and the form keeps its input.
				Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show();
				
			} else {
				
				try {
					
					// The reply must be a JSON object with a string result; parse errors jump to
					// the catch and show a toast.
					JSONObject json = new JSONObject(result.result);
					
					String re = json.getString("result");

					// Codes are compared ignoring case; success also needs user_email and
					// user_password, otherwise the catch shows a toast.
					if (re.equalsIgnoreCase("ok")) {
						
						String userEmail = json.getString("user_email");
						String userPassword = json.getString("user_password");
						
						createUserOk(userEmail, userPassword);
						
					} else {
					
						// Each known error code maps to its own message in errorText; the order of
						// checks does not matter since codes are compared whole.
						if (re.equalsIgnoreCase("error_username_missing")) {
							errorText.setText("Fyll i ditt namn.");
						}
						
						else if (re.equalsIgnoreCase("error_username_too_short")) {
							errorText.setText("Användarnamnet är för kort.");
						} 
						
						else if (re.equalsIgnoreCase("error_username_too_long")) {
							errorText.setText("Användarnamnet är för långt.");
						} 
						
						else if (re.equalsIgnoreCase("error_username_characters")) {
							errorText.setText("Användarnamnet innehåller felaktiga tecken.");
						} 
						
						else if (re.equalsIgnoreCase("error_city_too_short")) {
							errorText.setText("\"Här bor jag\" innehåller för få tecken.");
						} 
						
						else if (re.equalsIgnoreCase("error_city_too_long")) {
							errorText.setText("\"Här bor jag\" innehåller för många tecken.");
						} 
						
						else if (re.equalsIgnoreCase("error_zip_code")) {
							errorText.setText("Felaktigt postnummer.");
						} 
						
						else if (re.equalsIgnoreCase("error_description_too_long")) {
							errorText.setText("Beskrivningen av dig är för lång.");
						} 
						
						else if (re.equalsIgnoreCase("error_description")) {
							errorText.setText("Beskrivningen av dig innehåller felaktiga tecken.");
						} 
						
						else if (re.equalsIgnoreCase("error_email_too_short")) {
							errorText.setText("Din e-postadress är för kort.");
						} 
						
						else if (re.equalsIgnoreCase("error_email_too_long")) {
							errorText.setText("Din e-postadress är för lång.");
						} 
						
						else if (re.equalsIgnoreCase("error_email")) {
							errorText.setText("Felaktig e-postadress.");
						} 
						
						else if (re.equalsIgnoreCase("error_password_missing")) {
							errorText.setText("Fyll i ditt lösenord.");
						} 
						
						else if (re.equalsIgnoreCase("error_username_in_use")) {
							errorText.setText("Det valda användarnamnet är tyvärr upptaget.");
						} 
						
						else if (re.equalsIgnoreCase("error_email_in_use")) {
							errorText.setText("Det finns redan ett konto kopplat till din e-postadress.");
						}
						
						else {
							
							// Unknown codes are logged, then thrown so the catch below shows a
							// generic toast instead of errorText.
							Log.e(App.TAG, re);
							
							throw new Exception("Okänt fel, försök igen.");
							
						}
						
			            // Scrolls the error label into view, as the form may be scrolled down to
			            // the send button.
			            errorText.requestRectangleOnScreen(new Rect(0, 0, errorText.getWidth(), errorText.getHeight()));
						
					}
					
				} catch (Exception e) {
					Toast.makeText(CreateUserActivity.this, "Error: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			}
			
		}
		
    }
	
}
