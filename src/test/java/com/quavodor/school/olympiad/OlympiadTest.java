/*
 * Robolectric tests of the olympiad test packs. The first test walks from the dashboard to
 * OlympiadActivity, checks the prices, starts a credit card purchase from the Buy Now dialog and
 * hands back a payment-failed result. The second test pages through the ViewPager, recording each
 * page's title against the drawable resource its icon was created from. It then creates and
 * destroys another OlympiadActivity while holding the lock on AppDriver's server store, so the
 * product sync reply can only be handled after that activity is gone.
 */
package com.quavodor.school.olympiad;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.dashboard.model.constants.TOP_HEADER_ITEM_TYPE;
import com.quavodor.school.modules.olympiad.Controller.OlympiadActivity;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		// The card label spans two lines, so the exact text includes the newline.
		Screens.tap(main, "OLYMPIAD\nTEST PACK");
		Activity olympiad = AppDriver.follow(main);
		assertEquals(OlympiadActivity.class, olympiad.getClass());
		assertTrue(Screens.shows(olympiad, "Science Olympiad"));
		// The two prices, written with the Unicode rupee sign, must appear beside the Buy Now
		// button.
		assertTrue(AppDriver.texts(olympiad).containsAll(java.util.Arrays.asList("\u20B9299", "\u20B9499", "Buy Now")));

		Screens.tap(olympiad, "Buy Now");
		TextView card = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCreditCard);
		card.performClick();
		AppDriver.settle();
		// The order is started for a result, which lets receiveResult below deliver the payment
		// outcome back to this activity.
		Intent order = shadowOf(olympiad).getNextStartedActivityForResult().intent;
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(13, order.getIntExtra("productId", 0));

		// The order comes back unpaid (the stand-in never confirms a payment): a failure message, no Olympiad tests.
		shadowOf(olympiad).receiveResult(order, CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED, null);
		AppDriver.settle();
		assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment failed") != null);
		// This drains every remaining started Intent; each one must be another order screen, so no
		// olympiad test screen was opened.
		for (Intent next; (next = shadowOf(olympiad).getNextStartedActivity()) != null; ) {
			assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	/** Each Olympiad card shows its own product's icon; a card left before the product sync answers stays quiet. */
	@Test
	public void eachCardShowsItsProductsIconAndACardLeftBeforeTheSyncAnswersDoesNotCrash() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics"));
		Activity olympiad = AppDriver.start(OlympiadActivity.class, null);
		ViewPager pager = olympiad.findViewById(R.id.vpOlympiad);
		Map<String, Integer> icons = new HashMap<>();
		// Each page is selected and settled so its fragment's view exists. The fragment list also
		// holds neighbouring pages, so titles repeat across passes, but they overwrite the map
		// with the same values.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			AppDriver.settle();
			for (Fragment page : ((FragmentActivity) olympiad).getSupportFragmentManager().getFragments())
				if (page.getView() != null)
					icons.put(((TextView) page.getView().findViewById(R.id.tvSubscriptionName)).getText().toString(),
							shadowOf(((ImageView) page.getView().findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
		}
		// If a title is missing, get returns null and unboxing it throws, which fails the test.
		assertEquals(R.drawable.ic_olympiad_science, (int) icons.get("Science Olympiad"));
		assertEquals(R.drawable.ic_olympiad_math, (int) icons.get("Maths Olympiad"));
		assertEquals(R.drawable.ic_olympiad_combined_1, (int) icons.get("Maths + Science Olympiad"));

		List<?> before = QuavodorApplication.getInstance().getMicroProductList();
		ActivityController<OlympiadActivity> left = Robolectric.buildActivity(OlympiadActivity.class);
		// setup runs the create, start and resume steps, and the activity is destroyed before the
		// lock is released.
		synchronized (AppDriver.server().store()) { // the stand-in answers the sync only after this block
			left.setup();
			left.pause().stop().destroy();
		}
		// The reference comparison waits for a new list object, which shows that the delayed sync
		// reply was handled; the settle afterwards runs the remaining main-looper work, where a
		// crash would fail the test.
		assertTrue(AppDriver.waitFor(() -> QuavodorApplication.getInstance().getMicroProductList() != before));
		AppDriver.settle();
	}
}
