/*
 * Robolectric tests of the main activity and its bottom tabs. They cover which fragment or profile
 * panel each tab shows, what a tab index passed in the intent opens, the two-press back exit, the
 * work done at start-up, and the dialogs shown for a payment result. Each test signs in through
 * main(). Most steps then call AppDriver.settle or idle the main looper for a set time, so that
 * posted work runs before the checks.
 */
package com.quavodor.school.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.AskAndAnswerFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragmentNew;
import com.quavodor.school.modules.dashboard.controller.fragments.FragmentChallenge;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The fragment now in the container view, which the bottom tabs swap.
	 */
	private static Fragment shown(BottomTabParentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static BottomTabParentActivity main() {
		return (BottomTabParentActivity) AppDriver.signIn("student@example.com", "secret123");
	}

	@Test
	public void eachTabOpensItsFragment() {
		BottomTabParentActivity main = main();
		assertTrue(shown(main) instanceof DashboardFragment);
		AHBottomNavigation nav = main.findViewById(R.id.bottomNavTabs);
		// Indexed by tab position, so expected[tab] is the fragment that tab must show.
		Class<?>[] expected = {DashboardFragment.class, AskAndAnswerFragment.class, FeedFragmentNew.class, FragmentChallenge.class};
		// The screen starts on tab 0, so tabs 1 to 3 come first and tab 0 comes last, which makes
		// every click a change of tab. Only tabs 1 and 2 show the toolbar.
		for (int tab : new int[]{1, 2, 3, 0}) {
			nav.getViewAtPosition(tab).performClick();
			AppDriver.settle();
			assertEquals(expected[tab], shown(main).getClass());
			assertEquals(tab, main.getLastSelectedItem());
			assertEquals(tab, CommonUtils.getBottomTabSelectedPos());
			assertEquals("toolbar on tab " + tab, tab == 1 || tab == 2, main.findViewById(R.id.appbar).isShown());
		}
		// Tab 4 shows the profile panel and sets the fragment container to GONE; tapping tab 1
		// afterwards hides the panel again.
		nav.getViewAtPosition(4).performClick();
		AppDriver.settle();
		assertTrue(main.findViewById(R.id.llProfileFragment).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());
		assertTrue(AppDriver.texts(main).contains("Asha Rao"));
		nav.getViewAtPosition(1).performClick();
		AppDriver.settle();
		assertFalse(main.findViewById(R.id.llProfileFragment).isShown());
		assertTrue(shown(main) instanceof AskAndAnswerFragment);
	}

	@Test
	public void currentTabIndexOpensThatTab() {
		// Called only for its sign-in; the screens below are then started with a tab index each.
		main();
		BottomTabParentActivity feed = AppDriver.start(BottomTabParentActivity.class, new Intent().putExtra("current_tab_index", 2));
		assertTrue(shown(feed) instanceof FeedFragmentNew);
		assertEquals(2, ((AHBottomNavigation) feed.findViewById(R.id.bottomNavTabs)).getCurrentItem());
		BottomTabParentActivity profile = AppDriver.start(BottomTabParentActivity.class, new Intent().putExtra("current_tab_index", 4));
		assertTrue(profile.findViewById(R.id.llProfileFragment).isShown());
		assertEquals(4, ((AHBottomNavigation) profile.findViewById(R.id.bottomNavTabs)).getCurrentItem());
		// out of range: the dashboard, with the first tab lit
		BottomTabParentActivity other = AppDriver.start(BottomTabParentActivity.class, new Intent().putExtra("current_tab_index", 7));
		assertTrue(shown(other) instanceof DashboardFragment);
		assertEquals(0, ((AHBottomNavigation) other.findViewById(R.id.bottomNavTabs)).getCurrentItem());
	}

	@Test
	public void backTwiceExits() {
		BottomTabParentActivity main = main();
		// The first press shows a toast and the screen stays open. After 3100 ms, past the 3 s
		// window, the second press only warns again (toast count 2). The third press, right after
		// the second, finishes the screen.
		main.onBackPressed();
		assertEquals(main.getString(R.string.press_back_to_exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		main.onBackPressed();
		assertFalse("a press after the 3 s window only warns again", main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void startUpWorkSyncsConfigUnlocksAndPushToken() {
		// Both values are set to the opposite of what start-up leaves, so the waits below prove
		// that start-up changed them: 3 unlocks become 0 and false becomes true.
		SharedPrefUtils.putChapterUnlockCount(3);
		com.quavodor.school.modules.account.utils.SharedPrefUtils.putShowSubscriptionAlert(false);
		BottomTabParentActivity main = main();
		assertTrue(AppDriver.waitFor(() -> SharedPrefUtils.getChapterUnlockCount() == 0));
		assertTrue(com.quavodor.school.modules.account.utils.SharedPrefUtils.isShowSubscriptionAlert());
		// the device the main screen registered answers the dashboard's push-status question
		assertTrue(AppDriver.waitFor(() -> QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice() == 1));
	}

	@Test
	public void paymentResultShowsItsDialog() {
		BottomTabParentActivity main = main();
		Screen.tap(main, "BOARD EXAM PREP");
		// The product screen for product 18 is started for a result, and feeding result codes back
		// to the main screen then drives the dialogs.
		Intent product = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(18, product.getIntExtra("productId", 0));

		// Result code 4 gives the failure dialog, which closes within 3100 ms and leaves the main
		// screen open.
		shadowOf(main).receiveResult(product, 4, null);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(Screen.texts(failed).contains(main.getString(R.string.payment_failed)));
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		assertFalse(failed.isShowing());
		assertFalse(main.isFinishing());

		// Result code 3 gives the success dialog, which is gone within 2100 ms; the main screen
		// then finishes and starts itself again.
		shadowOf(main).receiveResult(product, 3, null);
		Dialog paid = ShadowDialog.getLatestDialog();
		assertTrue(Screen.texts(paid).contains(main.getString(R.string.payment_success)));
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertFalse(paid.isShowing());
		assertTrue("the main screen reloads after a payment", main.isFinishing());
		assertEquals(BottomTabParentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
