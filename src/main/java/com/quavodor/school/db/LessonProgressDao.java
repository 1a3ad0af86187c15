/*
 * Reads and writes lesson progress rows through the app's shared OrmLite helper. find locates a
 * row by its four ids, update merges new data into that row or creates it, persistLessonProgress
 * applies update to each row of a list, and getLessonStatus reads the status back. Database errors
 * are logged and swallowed, so callers see only a missing write or a status of 0.
 */
package com.quavodor.school.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;
import com.quavodor.school.data.LessonProgressDataNew;

import java.sql.SQLException;
import java.util.List;

/** The user's lesson progress (table "lesson_progress"): one row per subject, textbook, chapter and lesson. */
public class LessonProgressDao {

    private static final String TAG = "LessonProgressDao";

    private Dao<LessonProgressDataNew, Integer> dao() {
        return QuavodorApplication.getInstance().getHelper().dao(LessonProgressDataNew.class);
    }

    /**
     * Returns the first match or null. The four ids together act as the key, so rows beyond the
     * first with the same ids are never read.
     */
    private LessonProgressDataNew find(int chapterId, int subjectId, int textbookId, int lessonId) throws SQLException {
        QueryBuilder<LessonProgressDataNew, Integer> query = dao().queryBuilder();
        query.where().eq("chapterId", chapterId).and().eq("subjectId", subjectId)
                .and().eq("textbookId", textbookId).and().eq("lessonId", lessonId);
        return query.queryForFirst();
    }

    public void deleteData() {
        try {
            // The delete builder has no where clause, so every progress row is removed.
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    public void persistLessonProgress(List<LessonProgressDataNew> list) {
        for (LessonProgressDataNew row : list) {
            update(row);
        }
    }

    /** Stores the lesson's progress, replacing what was stored for the same lesson. */
    public void update(LessonProgressDataNew data) {
        try {
            LessonProgressDataNew old = find(data.getChapterId(), data.getSubjectId(), data.getTextbookId(), data.getLessonId());
            if (old != null) {
                old.setStatus(data.getStatus());
                // Status is always replaced, but a zero lesson count keeps the stored one. For
                // example, with 5 stored, new data with 0 leaves 5 and new data with 7 gives 7.
                if (data.getNoOfLessons() != 0) {
                    old.setNoOfLessons(data.getNoOfLessons());
                }
                dao().update(old);
            } else {
                dao().create(data);
            }
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    /** 1 when the lesson is done, else 0. */
    public int getLessonStatus(int chapterId, int subjectId, int textbookId, int lessonId) {
        try {
            LessonProgressDataNew row = find(chapterId, subjectId, textbookId, lessonId);
            return row == null ? 0 : row.getStatus();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return 0;
        }
    }
}
