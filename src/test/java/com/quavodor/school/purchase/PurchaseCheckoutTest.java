package com.quavodor.school.purchase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckoutTest {

	/** The product deep link lists the Olympiad products; a tap opens the product's detail. */
	@Test
	public void browseProductsAndOpenOne() {
		AppDriver.signIn("student@example.com", "secret123");
		Activity link = AppDriver.start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("quavodor://product?page=Product_Category")));
		Activity list = AppDriver.follow(link);
		assertEquals(MicroProductListActivity.class, list.getClass());
		List<String> texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Olympiad", "Science Olympiad", "\u20B9299", "\u20B9499", "Maths Olympiad")));
		assertTrue(texts.contains("\u20B9799"));
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rclvSubscription);
		assertEquals(3, rows.getAdapter().getItemCount());
		rows.getChildAt(0).findViewById(R.id.card_view).performClick();
		Intent next = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = AppDriver.follow(list);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).containsAll(java.util.Arrays.asList("Science Olympiad", "Buy Now"))));
		assertTrue(detail.getIntent().getBooleanExtra("isRedirected", false));
	}

	/** Razorpay checkout: address and order are made by the stand-in; verification answers unpaid (4) unless a test says paid (3). */
	@Test
	public void razorpayCheckoutEndsUnpaidUnlessVerified() {
		AppDriver.signIn("student@example.com", "secret123");
		Intent intent = new Intent().putExtra("productId", 11).putExtra("paymentOption", 2);
		CreateOrderActivity order = AppDriver.start(CreateOrderActivity.class, intent);
		// Razorpay's own screen opens for the order the stand-in made (it pays nothing here)
		Intent sheet = shadowOf(order).peekNextStartedActivityForResult().intent;
		assertEquals("com.razorpay.CheckoutActivity", sheet.getComponent().getClassName());
		String orderId = new PurchaseManager().getMicroProductById(11).getOrderId();
		assertTrue(orderId, orderId.startsWith("OP"));
		order.onPaymentSuccess("pay_test1");
		assertTrue(AppDriver.waitFor(order::isFinishing));
		assertEquals(4, shadowOf(order).getResultCode());

		// another product than the chapter, so no chapter of this user is unlocked for later tests
		assertEquals(3, shadowOf(AppDriver.payFor(16, "pay_test2")).getResultCode());
	}
}
