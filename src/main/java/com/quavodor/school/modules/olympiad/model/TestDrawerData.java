/*
 * Holds one question-drawer cell, changed through its setters. Being Serializable, it can travel
 * in a Bundle or intent.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * One cell of the question drawer: the question's number, whether it is answered or marked for
 * review, and its section.
 */
public class TestDrawerData implements Serializable {
    /**
     * testQuestionId, testQuestionFlow, testSectionId, testPartId and testPartName share names and
     * types with TestQuestionData, so a cell can be copied field by field from a question.
     */
    private int testQuestionId;
    private String testQuestionFlow;
    /**
     * Reviewed and attempted are separate flags, so a cell can be both answered and marked for
     * review.
     */
    private boolean isReviewed;
    private boolean isAttempted;
    /**
     * Has a setter but no getter here, so this class gives no way to read it back.
     */
    private int testSectionId;
    private int testPartId;
    private String testPartName;

    public int getTestQuestionId() {
        return testQuestionId;
    }

    public void setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public String getTestQuestionFlow() {
        return testQuestionFlow;
    }

    public void setTestQuestionFlow(String testQuestionFlow) {
        this.testQuestionFlow = testQuestionFlow;
    }

    public boolean isReviewed() {
        return isReviewed;
    }

    public void setIsReviewed(boolean isReviewed) {
        this.isReviewed = isReviewed;
    }

    public boolean isAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(boolean isAttempted) {
        this.isAttempted = isAttempted;
    }

    public void setTestSectionId(int testSectionId) {
        this.testSectionId = testSectionId;
    }

    public int getTestPartId() {
        return testPartId;
    }

    public void setTestPartId(int testPartId) {
        this.testPartId = testPartId;
    }

    public String getTestPartName() {
        return testPartName;
    }

    public void setTestPartName(String testPartName) {
        this.testPartName = testPartName;
    }
}
