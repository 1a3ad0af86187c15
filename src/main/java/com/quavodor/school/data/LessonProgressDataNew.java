/*
 * OrmLite row of one lesson's progress. It is found by its subject, textbook, chapter and lesson
 * ids together, not by its generated key, and LessonProgressDao overwrites its status and lesson
 * count in place.
 */
package com.quavodor.school.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Progress of one lesson (topic) of a chapter, table "lesson_progress"; status 1 = done. */
@DatabaseTable(tableName = "lesson_progress")
public class LessonProgressDataNew {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int lessonId;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private int textbookId;
    @DatabaseField
    private int subjectId;
    /**
     * LessonProgressDao.getLessonStatus returns this value, and gives 0 when no row exists.
     */
    @DatabaseField
    private int status;
    /**
     * LessonProgressDao.update overwrites this only with a non-zero value, so a stored 0 means the
     * count was never given.
     */
    @DatabaseField
    private int noOfLessons;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNoOfLessons() {
        return noOfLessons;
    }

    public void setNoOfLessons(int noOfLessons) {
        this.noOfLessons = noOfLessons;
    }


}
