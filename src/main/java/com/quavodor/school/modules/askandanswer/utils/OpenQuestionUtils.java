/*
 * Requests the open questions of the app's board and grade and shows them on the shared list view.
 * Each request first advances offset by 10, so the starting value of -10 makes the first request
 * ask for 0; a caller restarts paging with setOffset(-10). The shared
 * CommonConstants.IS_OPEN_Q_FIRST_CALL flag decides whether a response builds a new list or is
 * appended, and the first response clears it.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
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
 * Loads the Latest (open) questions view of the ask-and-answer list, ten at a time.
 */
public class OpenQuestionUtils implements OnAPIResponseListener {

	private final Context context;
	private final AQuery aQuery;
	private final SetListDataListener listener;
	private final SlidiHeaderUtils slidiHeaderUtils;
	/**
	 * Offset of the page last asked for.
	 */
	private int offset = -10;
	private int totalQuestions = -1;
	private AskandAnswerInitData shown;

	public OpenQuestionUtils(Context context, AQuery aQuery, SetListDataListener listener, SlidiHeaderUtils slidiHeaderUtils) {
		this.context = context;
		this.aQuery = aQuery;
		this.listener = listener;
		this.slidiHeaderUtils = slidiHeaderUtils;
	}

	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** Requests the next page; the first page (loadMore false) shows the progress indicator. */
	public void getOpenQuestionApiResponse(boolean loadMore) {
		if (!NetworkUtils.isConnected(context.getApplicationContext())) {
			Utils.listLoadMoreComplete(aQuery.id(R.id.expertanswerlist).getListView());
			CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
			return;
		}
		if (!loadMore) {
			CommonUtils.showProgress(context, true);
		}
		// The offset advances on every call, loadMore or not, so a first load starts at 0 only
		// after the offset was rewound: -10 gives 0, then 10 and 20.
		offset += 10;
		Bundle bundle = new Bundle();
		// curriculumId and gradeId are read from the app's settings at each request, not stored
		// here.
		bundle.putString("curriculumId", String.valueOf(CommonUtils.getAppBoardId()));
		bundle.putString("gradeId", String.valueOf(CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(),
				QuavodorApplication.getInstance().getNewProfileData().getGradeId())));
		bundle.putString("offset", String.valueOf(offset));
		bundle.putString("limit", "10");
		new AskAnswerManager(new AskAnswerParser(), this).postOpenQuestionList("ASK_AND_ANSWER_OPEN_TAG", bundle);
	}

	@Override
	public void onAPIResponse(AppData data, String tag) {
		CommonUtils.showProgress(context, false);
		ListView listView = aQuery.id(R.id.expertanswerlist).getListView();
		if (data == null) {
			Utils.listLoadMoreComplete(listView);
			// An empty first page clears the list, while an empty later page keeps it; in neither
			// case is the offset rolled back.
			if (CommonConstants.IS_OPEN_Q_FIRST_CALL) {
				CommonConstants.IS_OPEN_Q_FIRST_CALL = false;
				listView.setAdapter(null);
			}
			CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
			return;
		}
		AskandAnswerInitData page = (AskandAnswerInitData) data;
		boolean first = CommonConstants.IS_OPEN_Q_FIRST_CALL;
		if (first) {
			CommonConstants.IS_OPEN_Q_FIRST_CALL = false;
			totalQuestions = Utils.convertStringToInt(page.getTOTALQUESTIONS());
			// A first page with results hides the empty-filter view.
			aQuery.id(R.id.filter_layoutId).gone();
		}
		shown = Utils.showQuestionPage(context, listView, shown, page, first, false);
		// The header's list height is set only after the first page's adapter is in place.
		if (first && slidiHeaderUtils != null) {
			slidiHeaderUtils.setListHeight();
		}
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		CommonUtils.showProgress(context, false);
		// Undoes this request's advance with no floor: a failed first request at 0 goes back to
		// -10, so the next call asks for 0 again.
		offset -= 10;
		if (listener != null) {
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
