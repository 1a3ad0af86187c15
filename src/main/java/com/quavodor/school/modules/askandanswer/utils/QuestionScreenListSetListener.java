package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Receives a loaded question thread, or null with an error message.
 */
public interface QuestionScreenListSetListener {

	void setList(AskandAnswerInitData initData, String errorMsg);
}
