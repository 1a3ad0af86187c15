/*
 * Reuses the topic-wise report screen and changes only its title, request tag and row text.
 */
package com.quavodor.school.modules.olympiad.Controller;

import com.quavodor.school.modules.olympiad.TestConstants;

import org.json.JSONException;
import org.json.JSONObject;

/** An attempt's time per question, with whether it was answered right (extra "testUserId"). */
public class TimeTakenReportActivity extends TopicWiseReportActivity {

    @Override
    protected String getReportTitle() {
        return "Time Taken";
    }

    @Override
    protected String getReportTag() {
        return TestConstants.REQUEST_TAG_GET_TIMEREPORT;
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        // An item with question 4 and timeTaken 35 reads "Question 4: 35 sec", followed by its
        // status in brackets.
        return "Question " + item.getInt("question") + ": " + item.getInt("timeTaken") + " sec (" + item.getString("status") + ")";
    }
}
