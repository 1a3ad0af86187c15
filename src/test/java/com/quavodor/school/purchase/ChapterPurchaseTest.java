/*
 * Drives the purchase of a locked chapter, from ChapterFeaturesActivity's unlock prompt through
 * the payment-option sheet to the order screen. Both tests sign in, open the chapter with the
 * extras from lockedChapter, and click through views. After each click they call AppDriver.settle
 * so that fragment commits and posted work finish before the next lookup by tag. The first test
 * stops at the intent for CreateOrderActivity. The second follows that intent to the payment page
 * and back, checking that result 1 passes from the page to the order and out to its caller.
 */
package com.quavodor.school.purchase;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.PaymentWebViewActivity;
import com.quavodor.school.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterPurchaseTest {

	/** A locked chapter as the chapter list opens it. */
	static Intent lockedChapter() {
		// Key spellings such as chapter1d are kept as they stand, because the first test expects
		// the same key on the order intent. hasAccess 0 is what marks the chapter as locked here.
		return new Intent().putExtra("subjectId", "5").putExtra("textbookID", "2005").putExtra("chapter1d", "77")
				.putExtra("chapterNameKey", "Real Numbers").putExtra("hasAccess", 0)
				.putStringArrayListExtra("chapterFeaturekey", new ArrayList<>(Arrays.asList("Study Material", "TESTS", "Revision Notes")));
	}

	/** Full-page prompt: price and features; Pay Now -> options sheet -> a card -> Razorpay checkout for the chapter product. */
	@Test
	public void lockedChapterPromptLeadsToCheckout() {
		AppDriver.signIn("student@example.com", "secret123");
		FragmentActivity chapter = AppDriver.start(ChapterFeaturesActivity.class, lockedChapter());
		// Passing the text list as the assertion message prints every visible text when
		// containsAll fails, so a missing string is easy to spot.
		assertTrue(AppDriver.texts(chapter).toString(), AppDriver.texts(chapter).containsAll(Arrays.asList("Unlock this chapter", "\u20B999/-", "Pay Now", "\u2713 Tests", "\u2713 Revision notes")));
		chapter.findViewById(R.id.btnPayNow).performClick();
		AppDriver.settle();
		// The sheet is found by its fragment tag payment_option. Fragment commits run
		// asynchronously, so this lookup depends on the settle call before it.
		DialogFragment sheet = (DialogFragment) chapter.getSupportFragmentManager().findFragmentByTag("payment_option");
		sheet.getDialog().findViewById(R.id.tvCreditCard).performClick();
		AppDriver.settle();
		// peek leaves the intent queued, so a later follow could still pick it up.
		Intent next = shadowOf(chapter).peekNextStartedActivityForResult().intent;
		assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
		// The card option maps to paymentOption 2, and this chapter maps to productId 11. The
		// Paytm test below sees option 1 for the same product.
		assertEquals(2, next.getIntExtra("paymentOption", 0));
		assertEquals(11, next.getIntExtra("productId", 0));
		assertEquals("77", next.getStringExtra("chapter1d"));
	}

	/** The bottom-sheet prompt over the chapter list; Paytm opens the payment page, and leaving it hands back "cancelled" (1). */
	@Test
	public void bottomSheetPromptPaytmCancelled() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		FragmentActivity chapter = AppDriver.start(ChapterFeaturesActivity.class, lockedChapter());
		// The bottom-sheet prompt is shown directly through CommonUtils on the chapter's fragment
		// manager and then found by its tag, purchase_chapter.
		CommonUtils.showPurchaseChapterBottomSheet(chapter.getSupportFragmentManager());
		AppDriver.settle();
		DialogFragment prompt = (DialogFragment) chapter.getSupportFragmentManager().findFragmentByTag("purchase_chapter");
		assertNotNull(prompt);
		assertTrue(prompt.getDialog().isShowing());
		prompt.getDialog().findViewById(R.id.btnPayNow).performClick();
		AppDriver.settle();
		DialogFragment sheet = (DialogFragment) chapter.getSupportFragmentManager().findFragmentByTag("payment_option");
		sheet.getDialog().findViewById(R.id.tvPaytm).performClick();
		AppDriver.settle();
		CreateOrderActivity order = (CreateOrderActivity) AppDriver.follow(chapter);
		assertEquals(1, order.getIntent().getIntExtra("paymentOption", 0));
		Activity paytm = AppDriver.follow(order);
		assertEquals(PaymentWebViewActivity.class, paytm.getClass());
		assertTrue(paytm.getIntent().getStringExtra("webUrl").contains("/purchaseapi/v1/paytm?productId=11&addressId="));
		// Going back from the page sets result 1. Robolectric does not deliver activity results by
		// itself, so the test hands that 1 to the order, which finishes and passes the same code
		// on.
		paytm.onBackPressed();
		assertEquals(1, shadowOf(paytm).getResultCode());
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, 1, null);
		assertTrue(order.isFinishing());
		assertEquals(1, shadowOf(order).getResultCode());
	}
}
