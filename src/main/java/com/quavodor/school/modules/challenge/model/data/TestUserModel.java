/*
 * Bean extending AppData that holds the attempt's id with its time left, current question, status
 * and attempt number; the ints default to 0 and testUserId to null until a caller sets them.
 */
package com.quavodor.school.modules.challenge.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * The attempt the server opened when a challenge test starts.
 */
public class TestUserModel extends AppData {

    private String testUserId;
    private int timeLeft, currentQuestion, status, attempt;

    public String getTestUserId() { return testUserId; }
    public void setTestUserId(String testUserId) { this.testUserId = testUserId; }
    public void setTimeLeft(int timeLeft) { this.timeLeft = timeLeft; }
    public void setCurrentQuestion(int currentQuestion) { this.currentQuestion = currentQuestion; }
    public void setStatus(int status) { this.status = status; }
    public void setAttempt(int attempt) { this.attempt = attempt; }
}
