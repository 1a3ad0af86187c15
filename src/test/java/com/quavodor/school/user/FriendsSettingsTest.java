/*
 * Drives the friends and settings screens of the app under Robolectric, signing in through
 * ProfileTest.profileTab and reaching each screen with ProfileTest.open, then checking visible
 * texts, toasts and list rows. rowOf finds a person's row in a ListView, and the friend tests act
 * on the buttons inside that row. The first test depends on server-side state carried across two
 * sign-ins: the request the first student sends is the one the suggested user sees and rejects, so
 * its steps must stay in this order. The settings test flips the push switch, checks the choice
 * stored in the application's profile data, then logs out.
 */
package com.quavodor.school.user;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Switch;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.user.controller.FindFrndsFromSocialMediaActivity;
import com.quavodor.school.modules.user.controller.FriendsActivity;
import com.quavodor.school.modules.user.controller.OtherUserProfilePageActivity;
import com.quavodor.school.modules.user.controller.ProfileAccountSettingsActivity;
import com.quavodor.school.modules.user.controller.ProfilePrivacySettingsActivity;
import com.quavodor.school.modules.user.controller.ProfileSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Friends (requests, suggestions, other profiles, social media) and the settings. */
@RunWith(RobolectricTestRunner.class)
public class FriendsSettingsTest {

