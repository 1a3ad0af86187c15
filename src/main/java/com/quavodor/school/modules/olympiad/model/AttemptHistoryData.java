/*
 * Gson fills these private fields by name from the test-stats replies, so each field name must
 * match its reply key. Only getters are exposed. Being Serializable lets an attempt travel as an
 * intent extra, as the solutions screen reads it.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;
import java.util.List;

/**
 * One attempt of a test. status: 1 = in progress (can be resumed), 2 = finished, 0 = ended.
 * attempDate is "yyyy-MM-dd HH:mm:ss"; time_left is in seconds.
 */
public class AttemptHistoryData implements Serializable {
    private int status;
    private String attempDate;
    /**
     * A float, so marks may have a fractional part.
     */
    private float marksSecured;
    private int incorrectQues;
    private int skippedQues;
    private int totalQuesAttempt;
    private int testUserId;
    private int time_left;
    /**
     * Null when the reply has no history. The solutions screen checks for this before looping.
     */
    private List<QuestionHistoryData> questionHistory;

    public int getStatus() {
        return status;
    }

    public String getAttempDate() {
        return attempDate;
    }

    public float getMarksSecured() {
        return marksSecured;
    }

    public int getIncorrectQues() {
        return incorrectQues;
    }

    public int getSkippedQues() {
        return skippedQues;
    }

    public int getTotalQuesAttempt() {
        return totalQuesAttempt;
    }

    public int getTestUserId() {
        return testUserId;
    }

    public int getTime_left() {
        return time_left;
    }

    public List<QuestionHistoryData> getQuestionHistory() {
        return questionHistory;
    }
}
