/*
 * Robolectric tests of feed cards on the feed tab: opening and liking posts, closing and deleting
 * cards, reporting a post, a badge card, the mobile number card and the empty-page card.
 * FeedScreens opens the feed tab for a given account, picks a page, finds a row by view type and
 * item id, and reads texts. The tests tap views inside those rows and the dialogs the rows open.
 * Each change is checked on screen first and, after FeedScreens.refresh, against what the server
 * sends back.
 */
package com.quavodor.school.feed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.dashboard.feed.NewUser_FeedDashboard;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

	@Test
	public void openAPostAndLikeItThenLikeARowAndASolution() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// FeedScreens.position takes a view type and an item id; here type 8 with id 502 is a post
		// that opens in a dialog.
		FeedScreens.row(page, FeedScreens.position(page, 8, 502)).performClick();
		Dialog open = ShadowDialog.getLatestDialog();
		assertTrue(FeedScreens.texts(open.getWindow().getDecorView()).contains("Sports day photos"));
		// The opened post holds two children in its staggered layout and starts with no likes.
		assertEquals(2, ((LinearLayout) open.findViewById(R.id.staggeredLinearLayout)).getChildCount());
		TextView likes = (TextView) open.findViewById(R.id.tv_heart_like_feed);
		assertEquals("0", likes.getText().toString());
		open.findViewById(R.id.lay_like_feed).performClick();
		assertTrue(AppDriver.waitFor(() -> "1".equals(likes.getText().toString())));
		open.findViewById(R.id.img_close_story).performClick();
		assertTrue(!open.isShowing());

		// The list row keeps the like; a tap on a friend's post likes it, a second tap takes it back.
		assertTrue(AppDriver.waitFor(() -> "1".equals(((TextView) FeedScreens.row(page, FeedScreens.position(page, 8, 502))
				.findViewById(R.id.like_count)).getText().toString())));
		View row = FeedScreens.row(page, FeedScreens.position(page, 8, 501));
		TextView count = (TextView) row.findViewById(R.id.like_count);
		row.findViewById(R.id.ivLike).performClick();
		assertTrue(AppDriver.waitFor(() -> "1".equals(count.getText().toString())));
		row.findViewById(R.id.ivLike).performClick();
		assertTrue(AppDriver.waitFor(() -> "0".equals(count.getText().toString())));

		// Type 0 with id 701 is a card with its own like control; one tap takes its count from 3
		// to 4.
		View solution = FeedScreens.row(page, FeedScreens.position(page, 0, 701));
		TextView solutionLikes = (TextView) solution.findViewById(R.id.tvContentLikeCount);
		assertEquals("3", solutionLikes.getText().toString());
		solution.findViewById(R.id.ivContentLike).performClick();
		assertTrue(AppDriver.waitFor(() -> "4".equals(solutionLikes.getText().toString())));
	}

	@Test
	public void closeACardAndDeleteOwnPostThenReportAPost() throws Exception {
		// Zoya, whose closing and reporting hide things from her alone, first posts something of her own.
		BottomTabParentActivity main = FeedScreens.feedTab("zoya@example.com");
		// The listener ignores every reply, so the new post is only seen after settling and
		// refreshing the page.
		new FeedManager(new FeedParser(), new OnAPIResponseListener() {
			public void onAPIResponse(AppData data, String tag) { }
			public void onInternalServerError(String message, String tag) { }
			public void onAPIParsingException(JSONException e, String tag) { }
		}).createPost(main, "CREATE_POST", "Zoya's test post", "10", "301", 33, new ArrayList<String>(), false);
		AppDriver.settle();
		FeedPagerFragment page = FeedScreens.page(main, 0);
		FeedScreens.refresh(page);
		// The id is read from the card itself and must be above 503; it is then used to find and
		// delete this post.
		int own = page.getFeedAdapter().getCards().get(FeedScreens.position(page, 8, 0)).getItemId();
		assertTrue(own > 503);
		FeedScreens.row(page, FeedScreens.position(page, 0, 701)).findViewById(R.id.ivContentClose).performClick();
		// Closing this card asks for confirmation first; the positive button confirms it and the
		// card leaves the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals(-1, FeedScreens.position(page, 0, 701));

		FeedScreens.row(page, FeedScreens.position(page, 8, own)).findViewById(R.id.ivPostedclose).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertEquals(-1, FeedScreens.position(page, 8, own));

		// Closing another user's post opens a report dialog. Submitting with no reason only shows
		// a toast; after the third reason is chosen, the post leaves the list.
		FeedScreens.row(page, FeedScreens.position(page, 8, 501)).findViewById(R.id.ivPostedclose).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(FeedScreens.texts(report.getWindow().getDecorView()).contains("I don't want to see posts from Ravi Kumar"));
		report.findViewById(R.id.submit_Btn).performClick();
		assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.radioButton3).performClick();
		report.findViewById(R.id.submit_Btn).performClick();
		assertEquals(-1, FeedScreens.position(page, 8, 501));

		// The server keeps all three away.
		AppDriver.settle();
		FeedScreens.refresh(page);
		assertTrue(FeedScreens.position(page, 0, 702) > 0);
		// Each absent card gives -1, so the sum is -3 only when all three stay away after the
		// refresh; 702 at a position above 0 shows that the page did reload.
		assertEquals(-3, FeedScreens.position(page, 0, 701) + FeedScreens.position(page, 8, own) + FeedScreens.position(page, 8, 501));
	}

	@Test
	public void aBadgeCardOpensTheBadgeDetail() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// Type 0 with id 703 is the badge card; its detail appears in a dialog, and the test waits
		// for it.
		View badge = FeedScreens.row(page, FeedScreens.position(page, 0, 703));
		assertTrue(FeedScreens.texts(badge).contains("Tap to see the badge"));
		badge.performClick();
		assertTrue(AppDriver.waitFor(() -> FeedScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Studied every day for a week.")));
		assertTrue(FeedScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Gold badge, 50 points. Earned by Ravi Kumar on 2024-02-01"));
	}

	@Test
	public void theVerifyMobileCardSavesTheNumberTyped() {
		BottomTabParentActivity main = FeedScreens.feedTab("zoya@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// The row of type 2 with id 0 holds the mobile field; the pencil is child 1 of the field's
		// parent and must be tapped before typing.
		android.widget.EditText number = FeedScreens.row(page, FeedScreens.position(page, 2, 0)).findViewById(R.id.etSystemCardMobile);
		((android.view.ViewGroup) number.getParent()).getChildAt(1).performClick(); // the pencil
		number.setText("9988776655");
		// The Done editor action submits the number; both the toast and the stored profile must
		// show it was saved.
		number.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertTrue(AppDriver.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("9988776655", com.quavodor.school.application.QuavodorApplication.getInstance().getNewProfileData().getMobileNumber());
	}

	@Test
	public void anEmptyPageLeadsToTheNewUserFeedScreen() {
		BottomTabParentActivity main = FeedScreens.feedTab("meera@example.com");
		// Page 5 has no posts for this account, so its list holds a row of type 10 with the
		// how-it-works button.
		FeedPagerFragment myPosts = FeedScreens.page(main, 5);
		View empty = FeedScreens.row(myPosts, FeedScreens.position(myPosts, 10, 0));
		assertTrue(FeedScreens.texts(empty).contains("Nothing here yet. Posts from your school and friends show up here."));
		empty.findViewById(R.id.btnFeedHowItWorks).performClick();
		Activity screen = AppDriver.follow(main);
		assertEquals(NewUser_FeedDashboard.class, screen.getClass());
		assertTrue(AppDriver.texts(screen).contains("Welcome to your feed"));
		// The second text on that screen must end with the hint about going back, and Back must
		// then finish the screen.
		assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).get(1).endsWith("Press Back to return to your feed."));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
