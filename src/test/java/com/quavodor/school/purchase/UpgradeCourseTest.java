/*
 * Covers the upgrade path for a bought product. After paying for product 16, the test runs the
 * app's profile reload so the subscription screens see the purchase. The subscription deep link
 * then opens ViewSubscriptionActivity. Its Upgrade button opens UpgradeCourseActivity with the
 * clicked product id and a pbmId. The single offer there opens ProductDetailActivity for product
 * 18 with that same pbmId.
 */
package com.quavodor.school.purchase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.UpgradeCourseActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCourseTest {

	/** A subscriber of the Test Generator (upgradable) views the subscriptions by deep link, taps Upgrade, and opens the product offered. */
	@Test
	public void viewSubscriptionsAndUpgrade() {
		AppDriver.signIn("student@example.com", "secret123");
		// payFor runs a checkout that verifies as paid; 3 is the code the order then hands its
		// caller.
		CreateOrderActivity buy = AppDriver.payFor(16, "pay_upgrade");
		assertEquals(3, shadowOf(buy).getResultCode());
		// Drains the intents the checkout started, so none is left to be picked up by a later
		// follow or peek.
		while (shadowOf(buy).getNextStartedActivity() != null) { } // Razorpay's screen, done with
		// the app reloads the profile and what the user owns (as after a class change)
		AppDriver.followUntil(AppDriver.start(NewPostAuthActivity.class, new Intent().putExtra("REQUEST_TAG", "profile")), BottomTabParentActivity.class);
		Activity link = AppDriver.start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("quavodor://product?page=Profile_Upgrade_Subscription")));
		Activity subs = AppDriver.follow(link);
		assertEquals(ViewSubscriptionActivity.class, subs.getClass());
		assertTrue(AppDriver.texts(subs).toString(), AppDriver.texts(subs).containsAll(Arrays.asList("View Subscription Details", "Make your own chapter tests.", "Upgrade")));
		((RecyclerView) subs.findViewById(R.id.rvClass)).getChildAt(0).findViewById(R.id.tvUpgrade).performClick();
		// The Upgrade tap starts its activity only after asynchronous work, so the test waits for
		// an intent before following it.
		assertTrue(AppDriver.waitFor(() -> shadowOf(subs).peekNextStartedActivity() != null));
		Activity upgrade = AppDriver.follow(subs);
		assertEquals(UpgradeCourseActivity.class, upgrade.getClass());
		assertEquals(16, upgrade.getIntent().getIntExtra("clickedProductId", 0));
		int pbmId = upgrade.getIntent().getIntExtra("pbmId", 0);
		// The pbmId is only checked to be positive here. Its value must then reach
		// ProductDetailActivity unchanged, as checked below.
		assertTrue(pbmId > 0);
		RecyclerView offers = (RecyclerView) upgrade.findViewById(R.id.rvClass);
		// Exactly one offer row is expected once the list loads, because product 16 itself is left
		// out.
		assertTrue(AppDriver.waitFor(() -> offers.getAdapter() != null && offers.getChildCount() == 1));
		// the product itself is not offered as its own upgrade
		assertTrue(AppDriver.texts(upgrade).containsAll(Arrays.asList("Upgrade Course", "Daily practice for the board exams.")));
		assertFalse(AppDriver.texts(upgrade).contains("Make your own chapter tests."));
		offers.getChildAt(0).findViewById(R.id.tvUpgrade).performClick();
		Intent next = shadowOf(upgrade).peekNextStartedActivityForResult().intent;
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		// The offer opens the detail of product 18, carrying the pbmId that came from the
		// subscription screen.
		assertEquals(18, next.getIntExtra("productId", 0));
		assertEquals(pbmId, next.getIntExtra("pbmId", 0));
		Activity detail = AppDriver.follow(upgrade);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).containsAll(Arrays.asList("Board Exam Prep", "\u20B9999", "Buy Now"))));
	}
}
