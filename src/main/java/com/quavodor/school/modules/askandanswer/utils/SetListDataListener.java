package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Receives loaded question pages for the ask-and-answer list.
 */
public interface SetListDataListener {

	void setList(AskandAnswerInitData data);

	void cancelListData();

	void setanswerList(AskandAnswerInitData data);
}
