/*
 * Robolectric tests of sharing feed cards: with all friends through the share screen, through a
 * Facebook login, and through the share screen for an account with no friends, plus the header of
 * a post that two friends shared. shareMenuOf501 taps the share icon of card 501 and returns the
 * menu dialog, and the tests click its item 0 or 1. sharedWith checks the outcome on the server
 * side by reading another user's feed over plain HTTP.
 */
package com.quavodor.school.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.dashboard.feed.FeedShareWithMNFriendsActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;
import com.quavodor.school.modules.feed.controller.AggregatedUsersActivity;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {

	/** Whether the stand-in shows the user post 501 as shared with them (activity 2). */
	private static boolean sharedWith(int uid) throws Exception {
		// The default CookieHandler is cleared so the request carries no session cookie. The
		// finally block restores it, so later app requests keep their session even if the request
		// or parsing throws.
		CookieHandler appCookies = CookieHandler.getDefault();
		CookieHandler.setDefault(null); // asked as that user, not with the student's session cookie
		// The Scanner with delimiter \A reads the whole response body as one token, which is then
		// parsed as JSON.
		try (InputStream in = new URL(AppDriver.server().baseUrl() + "/userapi/users/" + uid + "/feed").openStream()) {
			JSONArray cards = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				// A card counts only when it has item 501 and activity 2. The method returns at
				// the first match, or false after the loop.
				if (cards.getJSONObject(i).getInt("itemId") == 501 && cards.getJSONObject(i).getInt("activity") == 2) {
					return true;
				}
			}
			return false;
		} finally {
			CookieHandler.setDefault(appCookies);
		}
	}

	private static AlertDialog shareMenuOf501(FeedPagerFragment page) {
		// row() binds a fresh holder for card 501, so the click runs the adapter's own share
		// listener.
		FeedScreens.row(page, FeedScreens.position(page, 8, 501)).findViewById(R.id.ivShare).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void shareAPostWithAllFriends() throws Exception {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		// Meera's friend request is accepted, so the student has three friends.
		new FriendsManager(new FriendsParser(), new OnAPIResponseListener() {
			public void onAPIResponse(AppData data, String tag) { }
			public void onInternalServerError(String message, String tag) { }
			public void onAPIParsingException(JSONException e, String tag) { }
		}).acceptFriendRequests("ACCEPT", 1001, 1003);
		AppDriver.settle();
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// The share count is read before sharing, so the later check can expect exactly one more.
		int shares = page.getFeedAdapter().getCards().get(FeedScreens.position(page, 8, 501)).getShareCounts();
		shadowOf(shareMenuOf501(page)).clickOnItem(0);
		Activity share = AppDriver.follow(main);
		assertEquals(FeedShareWithMNFriendsActivity.class, share.getClass());
		// The friends grid fills asynchronously, and the test waits for all three entries.
		assertTrue(AppDriver.waitFor(() -> ((GridView) share.findViewById(R.id.feed_gridView)).getCount() == 3));
		// With no friend selected, share-with-selected only shows a toast.
		share.findViewById(R.id.Share_with_Selected_btn).performClick();
		assertEquals("Please select at least one contact", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.Share_with_all_btn).performClick();
		// Share-with-all closes the screen, and the success toast follows.
		assertTrue(AppDriver.waitFor(share::isFinishing));
		assertEquals("Shared with your friend successfully", ShadowToast.getTextOfLatestToast());
		AppDriver.settle();
		// Back on the feed, card 501's share count must be exactly one higher than before.
		assertEquals(shares + 1, page.getFeedAdapter().getCards().get(FeedScreens.position(page, 8, 501)).getShareCounts());
		// Each friend's feed on the server must now list post 501 as shared with them.
		assertTrue(sharedWith(1002));
		assertTrue(sharedWith(1003));
	}

	@Test
	public void aPostTwoFriendsSharedShowsBothSharersTogether() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// Tapping card 504's avatar must open a profile with userId 1002 as the extra.
		View row = FeedScreens.row(page, FeedScreens.position(page, 8, 504));
		row.findViewById(R.id.profile_image).performClick();
		assertEquals(1002, shadowOf(main).getNextStartedActivity().getIntExtra("userId", 0));
		TextView header = row.findViewById(R.id.activity_text);
		assertEquals("Ravi Kumar & 1 more shared a post", header.getText().toString());
		Spanned text = (Spanned) header.getText();
		// Spans starting at index 0 are skipped. Any later clickable span must cover exactly "1
		// more", and it is clicked to open the list of sharers.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.getSpanStart(span) > 0) {
				assertEquals("1 more", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
				span.onClick(header);
			}
		}
		Activity people = AppDriver.follow(main);
		assertEquals(AggregatedUsersActivity.class, people.getClass());
		// The list screen's title gives the count of sharers.
		assertEquals("2 people", people.getTitle().toString());
		assertTrue(AppDriver.texts(people).containsAll(Arrays.asList("Ravi Kumar", "Neha Das")));
	}

	@Test
	public void shareOnFacebookSignsInWithFacebookFirst() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// Menu item 1 must start the Facebook login activity, and the page must keep a callback to
		// receive its result.
		shadowOf(shareMenuOf501(page)).clickOnItem(1);
		AppDriver.settle();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
		assertTrue(page.getCallBack() != null);
	}

	@Test
	public void shareScreenAsksForAFriendAndTellsWhenThereAreNone() {
		BottomTabParentActivity main = FeedScreens.feedTab("kabir@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// Card 702 of type 0 has its own share icon, ivContentShare, and menu item 0 opens the
		// share screen.
		FeedScreens.row(page, FeedScreens.position(page, 0, 702)).findViewById(R.id.ivContentShare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity share = AppDriver.follow(main);
		// The no-friends message is loaded asynchronously, so the test waits until it shows. The
		// share buttons must stay hidden.
		AppDriver.waitFor(() -> share.findViewById(R.id.ll_NoFriendsMessage).isShown());
		assertTrue(AppDriver.texts(share).containsAll(Arrays.asList("You have no friends on the app yet.", "Add friends")));
		assertTrue(!share.findViewById(R.id.llShareButtons).isShown());

	}
}
