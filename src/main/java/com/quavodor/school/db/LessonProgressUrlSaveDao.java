/*
 * Keeps a per-user queue of lesson-progress requests to send later. add stores a request. getUrl
 * and getPostParamJson list a user's URLs and form fields in matching order, so the two lists can
 * be walked together. delete drops requests by their form-field text, and getLessonDataForUrl
 * rebuilds the lesson a URL was about. Errors are logged, not thrown; reads then return empty
 * lists or null.
 */
package com.quavodor.school.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;
import com.quavodor.school.data.LPProgressSendStatusDataNew;
import com.quavodor.school.data.LessonProgressDataNew;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Lesson-progress POSTs made while offline (table "lp_progress_send"), sent again when online. */
public class LessonProgressUrlSaveDao {

    private static final String TAG = "LessonProgressUrlSaveDao";

    private Dao<LPProgressSendStatusDataNew, Integer> dao() {
        return QuavodorApplication.getInstance().getHelper().dao(LPProgressSendStatusDataNew.class);
    }

    public void add(LPProgressSendStatusDataNew data) {
        try {
            dao().create(data);
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    public void delete(String postParamJson) {
        try {
            DeleteBuilder<LPProgressSendStatusDataNew, Integer> delete = dao().deleteBuilder();
            // Matching is on the form-field text alone, so every stored request with the same text
            // is removed, whatever its user or URL.
            delete.where().eq("postParamJson", postParamJson);
            delete.delete();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    /** The lesson a stored request is about, as a progress row marked not done; null if none. */
    public LessonProgressDataNew getLessonDataForUrl(String url) {
        try {
            // Only the first row with this URL is used. Status is left at 0, so the rebuilt lesson
            // reads as not done.
            LPProgressSendStatusDataNew row = dao().queryBuilder().where().eq("url", url).queryForFirst();
            if (row == null) {
                return null;
            }
            LessonProgressDataNew lesson = new LessonProgressDataNew();
            lesson.setSubjectId(row.getSubjectId());
            lesson.setTextbookId(row.getTextbookId());
            lesson.setChapterId(row.getChapterId());
            lesson.setLessonId(row.getLessonId());
            return lesson;
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /** The stored form fields (JSON text) of the user's requests, oldest first. */
    public List getPostParamJson(int userId) {
        List<String> out = new ArrayList<String>();
        for (LPProgressSendStatusDataNew row : rows(userId)) {
            out.add(row.getPostParamJson());
        }
        return out;
    }

    /** The URLs of the user's requests, in the same order as getPostParamJson. */
    public List<String> getUrl(int userId) {
        // Each list comes from its own query, so the two line up only if no row is added or
        // removed between the calls.
        List<String> out = new ArrayList<String>();
        for (LPProgressSendStatusDataNew row : rows(userId)) {
            out.add(row.getUrl());
        }
        return out;
    }

    private List<LPProgressSendStatusDataNew> rows(int userId) {
        try {
            // Sorting by the generated id gives stored order. On error, the empty list reads as
            // nothing to send.
            return dao().queryBuilder().orderBy("id", true).where().eq("mnUserId", userId).query();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return new ArrayList<LPProgressSendStatusDataNew>();
        }
    }
}
