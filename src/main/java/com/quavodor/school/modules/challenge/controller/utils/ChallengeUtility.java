package com.quavodor.school.modules.challenge.controller.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.listener.ForfeitChallengeObserver;

import org.json.JSONObject;

/**
 * Shared helpers of the challenge screens: the textbook a grade plays on, error data, toasts and
 * the exit (forfeit) dialog.
 */
public class ChallengeUtility {

    private static final String GENERIC_ERROR = "Something went wrong, please try again later.";

    /**
     * The error carried by a reply ({"error":{"message","code"}}), or a generic one when there is
     * no reply or no error in it.
     */
    public static AppData getErrorData(JSONObject json) {
        AppData appData = new AppData();
        JSONObject error = json == null ? null : json.optJSONObject(ChallengeConstants.JSON_KEY_ERROR);
        if (error == null) {
            appData.setErrorMessage(GENERIC_ERROR);
            appData.setErrorCode(0);
        } else {
            appData.setErrorMessage(error.optString(ChallengeConstants.JSON_KEY_ERROR_MSG, GENERIC_ERROR));
            appData.setErrorCode(error.optInt(ChallengeConstants.JSON_KEY_ERROR_CODE));
        }
        return appData;
    }

    /** Grades 6 to 8 play on one textbook, every other grade on the other. */
    public static int getUserTextBookId(int gradeId) {
        return Integer.parseInt(gradeId >= 6 && gradeId <= 8 ? ChallengeConstants.TEXTBOOK_ID_FOR_GRADE_6_TO_8
                : ChallengeConstants.TEXTBOOK_ID_FOR_GRADE_9_TO_10);
    }

    /** True when the textbook is the one the logged-in user plays on. */
    public static boolean areGradesSame(int textBookId) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        return profile != null && getUserTextBookId(profile.getGradeId()) == textBookId;
    }

    /** True when moving to gradeId changes the textbook, so old challenges no longer apply. */
    public static boolean isCohortChanged(NewProfileData profile, int gradeId) {
        return profile != null && getUserTextBookId(profile.getGradeId()) != getUserTextBookId(gradeId);
    }

    public static void clearChallengeNotificationTray(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(ChallengeConstants.NOTIFICATION_ID);
        }
    }

    /** A new, unread notification row for the push's receiver. */
    public static NotificationData getNotificationDataFromPushData(PushNotificationData push) {
        NotificationData data = new NotificationData();
        data.setUserId(push.getReceiverId());
        data.setNotifiedByUserId("" + push.getSenderUserId());
        data.setNotifiedByUserTextBookId(push.getTextBookId());
        data.setTestStcMapId(push.getTestStcMapId());
        data.setNotificationType(push.getNotificationType());
        data.setMessage(push.getMessage());
        data.setNotificationReadStatus(ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal());
        data.setModified(System.currentTimeMillis());
        return data;
    }

    /** Leaving a running challenge forfeits it; the test is then submitted as cancelled. */
    public static void showExitTestDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Quit challenge?")
                .setMessage("If you quit now you forfeit this challenge.")
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ForfeitChallengeObserver.getSharedInstance().forfeitChallenge();
                    }
                })
                .setNegativeButton("Continue", null)
                .show();
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the given message, else the reply's error message, else a generic one. */
    public static void handleChallengeModuleCommonErrors(String message, AppData appData, Activity activity) {
        if (TextUtils.isEmpty(message) && appData != null) {
            message = appData.getErrorMessage();
        }
        showToast(activity, TextUtils.isEmpty(message) ? GENERIC_ERROR : message);
    }
}
