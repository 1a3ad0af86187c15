package com.quavodor.school.modules.dashboard.model.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.util.ArrayList;

/**
 * Opens the screen a tapped push notification is about. Challenge notifications (published,
 * won, lost, reminder, tie, top-list) addressed to the logged-in user open the challenge tab of
 * the main screen; others are ignored.
 */
public class PushNotificationDataTrafficHandler {

    private static final int CHALLENGE_TAB = 3;

    public void startIntentWithPushData(FragmentActivity activity, PushNotificationData pushData, ArrayList<SubjectData> subjects) {
        if (pushData == null || !(activity instanceof BottomTabParentActivity)) {
            return;
        }
        int type = pushData.getNotificationType();
        boolean isChallenge = type >= 0 && type < ChallengeConstants.NOTIFICATION_TYPE.values().length;
        if (!isChallenge || pushData.getReceiverId() != QuavodorApplication.getInstance().getLoggedInUserId()) {
            return;
        }
        final BottomTabParentActivity parent = (BottomTabParentActivity) activity;
        // Posted: this runs while the dashboard is switching mode, which resets the tab bar to the
        // dashboard afterwards. Selecting the tab then runs the tab bar's own switch to it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!parent.isFinishing()) {
                    parent.setBottomTabSelection(CHALLENGE_TAB);
                }
            }
        });
    }
}
