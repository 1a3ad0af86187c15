/*
 * Walks a product that is sent by post through ShipmentAddressActivity and back into
 * CreateOrderActivity. Starting the order for product 17 first opens the address screen. The test
 * checks that the state and then the city spinners fill, and that saving is blocked until a state
 * is chosen. A five-digit pin fails locally, an unknown six-digit pin fails on the server, and a
 * valid address returns RESULT_OK with an intent. Once that intent is handed back, the order goes
 * on to the Razorpay screen.
 */
package com.quavodor.school.purchase;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.ShipmentAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipmentAddressTest {

	/**
	 * Reads the error shown under the pin code field, or null when none is set.
	 */
	private static String error(Activity a) {
		CharSequence e = ((TextInputLayout) a.findViewById(R.id.tilPinCode)).getError();
		return e == null ? null : e.toString();
	}

	/** Printed papers (type 7) ask for a delivery address: state, city, pin checked locally and by the server; the address id goes on to the order. */
	@Test
	public void deliveryAddressThenOrder() {
		AppDriver.signIn("student@example.com", "secret123");
		CreateOrderActivity order = AppDriver.start(CreateOrderActivity.class,
				new Intent().putExtra("productId", 17).putExtra("paymentOption", 2));
		Activity address = AppDriver.follow(order);
		assertEquals(ShipmentAddressActivity.class, address.getClass());
		assertTrue(AppDriver.texts(address).contains("Delivery Address"));
		Spinner states = (Spinner) address.findViewById(R.id.spinnerState);
		// States come from the server, so the test waits until the spinner holds all 4 entries
		// before trying to save.
		assertTrue(AppDriver.waitFor(() -> states.getCount() == 4));
		address.findViewById(R.id.btnSaveAddress).performClick();
		assertEquals("Please select state", ShadowToast.getTextOfLatestToast());

		// Choosing a state loads its cities, which also arrive asynchronously.
		states.setSelection(2); // Karnataka
		AppDriver.settle();
		Spinner cities = (Spinner) address.findViewById(R.id.spinnerCity);
		assertTrue(AppDriver.waitFor(() -> cities.getCount() == 3));
		cities.setSelection(1); // Bengaluru
		AppDriver.settle();
		EditText pin = (EditText) address.findViewById(R.id.etPinCode);
		// 56001 has five digits, so its error is checked at once, with no wait. 999999 passes the
		// length check, so its rejection comes from the server and needs waitFor.
		pin.setText("56001");
		((EditText) address.findViewById(R.id.etAddress)).setText("12 MG Road");
		address.findViewById(R.id.btnSaveAddress).performClick();
		assertEquals("Pin code must be 6 digits long", error(address));
		pin.setText("999999");
		address.findViewById(R.id.btnSaveAddress).performClick();
		assertTrue(AppDriver.waitFor(() -> "Invalid area pin code".equals(error(address))));
		pin.setText("560001");
		address.findViewById(R.id.btnSaveAddress).performClick();
		assertTrue(AppDriver.waitFor(address::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
		Intent back = shadowOf(address).getResultIntent();

		// Robolectric does not pass results between activities, so the address result is handed to
		// the order by hand.
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, back);
		AppDriver.settle();
		Intent sheet;
		// Drains the intents the order started until the Razorpay checkout appears. If none is
		// found, sheet ends null and the assert fails.
		while ((sheet = shadowOf(order).getNextStartedActivity()) != null && !"com.razorpay.CheckoutActivity".equals(sheet.getComponent().getClassName())) { }
		assertTrue(sheet != null);
	}
}
