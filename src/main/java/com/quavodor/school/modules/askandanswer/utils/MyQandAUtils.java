/*
 * Loads either the user's own questions or the questions the user answered into the shared list
 * view, ten per request. The kind is held in questionStatus and sent with each request. The caller
 * passes the offset; this class resets both stored offsets when a kind is chosen and rolls back
 * the current kind's offset on failure. The shared CommonConstants.IS_MY_QA_FIRST_CALL flag
 * decides whether a response is the first page: onClick sets it and the first response clears it,
 * and while it is set a page replaces the list instead of being appended.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * The My Q&A view: the user's own questions, or the questions the user answered, chosen with the
 * switch above the list or from the toolbar icon's popup. Each kind pages with its own offset.
 */
public class MyQandAUtils implements OnAPIResponseListener, View.OnClickListener {

	/** Question-status value (and list flag) of the questions the user answered. */
	public static final String MY_ANSWERS = "myAnswerList";

	private final Context context;
	private final AQuery aQuery;
	private final SetListDataListener listener;
	/**
	 * The popup shown last; each toolbar tap replaces it with a new one.
	 */
	private PopupWindow popupWindow;
	private String questionStatus = CommonConstants.MYQUESTIONS;
	private int offset_questions;
	private int offset_answers;
	/**
	 * -1 while a first page is awaited, then the total count the server reports.
	 */
	private int totalQuestions = -1;
	private AskandAnswerInitData shown;

	public MyQandAUtils(Context context, AQuery aQuery, SetListDataListener listener, RelativeLayout toolbarActions) {
		this.context = context;
		this.aQuery = aQuery;
		this.listener = listener;
		// Both tabs and the popup's two items share onClick, which tells them apart by view id.
		aQuery.id(R.id.myQuestionsTab).clicked(this);
		aQuery.id(R.id.myAnswersTab).clicked(this);
		if (toolbarActions != null && toolbarActions.findViewById(R.id.toolbarActionIv) != null) {
			toolbarActions.findViewById(R.id.toolbarActionIv).setOnClickListener(this);
		}
		showStatus();
	}

	public void cancelPopUp() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void setOffset_questions(int offset) {
		offset_questions = offset;
	}

	public int getOffset_questions() {
		return offset_questions;
	}

	public void setOffset_answers(int offset) {
		offset_answers = offset;
	}

	public int getOffset_answers() {
		return offset_answers;
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	/** CommonConstants.MYQUESTIONS or MY_ANSWERS. */
	public String getQuestionStatus() {
		return questionStatus;
	}

	/** Requests a page of the current kind from the given offset. */
	public void getQuestionApiResponse(boolean loadMore, int offset) {
		if (!NetworkUtils.isConnected(context.getApplicationContext())) {
			Utils.listLoadMoreComplete(aQuery.id(R.id.expertanswerlist).getListView());
			CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
			return;
		}
		if (!loadMore) {
			CommonUtils.showProgress(context, true);
			// Only a first load shows progress and forgets the old total; load-more keeps both.
			totalQuestions = -1;
		}
		Bundle bundle = new Bundle();
		// The offset passed in is what is sent, not either stored field.
		bundle.putString("offset", String.valueOf(offset));
		bundle.putString("limit", "10");
		bundle.putString("questionStatus", questionStatus);
		new AskAnswerManager(new AskAnswerParser(), this).myQuestionAnswerData("ASK_AND_ANSWER_MYQA_TAG", bundle);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toolbarActionIv) {
			showPopUp(v);
			return;
		}
		cancelPopUp();
		// Only the answers tab and the popup's answers item pick MY_ANSWERS; any other view that
		// reaches here picks the user's questions.
		String status = v.getId() == R.id.myAnswersTab || v.getId() == R.id.popupMyAnswers ? MY_ANSWERS
				: CommonConstants.MYQUESTIONS;
		// Choosing a kind, even the one shown, lists it again from the start.
		questionStatus = status;
		showStatus();
		// The flag makes the coming response replace the list, and both offsets restart so each
		// kind pages from 0 afterwards.
		CommonConstants.IS_MY_QA_FIRST_CALL = true;
		offset_questions = 0;
		offset_answers = 0;
		getQuestionApiResponse(false, 0);
	}

	private void showPopUp(View anchor) {
		View content = LayoutInflater.from(context).inflate(R.layout.aa_myqa_popup, null);
		content.findViewById(R.id.popupMyQuestions).setOnClickListener(this);
		content.findViewById(R.id.popupMyAnswers).setOnClickListener(this);
		// The popup is focusable, so it takes input while open; its background is set before it is
		// shown.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.default_back)));
		popupWindow.showAsDropDown(anchor);
	}

	/** Marks the chosen kind in the switch above the list. */
	private void showStatus() {
		boolean questions = CommonConstants.MYQUESTIONS.equals(questionStatus);
		// The switch is skipped when the layout has no questions tab; the answers tab is expected
		// to be present with it.
		if (aQuery.id(R.id.myQuestionsTab).getView() != null) {
			aQuery.id(R.id.myQuestionsTab).getView().setSelected(questions);
			aQuery.id(R.id.myAnswersTab).getView().setSelected(!questions);
		}
	}

	@Override
	public void onAPIResponse(AppData data, String tag) {
		CommonUtils.showProgress(context, false);
		ListView listView = aQuery.id(R.id.expertanswerlist).getListView();
		if (data == null) {
			Utils.listLoadMoreComplete(listView);
			// An empty first page clears the list, while an empty later page leaves it and only
			// ends load-more. The toast is shown in both cases.
			if (CommonConstants.IS_MY_QA_FIRST_CALL) {
				CommonConstants.IS_MY_QA_FIRST_CALL = false;
				listView.setAdapter(null);
			}
			CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
			return;
		}
		AskandAnswerInitData page = (AskandAnswerInitData) data;
		boolean first = CommonConstants.IS_MY_QA_FIRST_CALL;
		if (first) {
			CommonConstants.IS_MY_QA_FIRST_CALL = false;
			totalQuestions = Utils.convertStringToInt(page.getTOTALQUESTIONS());
		}
		// My Q&A rows always use the open-question adapter.
		shown = Utils.showQuestionPage(context, listView, shown, page, first, false);
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		CommonUtils.showProgress(context, false);
		if (CommonConstants.MYQUESTIONS.equals(questionStatus)) {
			// Example: a failed request after offset_questions reached 20 leaves 10, never below
			// 0; the other kind's offset is not changed.
			offset_questions = Math.max(0, offset_questions - 10);
		} else {
			offset_answers = Math.max(0, offset_answers - 10);
		}
		if (listener != null) {
			// The listener is told that the page was not loaded.
			listener.cancelListData();
		}
		Utils.listLoadMoreComplete(aQuery.id(R.id.expertanswerlist).getListView());
		CommonUtils.showToast(context, message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		onInternalServerError(e.getMessage(), tag);
	}
}
