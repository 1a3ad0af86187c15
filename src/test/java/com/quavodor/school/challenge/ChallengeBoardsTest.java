/*
 * Opens the leaderboard on the Challenge tab and checks the school board's rows and count. It then
 * switches to the country board and taps the first player. That tap must start the other-user
 * profile screen for that player's id.
 */
package com.quavodor.school.challenge;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.user.controller.OtherUserProfilePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavodor.school.challenge.ChallengeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeBoardsTest {

	/** School, city and country boards; tapping a row opens that player's profile. */
	@Test
	public void leaderboardsOpenAPlayersProfile() {
		Activity main = challengeTab();
		main.findViewById(R.id.btn_tab_leaderboard).performClick();
		AppDriver.settle();
		ListView list = (ListView) main.findViewById(R.id.lv_leader_board_fragment);
		assertTrue(AppDriver.waitFor(() -> list.getCount() > 0));
		// dense ranks: equal wins share a rank
		assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("1", "Meera Iyer", "2 wins", "3", "Asha Rao", "0 wins")));
		assertEquals(4, list.getCount());
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_leaderboard);
		// Tab index 2 is the country board.
		tabs.getTabAt(2).select();
		AppDriver.settle();
		ListView country = (ListView) main.findViewById(R.id.lv_leader_board_fragment);
		assertTrue(AppDriver.waitFor(() -> country.getCount() > 0));
		// The count is first waited on to be above zero, then to be exactly five, the size of the
		// country board.
		assertTrue(AppDriver.waitFor(() -> country.getCount() == 5));
		assertTrue(texts(main).contains("Kabir Singh"));
		country.performItemClick(country.getChildAt(0), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherUserProfilePageActivity.class.getName(), next.getComponent().getClassName());
		// The first row of the country board is player 1003, passed to the profile screen as an
		// int extra.
		assertEquals(1003, next.getIntExtra("userId", 0));
	}
}
