/*
 * OrmLite row for a lesson-progress request kept for sending later. It holds the target URL and
 * its form fields as JSON text, tagged with the user and with the subject, textbook, chapter and
 * lesson it concerns, so LessonProgressUrlSaveDao can list a user's requests and rebuild the
 * lesson each was about.
 */
package com.quavodor.school.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A lesson-progress POST kept while offline, to be sent again later, table "lp_progress_send". */
@DatabaseTable(tableName = "lp_progress_send")
public class LPProgressSendStatusDataNew {

    /**
     * Key assigned by the database on create. Queries sort on it to list a user's requests in
     * stored order.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int mnUserId;
    @DatabaseField
    private int lessonId;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private int textbookId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private String url;
    /**
     * LessonProgressUrlSaveDao.delete matches this text exactly, so it must be passed back exactly
     * as stored.
     */
    @DatabaseField
    private String postParamJson;

    public int getMnUserId() {
        return mnUserId;
    }

    public void setMnUserId(int mnUserId) {
        this.mnUserId = mnUserId;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostParamJson() {
        return postParamJson;
    }

    public void setPostParamJson(String postParamJson) {
        this.postParamJson = postParamJson;
    }


}
