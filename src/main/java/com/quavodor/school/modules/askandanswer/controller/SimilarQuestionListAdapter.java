package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Questions similar to the one being asked. Each row offers "Ask this" to re-ask that question
 * instead of posting a new one.
 */
public class SimilarQuestionListAdapter extends BaseQuestionListAdapter {

	/** Receives "Ask this" taps: the listed question's id and text, and the question itself. */
	public interface ReaskListener {
		void reaskClick(String subId, String forceQuestion, AskandAnswerExpertQuestionData question);
	}

	private final ReaskListener reaskListener;

	public SimilarQuestionListAdapter(Context context, int resource, AskandAnswerInitData data, ListView listView,
			ReaskListener reaskListener) {
		super(context, resource, data, listView);
		this.reaskListener = reaskListener;
	}

	@Override
	protected void bindActions(AQuery aq, final AskandAnswerExpertQuestionList row) {
		super.bindActions(aq, row);
		aq.id(R.id.search_askaquestionButtonId).visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskandAnswerExpertQuestionData question = row.getQuestion();
				reaskListener.reaskClick(question.getId(), question.getHtml(), question);
			}
		});
	}
}
