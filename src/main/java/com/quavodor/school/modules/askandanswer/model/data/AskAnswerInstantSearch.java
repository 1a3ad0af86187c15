package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.util.List;

/**
 * Instant-search answer: htmlList holds one entry per matching question, each with the question's
 * (truncated) HTML and its URL, whose last path segment is the question id.
 */
public class AskAnswerInstantSearch extends AppData {

	private List<AskAnswerInstantSearch> htmlList;
	private String html;
	private String url;

	public List<AskAnswerInstantSearch> getHtmlList() {
		return htmlList;
	}

	public String getHtml() {
		return html;
	}

	public String getUrl() {
		return url;
	}
}
