/*
 * Drives the sign-up form: labels greyed from their hint token, a local password check that sends
 * nothing, each error the server returns, and a successful sign-up that logs the user in.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

	private CreateUserActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		activity = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
	}

	/**
	 * Fills all five fields and sends. It then idles the main looper so that posted work has run
	 * before the error text is read. The same activity is reused across calls.
	 */
	private String create(String name, String zip, String email, String password, String again) {
		((EditText) activity.findViewById(R.id.userNameInput)).setText(name);
		((EditText) activity.findViewById(R.id.zipInput)).setText(zip);
		((EditText) activity.findViewById(R.id.userEmailInput)).setText(email);
		((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
		((EditText) activity.findViewById(R.id.passwordAgainInput)).setText(again);
		activity.findViewById(R.id.sendButton).performClick();
		ShadowLooper.idleMainLooper();
		return ((TextView) activity.findViewById(R.id.errorText)).getText().toString();
	}

	@Test
	public void labelsAreGreyedFromTheirToken() {
		Spanned zip = (Spanned) ((TextView) activity.findViewById(R.id.zipText)).getText();
		ForegroundColorSpan[] spans = zip.getSpans(0, zip.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// The span starts just after "Postnummer ", at 11, and runs to the end of the label.
		assertEquals("Postnummer ".length(), zip.getSpanStart(spans[0]));
		assertEquals(zip.length(), zip.getSpanEnd(spans[0]));
		// A label without the token is never replaced by spanned text.
		assertFalse(((TextView) activity.findViewById(R.id.passwordText)).getText() instanceof Spanned);
	}

	@Test
	public void differingPasswordsAreRefusedWithoutARequest() {
		assertEquals("Lösenorden matchar inte.", create("Cecilia", "", "cecilia@example.com", "a", "b"));
		// No dialog at all shows that the mismatch is caught before any request is made.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachServerErrorShowsItsText() {
		assertEquals("Användarnamnet är för kort.", create("Ce", "", "ce@example.com", "a", "a"));
		assertEquals("Felaktigt postnummer.", create("Cecilia", "12", "ce@example.com", "a", "a"));
		assertEquals("Felaktig e-postadress.", create("Cecilia", "", "cecilia.example.com", "a", "a"));
		// An address that is already registered is refused even when it is written in capitals.
		assertEquals("Det finns redan ett konto kopplat till din e-postadress.", create("Cecilia", "123 45", "ANNA@example.com", "a", "a"));
		assertFalse(App.getInstance().userLoggedIn(activity));
	}

	@Test
	public void aNewUserIsLoggedIn() {
		// The last five digits come from the clock, so repeated runs are unlikely to reuse an
		// address that would be refused as taken.
		String name = "Ny" + System.nanoTime() % 100000;
		assertEquals("", create(name, "11122", name + "@example.com", "hemligt", "hemligt"));
		// An empty error, a finishing activity and the saved address together mark the success
		// path.
		assertTrue(activity.isFinishing());
		assertEquals(name + "@example.com", App.getInstance().getUser(activity));
	}
}
