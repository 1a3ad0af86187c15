package com.quavodor.school.olympiad;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.model.constants.TOP_HEADER_ITEM_TYPE;
import com.quavodor.school.modules.olympiad.Controller.OlympiadActivity;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlympiadTest {

	@Test
	public void theOlympiadCardShowsThePriceAndBuyNowOrdersWithoutPaying() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics"));
		Screens.scrollTo(main.getWindow().getDecorView(), TOP_HEADER_ITEM_TYPE.OLYMPIAD);
		Screens.tap(main, "OLYMPIAD\nTEST PACK");
		Activity olympiad = AppDriver.follow(main);
		assertEquals(OlympiadActivity.class, olympiad.getClass());
		assertTrue(Screens.shows(olympiad, "Science Olympiad"));
		assertTrue(AppDriver.texts(olympiad).containsAll(java.util.Arrays.asList("\u20B9299", "\u20B9499", "Buy Now")));

		Screens.tap(olympiad, "Buy Now");
		TextView card = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCreditCard);
		card.performClick();
		AppDriver.settle();
		Intent order = shadowOf(olympiad).getNextStartedActivityForResult().intent;
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(13, order.getIntExtra("productId", 0));

		// The order comes back unpaid (the stand-in never confirms a payment): a failure message, no Olympiad tests.
		shadowOf(olympiad).receiveResult(order, CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED, null);
		AppDriver.settle();
		assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment failed") != null);
		for (Intent next; (next = shadowOf(olympiad).getNextStartedActivity()) != null; ) {
			assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}
