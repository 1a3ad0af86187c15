package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.widget.ListView;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Questions with their expert answer, for the Expert answers view and filtered expert lists.
 */
public class ExpertAnswerAdapter extends BaseQuestionListAdapter implements FilterParentAdapter {

	public ExpertAnswerAdapter(Context context, int resource, AskandAnswerInitData data, ListView listView) {
		super(context, resource, data, listView);
	}
}
