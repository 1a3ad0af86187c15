/*
 * Checks what the user is told when the server refuses a change, and how the parsers turn error
 * and empty responses into AppData. The first test uses one edit-profile screen for three refusals
 * in turn: a wrong email code, then mismatched and then wrong passwords, then an unknown school,
 * each confirmed by its toast. The second test passes JSON strings directly to UserParser and
 * FriendsParser together with a request tag. It checks that failures come back with isSucceeded
 * false and a message, and that empty arrays become empty lists.
 */
package com.quavodor.school.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the user is told when the server says no, and the parsers given errors and empty lists. */
@RunWith(RobolectricTestRunner.class)
public class ProfileErrorsTest {

	@Test
	public void wrongCodeWrongPasswordAndNoSchoolAreReported() {
		Activity edit = ProfileTest.open(ProfileTest.profileTab("zoya@example.com"), R.id.rowEditProfile);
		// The email field is found by its view tag, and clicking it brings up the
		// verification-code dialog.
		edit.getWindow().getDecorView().findViewWithTag("email").performClick();
		// Waits for the dialog that holds enter_code, not just any dialog, because an earlier
		// dialog could still be the latest one.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.enter_code) != null));
		AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) verify.findViewById(R.id.enter_code)).setText("12345");
		// "12345" is not an accepted code in the test data, so proceeding yields the
		// invalid-or-expired toast.
		verify.findViewById(R.id.proceed).performClick();
		assertTrue(EditProfileTest.toast("Verification Code is either invalid or expired"));

		EditProfileTest.click(edit, "Change Password");
		// Read right after the click with no polling, so the password dialog has to be shown
		// during the click itself.
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.change_password_edit_text_0)).setText("not-my-password");
		((EditText) password.findViewById(R.id.change_password_edit_text_1)).setText("newsecret1");
		((EditText) password.findViewById(R.id.change_password_edit_text_2)).setText("NewSecret1"); // differs in case only
		// The confirmation differs from the new password only in letter case, so the comparison is
		// case-sensitive and rejects it before the old password is checked.
		EditProfileTest.touch(password.findViewById(R.id.btn_save));
		assertTrue(EditProfileTest.toast("New password and confirm password field should be same... "));
		((EditText) password.findViewById(R.id.change_password_edit_text_2)).setText("newsecret1");
		// With new and confirm now equal, the old password is checked next and refused.
		EditProfileTest.touch(password.findViewById(R.id.btn_save));
		assertTrue(EditProfileTest.toast("Your old password is not correct"));
		// User 1005 keeps the "secret123" that every profileTab sign-in uses, so the refused
		// change left the stored password as it was.
		assertEquals("secret123", EditProfileTest.user(1005).password);

		Activity school = ProfileTest.open(edit, R.id.tvSchool);
		((EditText) school.findViewById(R.id.etSchoolName)).setText("no such school");
		EditProfileTest.click(school, "Search");
		assertTrue(EditProfileTest.toast("No school found"));
	}

	@Test
	public void parsersTurnErrorsIntoFailuresAndEmptyListsIntoNoRows() throws Exception {
		// Status 0 together with an error object carrying a code and a message.
		String error = "{\"status\":0,\"error\":{\"code\":404,\"message\":\"No such user\"}}";
		AppData profile = new UserParser().parseApiResponse(error, "USER_UPDATE_PROFILE_TAG");
		assertFalse(profile.isSucceeded());
		// On failure the data is the string "failed" rather than null.
		assertEquals("failed", profile.getData());
		assertEquals("No such user", profile.getErrorMessage());

		// Status 0 with no error object falls back to the generic retry message.
		AppData bare = new FriendsParser().parseApiResponse("{\"status\":0}", "FRIENDS_ALL");
		assertFalse(bare.isSucceeded());
		assertEquals("Something went wrong. Please try again.", bare.getErrorMessage());

		// Status 1 with empty arrays still succeeds and yields FriendsData with no friends.
		AppData empty = new FriendsParser().parseApiResponse("{\"status\":1,\"data\":{\"friends\":[],\"received\":[]}}", "FRIENDS_ALL");
		assertTrue(empty.isSucceeded());
		assertEquals(0, ((FriendsData) empty.getData()).getFriends().size());
		// For GET_SCHOOLS the data is a plain List, and an empty data array gives size 0.
		assertEquals(0, ((java.util.List<?>) new UserParser().parseApiResponse("{\"status\":1,\"data\":[]}", "GET_SCHOOLS").getData()).size());
	}
}
