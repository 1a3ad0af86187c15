package com.quavodor.school.modules.askandanswer.model.data;

/**
 * A chapter offered when choosing where a question belongs.
 */
public class AskAnswerChapterSelectData {

	private String chapterName;
	private int chapterId;

	public String getChapterName() {
		return chapterName;
	}

	public int getChapterId() {
		return chapterId;
	}
}
