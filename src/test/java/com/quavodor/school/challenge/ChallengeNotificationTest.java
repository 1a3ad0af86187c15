/*
 * Covers challenge notifications from storage to play. A challenge is saved the way the push
 * service would save it. The Challenge tab then announces it, the list shows it and marks it read,
 * and tapping it opens the quiz for that set. Backing out and confirming finishes the quiz and
 * clears the current test id. The other tests check that two challengers on one set both stay
 * stored, and the help dialog for the player's grade.
 */
package com.quavodor.school.challenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants.NOTIFICATION_TYPE;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FragmentChallenge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavodor.school.challenge.ChallengeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChallengeNotificationTest {

	/** A stored challenge is announced on the tab, listed, accepted and played; leaving forfeits it. */
	@Test
	public void acceptAChallengeThenForfeitIt() {
		PushNotificationData push = new PushNotificationData();
		// The type is stored as the enum's ordinal, not its name.
		push.setNotificationType(NOTIFICATION_TYPE.PUBLISH.ordinal());
		push.setReceiverId(1001);
		push.setSenderUserId(1004);
		push.setTextBookId(2005);
		push.setTestStcMapId("9003");
		push.setMessage("Kabir challenged you on Polynomials");
		BottomTabParentActivity main = (BottomTabParentActivity) AppDriver.signIn("student@example.com", "secret123");
		// what the push service does when the message arrives
		ChallengeNotificationDaoManager.savePushNotificationData(push);
		main.getBottomNavTab().setCurrentItem(3);
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Real Numbers")));
		FragmentChallenge tab = main.getChallengeFragment();
		// The announcement is a child fragment of the Challenge tab, found by its tag.
		DialogFragment announce = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("NewNotificationDialogFragment");
		assertNotNull(announce);
		assertEquals("You have 1 new notification",
				((android.widget.TextView) announce.getDialog().findViewById(R.id.txt_notification)).getText().toString());
		announce.getDialog().findViewById(R.id.btn_view_notification).performClick();

		Activity list = AppDriver.follow(main);
		assertEquals(ChallengeNotificationActivity.class, list.getClass());
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("Kabir challenged you on Polynomials", "Play")));
		// Opening the list marks every notification read, so the unread count drops to zero.
		assertEquals(0, new ChallengeNotificationDaoManager().getUnReadNotificationsCount());
		ListView rows = (ListView) list.findViewById(R.id.lv_notifications);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppDriver.settle();
		QuestionnaireActivity quiz = (QuestionnaireActivity) AppDriver.followUntil(list, QuestionnaireActivity.class);
		NotificationData accepted = quiz.getIntent().getParcelableExtra("NotificationData");
		// The sender id set as an int comes back on the notification as a string.
		assertEquals("1004", accepted.getNotifiedByUserId());
		// The quiz's current test id is static and set to the challenged set.
		assertEquals("9003", QuestionnaireActivity.getCurrentTestId());

		quiz.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// Confirming the exit dialog forfeits the challenge; the static test id then resets to an
		// empty string.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(quiz::isFinishing));
		assertEquals("", QuestionnaireActivity.getCurrentTestId());
	}

	/** Two friends challenge the player on the same set: both challenges are kept. */
	@Test
	public void twoChallengersOnOneSetAreBothKept() {
		AppDriver.signIn("student@example.com", "secret123");
		// Both senders challenge on set 9003. Saving the second must add a row, not replace the
		// first.
		for (int sender : new int[]{1002, 1007}) {
			PushNotificationData push = new PushNotificationData();
			push.setNotificationType(NOTIFICATION_TYPE.PUBLISH.ordinal());
			push.setReceiverId(1001);
			push.setSenderUserId(sender);
			push.setTestStcMapId("9003");
			ChallengeNotificationDaoManager.savePushNotificationData(push);
		}
		assertEquals(2, new ChallengeNotificationDaoManager().getNotificationData().size());
	}

	/** The "?" opens the help for the player's grade (X: the classes 9-10 text). */
	@Test
	public void helpExplainsTheGame() {
		BottomTabParentActivity main = challengeTab();
		main.findViewById(R.id.img_challenge_help).performClick();
		AppDriver.settle();
		Fragment help = main.getChallengeFragment().getChildFragmentManager().findFragmentByTag("HelpDialogFragment");
		assertNotNull(help);
		// The player is in class X, so the help text covers classes 9 and 10.
		assertTrue(((android.widget.TextView) help.getView().findViewById(R.id.txt_help_1)).getText().toString().contains("class 9 and 10"));
		help.getView().findViewById(R.id.img_close).performClick();
		AppDriver.settle();
		// Closing the help removes its fragment from the tab's child manager.
		assertTrue(main.getChallengeFragment().getChildFragmentManager().findFragmentByTag("HelpDialogFragment") == null);
	}
}
