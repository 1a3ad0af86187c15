package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * Answer to posting a question or an answer. A message means it was posted; similar questions
 * without a message mean the user should look at them first. responseArray repeats what was asked:
 * curriculumId, gradeId, textbookId, subjectId, chapterId, question.
 */
public class AddAsnwerData extends AppData {

	private boolean status;
	private String message;
	private AskandAnswerInitData askandAnswerInitData;
	private String[] responseArray;

	public AddAsnwerData(boolean status, String message, AskandAnswerInitData similar, String[] responseArray) {
		this.status = status;
		this.message = message;
		this.askandAnswerInitData = similar;
		this.responseArray = responseArray;
	}

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public AskandAnswerInitData getAskandAnswerInitData() {
		return askandAnswerInitData;
	}

	public String[] getResponseArray() {
		return responseArray;
	}
}
