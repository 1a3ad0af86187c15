/*
 * Holds the question and answer details from a feed response, each in its own map keyed by the
 * item's id as a string. FeedModel.getJsonObject fills both maps one entry at a time through the
 * put-style setters.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MessageDetail implements Serializable {
	private HashMap<String, QuestionDetail> questionHashMap = new HashMap<>();
	private HashMap<String, AnswerDetail> answerHashMap = new HashMap<>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, QuestionDetail> getQuestionMap() {
		return questionHashMap;
	}

	/**
	 * Adds or overwrites one entry. A later question with the same id replaces the earlier one.
	 */
	public void setQuestionMap(String key, QuestionDetail questionDetail) {
		this.questionHashMap.put(key, questionDetail);
	}

	public Map<String, AnswerDetail> getAnswerMap() {
		return answerHashMap;
	}

	public void setAnswerMap(String key, AnswerDetail answerDetail) {
		this.answerHashMap.put(key, answerDetail);
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
}
