/*
 * Robolectric tests of the Feed tab's pager pages, built on the FeedScreens helpers. Each test
 * signs in as one account, opens a page and checks the adapter's card list by card type and item
 * id against what the test server holds. The tests cover the first page, its cache and next-page
 * loading, reading from the cache with no active network, pull-to-refresh adding more card types,
 * taps on profile cards, and the page 2 section form that writes back to the server store.
 */
package com.quavodor.school.feed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.dashboard.feed.ReadWriteObjects;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;

import backend.Store;

import com.quavodor.school.modules.user.controller.UpdateUserAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedPagesTest {

	@Test
	public void mainFeedShowsPostsAndCardsAndIsCached() {
		// Bottom tab 2 holds the feed pager, and page 0 is the first page of the feed.
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		assertTrue(AppDriver.texts(main).contains("Our science fair is on Friday. Come and see the volcano!"));
		// position returns -1 when no card matches, so requiring > 0 rather than >= 0 also rules
		// out index 0.
		assertTrue(FeedScreens.position(page, 0, 701) > 0);
		assertTrue(FeedScreens.position(page, 8, 502) > 0);
		// The cache is written asynchronously, so the test polls until ReadWriteObjects returns a
		// stored feed before it compares sizes.
		AppDriver.waitFor(() -> ReadWriteObjects.getMyFeed(main) != null);
		// The cached card count must equal the adapter's, which shows the whole loaded first page
		// went into the cache.
		assertEquals(page.getFeedAdapter().getFeedData().getCards().size(), ReadWriteObjects.getMyFeed(main).getCards().size());

		// Scrolling to the end asks for the next page: a loading row, then the empty answer takes it away.
		int before = page.getFeedAdapter().getItemCount();
		((RecyclerView) page.getView().findViewById(R.id.rvFeed)).scrollBy(0, 100000);
		// The loading row is a null entry in the adapter's card list, and this is why
		// FeedScreens.position skips nulls.
		assertTrue(page.getFeedAdapter().getCards().contains(null));
		AppDriver.waitFor(() -> !page.getFeedAdapter().getCards().contains(null));
		// The next page comes back empty, so the loader is removed and nothing is added, and the
		// item count returns to its earlier value.
		assertEquals(before, page.getFeedAdapter().getItemCount());
	}

	@Test
	public void offlineTheFeedComesFromTheCache() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedScreens.page(main, 0);
		AppDriver.waitFor(() -> ReadWriteObjects.getMyFeed(main) != null);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the shadow's active network info makes the device look offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Switching to tab 0 and back to tab 2 rebuilds the feed page, which then has to load with
		// no network.
		main.getBottomNavTab().setCurrentItem(0);
		main.getBottomNavTab().setCurrentItem(2);
		AppDriver.settle();
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// Card type 8 with item 501 can only come from the cache here.
		assertTrue(FeedScreens.position(page, 8, 501) > 0);
		assertTrue(AppDriver.texts(main).contains("Our science fair is on Friday. Come and see the volcano!"));
	}

	@Test
	public void pullToRefreshBringsSuggestionsAndProfileCards() throws Exception {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		AppDriver.settle();
		// FeedScreens.refresh calls the SwipeRefreshLayout listener directly and returns once
		// refreshing has ended.
		FeedScreens.refresh(page);
		// After the refresh, the first card of type 7 must sit exactly at index 5.
		assertEquals(5, FeedScreens.position(page, 7, 0));
		View suggestions = FeedScreens.row(page, 5);
		assertTrue(FeedScreens.texts(suggestions).contains("People you may know"));
		// Profile gaps of this student (verified, with a school): parent details (3) and address (4).
		assertTrue(FeedScreens.position(page, 3, 0) > 0 && FeedScreens.position(page, 4, 0) > 0);
		// Both positions must be -1. Since position never returns less than -1, the sum plus one
		// equals -1 only when each term is -1, for example -1 + -1 + 1 = -1.
		assertEquals(-1, FeedScreens.position(page, 1, 0) + FeedScreens.position(page, 2, 0) + 1);
	}

	@Test
	public void verifyMobileCardSendsTheCodeAndAsksForIt() {
		BottomTabParentActivity main = FeedScreens.feedTab("zoya@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// row() creates and binds a fresh view holder for the position, so the click runs the
		// adapter's binding even for a card that is off screen.
		View card = FeedScreens.row(page, FeedScreens.position(page, 2, 0));
		card.findViewById(R.id.verify_head_layout_inner).performClick();
		// waitFor returns whether its condition came true in time, so the assertion fails if no
		// alert dialog is showing.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(FeedScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Verify phone"));

		// Tapping the type 4 card's layout starts the address activity, whose intent the shadow
		// records.
		FeedScreens.row(page, FeedScreens.position(page, 4, 0)).findViewById(R.id.add_address_card_ll).performClick();
		assertEquals(UpdateUserAddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mySectionAsksForTheSectionThenShowsItsPosts() {
		Store store = AppDriver.server().store();
		// Server and test share the store, so reads and writes hold its lock. Clearing user 1005's
		// section makes page 2 show the fill-section form.
		synchronized (store) {
			store.user(1005).section = null;
		}
		BottomTabParentActivity main = FeedScreens.feedTab("zoya@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 2);
		View form = page.getView().findViewById(R.id.layout_fillSection);
		assertEquals(View.VISIBLE, form.getVisibility());
		((EditText) form.findViewById(R.id.editTextOtp)).setText("B");
		// Submitting saves the section and reloads page 2. Waiting for item 502 ensures the posts
		// have arrived before the form's visibility is checked.
		form.findViewById(R.id.tvSubmit).performClick();
		AppDriver.waitFor(() -> FeedScreens.position(page, 8, 502) > 0);
		assertEquals(View.GONE, form.getVisibility());
		// The server store must now hold the submitted section "B".
		synchronized (store) {
			assertEquals("B", store.user(1005).section);
		}
	}
}
