package com.calsatec.hungrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	static ActivityController<VenueActivity> open(String id) {
		Intent intent = new Intent().putExtra("ID", id).putExtra("grade", 4.0f);
		ActivityController<VenueActivity> controller = Robolectric.buildActivity(VenueActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheHeaderTheIconRowsAndTheReviews() {
		ListView list = open("101").get().getListView();
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Pelikan", text(header, R.id.venueText));
		assertEquals("Blekingegatan 40, Stockholm", text(header, R.id.addressText));
		assertEquals("2 bilder", text(header, R.id.imagesText));
		assertEquals("Skriv en recension", text(list.getAdapter().getView(1, null, list), R.id.text));
		assertEquals("Ladda upp en bild", text(list.getAdapter().getView(2, null, list), R.id.text));
		View review = list.getAdapter().getView(3, null, list);
		assertEquals("Anna", text(review, R.id.user));
		assertTrue(text(review, R.id.description).startsWith("Den bästa husmanskosten"));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void callMapMoreAndPicturesLeadOn() {
		VenueActivity activity = open("101").get();
		View header = activity.getListView().getAdapter().getView(0, null, activity.getListView());

		header.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:08-55609090", call.getDataString());

		header.findViewById(R.id.btn_map).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("101", map.getStringExtra("selectedId"));

		header.findViewById(R.id.btn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("http://maps.google.com/maps?daddr=Blekingegatan+40%2C+Stockholm",
				shadowOf(activity).getNextStartedActivity().getDataString());
		header.findViewById(R.id.btn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("google.streetview:cbll=59.3131,18.0781", shadowOf(activity).getNextStartedActivity().getDataString());

		header.findViewById(R.id.imagesText).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("101", viewer.getStringExtra("venueId"));
	}

	@Test
	public void anUnknownVenueShowsTheErrorToast() {
		open("999");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: \n"));
	}
}
