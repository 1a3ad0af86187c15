package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * A test's instructions (HTML, "" for none), duration (minutes; seconds for generated tests) and
 * question count.
 */
public class TestInstructionsData implements Serializable {
    private String instructions = "";
    private int duration;
    private int noOfQuestions;
    private int testUserId;

    public String getInstructions() {
        return instructions == null ? "" : instructions;
    }

    public int getDuration() {
        return duration;
    }

    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public int getTestUserId() {
        return testUserId;
    }
}
