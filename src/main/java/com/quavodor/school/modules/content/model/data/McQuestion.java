/*
 * Holds one multiple-choice question with its options, answer key, the user's pick and the
 * solution HTML, and can tell whether that solution shows an image.
 */
package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A multiple-choice question as answered in a topic test. answer is 1-based, choosenOption
 * 0-based with -1 for skipped.
 */
public class McQuestion implements Serializable {

    private String questionHtml;
    private List<String> optionsHtml;
    private int answer;
    /**
     * This -1 default is always overwritten, because the only constructor sets choosenOption from
     * its argument.
     */
    private int choosenOption = -1;
    private String solution;

    public McQuestion(String questionHtml, List<String> optionsHtml, int answer, int choosenOption, String solution) {
        this.questionHtml = questionHtml;
        this.optionsHtml = optionsHtml;
        this.answer = answer;
        this.choosenOption = choosenOption;
        this.solution = solution;
    }

    public String getQuestionHtml() {
        return questionHtml;
    }

    public List<String> getOptionsHtml() {
        return optionsHtml;
    }

    public int getAnswer() {
        return answer;
    }

    public int getChoosenOption() {
        return choosenOption;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    /** Whether the solution shows images. */
    public boolean isImageContained() {
        // The solution is lower-cased before the search, so both "<IMG" and "<img" count. A null
        // solution gives false instead of throwing.
        return solution != null && solution.toLowerCase().contains("<img");
    }
}
