package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Questions that can still be answered (Recommended, Latest, My Q&A): each row also offers an
 * Answer button, except on the user's own questions and on questions an expert has closed.
 */
public class OpenQuestionListAdapter extends BaseQuestionListAdapter implements FilterParentAdapter {

	public OpenQuestionListAdapter(Context context, int resource, AskandAnswerInitData data, ListView listView) {
		super(context, resource, data, listView);
	}

	@Override
	protected void bindActions(AQuery aq, final AskandAnswerExpertQuestionList row) {
		super.bindActions(aq, row);
		boolean own = com.quavodor.school.modules.askandanswer.utils.Utils.getUserId().equals(row.getQuestion().getUserId());
		if (!own && !"1".equals(row.getQuestion().getExpertSeal())) {
			aq.id(R.id.addanswerLayoutId).visible().clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAddAnswer(row.getQuestion());
				}
			});
		}
	}
}
