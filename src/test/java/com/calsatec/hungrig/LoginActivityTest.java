/*
 * Logs in through the form, then checks what is stored on success and which message each server
 * error shows while the activity stays open.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.calsatec.hungrig.data.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Sends the form and idles the main looper, so the reply has been handled before the error
	 * text is read.
	 */
	private String logIn(String email, String password) {
		((EditText) activity.findViewById(R.id.userText)).setText(email);
		((EditText) activity.findViewById(R.id.passwordText)).setText(password);
		activity.findViewById(R.id.sendButton).performClick();
		ShadowLooper.idleMainLooper();
		return ((TextView) activity.findViewById(R.id.errorText)).getText().toString();
	}

	@Test
	public void aLoginSavesTheCredentialsAndCloses() {
		assertEquals("", logIn("anna@example.com", "hungrig"));
		assertTrue(activity.isFinishing());
		assertTrue(App.getInstance().userLoggedIn(activity));
		assertEquals("anna@example.com", App.getInstance().getUser(activity));
		// The password is kept as the MD5 hash of what was typed, not as the typed text.
		assertEquals(DataUtils.toMD5("hungrig"), App.getInstance().getPass(activity));
	}

	@Test
	public void eachServerErrorShowsItsText() {
		// Empty fields, an unknown address and a wrong password each have their own text. All four
		// calls reuse one activity.
		assertEquals("Fyll i din e-postadress.", logIn("", "hungrig"));
		assertEquals("Fyll i ditt lösenord.", logIn("anna@example.com", ""));
		assertEquals("E-postadressen finns inte i vårt register.", logIn("ingen@example.com", "hungrig"));
		assertEquals("Felaktigt lösenord.", logIn("anna@example.com", "fel"));
		assertFalse(activity.isFinishing());
		assertFalse(App.getInstance().userLoggedIn(activity));
	}
}
