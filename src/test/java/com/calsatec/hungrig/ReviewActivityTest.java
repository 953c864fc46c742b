/*
 * Covers the review form. While logged out, the inputs are locked and login is offered; the test
 * also checks the rating texts and logging out from the menu. A full round trip has a venue start
 * the form for a result, saves a valid review, and has the venue list it after the result arrives.
 */
package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calsatec.hungrig.data.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

	private ActivityController<ReviewActivity> controller;
	private ReviewActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * No looper idle here; each test idles where it sends a request.
	 */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(ReviewActivity.class, intent).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutTheInputsAreOffAndLogInAndCreateAreOffered() {
		// An empty saved password counts as logged out.
		App.getInstance().saveUserDetails(RuntimeEnvironment.getApplication(), "anna@example.com", "");
		open(null);
		assertFalse(activity.findViewById(R.id.reviewInput).isEnabled());
		assertFalse(activity.findViewById(R.id.sendButton).isEnabled());
		assertEquals("Du måste logga in för att skriva en recension.", text(R.id.loginText));
		// While logged out this returns false and must not use the menu, since null is passed.
		assertFalse(activity.onPrepareOptionsMenu(null));

		activity.findViewById(R.id.createUserButton).performClick();
		assertEquals(CreateUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.loginButton).performClick();
		// Tapping login or sign-up only records the intent; neither screen is opened.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		App.getInstance().saveUserDetails(activity, "anna@example.com", DataUtils.toMD5("hungrig"));
		// After the credentials are saved, a pause and resume refreshes the screen into the
		// logged-in state.
		controller.pause().resume();
		assertEquals("Inloggad som anna@example.com", text(R.id.loginText));
		assertEquals(View.GONE, activity.findViewById(R.id.loginButton).getVisibility());
		assertTrue(activity.findViewById(R.id.reviewInput).isEnabled());
	}

	@Test
	public void theRatingHasATextForEachWholeStarAndLoggingOutDisablesTheInputs() {
		App.getInstance().saveUserDetails(RuntimeEnvironment.getApplication(), "anna@example.com", DataUtils.toMD5("hungrig"));
		open(null);
		RatingBar rating = (RatingBar) activity.findViewById(R.id.ratingBar);
		assertEquals("Välj ett betyg", text(R.id.ratingText));
		String[] texts = { "Dålig", "Sådär", "Bra", "Mycket bra", "Fantastisk" };
		// Each whole star from 1 to 5 maps to its own text, in the same order as the array.
		for (int stars = 1; stars <= 5; stars++) {
			rating.setRating(stars);
			assertEquals(texts[stars - 1], text(R.id.ratingText));
		}

		// Menu item 0 logs out and locks the form again at once, without a resume.
		shadowOf(activity).clickMenuItem(0);
		assertFalse(App.getInstance().userLoggedIn(activity));
		assertFalse(activity.findViewById(R.id.sendButton).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
	}

	@Test
	public void aSavedReviewReturnsOkAndTheVenueShowsIt() {
		App.getInstance().saveUserDetails(RuntimeEnvironment.getApplication(), "anna@example.com", DataUtils.toMD5("hungrig"));
		// The venue screen's second row starts the review form for a result, and its intent is
		// opened here as the form.
		ActivityController<VenueActivity> venue = VenueActivityTest.open("104");
		ListView list = venue.get().getListView();
		shadowOf(list).performItemClick(1);
		ShadowActivity.IntentForResult review = shadowOf(venue.get()).getNextStartedActivityForResult();
		open(review.intent);

		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) activity.findViewById(R.id.reviewInput)).setText("För kort.");
		activity.findViewById(R.id.sendButton).performClick();
		ShadowLooper.idleMainLooper();
		// "För kort." has 9 characters, below the required 30.
		assertEquals("Recensionen måste vara minst 30 tecken lång.", text(R.id.errorText));

		// This text has 51 characters, enough for the 30-character minimum.
		String review30 = "Fin opera, och maten var minst lika bra som sången.";
		((EditText) activity.findViewById(R.id.reviewInput)).setText(review30);
		activity.findViewById(R.id.sendButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Din recension har sparats!", ShadowToast.getTextOfLatestToast());
		// RESULT_OK is the result the venue receives below.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		// The result is handed to the venue by hand; the pause, resume and idle then let it reload
		// its reviews.
		shadowOf(venue.get()).receiveResult(review.intent, Activity.RESULT_OK, null);
		venue.pause().resume();
		ShadowLooper.idleMainLooper();
		View row = list.getAdapter().getView(3, null, list);
		// The new review shows at row 3 with the author's display name rather than the address.
		assertEquals(review30, ((TextView) row.findViewById(R.id.description)).getText().toString());
		assertEquals("Anna", ((TextView) row.findViewById(R.id.user)).getText().toString());
	}
}
