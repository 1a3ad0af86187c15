/*
 * Checks the rules that end or route a checkout. CreateOrderActivity can refuse a product locally
 * or on the server's answer. The Paytm web page returns result codes that the order then maps,
 * Razorpay errors are handled, and PurchaseParser reads raw JSON replies. Tests sign in, start
 * activities with the productId and paymentOption extras built by the order helper, and use
 * Robolectric shadows to feed results and read toasts, dialogs and result codes. The parser test
 * only parses strings, so it needs no sign-in.
 */
package com.quavodor.school.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.PaymentWebViewActivity;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.OrderResponse;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

	/**
	 * Builds the two extras that CreateOrderActivity reads. In the tests below, option 1 opens the
	 * Paytm page and option 2 opens the Razorpay screen.
	 */
	private static Intent order(int productId, int option) {
		return new Intent().putExtra("productId", productId).putExtra("paymentOption", option);
	}

	/** The result the Paytm page gives when it reaches the given address. */
	private static int paytmPage(String url) {
		// A new page is started for each call, so each URL is judged on its own activity and no
		// result code carries over.
		PaymentWebViewActivity page = AppDriver.start(PaymentWebViewActivity.class, new Intent().putExtra("webUrl", "http://127.0.0.1/purchaseapi/v1/paytm"));
		WebView web = (WebView) page.findViewById(R.id.wvPayment);
		// Calls the page's WebViewClient hook directly, just as the WebView would before loading
		// the URL. A true return means the page took the URL over instead of loading it.
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		// -1 marks a URL that the page let load, or that it handled without finishing. For
		// example, status=TXN_FAILURE finishes the page with 1, while processTransaction gives -1.
		return handled && page.isFinishing() ? shadowOf(page).getResultCode() : -1;
	}

	/** An unknown product ends checkout at once; a stale catalogue price is refused by the server and Razorpay never opens. */
	@Test
	public void ordersTheServerOrAppRefuse() {
		AppDriver.signIn("student@example.com", "secret123");
		// Product 99 gives an immediate toast and finish, and no activity is ever started.
		CreateOrderActivity unknown = AppDriver.start(CreateOrderActivity.class, order(99, 2));
		assertEquals("Invalid product type", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.isFinishing());
		assertNull(shadowOf(unknown).getNextStartedActivity());

		// Lowering the stored price of product 14 to 199 makes the app ask for a price the server
		// refuses. The refusal arrives asynchronously, so the test waits for the toast.
		MicroProduct stale = new PurchaseManager().getMicroProductById(14);
		stale.setPrice(199);
		new PurchaseManager().updateProduct(stale);
		CreateOrderActivity refused = AppDriver.start(CreateOrderActivity.class, order(14, 2));
		assertTrue(AppDriver.waitFor(() -> "The price has changed, please try again".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(refused).getNextStartedActivity());
	}

	/** Paytm: success and pending count as processing (the caller gets 3), a failed status or leaving is cancelled (1), other pages load on. */
	@Test
	public void paytmResultCodes() {
		AppDriver.signIn("student@example.com", "secret123");
		// Success and pending both finish the page with 2. CreateOrderActivity turns that 2 into 3
		// for its caller, as the second half of this test checks.
		assertEquals(2, paytmPage("https://pg.example/paytm/callback?status=TXN_SUCCESS"));
		assertEquals(2, paytmPage("https://pg.example/paytm/callback?status=PENDING"));
		assertEquals(1, paytmPage("https://pg.example/paytm/callback?status=TXN_FAILURE"));
		assertEquals(-1, paytmPage("https://pg.example/theia/processTransaction"));

		CreateOrderActivity checkout = AppDriver.start(CreateOrderActivity.class, order(11, 1));
		Intent paytm = shadowOf(checkout).getNextStartedActivityForResult().intent;
		assertEquals(PaymentWebViewActivity.class.getName(), paytm.getComponent().getClassName());
		// An unrecognised code such as 7 leaves the order screen open.
		shadowOf(checkout).receiveResult(paytm, 7, null);
		assertFalse(checkout.isFinishing());
		shadowOf(checkout).receiveResult(paytm, 2, null);
		// With code 2 the order finishes only from work posted to the main looper. idleFor runs
		// that work by moving the clock on 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(checkout.isFinishing());
		assertEquals(3, shadowOf(checkout).getResultCode());
	}

	/** Razorpay: cancelled shows a popup whose OK leaves with no result; unknown codes change nothing. */
	@Test
	public void razorpayErrors() {
		AppDriver.signIn("student@example.com", "secret123");
		CreateOrderActivity checkout = AppDriver.start(CreateOrderActivity.class, order(11, 2));
		// Code 9 is ignored and the screen stays open. Code 0 shows its message in an alert
		// instead of finishing at once.
		checkout.onPaymentError(9, "unknown");
		assertFalse(checkout.isFinishing());
		checkout.onPaymentError(0, "Payment cancelled by user");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Payment cancelled by user", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK finishes with RESULT_CANCELED, so the caller gets no payment result.
		AppDriver.settle();
		assertTrue(checkout.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
	}

	/** A refused order keeps its error; unpaid stays unpaid; a failure without an error object is generic. */
	@Test
	public void purchaseParserResults() throws JSONException {
		PurchaseParser parser = new PurchaseParser();
		// The second argument is the request tag, which decides what the parser builds;
		// CREATE_PURCHASE_ORDER yields an OrderResponse. With status 0, the error message is kept
		// from the error object.
		AppData order = parser.parseApiResponse("{\"status\":0,\"error\":{\"code\":404,\"message\":\"This product is not available\"}}", "CREATE_PURCHASE_ORDER");
		assertTrue(order instanceof OrderResponse);
		assertFalse(order.isSucceeded());
		assertEquals("This product is not available", order.getErrorMessage());
		// With status 1, the data is the paymentStatus flag itself, so an unpaid reply gives
		// Boolean.FALSE rather than null.
		assertEquals(Boolean.FALSE, parser.parseApiResponse("{\"status\":1,\"data\":{\"paymentStatus\":false}}", "VERIFY_PAYMENT_TAG").getData());
		// Status 0 with no error object leaves the data null and falls back to the generic
		// message.
		AppData bare = parser.parseApiResponse("{\"status\":0}", "VERIFY_PAYMENT_TAG");
		assertNull(bare.getData());
		assertEquals("Something went wrong. Please try again.", bare.getErrorMessage());
	}
}
