package com.quavodor.school.modules.content.controller.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.model.TestListingData;

import java.util.ArrayList;

/** Starting a test and helpers around test requests. */
public class TestUtility {

    /**
     * Opens the test's instructions, from which the user starts or resumes it. A resumed test
     * carries its in-progress attempt.
     */
    public static void startTest(Activity activity, TestListingData test, int testCategory,
                                 ContentConstants.TEST_ACTION action, int textbookId, String subjectId) {
        Intent intent = new Intent(activity, TestInstructionActivity.class);
        intent.putExtra("testId", test.getTestid());
        intent.putExtra("testType", test.getType());
        intent.putExtra("test_category", testCategory);
        intent.putExtra("textbookID", textbookId);
        intent.putExtra("subjectId", parseInt(subjectId));
        if (action != ContentConstants.TEST_ACTION.START && test.getAttemptsList() != null
                && !test.getAttemptsList().isEmpty() && test.getAttemptsList().get(0).getStatus() == 1) {
            intent.putExtra("attemptHistory", test.getAttemptsList().get(0));
        }
        activity.startActivity(intent);
    }

    /** The ids of the list, comma separated ("" for an empty or null list). */
    public static String getCommaSeparatedSloIds(ArrayList sloIds) {
        return sloIds == null ? "" : TextUtils.join(",", sloIds);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
