/*
 * Gson builds these from question-list replies, and an attempt then changes them.
 * lastresumedQuestionHistory, bookmark, quesStatus, timeTaken and timeLeft are set while the user
 * answers. TestManager reads the history and both times when it saves one answer or finishes the
 * test. Text fields start as "", so a reply that lacks them gives empty text.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * One question of a test. type: 1 single choice, 2 multiple choice, 3 0-9 choice, 4 matrix match,
 * 5 descriptive; answer has the format of QuestionHistoryData.choosenOption. The answer the user
 * gives lives in lastresumedQuestionHistory.
 */
public class TestQuestionData implements Serializable {
    /**
     * The key that given answers are matched on, e.g. against QuestionHistoryData.testQuestionId
     * in the solutions page. id is a separate string.
     */
    private int testQuestionId;
    private String id;
    private int type;
    private String question = "";
    /**
     * "" only covers a missing key. An explicit JSON null makes Gson set null, which getOption1..4
     * return unchanged.
     */
    private String option1 = "";
    private String option2 = "";
    private String option3 = "";
    private String option4 = "";
    private String answer = "";
    private String solution = "";
    private String testQuestionFlow;
    private int testSectionId;
    private int testPartId;
    private String testPartName;
    private String examName = "";
    private String examType = "";
    private String examYear = "";
    /**
     * Null until an answer is stored or restored. TestManager then sends "" as the chosen option
     * and "0" for review.
     */
    private QuestionHistoryData lastresumedQuestionHistory;
    private boolean bookmark;
    /**
     * Starts at -1 until setQuesStatus is called.
     */
    private int quesStatus = -1;
    /**
     * timeTaken and timeLeft are posted as they are, as decimal strings, when an answer is saved.
     */
    private int timeTaken;
    private int timeLeft;

    public int getTestQuestionId() {
        return testQuestionId;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Unlike the other text getters, this maps null to "", so callers may append it directly.
     */
    public String getSolution() {
        return solution == null ? "" : solution;
    }

    public String getTestQuestionFlow() {
        return testQuestionFlow;
    }

    public int getTestSectionId() {
        return testSectionId;
    }

    public int getTestPartId() {
        return testPartId;
    }

    public String getTestPartName() {
        return testPartName;
    }

    public String getExamName() {
        return examName;
    }

    public String getExamType() {
        return examType;
    }

    public String getExamYear() {
        return examYear;
    }

    public QuestionHistoryData getLastresumedQuestionHistory() {
        return lastresumedQuestionHistory;
    }

    public void setLastresumedQuestionHistory(QuestionHistoryData lastresumedQuestionHistory) {
        this.lastresumedQuestionHistory = lastresumedQuestionHistory;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public void setQuesStatus(int quesStatus) {
        this.quesStatus = quesStatus;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }
}
