/*
 * Carries the ids of the content being read, all set together by the constructor. Only feature,
 * testId and testCategory have setters, so they are the only values that can change afterwards.
 */
package com.quavodor.school.modules.mnOffline.model.data;

import java.io.Serializable;

/**
 * What the screen on show is reading (subject, textbook, chapter, topic, test), so that
 * OfflineManager can find the stored file that answers the next request.
 */
public class OfflineData implements Serializable {

    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int gradeId;
    private int boardId;
    private String feature;
    private int topicId;
    private int testId;
    /**
     * Not a constructor argument, so it stays 0 until setTestCategory is called.
     */
    private int testCategory;

    /**
     * Takes eight values in a fixed order, all ints except feature; swapping two of the int ids,
     * such as topicId and testId, still compiles, so every caller must keep this order.
     */
    public OfflineData(int subjectId, int textbookId, int chapterId, int gradeId, int boardId,
                       String feature, int topicId, int testId) {
        this.subjectId = subjectId;
        this.textbookId = textbookId;
        this.chapterId = chapterId;
        this.gradeId = gradeId;
        this.boardId = boardId;
        this.feature = feature;
        this.topicId = topicId;
        this.testId = testId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public int getBoardId() {
        return boardId;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getTestCategory() {
        return testCategory;
    }

    public void setTestCategory(int testCategory) {
        this.testCategory = testCategory;
    }
}
