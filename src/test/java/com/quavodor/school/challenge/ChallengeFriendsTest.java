/*
 * Checks two social parts of the challenge screens. On the score screen, friends who played show
 * their score and the one who did not gets a Remind button. The city leaderboard loads 20 rows
 * first and the remaining 4 when scrolled to the end. Ranks carry across the page boundary.
 */
package com.quavodor.school.challenge;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.challenge.controller.activities.ScoreActivity;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static com.quavodor.school.challenge.ChallengeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChallengeFriendsTest {

	/** The score screen of Polynomials Set 1, as the quiz opens it: friends who played show their score, one who didn't is reminded. */
	@Test
	public void remindAFriendWhoHasNotPlayed() {
		AppDriver.signIn("student@example.com", "secret123");
		// Opens the score screen directly with the extras the quiz would pass: score 24 on set
		// 9003.
		ScoreActivity score = AppDriver.start(ScoreActivity.class, new Intent().putExtra("score", 24)
				.putExtra("testStcMapId", "9003").putExtra("slo_title", "Polynomials").putExtra("set_name", "Set 1"));
		LinearLayout friends = (LinearLayout) score.findViewById(R.id.ll_friends);
		// The friends list is filled after a server reply, so the test waits for its three rows.
		assertTrue(AppDriver.waitFor(() -> friends.getChildCount() == 3));
		assertTrue(texts(score).toString(), texts(score).containsAll(java.util.Arrays.asList("Polynomials - Set 1", "Scored 20", "Scored 31", "Remind")));
		TextView remind = null;
		// Keeps the last row whose action reads Remind. If none does, remind stays null and the
		// name lookup fails.
		for (int i = 0; i < friends.getChildCount(); i++) {
			TextView action = (TextView) friends.getChildAt(i).findViewById(R.id.txt_friend_action);
			if ("Remind".contentEquals(action.getText())) {
				remind = action;
			}
		}
		// The friend's name is read from the same row as the Remind button, so the toast can be
		// matched to it.
		String name = ((TextView) ((View) remind.getParent()).findViewById(R.id.txt_friend_name)).getText().toString();
		remind.performClick();
		// The button is disabled at once on tap, before the server answers.
		assertFalse(remind.isEnabled());
		assertTrue(AppDriver.waitFor(() -> ("Reminder sent to " + name).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The city board holds 24 players: 20 come first, scrolling to the end asks for the rest; equal wins share a rank across pages. */
	@Test
	public void leaderboardLoadsTheNextPageOnScroll() {
		Activity main = challengeTab();
		main.findViewById(R.id.btn_tab_leaderboard).performClick();
		AppDriver.settle();
		((TabLayout) main.findViewById(R.id.tab_leaderboard)).getTabAt(1).select();
		AppDriver.settle();
		ListView list = (ListView) main.findViewById(R.id.lv_leader_board_fragment);
		// After the first 20 rows, half a second of idle time must not bring more. Only the scroll
		// below asks for the next page.
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 20));
		later(500);
		assertEquals(20, list.getCount());
		// Selecting row 19, the last of the first page, reaches the end of the list and triggers
		// the next request.
		list.setSelection(19);
		later(100);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 24));
		Set<String> players = new HashSet<>();
		for (int i = 0; i < 24; i++) {
			players.add(((LeaderBoardUserDataModel) list.getItemAtPosition(i)).getUserId());
		}
		// Twenty-four distinct user ids show that no player appears on both pages.
		assertEquals(24, players.size());
		LeaderBoardUserDataModel first = (LeaderBoardUserDataModel) list.getItemAtPosition(0), last = (LeaderBoardUserDataModel) list.getItemAtPosition(23);
		assertEquals(1, first.getRank());
		assertEquals(0, last.getTotalWin());
		// The last player has no wins and shares the rank of row 19, so equal wins share a rank
		// across the two pages.
		assertEquals(((LeaderBoardUserDataModel) list.getItemAtPosition(19)).getRank(), last.getRank());
	}
}
