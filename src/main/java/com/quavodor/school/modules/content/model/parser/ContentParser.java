/*
 * Turns a JSON reply into an AppData chosen by request tag, after a status check that every tag
 * goes through. In the live-class case, an OnlineTutionData passed to the constructor is filled in
 * place and handed back, so the caller's object changes.
 */
package com.quavodor.school.modules.content.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Replies of ContentManager, by tag:
 *  UNLOCK_CHAPTER_COUNT_TAG -> Integer, chapters the user may still unlock;
 *  req_tag_get_bookmark_content -> ArrayList<String> of bookmarked content ids;
 *  req_tag_get_live_class -> the OnlineTutionData given, with its class (SessionData);
 *  req_tag_get_live_class_teacher_profile -> an OnlineTutionData with the teacher's details;
 *  any other tag -> the reply's "data" object.
 * A reply without status 1 is a failed AppData with the server's error.
 */
public class ContentParser implements ApiParser {

    /**
     * Null when the no-argument constructor is used; in that case a live-class reply builds a new
     * OnlineTutionData.
     */
    private OnlineTutionData onlineTutionData;

    public ContentParser() {
    }

    public ContentParser(OnlineTutionData onlineTutionData) {
        this.onlineTutionData = onlineTutionData;
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        // A missing status counts as 0, so any reply without status 1 goes to handleFailure and no
        // tag-specific parsing runs.
        if (json.optInt("status", 0) != 1) {
            Utils.handleFailure(json, appData);
            return appData;
        }
        switch (tag) {
            case "UNLOCK_CHAPTER_COUNT_TAG":
                // data must be an object, or getJSONObject throws; a missing unlock_count reads as
                // 0.
                return appData.setData(json.getJSONObject("data").optInt("unlock_count"));
            case "req_tag_get_bookmark_content":
                ArrayList<String> ids = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                // A missing data array gives an empty list. Each element needs a contentId string,
                // or the parse throws.
                for (int i = 0; data != null && i < data.length(); i++) {
                    ids.add(data.getJSONObject(i).getString("contentId"));
                }
                return appData.setData(ids);
            case "req_tag_get_live_class":
                OnlineTutionData classData = onlineTutionData == null ? new OnlineTutionData() : onlineTutionData;
                JSONArray classes = json.optJSONArray("data");
                // Only the first class in the list is used. An empty or missing list returns the
                // data object without session details.
                if (classes != null && classes.length() > 0) {
                    JSONObject c = classes.getJSONObject(0);
                    // classId is required. The other fields default to 0 or "" when absent, and
                    // isFreeClass becomes true only for the value 1.
                    classData.setSessionData(new SessionData(c.getInt("classId"), c.optInt("subjectId"), c.optInt("chapterId"),
                            c.optInt("professorId"), c.optLong("startTime"), c.optLong("endTime"), c.optInt("isFreeClass") == 1,
                            c.optString("attendeeUrl"), c.optString("recordingUrl")));
                }
                return appData.setData(classData);
            case "req_tag_get_live_class_teacher_profile":
                JSONObject teacher = json.getJSONObject("data");
                OnlineTutionData teacherData = new OnlineTutionData();
                teacherData.setTeacherName(teacher.optString("name"));
                teacherData.setTeacherQualification(teacher.optString("qualification"));
                teacherData.setTeacherProfileImage(teacher.optString("profileImage"));
                return appData.setData(teacherData);
            default:
                // opt returns whatever data holds (an object, an array or a plain value), or null
                // when the key is absent.
                return appData.setData(json.opt("data"));
        }
    }
}
