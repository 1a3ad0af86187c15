package com.quavodor.school.modules.mnOffline.utils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineError;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;

import java.io.IOException;

/**
 * Whether the logged-in user may read the offline content stored on this device, and what the
 * screen on show is reading.
 */
public class OfflineUtils {

    private static final String TAG = "OfflineUtils";

    /** Result of the last validateUser call. */
    public static boolean isValidOfflineUser;

    /**
     * True only when content of the profile's board and grade is stored on the device and its
     * activation key was issued to this user. Also updates isValidOfflineUser.
     */
    public static boolean validateUser() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        isValidOfflineUser = profile != null
                && FileManager.getInstance().getBoardGradeDirPath(profile.getBoardId(), profile.getGradeId()) != null
                && OfflineManager.isThisValidUser("" + profile.getUserId());
        return isValidOfflineUser;
    }

    /** Keeps the error for BottomTabParentActivity, which then opens the activation error report. */
    public static void setOfflineError(int code, String message) {
        MLog.e(TAG, "offline error " + code + " : " + message);
        try {
            new Manager().saveSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(),
                    "OfflineError", new OfflineError(code, message));
        } catch (IOException e) {
            MLog.e(TAG, "could not keep offline error: " + e.getMessage());
        }
    }

    public static void putOfflineData(int subjectId, int textbookId, int chapterId, int gradeId, int boardId,
                                      String feature, int topicId, int testId) {
        QuavodorApplication.getInstance().setOfflineData(
                new OfflineData(subjectId, textbookId, chapterId, gradeId, boardId, feature, topicId, testId));
    }
}
