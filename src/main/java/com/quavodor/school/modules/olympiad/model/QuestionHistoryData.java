package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * The answer kept for one question of an attempt: choosenOption "" means unattempted; "1,3" for
 * multiple choice, "part#idx|part#idx" for matrix match.
 */
public class QuestionHistoryData implements Serializable {
    private int testQuestionId;
    private boolean isReview;
    private String choosenOption = "";

    public int getTestQuestionId() {
        return testQuestionId;
    }

    public void setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public boolean getIsReview() {
        return isReview;
    }

    public void setIsReview(boolean isReview) {
        this.isReview = isReview;
    }

    public String getChoosenOption() {
        return choosenOption == null ? "" : choosenOption;
    }

    public void setChoosenOption(String choosenOption) {
        this.choosenOption = choosenOption;
    }
}
