/*
 * Draws each question row from the question list the adapter was built with, looking up authors by
 * user id in the data's user map. getView fills the question part, then bindAnswer handles the top
 * answer, then bindActions handles the row buttons. Subclasses override bindActions to show
 * buttons, and use openAddAnswer to launch the answer screen. Row views are recycled, so every
 * bind step sets visibility one way or the other rather than relying on the view's earlier state.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.askandanswer.utils.ImageTagUtils;
import com.quavodor.school.modules.askandanswer.utils.Utils;
import com.quavodor.school.utils.CommonUtils;

import java.util.Map;

/**
 * Rows of the ask-and-answer question lists: the question with its author, subject, time and
 * answer count, and the top answer when there is one. A row tap opens the question. The list
 * is the data's own questionList, so pages appended to it show after notifyDataSetChanged.
 */
public abstract class BaseQuestionListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> {

	protected final Context context;
	private final int resource;
	/**
	 * Users are keyed by user id string; an id missing from the map leaves the name blank.
	 */
	private final Map<String, AskandAnswerUserData> userMap;
	protected final ListView listView;

	public BaseQuestionListAdapter(Context context, int resource, AskandAnswerInitData data, ListView listView) {
		super(context, resource, data.getQuestionList());
		this.context = context;
		this.resource = resource;
		this.userMap = data.getUsersMap();
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old contents, so every field below is set again for the new
		// item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		AQuery aq = new AQuery(convertView);
		final AskandAnswerExpertQuestionList row = getItem(position);
		final AskandAnswerExpertQuestionData question = row.getQuestion();
		// May be null; the name and image code below are given that null.
		AskandAnswerUserData asker = userMap.get(question.getUserId());

		// Backslashes are removed before parsing the HTML, ImageTagUtils loads image tags into
		// this view, and trailing blank lines are cut. A null body shows as empty.
		aq.id(R.id.questionViewId).text(Utils.noTrailingwhiteLines(Html.fromHtml(
				question.getHtml() == null ? "" : question.getHtml().replace("\\", ""),
				new ImageTagUtils(aq.id(R.id.questionViewId).getView(), context), null)));
		Utils.setUserImage(R.id.questionUserImage, aq, asker, position, context);
		aq.id(R.id.questionUserImage).visible();
		// Passes 20 as the limit for the shown name.
		aq.id(R.id.question_user_name).visible().text(asker == null ? ""
				: Utils.getTruncatedUserName(asker.getUserFullName(), asker.getFirstName(), asker.getLastName(), 20));
		// Reads like " asked in Physics, " followed by the time since it was last asked.
		aq.id(R.id.question_text_desc).visible().text(" asked in " + question.getSubjectName() + ", "
				+ CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));
		Utils.setCommentTextData(aq, question, context, "list", null, position, asker);
		bindAnswer(aq, row.getTopAnswer(), position);
		bindActions(aq, row);

		// One listener serves the whole row and both text views, so a tap anywhere opens the
		// question.
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openQuestion(context, question.getId());
			}
		};
		convertView.setOnClickListener(open);
		aq.id(R.id.questionViewId).clicked(open);
		aq.id(R.id.answerViewId).clicked(open);
		return convertView;
	}

	/** The top answer with its author and expert badge, or nothing when unanswered. */
	private void bindAnswer(AQuery aq, AskandAnswerExpertAnswerData answer, int position) {
		if (answer == null) {
			aq.id(R.id.answerLayoutID).gone();
			aq.id(R.id.answerDescLayoutId).gone();
			return;
		}
		aq.id(R.id.answerLayoutID).visible();
		aq.id(R.id.answerDescLayoutId).visible();
		EllipsizingTextView answerView = (EllipsizingTextView) aq.id(R.id.answerViewId).getView();
		// Reset on every bind, because a recycled view may have been changed.
		answerView.setMaxLines(3);
		String html = Utils.getAnswerData(answer, false).replace("\\", "");
		ImageTagUtils getter = new ImageTagUtils(answerView, context);
		answerView.setText(Utils.noTrailingwhiteLines(Html.fromHtml(html, getter, null)));
		answerView.setImageGetter(getter, -1, html, answer);
		AskandAnswerUserData answerer = userMap.get(answer.getUserId());
		aq.id(R.id.answer_text_desc).visible().text("answered by " + (answerer == null ? ""
				: Utils.getTruncatedUserName(answerer.getUserFullName(), answerer.getFirstName(), answerer.getLastName(), 20)));
		// The certified badge wins when both flags are "1"; a null flag counts as not set.
		if ("1".equals(answer.getHasExpertUp())) {
			aq.id(R.id.answer_tagimage).visible().image(R.drawable.certified_answers);
		} else if ("1".equals(answer.getExpertSeal())) {
			aq.id(R.id.answer_tagimage).visible().image(R.drawable.expert_answer);
		} else {
			aq.id(R.id.answer_tagimage).gone();
		}
	}

	/** Row buttons of the particular list; both are hidden unless a subclass shows one. */
	protected void bindActions(AQuery aq, AskandAnswerExpertQuestionList row) {
		// Both buttons start hidden, so a recycled row cannot keep a button from an earlier item.
		// Subclasses call this first and then show their own button.
		aq.id(R.id.addanswerLayoutId).gone();
		aq.id(R.id.search_askaquestionButtonId).gone();
	}

	/** Opens the add-answer screen for the question (request 2, as the list screens expect). */
	protected void openAddAnswer(AskandAnswerExpertQuestionData question) {
		// An author missing from the map gives empty first and last names.
		AskandAnswerUserData asker = userMap.get(question.getUserId());
		Bundle b = new Bundle();
		b.putString("first_name", asker == null ? "" : asker.getFirstName());
		b.putString("last_name", asker == null ? "" : asker.getLastName());
		b.putString("question_data", question.getHtml());
		b.putString("questionId_addanswer", question.getId());
		// Passes request code 2 along with the question's id, body and author names.
		CommonUtils.openActivity(context, "Add Answer", AskQuestionActivity.class, false, b, 2);
	}
}
