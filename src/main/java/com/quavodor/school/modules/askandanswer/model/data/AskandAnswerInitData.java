/*
 * Gson target for list and thread responses. The lazy getters let callers iterate without null
 * checks, and the parser returns null instead of an instance that has neither rows nor a thread
 * question.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.google.gson.annotations.SerializedName;
import com.quavodor.school.application.model.data.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of questions (questionList, usersMap, total count) or, for a question thread, the question
 * with its answers plus the users map.
 */
public class AskandAnswerInitData extends AppData {

	private ArrayList<AskandAnswerExpertQuestionList> questionList;
	private Map<String, AskandAnswerUserData> usersMap;
	/**
	 * Gson reads the JSON key named in the annotation, so the field's own name does not have to
	 * match it.
	 */
	@SerializedName("totalQuestions")
	private String TOTALQUESTIONS;
	@SerializedName("question")
	private AskandAnswerExpertQuestionData askandAnswerExpertQuestionData;

	public ArrayList<AskandAnswerExpertQuestionList> getQuestionList() {
		// The list is created on the first call and stored, so rows added to the returned list
		// stay in this object.
		if (questionList == null) {
			questionList = new ArrayList<AskandAnswerExpertQuestionList>();
		}
		return questionList;
	}

	public Map<String, AskandAnswerUserData> getUsersMap() {
		if (usersMap == null) {
			usersMap = new HashMap<String, AskandAnswerUserData>();
		}
		return usersMap;
	}

	public String getTOTALQUESTIONS() {
		// Without a total from the server, the row count is used instead: a page of 10 rows
		// reports "10".
		return TOTALQUESTIONS == null ? String.valueOf(getQuestionList().size()) : TOTALQUESTIONS;
	}

	public AskandAnswerExpertQuestionData getAskandAnswerExpertQuestionData() {
		return askandAnswerExpertQuestionData;
	}
}
