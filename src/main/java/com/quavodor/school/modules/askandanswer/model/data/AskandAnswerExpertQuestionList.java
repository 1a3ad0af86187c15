package com.quavodor.school.modules.askandanswer.model.data;

import java.io.Serializable;

/**
 * One row of a question list: the question and, when it has one, its top answer. Rows sort newest
 * question first (times are "yyyy-MM-dd HH:mm:ss", so text order is time order).
 */
public class AskandAnswerExpertQuestionList implements Comparable<AskandAnswerExpertQuestionList>, Serializable {

	private AskandAnswerExpertQuestionData question;
	private AskandAnswerExpertAnswerData topAnswer;

	public AskandAnswerExpertQuestionData getQuestion() {
		return question;
	}

	/** Null when the question has no answer yet. */
	public AskandAnswerExpertAnswerData getTopAnswer() {
		return topAnswer;
	}

	@Override
	public int compareTo(AskandAnswerExpertQuestionList other) {
		String mine = question == null ? null : question.getLastAsked();
		String theirs = other.question == null ? null : other.question.getLastAsked();
		if (mine == null || theirs == null) {
			return mine == null ? (theirs == null ? 0 : 1) : -1;
		}
		return theirs.compareTo(mine);
	}
}