	/** The row of the person, as the list shows it (built by its adapter when scrolled out of sight). */
	static android.view.View rowOf(ListView list, String name) {
		// Walks every adapter position and returns the first row whose view tree has a TextView
		// with exactly this text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Child index i is the row at position i only while the list is not scrolled. Past the
			// laid-out children, getView with a null convertView builds a fresh row that is not
			// attached to the list.
			android.view.View row = i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
			if (ProfileTest.viewWithText(row, name) != null) {
				return row;
			}
		}
		// Callers chain findViewById straight onto the result, so a person who is not listed shows
		// up as a NullPointerException rather than an assertion message.
		return null;
	}

	@Test
	public void acceptRejectAndAddFriends() {
		// Signs in as the student whose profile the later checks show as Asha Rao.
		Activity main = ProfileTest.profileTab("student@example.com");
		Activity friends = ProfileTest.open(main, R.id.rowFriends);
		assertEquals(FriendsActivity.class, friends.getClass());
		// shows polls, so the count is read only after the requests list has loaded; the data
		// starts with one pending request.
		assertTrue(ProfileTest.shows(friends, "Friend requests (1)"));
		String meera = EditProfileTest.user(1003).name(); // EditProfileTest may have renamed her
		assertTrue(AppDriver.texts(friends).containsAll(java.util.Arrays.asList(meera, "Ravi Kumar")));
		// a suggestion is offered with "Add", not shown as a friend
		assertEquals(android.view.View.GONE, rowOf(friends.findViewById(R.id.lvSuggestions), "Zoya Khan").findViewById(R.id.tvFriend).getVisibility());
		ListView requests = friends.findViewById(R.id.lvRequests);
		// Accepting the only pending request should take the heading from (1) to (0), as checked
		// two lines below.
		EditProfileTest.touch(rowOf(requests, meera).findViewById(R.id.btnAccept));
		assertTrue(EditProfileTest.toast("Friend Request Accepted"));
		assertTrue(ProfileTest.shows(friends, "Friend requests (0)"));
		// a friend's row offers no "Add Friend"
		assertEquals(android.view.View.GONE, rowOf(friends.findViewById(R.id.lvFriends), meera).findViewById(R.id.profile_invite_add_frnd__btn).getVisibility());

		ListView suggestions = friends.findViewById(R.id.lvSuggestions);
		EditProfileTest.touch(rowOf(suggestions, "Zoya Khan").findViewById(R.id.profile_invite_add_frnd__btn));
		assertTrue(EditProfileTest.toast("Friend Request Sent"));
		// The friends list refreshes after the request, hence the polling; the suggested user then
		// appears among friends, and the row's "Request Sent" label separates this from an
		// accepted friendship.
		assertTrue(AppDriver.waitFor(() -> rowOf(friends.findViewById(R.id.lvFriends), "Zoya Khan") != null));
		assertTrue(ProfileTest.viewWithText(rowOf(friends.findViewById(R.id.lvFriends), "Zoya Khan"), "Request Sent") != null);

		// Zoya sees my request and turns it down
		Activity zoya = ProfileTest.open(ProfileTest.profileTab("zoya@example.com"), R.id.rowFriends);
		// The one pending request for this second user is the one just sent, which is why the row
		// is looked up by the first student's name.
		assertTrue(ProfileTest.shows(zoya, "Friend requests (1)"));
		rowOf(zoya.findViewById(R.id.lvRequests), "Asha Rao").findViewById(R.id.imgClose).performClick();
		assertTrue(EditProfileTest.toast("Friend Request Rejected"));
		assertTrue(ProfileTest.shows(zoya, "Friend requests (0)"));

		// another user's profile, from a friend row
		rowOf(zoya.findViewById(R.id.lvSuggestions), "Asha Rao").performClick();
		// The row clicked above opens another user's profile, and follow returns that screen for
		// the class check.
		Activity other = AppDriver.follow(zoya);
		assertEquals(OtherUserProfilePageActivity.class, other.getClass());
		assertTrue(ProfileTest.shows(other, "Asha Rao"));
		// "Add Friend" is expected because the rejection left the two users without a friendship.
		assertTrue(AppDriver.texts(other).containsAll(java.util.Arrays.asList("CBSE-X", "Rank 2", "420 Points", "3 Friends", "Add Friend")));
	}

	@Test
	public void findFriendsFromSocialMediaAndInvite() {
		Activity friends = ProfileTest.open(ProfileTest.profileTab("student@example.com"), R.id.rowFriends);
		Activity social = ProfileTest.open(friends, R.id.btnFindFriends);
		assertEquals(FindFrndsFromSocialMediaActivity.class, social.getClass());
		// The count comes from the contacts the test data gives the signed-in student.
		assertTrue(ProfileTest.shows(social, "2 of your contacts use the app"));
		ListView list = social.findViewById(R.id.lvSocialFriends);
		EditProfileTest.touch(rowOf(list, "Kabir").findViewById(R.id.profile_invite_add_frnd__btn));
		// Polls because the row's label changes to "Request Sent" only after the list is redrawn.
		assertTrue(AppDriver.waitFor(() -> ProfileTest.viewWithText(rowOf(list, "Kabir"), "Request Sent") != null));
	}

	@Test
	public void settingsPrivacyPushChoiceAndLogOut() {
		Activity main = ProfileTest.profileTab("student@example.com");
		Activity settings = ProfileTest.open(main, R.id.rowSettings);
		assertEquals(ProfileSettingsActivity.class, settings.getClass());
		ListView items = settings.findViewById(R.id.listview);
		// Item positions on the settings list: 1 opens privacy settings and 0 opens account
		// settings. getChildAt(i) matches position i only because the list is not scrolled.
		items.performItemClick(items.getChildAt(1), 1, 0);
		Activity privacy = AppDriver.follow(settings);
		assertEquals(ProfilePrivacySettingsActivity.class, privacy.getClass());
		assertTrue(AppDriver.texts(privacy).contains("Privacy settings"));
		// The settings screen is still held here, so its list is clicked again for the second
		// entry.
		items.performItemClick(items.getChildAt(0), 0, 0);
		Activity account = AppDriver.follow(settings);
		assertEquals(ProfileAccountSettingsActivity.class, account.getClass());

		Switch push = account.findViewById(R.id.switchPush);
		// The reading before the click gives the expected value: on before means 0 is stored after
		// the toggle, off before means 1, so 1 stands for on.
		boolean wasOn = push.isChecked();
		push.performClick();
		// Lets the save finish before the application's profile data is read.
		AppDriver.settle();
		assertEquals(wasOn ? 0 : 1, QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice());

		EditProfileTest.click(account, "Log Out");
		// followUntil is given the login class, and the next line checks that the screen it
		// returns is that class.
		Activity login = AppDriver.followUntil(account, NewLoginActivity.class);
		assertEquals(NewLoginActivity.class, login.getClass());
		// getIntExtra falls back to 1 when the extra is absent, so this passes only if the login
		// screen was started with flow_type set to 0.
		assertEquals("logging in again goes on to the main screen", 0, login.getIntent().getIntExtra("flow_type", 1));
	}
}
