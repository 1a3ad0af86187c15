/*
 * Shows a list of questions similar to the one being asked, taken from the application-wide init
 * data, and adds a footer with "ask anyway" and "done" buttons. The constructor reads the launch
 * extras and fills the list. Footer clicks and re-ask callbacks from the list adapter all lead to
 * handleAskAnywayButtonClick. A question id of zero opens the selection screen. Any other id shows
 * a wait dialog and posts through AskAnswerManager, with this object as the listener. The API
 * callbacks dismiss that dialog and report the result, and on success they broadcast and finish
 * the screen. The context must be an Activity, and a BaseActivity for navigation.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.controller.AskquestionSelectActivity;
import com.quavodor.school.modules.askandanswer.controller.SimilarQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.SimilarQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SimilarQuestionUtils implements View.OnClickListener,
		SimilarQuestionListAdapter.ReaskListener, OnAPIResponseListener {
	private AQuery aQuery;
	private Context context;
	private Dialog loginLoaderWaitDialog;
	/**
	 * Indexed by onClick as 0 curriculum, 1 grade, 2 textbook, 3 subject, 4 chapter and 5 question
	 * text.
	 */
	private String[] responseAttributes;
	/**
	 * Sent with each question post.
	 */
	private HashMap<String, File> imagesHashMap;
	/**
	 * Only forwarded to the selection screen.
	 */
	private ArrayList<Uri> mAskQuesImages;

	private String mQuesToAsk;
	/**
	 * Stays 0 when the extra is absent; any positive value hides the ask-anyway footer button.
	 */
	private int showForceASk;

	public SimilarQuestionUtils(Context con, AQuery aq) {
		this.context = con;
		this.aQuery = aq;
		// One dialog is created here and reused by every request; each response callback dismisses
		// it.
		loginLoaderWaitDialog = CommonUtils.createDialog(con);

		/* Make transparent background for the list view */
		aQuery.id(R.id.similarquestionlist).getListView()
				.setBackgroundColor(0x00000000);
		aQuery.id(R.id.similarquestionlist).getListView().setCacheColorHint(0x0000000);
		aQuery.id(R.id.similarquestionlist).getListView().setFooterDividersEnabled(false);

		// Runs last because it ends in setList, which needs the list view already styled.
		getIntentData();
	}

	public void notifyAdapter() {
		Utils.removeFlagedObject(aQuery
				.id(R.id.similarquestionlist).getListView());
	}

	public void getIntentData() {
		// Assumes the launch intent has extras; the image map and string array are read without a
		// presence check.
		Bundle extra = ((Activity) context).getIntent().getExtras();
		imagesHashMap = (HashMap<String, File>) extra
				.getSerializable("images_map");
		responseAttributes = extra.getStringArray("basicarray");
		if (extra.containsKey("Askquestion")) {
			mQuesToAsk = extra.getString("Askquestion");
		}
		
		if (extra.containsKey("ask_ques_images")) {
			mAskQuesImages = extra.getParcelableArrayList("ask_ques_images");
		}
		
		
		if (extra.containsKey("IS_SHOW_FORCEASK")) {
			showForceASk = extra.getInt("IS_SHOW_FORCEASK");
		}
		// The list content comes from the application-wide cached data, not from the intent.
		setList(QuavodorApplication.getInstance()
				.getAskandAnswerInitData());

	}

	public void setList(AskandAnswerInitData askandAnswerInitData) {
		ListView listView = aQuery.id(R.id.similarquestionlist).getListView();
		// With no data the method returns before the footer is added, so neither footer button
		// appears.
		if (askandAnswerInitData == null) {
			// no questions/answers found
			CommonUtils
					.showToast(context, context.getResources().getString(
							R.string.NO_RESULT_FOUND));
			return;
		}
		SimilarQuestionListAdapter adapter = new SimilarQuestionListAdapter(
				context, R.layout.askandanswer_rowitem, askandAnswerInitData,
				listView, this);
		// The footer goes in before the adapter is set, because older ListView versions accept
		// footers only before setAdapter.
		addListFooterView(listView);
		listView.setAdapter(adapter);
	}

	/** Add footer view below list */
	public void addListFooterView(ListView listView) {
		View footerView = CommonUtils.getLayoutInflater(context).inflate(
				R.layout.similarquestions_footer_item, null);
		if (showForceASk > 0) {
			footerView.findViewById(R.id.similarquestion_askanywhere)
					.setVisibility(View.GONE);
		}

		// Passing false keeps the footer row from being selectable as a list item; its buttons get
		// their own listeners below.
		listView.addFooterView(footerView, null, false);
		clickFooterViewButtons(footerView);

	}

	/** click function on footer view button */
	public void clickFooterViewButtons(View footerView) {

		footerView.findViewById(R.id.footerBackId).setBackgroundColor(0x00000000);
		footerView.findViewById(R.id.similarquestion_askanywhere)
				.setOnClickListener(this);
		footerView.findViewById(R.id.similarquestion_done).setOnClickListener(
				this);
	}

	/**
	 * Opens the selection screen with a question id of "0" and zero ids, and passes on the pending
	 * question text and images. It then finishes the similar-questions screen so that Back does
	 * not return to it.
	 */
	private void navigateToAskquestionSelectActivity() {
		Intent obj = new Intent(context, AskquestionSelectActivity.class);
		obj.putExtra("questionId", "0");
		obj.putExtra("isrepeat", false);
		obj.putExtra("subjectId", 0);
		obj.putExtra("chapter1d", 0);
		obj.putExtra("Askquestion", mQuesToAsk);
		obj.putExtra("Askquestion", mQuesToAsk);
		obj.putExtra("navigation_from", "SIMILAR_QUESTIONS");
		obj.putParcelableArrayListExtra("ask_ques_images", mAskQuesImages);
		((BaseActivity) context).openActivity(obj);
		if (context instanceof SimilarQuestionActivity) {
			((SimilarQuestionActivity) context).finish();
		}
	}

	/**
	 * The id string is parsed with Integer.parseInt. A null id counts as 0; a non-numeric id would
	 * throw NumberFormatException. For example, "0" leads to navigation, while an id such as "42"
	 * posts to the API with the other arguments converted to ints.
	 */
	public void handleAskAnywayButtonClick(String mQuestionId, String mQues,
			boolean isRepeat, String source, String mCurriculumId,
			String mGradeId, String mSubjectId, String mChapterId,
			String mTextbookId, boolean isAskQuestion) {

		int quesId = 0;

		if (mQuestionId != null) {
			quesId = Integer.parseInt(mQuestionId);
		}

		// Ask anyway without a selected question goes to the selection screen
		if (quesId == 0) {
			navigateToAskquestionSelectActivity();
		} else {
			// The isShowing check avoids showing the dialog twice when requests overlap.
			if ((loginLoaderWaitDialog != null)
					&& (!loginLoaderWaitDialog.isShowing())) {
				loginLoaderWaitDialog.show();
			}
			AskAnswerParser askAnswerParser = new AskAnswerParser(
					Utils.convertStringToInt(mCurriculumId),
					Utils.convertStringToInt(mGradeId),
					Utils.convertStringToInt(mTextbookId), quesId,
					Utils.convertStringToInt(mSubjectId),
					Utils.convertStringToInt(mChapterId), mQues, isRepeat,
					source);
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					askAnswerParser, this);
			// The tag string must match the one checked in onAPIResponse, or the result is
			// ignored.
			askAnswerManager.askQuestion(
					"ASKANSWER_ASK_QUESTION_TAG",
					Utils.convertStringToInt(mCurriculumId),
					Utils.convertStringToInt(mGradeId),
					Utils.convertStringToInt(mTextbookId), quesId,
					Utils.convertStringToInt(mSubjectId),
					Utils.convertStringToInt(mChapterId), mQues, isRepeat,
					source, imagesHashMap, isAskQuestion);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.similarquestion_askanywhere:
			Utils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION,
					GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND, GAConstants.LABEL_ANA_ASK_ANYWAY, context);
			// The id passed here is "0", so this path always ends in
			// navigateToAskquestionSelectActivity, and the remaining arguments go unused.
			handleAskAnywayButtonClick("0", responseAttributes[5], false,
					"forceAsk", responseAttributes[0], responseAttributes[1],
					responseAttributes[3], responseAttributes[4],
					responseAttributes[2], false);
			break;
		case R.id.similarquestion_done:
			Utils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION,
					GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND, GAConstants.LABEL_ANA_DONE, context);
			// The broadcast goes out before finish so that listeners hear of the close while this
			// context is still alive.
			Utils.sendBroadCast(context);
			((Activity) context).finish();
			break;
		}

	}

	/**
	 * After the dialog closes, a null message stops here: no toast, no broadcasts, and the
	 * activity stays open.
	 */
	private void success(String message, AskandAnswerInitData data,
			String[] responseArray) {
		if ((loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing())) {
			loginLoaderWaitDialog.dismiss();
		}
		MLog.e("DEBUG123-SimilarQuestionUtils", "in message" + message);
		if (null == message) {
			return;
		}

		CommonUtils.showToast(context, message);
		Activity activity = (Activity) context;
		Utils.sendBroadCast(context);
		// Two notifications go out: the general one from Utils, then a local "question_posted"
		// intent that carries the server response array.
		sendBroadcast(activity, responseArray);
		activity.finish();
	}

	private void sendBroadcast(Activity activity, String[] bundleArray) {
		// The response array becomes bundle extras, which are merged into the intent together with
		// the fixed "ask" and questionId markers.
		Bundle bundle = Utils.getBundle(bundleArray);
		bundle.putString("ask", "askvalue");
		Intent intent = new Intent();
		intent.putExtra("questionId", "1");
		intent.putExtras(bundle);
		intent.setAction("question_posted");
		intent.putExtra("message", "question_posted");
		// Broadcast it to receivers in this application
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	/**
	 * The message can be null when the response data itself was null; it is passed straight to the
	 * toast.
	 */
	private void failure(String message) {
		if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
			loginLoaderWaitDialog.dismiss();
		}
		CommonUtils.showToast(context, message);
	}

	@Override
	public void reaskClick(String subId, String forceQuestion,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {
		Utils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION,
				GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND, GAConstants.LABEL_ANA_REASK, context);
		// A re-ask is marked as a repeat with source "ask", and its ids come from the tapped row's
		// data. A non-zero subId therefore goes through the API path.
		handleAskAnywayButtonClick(subId, forceQuestion, true, "ask",
				askandAnswerExpertQuestionData.getCurriculumId(),
				askandAnswerExpertQuestionData.getGradeId(),
				askandAnswerExpertQuestionData.getSubjectId(),
				askandAnswerExpertQuestionData.getChapterId(),
				askandAnswerExpertQuestionData.getTextbookId(), true);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		if ((loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing())) {
			loginLoaderWaitDialog.dismiss();
		}
		CommonUtils.showToast(context, e.getMessage());

	}

	@Override
	public void onInternalServerError(String message, String tag) {
		if ((loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing())) {
			loginLoaderWaitDialog.dismiss();
		}
		CommonUtils.showToast(context, message);

	}

	@Override
	public void onAPIResponse(AppData data, String tag) {
		// Only the ask-question tag is handled, and the data is cast to AddAsnwerData without a
		// type check.
		if (tag.equals("ASKANSWER_ASK_QUESTION_TAG")) {
			if ((null != data)
					&& ((AddAsnwerData) data).isStatus()) {
				success(((AddAsnwerData) data).getMessage(),
						((AddAsnwerData) data).getAskandAnswerInitData(),
						((AddAsnwerData) data).getResponseArray());
			} else {
				// A null response and a false status both end here; the null case passes null as
				// the message.
				failure(null != data ? ((AddAsnwerData) data).getMessage() : null);
			}

		}

	}

}
