/*
 * Signs a user in: the send button or the Enter key on the password field calls submit, which
 * posts the email and an MD5 hash of the password to the API through LoadFromAPITask. The task
 * reports back to onTaskResult, which reads the JSON "result" code and either shows an inline
 * error message or passes the returned email and password to loginOk. loginOk saves them through
 * App and closes the activity.
 */
package com.calsatec.hungrig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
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
import com.calsatec.hungrig.tasks.LoadFromAPITask;
import com.calsatec.hungrig.tasks.LoadFromAPITaskListener;
import com.calsatec.hungrig.vo.StringResult;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends Activity implements LoadFromAPITaskListener {
	
	private EditText userText;
	private EditText passwordText;
	private Button sendButton;
	private TextView errorText;
	private ProgressDialog progressDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        App.getInstance().getTracker().trackPageView("/LoginActivity");
        
        setContentView(R.layout.login);
        
        userText = (EditText) findViewById(R.id.userText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        sendButton = (Button) findViewById(R.id.sendButton);
        errorText = (TextView) findViewById(R.id.errorText);
        
        sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
        
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a real Enter key event is handled; submit runs on ACTION_DOWN alone, but
				// true is also returned for the matching ACTION_UP so it is consumed and the login
				// is not sent twice.
				if(null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if(event.getAction() == KeyEvent.ACTION_DOWN)
						submit();
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears any message left from an earlier attempt when the screen comes back to the front.
		errorText.setText("");
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void submit() {
		
		App.getInstance().getTracker().trackPageView("/LoginActivity/TryLogin");
		
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The keyboard is hidden here only when the input method fills the whole screen; loginOk
        // hides it unconditionally.
        if (m.isFullscreenMode()) {
            m.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
        }
        
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("action", "login");
        props.put("useremail", userText.getText().toString());
        // The request carries only the output of DataUtils.toMD5, never the typed password.
        props.put("password", DataUtils.toMD5(passwordText.getText().toString()));
        
        // The activity is both context and listener, so the task's result comes back through
        // onTaskResult.
        LoadFromAPITask t = new LoadFromAPITask(this, this, getResources().getString(R.string.progress_login), true);
        t.execute(props);
	}
	
	@Override
	public void onTaskResult(StringResult result) {
		errorText.setText("");
		// A task failure is shown as a toast, and the inline error text stays empty.
		if(null != result.exception) {
			Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show(); 
		}
		else {
			try {
				JSONObject json = new JSONObject(result.result);
				// getString throws if "result" is missing or the body is not JSON; both cases end
				// in the catch below as a toast.
				String re = json.getString("result");
				if(re.equalsIgnoreCase("ok")) {
					String userEmail = json.getString("user_email");
					// On success the saved credentials come from the server's reply, not from the
					// typed fields.
					String userPassword = json.getString("user_password");
					
					loginOk(userEmail, userPassword);
				}
				else {
					if(re.equalsIgnoreCase("error_useremail_missing")) {
						errorText.setText("Fyll i din e-postadress.");
					}
					else if(re.equalsIgnoreCase("error_password_missing")) {
						errorText.setText("Fyll i ditt lösenord.");
					}
					else if(re.equalsIgnoreCase("error_no_active_user")) {
						errorText.setText("E-postadressen finns inte i vårt register.");
					}
					else if(re.equalsIgnoreCase("error_password_incorrect")) {
						errorText.setText("Felaktigt lösenord.");
					}
					else {
						Log.d(App.TAG, re);
						// An unrecognised code is logged and turned into an exception, so it
						// reaches the same toast as parse errors and skips the scroll step below.
						throw(new Exception("Okänt fel, försök igen."));
					}
					// Scrolls the error label into view so a known error is visible.
					errorText.requestRectangleOnScreen(new Rect(0, 0, errorText.getWidth(), errorText.getHeight()));
				}
			} 
			catch(Exception e) {
				Toast.makeText(this, "Error: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void loginOk(String userEmail, String userPassword) {
		
		App.getInstance().getTracker().trackPageView("/LoginActivity/LoginOk");
		
		try {
			// Any exception from saving is discarded, so the activity still closes after a
			// successful login.
			App.getInstance().saveUserDetails(this, userEmail, userPassword);
		}
		catch(Exception e) {
		}
		
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
        
		// Ends the activity, returning to whichever screen started it.
		finish();
	}
}
