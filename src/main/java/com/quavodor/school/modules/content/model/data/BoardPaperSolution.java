/*
 * Holds a board paper's title and its solved questions, set once in the constructor with no
 * setters; getQuestions returns the stored list itself, not a copy.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;

/** A board paper with every question's solution, shown by BoardpaperSolutionActivity. */
public class BoardPaperSolution extends QuavodorContent {

    private String title;
    private ArrayList<TestQuestionData> questions;

    public BoardPaperSolution(String title, ArrayList<TestQuestionData> questions) {
        this.title = title;
        this.questions = questions;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<TestQuestionData> getQuestions() {
        return questions;
    }
}
