/*
 * Holds the helpers the other user tests share, plus tests of the Profile tab and the screens it
 * opens. profileTab signs in and switches to the profile tab. open clicks a view and follows to
 * the screen it starts, while next polls until a screen has been started before following. shows
 * polls for a visible text, and viewWithText searches a view tree depth-first for an exact text
 * match. The tests cover the profile page and its badges, the onboarding and perfect-profile
 * pagers, and a theme colour stored in SharedPrefUtils and applied to the settings top bar.
 */
package com.quavodor.school.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.ImagePickerDialogActivity;
import com.quavodor.school.modules.user.controller.ProfileOnboardingFlowpagerAcitvity;
import com.quavodor.school.modules.user.controller.ProfilePerfectPagerActivity;
import com.quavodor.school.modules.user.controller.ProfileProgressWheelActivity;
import com.quavodor.school.modules.user.controller.ProfileThemeSelectionActivity;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;
import com.quavodor.school.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Profile tab and what it opens: my profile and badges, the pagers, the theme colour. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static Activity profileTab(String email) {
		// Every user in these tests signs in with the password "secret123".
		BottomTabParentActivity main = (BottomTabParentActivity) AppDriver.signIn(email, "secret123");
		// Tab index 4 is the one that holds the profile rows (rowFriends, rowSettings, rowTheme
		// and the others).
		main.setBottomTabSelection(4);
		// Settles before returning so the profile rows are filled before callers click or read
		// them.
		AppDriver.settle();
		return main;
	}

	static Activity open(Activity from, int viewId) {
		// An id that is not on this screen makes findViewById return null and throws here.
		from.findViewById(viewId).performClick();
		return AppDriver.follow(from);
	}

	/** Waits for the screen to open another one and starts it. */
	static Activity next(Activity from) {
		// Unlike open, it polls first, for screens that start the next screen some time after they
		// are shown instead of on a click.
		assertTrue(AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return AppDriver.follow(from);
	}

	/**
	 * Returns waitFor's result instead of asserting, so callers wrap it in assertTrue.
	 */
	static boolean shows(Activity a, String text) {
		return AppDriver.waitFor(() -> AppDriver.texts(a).contains(text));
	}

	/** The view showing the text (a list row, a tile), laid out by its list. */
	static View viewWithText(View root, String text) {
		// Whole-text equality: "Rank 2" does not match a TextView reading "Rank 2  |  420 Points".
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Children are searched in order and the first match wins, so a repeated text resolves to
		// the earliest one.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Reached for leaves that are neither a matching TextView nor a ViewGroup, and for groups
		// with no match.
		return null;
	}

	@Test
	public void myProfileShowsRankPointsAndBadges() {
		Activity main = profileTab("student@example.com");
		// The rank and points share one TextView, with two spaces on each side of the bar.
		assertTrue(AppDriver.texts(main).containsAll(java.util.Arrays.asList("Asha Rao", "Green Valley School", "CBSE - X", "Rank 2  |  420 Points")));
		Activity wheel = open(main, R.id.rowMyProfile);
		assertEquals(ProfileProgressWheelActivity.class, wheel.getClass());
		assertTrue(AppDriver.texts(wheel).contains("Hey Asha"));
		// The wheel screen goes on to the profile page by itself, hence next rather than open.
		Activity page = next(wheel);
		assertEquals(UserProfilePageActivity.class, page.getClass());
		// Waiting for the silver count means the badges have loaded, so the other counts are read
		// without polling.
		assertTrue(shows(page, "1 Silver"));
		assertTrue(AppDriver.texts(page).containsAll(java.util.Arrays.asList("Rank 2", "420 Points", "0 Gold", "0 Bronze")));
		AbsListView grid = page.findViewById(R.id.user_badges_gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The wait's result is not asserted, and the assertNotNull below is what fails if the
		// badge dialog never appears.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Scored full marks in a chapter test.") != null);
		assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Quiz Whiz"));
	}

	@Test
	public void onboardingAndPerfectProfilePagers() {
		Activity main = profileTab("student@example.com");
		Activity onboarding = open(main, R.id.rowCompleteProfile);
		assertEquals(ProfileOnboardingFlowpagerAcitvity.class, onboarding.getClass());
		assertTrue(AppDriver.texts(onboarding).contains("Add a photo so that your friends know it is you"));
		// Clicking this pager tile opens a separate comparison screen.
		viewWithText(onboarding.getWindow().getDecorView(), "Compare with friends").performClick();
		Activity compare = AppDriver.follow(onboarding);
		// Passing the screen's texts as the message prints them when the check fails.
		assertTrue(AppDriver.texts(compare).toString(), AppDriver.texts(compare).containsAll(java.util.Arrays.asList("Rank: 2", "Friends: 2", "Points: 420", "Badges: 1")));
		// After these two title-bar Skips the pager is on page 2, the colour page that lists the
		// theme names.
		onboarding.findViewById(R.id.title_skip_tv).performClick();
		onboarding.findViewById(R.id.title_skip_tv).performClick();
		AppDriver.settle();
		ViewPager pager = onboarding.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(shows(onboarding, "Forest"));
		// the colour page's own Skip ends the onboarding on my profile page
		viewWithText(pager, "Skip").performClick();
		// Pressing Skip on the colour page starts the profile page, which next waits for and
		// returns.
		assertEquals(UserProfilePageActivity.class, next(onboarding).getClass());
		// back on the colour page, its Skip ends the onboarding again
		viewWithText(pager, "Skip").performClick();
		// The onboarding screen stays open, so its Skip works a second time.
		assertEquals(UserProfilePageActivity.class, next(onboarding).getClass());

		// Tapping the profile picture opens the perfect-profile pager.
		Activity perfect = open(main, R.id.ivProfilePic);
		assertEquals(ProfilePerfectPagerActivity.class, perfect.getClass());
		ViewPager pages = perfect.findViewById(R.id.pager);
		pages.setCurrentItem(1);
		AppDriver.settle();
		// The dots are tagged with their page index, and findViewWithTag(1) finds the dot for page
		// 1.
		assertTrue(perfect.findViewById(R.id.llDots).findViewWithTag(1).isSelected());
		viewWithText(perfect.getWindow().getDecorView(), "Take photo").performClick();
		// "Take photo" leads to the profile page, which in turn starts the image picker.
		Activity page = next(perfect);
		assertEquals(UserProfilePageActivity.class, page.getClass());
		// getNextStartedActivity removes that start from the queue as it reads it.
		assertEquals(ImagePickerDialogActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void themeColourIsSavedAndKept() {
		Activity main = profileTab("student@example.com");
		// The theme screen is reached with next because the click does not go through open.
		main.findViewById(R.id.rowTheme).performClick();
		Activity themes = next(main);
		assertEquals(ProfileThemeSelectionActivity.class, themes.getClass());
		assertTrue(AppDriver.texts(themes).containsAll(java.util.Arrays.asList("Ocean", "Forest", "Sunset", "Berry")));
		viewWithText(themes.findViewById(R.id.gridView1), "Sunset").performClick();
		// Picking a colour finishes the theme screen.
		assertTrue(AppDriver.waitFor(themes::isFinishing));
		// Upper-casing makes the check pass whatever letter case the stored hex uses.
		assertEquals("#EF6C00", SharedPrefUtils.getUserProfileThemeColor(themes).toUpperCase());
		main.findViewById(R.id.rowSettings).performClick();
		Activity settings = AppDriver.follow(main);
		// The top bar's background has to be a ColorDrawable, or the cast throws; its colour must
		// equal the stored hex.
		assertEquals(Color.parseColor("#EF6C00"), ((ColorDrawable) settings.findViewById(R.id.account_settings_topbar_rl).getBackground()).getColor());
	}
}
