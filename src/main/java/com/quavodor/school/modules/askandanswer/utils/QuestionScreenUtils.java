/*
 * Drives the question-thread screen: it fetches a question with its answers, fills the list
 * header, rows and footer, and handles like, dislike, follow and flag actions. The constructor
 * reads the question id and top answer id from the launching Activity's intent and requests the
 * thread straight away. Every request goes through an AskAnswerManager with this object as
 * listener, so each result comes back to onAPIResponse, which branches on the action tag to
 * setList, to the like, flag or expert-rating handlers, or to the follow counter update. The
 * fields questionId, initListener, customDialog, the expert-rating dialog and the name and HTML
 * fields carry state from a request or a header fill to its callback or a later click. The Context
 * must be an Activity, and a flag or rating response expects its dialog to have been created by
 * the click that started the call.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.model.data.LikeUnlikeData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Serves as the listener for the list adapter, for the flag and expert-rating dialogs, and for
 * every API call it starts, so all of these callbacks reach this one instance.
 */
public class QuestionScreenUtils implements QuestionScreenListSetListener,
		RadioButtonClickListener, OnAPIResponseListener {

	/**
	 * Flag dialog from the latest flag click. The flag call's success and failure handlers both
	 * update this same instance, so it must already exist when a flag response arrives.
	 */
	private CustomDialog customDialog;
	private Context context;
	/**
	 * Query over the screen's root views. The follow handlers and the footer code look views up by
	 * id through this object, not through the header's own query.
	 */
	private AQuery aQuery;
	/**
	 * Id of the thread shown on this screen. It is read from the intent extras and later passed on
	 * to the add-answer screen.
	 */
	private String questionId;
	/**
	 * Id of the answer to move to the top of the list. It is null when the intent has no such
	 * extra, and in that case setList keeps the server order.
	 */
	private String answerId;
	/**
	 * Question or answer targeted by the flag or expert-rating call in flight. It is set before
	 * the request and read by setFlagANAData when the response arrives.
	 */
	private InitListener initListener;
	private TextView headerText;
	/**
	 * Expert-rating dialog that opens after a dislike on a sealed item. expertRatingDownSuccess
	 * updates this instance.
	 */
	private CustomDialogExpertRating CustomDialogExpertRating;
	/**
	 * Users of the current thread, keyed by user id. setHeaderData refreshes it and
	 * setHeaderBottomLayout reads it.
	 */
	private Map<String, AskandAnswerUserData> mUserMap;
	/**
	 * Current user id, captured once when the object is built. The like and follow state checks
	 * compare list entries against this value.
	 */
	String userId = Utils.getUserId();
	/**
	 * First and last name of the question's author, kept for the add-answer screen. They stay
	 * empty until an author is found in the user map.
	 */
	private String mFirstName="";
	private String mLastName= "";
	/**
	 * HTML last loaded into the question WebView. It is handed to the add-answer screen as
	 * question_data.
	 */
	private String mData= "";


	/*
	 * Constructor
	 */
	public QuestionScreenUtils(Context context, AQuery aQuery,
			TextView headerText, String timeStampParam) {
		this.context = context;
		this.aQuery = aQuery;
		// The context is cast to Activity to reach its views and intent, so passing a non-Activity
		// context throws ClassCastException.
		Activity activity = (Activity) context;
		CommonUtils.setProgressBarColor(activity,
				(ProgressBar) activity.findViewById(R.id.progressBar));
		// Both ids come from the intent extras. getExtras() returns null when the intent carries
		// none, so the screen must be started with extras.
		questionId = activity.getIntent().getExtras().getString("questionId");
		answerId = activity.getIntent().getExtras().getString("topAnswerId");
		// The thread is requested as soon as the object is built, and its result reaches setList
		// through onAPIResponse.
		getQuestionAnswerApiResponse(questionId, timeStampParam);
	}

	/**
	 * Method which calls Thread API and returns its response through
	 * onAPIResponse().
	 * 
	 * @param questionId
	 *            - ID of question whose thread we want to fetch.
	 * @param timeStamp
	 *            - time stamp passed on to the thread API.
	 */
	public void getQuestionAnswerApiResponse(String questionId,
			String timeStamp) {
		// Without a connection the method only shows a toast; no request is sent and no progress
		// indicator starts.
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			// Progress shown here is hidden in setList once the thread response has been routed
			// there.
			showProgress(true);
			AskAnswerManager mQueryManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			// The tag string identifies this call when its response comes back to onAPIResponse.
			mQueryManager.getQuestionThread(
					"ASKANSWER_QUESTION_THREAD_TAG",
					questionId, timeStamp);
		} else {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		}

	}

	/**
	 * Method used to find out whether question is open or not.
	 * 
	 * @param data
	 *            data
	 * @return Boolean flag
	 */
	public boolean isOpenQuestion(AskandAnswerInitData data) {
		AskandAnswerExpertQuestionData questionData = data
				.getAskandAnswerExpertQuestionData();
		// The question counts as closed when either the expert-up flag or the expert-seal flag is
		// "1", and both getters must return non-null. Example: hasExpertUp "0" with expertSeal "1"
		// returns false.
		if (questionData.getHasExpertUp().equalsIgnoreCase("1")
				|| questionData.getExpertSeal().equalsIgnoreCase("1")) {
			return false;
		}
		return true;
	}

	/**
	 * Receives the thread from onAPIResponse. A null InitData means no data; in that case a
	 * non-empty errorMsg is shown in the error view, otherwise a toast appears.
	 */
	@Override
	public void setList(AskandAnswerInitData InitData, String errorMsg) {
		// Hides the progress started by getQuestionAnswerApiResponse, whatever the outcome.
		showProgress(false);

		if (InitData != null) {

			// Builds the properties for the viewed-question analytics event. Subject and chapter
			// are added only when question data is present.
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("Grade_Id", QuavodorApplication.getInstance()
					.getNewProfileData().getGradeId());

			if (InitData.getAskandAnswerExpertQuestionData() != null) {

				properties.put("SubjectId", InitData
						.getAskandAnswerExpertQuestionData().getSubjectId());
				properties.put("Chapter", InitData
						.getAskandAnswerExpertQuestionData().getChapterId());
			}

			properties.put("Question ID", questionId);
			com.quavodor.school.application.utilities.Utils
					.trackWebEngageEvent("Viewed Question", properties);

			// Looks for the index of the answer whose id equals topAnswerId. pos stays 0 when
			// answerId is null or when no answer matches.
			int i;
			int pos = 0;
			if (answerId != null) {
				for (i = 0; i < InitData.getAskandAnswerExpertQuestionData()
						.getAnswersList().size(); i++) {
					if (InitData.getAskandAnswerExpertQuestionData()
							.getAnswersList().get(i).getId().equals(answerId)) {
						pos = i;
						break;
					}
				}
			}

			// Swaps the matched answer with the first one so it shows at the top. Example: answers
			// [a, b, c] with c matching give pos 2 and the order [c, b, a]. When pos is 0 no swap
			// is needed.
			if (pos > 0) {
				AskandAnswerExpertAnswerData tempVar = InitData
						.getAskandAnswerExpertQuestionData().getAnswersList()
						.get(0);
				InitData.getAskandAnswerExpertQuestionData().getAnswersList()
						.set(0,
								InitData.getAskandAnswerExpertQuestionData()
										.getAnswersList().get(pos));
				InitData.getAskandAnswerExpertQuestionData().getAnswersList()
						.set(pos, tempVar);
			}

			ListView answerListView = aQuery
					.id(R.id.similarquestionlist).getListView();
			boolean isOpenQuestion = isOpenQuestion((AskandAnswerInitData) InitData);
			// Clears the list's laid-out child views before the header and adapter are set again.
			answerListView.removeAllViewsInLayout();
			// Adds the header only if the list has none yet, then fills it with this thread's
			// data.
			setListHeaderView(InitData, answerListView, isOpenQuestion);

			// When there is at least one answer, the adapter gets the thread data, the open state
			// and this object as listener. Otherwise the adapter is built with the row layout
			// only.
			if (InitData.getAskandAnswerExpertQuestionData().getAnswersList()
					.size() > 0) {
				QuestionScreenListAdapter adapter = new QuestionScreenListAdapter(
						context, R.layout.askandanswer_questionscreen_rowitem,
						InitData, isOpenQuestion, this);
				answerListView.setAdapter(adapter);
			} else {
				QuestionScreenListAdapter adapter = new QuestionScreenListAdapter(
						context, R.layout.askandanswer_questionscreen_rowitem);
				answerListView.setAdapter(adapter);
			}

			// Fills the header data again. The header view itself is not added a second time,
			// because the list now already has one.
			setListHeaderView(InitData, answerListView, isOpenQuestion);
		} else {
			// When the server sent a non-empty message it is shown in the errorMessage view;
			// otherwise a generic no-result toast appears.
			if (errorMsg != null && errorMsg.length() > 0) {
				aQuery.id(R.id.errorMessage).text(errorMsg).visible();
			} else {
				CommonUtils.showToast(context, context.getResources().getString(
						R.string.NO_RESULT_FOUND));
			}
			return;
		}

	}

	/**
	 * Method which sets header view of list,
	 * 
	 * @param InitData
	 *            data
	 * @param answerListView
	 *            view
	 * @param isOpenQuestion
	 *            Boolean flag
	 */
	public void setListHeaderView(final AskandAnswerInitData InitData,
			ListView answerListView, boolean isOpenQuestion) {
		LayoutInflater inflater = CommonUtils.getLayoutInflater(context);
		// The header is inflated and wired only once per ListView. Later calls reuse the AQuery
		// that was stored in the list's tag.
		if (answerListView.getHeaderViewsCount() == 0) {
			AQuery tempQuery;
			View header = inflater.inflate(
					R.layout.ask_questionscreen_header_item, null);
			tempQuery = new AQuery(header);

			AskandAnswerExpertQuestionData list = InitData
					.getAskandAnswerExpertQuestionData();

			// The flag icon shows only on an open question asked by someone else. The asker's own
			// question and any closed question get no flag icon.
			if (isOpenQuestion) {
				if (!list.getUserId().equalsIgnoreCase(Utils.getUserId())) {
					tempQuery.id(R.id.flagViewTopId).visible();
				} else {
					tempQuery.id(R.id.flagViewTopId).gone();
				}
			} else {
				tempQuery.id(R.id.flagViewTopId).gone();
			}
			// Marks the question as already flagged when the current user appears in its in-app
			// attempt list. This relies on the visibility set just above, because hidden icons are
			// skipped.
			setFlagViewVisibility(tempQuery.id(R.id.flagViewTopId)
					.getImageView(), InitData
					.getAskandAnswerExpertQuestionData());
			// Wires the flag icon and its layout with the question data. A null answer, position
			// -1 and "1" mark the target as the question rather than an answer.
			flagViewClick(tempQuery.id(R.id.llFlag).getView(),
					tempQuery.id(R.id.flagViewTopId).getView(),
					InitData.getAskandAnswerExpertQuestionData(), null, -1, "1");

			// Like controls for the question. Position -1 leaves the adapter's shared array
			// untouched, and the null unlike views are not used on the question path.
			setLikedView(tempQuery.id(R.id.likeView).getImageView(),
					tempQuery.id(R.id.likeCountView).getTextView(),
					InitData.getAskandAnswerExpertQuestionData(),
					tempQuery.id(R.id.layout_likeView_header).getView(),
					R.id.likeQuestion, tempQuery.id(R.id.likeQuestion)
							.getView(), -1, "1", null, null);

			// Follow controls for the question header. Its click handler later reads the follow
			// label through the screen-level aQuery.
			setFollowView(list, tempQuery.id(R.id.follow_static_view_id)
					.getTextView(), tempQuery.id(R.id.tvFollowCount)
					.getTextView(),
					InitData.getAskandAnswerExpertQuestionData(), tempQuery
							.id(R.id.followLayout).getView(),
					R.id.followQuestion, tempQuery.id(R.id.followQuestion)
							.getView(), -1, "1");

			// Stores the AQuery over the header as the list's tag, so later calls fill this same
			// header.
			answerListView.addHeaderView(header);
			answerListView.setTag(tempQuery);
		}
		// The header data is refreshed on every call, the first one included.
		AQuery tempQuery = (AQuery) answerListView.getTag();
		setHeaderData(tempQuery, InitData, inflater);
	}

	/**
	 * Method to set flag view visibility
	 * @param imageView
	 * @param listData
	 */
	public void setFlagViewVisibility(ImageView imageView,
			InitListener listData) {
		// Acts only when the flag icon is visible; a hidden icon is left as it is.
		if (imageView.getVisibility() == View.VISIBLE) {
			// The attempt list is a comma-separated string of user ids, and the text "null" is
			// treated like null. Example: "12,45" with current user 45 marks the item flagged and
			// shows the selected flag icon.
			String inapp = listData.getNoOfInappAttempt();
			if (inapp != null && !inapp.equalsIgnoreCase("null")) {
				String[] userIdInapp = inapp.split(",");
				if (userIdInapp.length > 0) {
					for (int i = 0; i < userIdInapp.length; i++) {
						if (Utils.getUserId().equalsIgnoreCase(userIdInapp[i])) {
							listData.setFlaged(true);
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.flagselected));
							// Stops at the first match. When no id matches, the icon and the
							// flagged state stay unchanged.
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Method which converts dp into pixel depending on the display density.
	 * 
	 * @param dp
	 *            to be converted
	 * @param context context reference
	 * @return float converted pixels
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density, so at 480 dpi a value of 20 dp becomes 20 * 3 = 60 px.
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Method used to display the added likes to question / answer.
	 */
	public void setLikedView(final ImageView imageView,
			final TextView textView, final InitListener list,
			View layoutLikeView, final int progressId, final View progressView,
			final int position, final String isQuestion,
			final ImageView unlikeImageView, final TextView unlike_TextView) {

		ArrayList<String> likedList = list.getLikedList();
		// Counts and icon are filled from the data only while the item's tag is false. After a
		// successful like, setTag(true) keeps later calls from overwriting the updated view.
		if (!list.getTag()) {
			textView.setText(list.getNoOfUp());
			// noOfUp must hold a numeric string, or parseInt throws NumberFormatException.
			list.setLikeCount(Integer.parseInt(list.getNoOfUp()));
			if (likedList != null && likedList.size() > 0) {
				// The icon tag holds the rating to send on the next click. It is 0 when the user
				// already likes the item, so the next click unlikes, and 1 otherwise.
				if (list.getLikedList().contains(userId)) {

					// Position -1 means the question. Answer positions are written into the
					// adapter's static array only when they are in range.
					if (position != -1
							&& QuestionScreenListAdapter.answerLikedByUser.length > position) {
						QuestionScreenListAdapter.answerLikedByUser[position] = true;
					}

					imageView.setBackgroundResource(R.drawable.ic_thumb_up_green_18dp);
					imageView.setTag(0);
				} else {

					if (position != -1
							&& QuestionScreenListAdapter.answerLikedByUser.length > position) {
						QuestionScreenListAdapter.answerLikedByUser[position] = false;
					}

					imageView.setBackgroundResource(R.drawable.ic_thumb_up_grey_800_18dp);
					imageView.setTag(1);
				}
			} else {
				imageView.setTag(1);
				imageView.setBackgroundResource(R.drawable.ic_thumb_up_grey_800_18dp);
			}
		}

		// Each click sends the rating stored in the icon's tag. The tag must be set by then,
		// because the cast to Integer fails on null.
		layoutLikeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.setGAEvent(GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
						GAConstants.ACTION_ANA_FEED,
						GAConstants.LABEL_ANA_LIKE, context);
				MLog.d("position", position + "");
				getLikeApiResponse((Integer) imageView.getTag(),
						Integer.parseInt(list.getId()), imageView, textView,
						list, progressId, progressView, position, isQuestion,
						unlikeImageView, unlike_TextView);

				Map<String, Object> properties = new HashMap<String, Object>();
				properties.put("Grade_Id", QuavodorApplication.getInstance()
						.getNewProfileData().getGradeId());
				properties.put("Question ID", list.getId());
				com.quavodor.school.application.utilities.Utils
				.trackWebEngageEvent("Rated Answer", properties);

			}
		});
	}

	/**
	 * Method to set unliked view
	 */
	public void setUnLikedView(final ImageView imageView,
			final TextView textView, final InitListener list,
			View layoutLikeView, final int progressId, final View progressView,
			final int position, final String isQuestion,
			final ImageView unlikeImageView, final TextView unlike_TextView) {

		// Unlike setLikedView, this method only wires the click and never sets icons or counts.
		layoutLikeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.setGAEvent(GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
						GAConstants.ACTION_ANA_FEED,
						GAConstants.LABEL_ANA_UNLIKE, context);
				// The rating sent is the one stored in the unlike icon's tag. Both icons and the
				// helpful text go along so that the response can update them.
				getLikeApiResponse((Integer) unlikeImageView.getTag(),
						Integer.parseInt(list.getId()), imageView, textView,
						list, progressId, progressView, position, isQuestion,
						unlikeImageView, unlike_TextView);

				Map<String, Object> properties = new HashMap<String, Object>();
				properties.put("Grade_Id", QuavodorApplication.getInstance()
						.getNewProfileData().getGradeId());
				properties.put("Question ID", list.getId());
				com.quavodor.school.application.utilities.Utils
						.trackWebEngageEvent("Rated Answer", properties);
			}
		});
	}

	/**
	 * Method to set followed view
	 */
	public void setFollowView(final AskandAnswerExpertQuestionData quesData,
			TextView staticView, final TextView valueView,
			final InitListener list, View followLayout, final int progressId,
			final View progressView, final int position, final String isQuestion) {

		ArrayList<String> followList = list.getFollowedByList();
		// As with likes, the label and count are filled from the data only while the item's tag is
		// false.
		if (!list.getTag()) {
			if (followList != null && followList.size() > 0) {

				// The count shown is the size of the followed-by list, and the same value is
				// stored back on the item. Example: three ids show "3".
				valueView.setText(String.valueOf(followList.size()));
				list.setNoOfFollowers(String.valueOf(followList.size()));

				if (list.getFollowedByList().contains(userId)) {

					if (position != -1
							&& QuestionScreenListAdapter.answerLikedByUser.length > position) {
						QuestionScreenListAdapter.answerLikedByUser[position] = true;
					}

					// The label text itself holds the follow state. The click handler and the
					// follow response both compare it against "Follow".
					staticView.setText("Following");
				} else {
					if (position != -1
							&& QuestionScreenListAdapter.answerLikedByUser.length > position) {
						QuestionScreenListAdapter.answerLikedByUser[position] = false;
					}

					staticView.setText("Follow");
				}
			} else {
				valueView.setText("0");
				list.setNoOfFollowers("0");
				staticView.setText("Follow");
			}
		}

		// A click shows the progress view and sends hasFollowUp "1" when the label reads "Follow",
		// else "0". The label and count change only when the response arrives in onAPIResponse.
		followLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aQuery.id(R.id.followQuestion).visible();

				String hasFollowUp = "0";
				if (aQuery.id(R.id.follow_static_view_id).getText()
						.equals("Follow")) {
					hasFollowUp = "1";
				}

				AskAnswerManager mQueryManager = new AskAnswerManager(
						new AskAnswerParser(), QuestionScreenUtils.this);

				// getId() must hold a numeric string, or parseInt throws.
				mQueryManager.followQuestion(
						"ASKANSWER_FOLLOW_TAG",
						Integer.parseInt(list.getId()), hasFollowUp);

				Map<String, Object> properties = new HashMap<String, Object>();
				properties.put("Grade_Id", QuavodorApplication.getInstance()
						.getNewProfileData().getGradeId());
				// Subject and chapter go into the event only when question data was passed in.
				if (quesData != null) {
					properties.put("SubjectId", quesData.getSubjectId());
					properties.put("Chapter", quesData.getChapterId());
				}
				properties.put("Question ID", list.getId());
				com.quavodor.school.application.utilities.Utils
						.trackWebEngageEvent("Followed Question", properties);
			}
		});
	}

	/**
	 * Method which makes API call to like/unlike feature.
	 */
	public void getLikeApiResponse(int ratingId, int msgId,
			ImageView likedImageView, TextView likedTextView,
			InitListener list, int progressId, View progressView,
			int position, String isQuestion, ImageView unlikedImageView,
			TextView unlike_TextView) {
		// Without a connection only a toast appears and the like control stays as it was.
		if (!NetworkUtils.isConnected(context)) {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		} else {

			// Hides the like control's parent while the call runs. likedResponse or
			// answerLikedResponse makes it visible again.
			View parentView = (View) likedImageView.getParent();
			parentView.setVisibility(View.INVISIBLE);

			String trackitem = CommonConstants.MN_ASK_LIKE;
			Map<String, String> param = new HashMap<String, String>();
			param.put(CommonConstants.USER_ID, Utils.getUserId());
			param.put("messageId", String.valueOf(msgId));
			param.put("rating", String.valueOf(ratingId));
			param.put("isQuestion", isQuestion);

			progressView.setVisibility(View.VISIBLE);

			// The views and the item are handed to the parser. The LikeUnlikeData that comes back
			// exposes matching getters, and setLikeUnlikeData uses them to update these same
			// views.
			AskAnswerParser parser = new AskAnswerParser(msgId, ratingId,
					isQuestion, likedImageView, likedTextView, list, position,
					progressView, unlikedImageView, unlike_TextView);

			AskAnswerManager manager = new AskAnswerManager(parser, this);
			manager.likeQuestion(
					"ASKANSWER_LIKE_UNLIKE_TAG",
					msgId, ratingId, isQuestion);
		}
	}

	/**
	 * Method which sets like like/unlike data.
	 * 
	 * @param ratingId
	 *            - 0 for unlikes, 1 for likes.
	 * @param likedImageView
	 *            - ImageView which displays unlike/like image.
	 * @param likedTextView
	 *            - view in which number of likes is displayed.
	 * @param list
	 *            InitListener list
	 * @param position
	 *            position in list, -1 for question
	 */
	public void setlikedApiResponse(int ratingId, ImageView likedImageView,
			TextView likedTextView, InitListener list, int position) {
		// Starts from the count currently shown, so that text must parse as an integer.
		int likeCount = Integer.parseInt(likedTextView.getText().toString());

		// Rating 0 unlikes: the count drops by one, the icon turns grey and gets tag 1 so the next
		// click likes. Rating 1 likes: the count rises, the icon turns green and gets tag 0.
		// Example: "4" liked becomes "5". Any other rating leaves the view alone but still stores
		// the count.
		if (ratingId == 0) {

			if (position != -1
					&& QuestionScreenListAdapter.answerLikedByUser.length > position) {
				QuestionScreenListAdapter.answerLikedByUser[position] = false;
			}

			likeCount -= 1;
			likedImageView
					.setBackgroundResource(R.drawable.ic_thumb_up_grey_800_18dp);
			likedImageView.setTag(1);
			likedTextView.setText(likeCount + "");
		} else if (ratingId == 1) {

			if (position != -1
					&& QuestionScreenListAdapter.answerLikedByUser.length > position) {
				QuestionScreenListAdapter.answerLikedByUser[position] = true;
			}

			likeCount += 1;
			likedImageView
					.setBackgroundResource(R.drawable.ic_thumb_up_green_18dp);
			likedImageView.setTag(0);
			likedTextView.setText(likeCount + "");
		}

		list.setLikeCount(likeCount);
	}

	/**
	 * Method which sets answer like like/unlike data.
	 * 
	 * @param ratingId
	 *            - 0 to reset, 1 for like, -1 for unlike.
	 * @param likedImageView
	 *            - ImageView which displays like image.
	 * @param likedTextView
	 *            - view in which number of likes is displayed.
	 * @param list
	 *            InitListener list
	 * @param position
	 *            position in list, -1 for question
	 * @param unlikedImageView 
	 * @param helpfull_textView 
	 */
	public void setAnswerLikedApiResponse(int ratingId,
			ImageView likedImageView, TextView likedTextView,
			InitListener list, int position, ImageView unlikedImageView,
			TextView helpfull_textView) {

			// likeCount is the net score read from the text view. likeCount1 and unlikeCount1
			// start as the sizes of the item's liked and unliked id lists and feed the helpful
			// percentage.
			int likeCount = Integer.parseInt(likedTextView.getText().toString());
			ArrayList<String> likedList = list.getLikedList();
			ArrayList<String> unlikedList = list.getUnLikedList();
		
			
			// The liked flag at this position is cleared for every rating.
			if (position != -1 && QuestionScreenListAdapter.answerLikedByUser.length > position) {
				QuestionScreenListAdapter.answerLikedByUser[position] = false;
			}
			
			int likeCount1 = 0;
			int unlikeCount1 = 0;
			if (likedList != null && likedList.size() > 0) {
				likeCount1 = list.getLikedList().size();
			}
			if (unlikedList != null && unlikedList.size() > 0) {
				unlikeCount1 = list.getUnLikedList().size();
			}
			
			// Rating 0 resets. A tag of 0 marks the user's current choice, so removing a like
			// takes one off the score and removing a dislike adds one back. Both icons then return
			// to grey with tags 1 and -1. Example: score 3 with a like active becomes 2.
			if (ratingId == 0) {
			
				int isliked = (Integer) likedImageView.getTag();
				int isUnliked = (Integer) unlikedImageView.getTag();
				
				if(isliked == 0){
					likeCount -= 1;
					likeCount1 -=1;
				}else if (isUnliked == 0){
					likeCount += 1;
					unlikeCount1 -=1;
				}
				
				likedImageView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
				likedImageView.setTag(1);

				unlikedImageView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
				unlikedImageView.setTag(-1);

				likedTextView.setText(likeCount + "");

			} else if (ratingId == 1) {
			
				// Rating 1 likes: the score rises by one, and by one more when a dislike was
				// active, since the like replaces it. Example: score 2 with a dislike active
				// becomes 4.
				likeCount += 1;
				int isUnliked = (Integer) unlikedImageView.getTag();
				
				if (isUnliked == 0){
					likeCount += 1;
					unlikeCount1 -=1;
				}

				unlikedImageView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
				likedImageView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_green_800_18dp);
				likedImageView.setTag(0);
				unlikedImageView.setTag(-1);
				likedTextView.setText(likeCount + "");
				likeCount1 +=1;
				
			} else if (ratingId == -1) {
					
				// Rating -1 dislikes: the score drops by one, and by one more when a like was
				// active. Example: score 5 with a like active becomes 3.
				likeCount -= 1;
				int isLiked = (Integer) likedImageView.getTag();
				
				if (isLiked == 0){
					likeCount -= 1;
					likeCount1 -=1;
				}
				
				likedImageView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
				unlikedImageView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_red_800_18dp);
				unlikedImageView.setTag(0);
				likedImageView.setTag(1);
				likedTextView.setText(likeCount + "");
				unlikeCount1 +=1;
				
			}
			

			// The int count and the noOfUp string both get the new score, so later reads of noOfUp
			// match what the view shows.
			list.setLikeCount(likeCount);
			list.setNoOfUp(String.valueOf(likeCount));

			// The helpful text gives the integer share of likes among likes plus dislikes.
			// Example: 3 likes and 1 dislike give 3*100/4 = 75%. With no dislikes it reads 100% in
			// green. With no likes it reads the red none-found text, or is left empty when noOfUp
			// is "0".
			if (likeCount1 != 0 && unlikeCount1 != 0) {
				if (likeCount1 > 0 && unlikeCount1 > 0) {
					helpfull_textView.setText(((likeCount1 * 100)
							/ (likeCount1 + unlikeCount1)) + "% users found this answer helpful");
					helpfull_textView.setTextColor(Color.rgb(0, 164,
							120));
				} else if (likeCount1 > 0 && unlikeCount1 <= 0) {
					helpfull_textView.setText("100% users found this answer helpful");
					helpfull_textView.setTextColor(Color.rgb(0, 164,
							120));
				} else {
					helpfull_textView.setText("No user found this answer helpful");
					helpfull_textView.setTextColor(Color.rgb(255, 54,
							54));
				}
			} else if (likeCount1 > 0 && unlikeCount1 == 0) {
				helpfull_textView.setText("100% users found this answer helpful");
				helpfull_textView.setTextColor(Color.rgb(0, 164, 120));
			} else {
				if (!list.getNoOfUp().equalsIgnoreCase("0")) {
					helpfull_textView.setText("No user found this answer helpful");
					helpfull_textView.setTextColor(Color.rgb(255, 54,
							54));
				} else if (list.getNoOfUp().equalsIgnoreCase("0")) {
					helpfull_textView.setText("");
					helpfull_textView.setTextColor(Color.rgb(255, 54,
							54));
				}
			}

			// After a dislike on an item whose expert seal is "1", the expert-rating dialog opens
			// at the screen width minus 20 dp, with its reason layout in state 0. It reports back
			// through expertRadioButtonClicked.
			if (ratingId == -1) {
				if (list.getExpertSeal().equalsIgnoreCase("1")) {
					CustomDialogExpertRating = new CustomDialogExpertRating(
							context, "1");
					CustomDialogExpertRating.setRadioButtonListener(
							QuestionScreenUtils.this, list);
					int screenwidth = ((Activity) context).getWindowManager()
							.getDefaultDisplay().getWidth();

					CustomDialogExpertRating.show();
					CustomDialogExpertRating
							.getWindow()
							.setLayout(
									screenwidth
											- (int) QuestionScreenUtils
													.convertDpToPixel(20,
															context),
									LayoutParams.WRAP_CONTENT);
					CustomDialogExpertRating.setExpertRatingDownReason(0);
				}
			}

	}

	/**
	 * Method which is invoked when user wants to flag/report inappropriate
	 * question/answer.
	 * 
	 * @param flagLayout
	 *            view
	 * @param flagImageView
	 *            view
	 * @param queList
	 *            AskandAnswerExpertQuestionData
	 * @param ansList
	 *            AskandAnswerExpertAnswerData
	 * @param position
	 * @param isQuestion
	 */
	public void flagViewClick(final View flagLayout,
			final View flagImageView,
			final AskandAnswerExpertQuestionData queList,
			final AskandAnswerExpertAnswerData ansList, final int position,
			final String isQuestion) {
		// The flag analytics event is sent each time the handlers are wired, not on each click.
		Utils.setGAEvent(GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
				GAConstants.ACTION_ANA_FEED,
				GAConstants.LABEL_ANA_FLAG, context);

		InitListener tempInitData = null;
		// The item is stored as the icon's tag and read back by its type. Either queList or
		// ansList must be non-null; otherwise tempInitData stays null and setFlagView throws.
		if (queList != null) {
			flagImageView.setTag(queList);
		} else if (ansList != null) {
			flagImageView.setTag(ansList);
		}

		Object taggedObject = flagImageView.getTag();

		if (taggedObject instanceof AskandAnswerExpertQuestionData) {
			tempInitData = (AskandAnswerExpertQuestionData) flagImageView.getTag();
		} else if (taggedObject instanceof AskandAnswerExpertAnswerData) {
			tempInitData = (AskandAnswerExpertAnswerData) flagImageView.getTag();
		}

		// The item keeps a reference to its flag icon, so success() can switch that icon to the
		// selected drawable.
		tempInitData.setFlagView(flagImageView);
		final InitListener initListenerTemp = tempInitData;

		flagImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An item that is already flagged opens no dialog. Otherwise a new CustomDialog is
				// stored in customDialog, shown at the screen width minus 20 dp, and set to layout
				// state 0. The user's choice comes back through radioButtonClicked.
				if (!initListenerTemp.isFlaged()) {
					customDialog = new CustomDialog(context, isQuestion);
					customDialog.setRadioButtonListener(
							QuestionScreenUtils.this, initListenerTemp);

					int screenwidth = ((Activity) context)
							.getWindowManager().getDefaultDisplay()
							.getWidth();

					customDialog.show();
					customDialog
							.getWindow()
							.setLayout(
									screenwidth
											- (int) QuestionScreenUtils.convertDpToPixel(
													20, context),
									LayoutParams.WRAP_CONTENT);
					customDialog.setFlagLayoutVisibility(0);
				}
			}
		});

		// The surrounding layout opens the same dialog as the icon, under the same flagged check.
		flagLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!initListenerTemp.isFlaged()) {
					customDialog = new CustomDialog(context, isQuestion);
					customDialog.setRadioButtonListener(
							QuestionScreenUtils.this, initListenerTemp);

					int screenwidth = ((Activity) context)
							.getWindowManager().getDefaultDisplay()
							.getWidth();

					customDialog.show();
					customDialog
							.getWindow()
							.setLayout(
									screenwidth
											- (int) QuestionScreenUtils.convertDpToPixel(
													20, context),
									LayoutParams.WRAP_CONTENT);
					customDialog.setFlagLayoutVisibility(0);
				}
			}
		});
	}

	/**
	 * Method used to set Header Text
	 * 
	 * @param htmlString
	 *            to be shown.
	 */
	public void setHeaderText(String htmlString) {
		// Skips null and the text "null". Jsoup strips the markup, so the toolbar shows only the
		// body's plain text. The context must be a QuestionScreenActivity.
		if (htmlString != null && !htmlString.equalsIgnoreCase("null")) {
			Document document = Jsoup.parse(htmlString);
			((QuestionScreenActivity) context).setToolBar(document
					.body().text());
		}
	}

	/**
	 * Method used to set data to be shown in header view of list.
	 *
	 * @param aQuery query of the header view.
	 * @param initData thread data
	 * @param inflater to inflate views
	 */
	public void setHeaderData(AQuery aQuery, AskandAnswerInitData initData,
			LayoutInflater inflater) {

		// Keeps the user map for setHeaderBottomLayout, which runs at the end of this method.
		mUserMap = initData.getUsersMap();
		String userName = "";
		Map<String, AskandAnswerUserData> tempUserMap = initData.getUsersMap();
		AskandAnswerExpertQuestionData queData = initData.getAskandAnswerExpertQuestionData();

		// The author is looked up by the question's user id. When no user is found, the name stays
		// empty, no image is set, and the stored first and last names keep their earlier values.
		AskandAnswerUserData user = (AskandAnswerUserData) tempUserMap.get(queData.getUserId());
		
		if (user != null) {
			userName = Utils.getTruncatedUserName(user.getUserFullName(),
					user.getFirstName(), user.getLastName(), 15);
		}
		
		if (user != null) {
			mFirstName = user.getFirstName();
			mLastName = user.getLastName();
		}
		
		if (user != null) {
			Utils.setUserImage(R.id.questionUserImage_screen, aQuery, user,
					0, context);
		}

		// The WebView gets the wrapped and processed HTML. The toolbar title is built from the raw
		// question HTML with its backslashes removed.
		String header = processQuesHtml(queData);
		setHeaderText(queData.getHtml()
				.replace("\\", ""));

		aQuery.id(R.id.question_user_name_screen).text(userName);
		// Shows " asked in " followed by the subject name and the time since the question was
		// asked.
		aQuery.id(R.id.question_text_desc_screen).text(
				" asked in " + queData.getSubjectName() + ", "
						+ CommonUtils.getAskedQuestionTimeInteval(queData.getLastAsked()));

		loadWebViewData(
				aQuery.id(R.id.questionViewId_screen)
						.getWebView(),
				header);

		setHeaderBottomLayout(queData, inflater);
	}

	/**
	 * Method which processes the question's post.
	 * 
	 * @param queData
	 * @return processed html text.
	 */
	private String processQuesHtml(AskandAnswerExpertQuestionData queData){

		// Wraps the question HTML in a full page with a viewport meta tag and two script
		// functions, Large and imageClick, that forward to the Android interface object. The page
		// then passes through the shared tag-removal and question-page manipulation helpers.
		String htmlContent = CommonUtils.removeUnusedTags("<html><head><title>Lesson</title>"
				+ "<meta name='viewport' content='width=device-width'/></head><body>"
				+ queData.getHtml() +
				"</body>"
				+ "<script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){  Android.showVideo(extension,vidSrc);  } function imageClick(src){  Android.imagePath(src);  }</script></html>");

		htmlContent = CommonUtils
				.manipulateHtml(htmlContent, CommonConstants.CONTENT_TYPE.QUESTION__DETAIL_PAGE);

		MLog.d("DEBUG123-", htmlContent);

		return htmlContent;

	}

	/**
	 * Method which sets the text of question's text with math tag in webview.
	 * 
	 * @param webView
	 *            which shows the question.
	 * @param htmlString
	 *            string which is to be formatted in web view.
	 */
	public void loadWebViewData(WebView webView, String htmlString) {
		String destHTMLData = "";
		CommonUtils.setWebViewContentFontSize(webView.getSettings(), context);
		// The escaped copy is used only on the math path.
		String escapedHtmlString = Utils.doubleEscapeTeX(htmlString);
		// HTML that contains a <math tag is appended to the index.html asset page, which supplies
		// the opening markup that the </div></body></html> suffix here closes.
		if (htmlString.contains("<math")) {

			destHTMLData = FileUtils
					.getAssetFileAsString(context, "index.html")
					+ "<font color='#000'>" + escapedHtmlString + "</font>" + "</div></body></html>";
			mData = destHTMLData;
			try {
				// The page is URL-encoded for loadData, and the + signs the encoder uses for
				// spaces are turned back into spaces.
				String encodedHTML = URLEncoder.encode(destHTMLData, "utf-8");
				encodedHTML = encodedHTML.replaceAll("\\+", " ");
				webView.loadData(encodedHTML, "text/html; charset=UTF-8", null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			// Without math the HTML is loaded directly with every + removed, while mData keeps the
			// text with its + signs. JavaScript and the Android interface are turned on only in
			// this branch.
			htmlString = "<font color='#000'>" + htmlString + "</font>";
			webView.loadData(htmlString.replaceAll("\\+", ""),
					"text/html; charset=UTF-8", null);
			mData = htmlString;
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new WebAppInterface(context),
					"Android");
		}
	}

	/**
	 * Method used to set bottom part of header list.
	 * 
	 * @param queData
	 * @param inflater
	 */
	public void setHeaderBottomLayout(AskandAnswerExpertQuestionData queData, LayoutInflater inflater) {

		int noOfAnswers = 0;
		String answerText = "";
		int answerTextColor = 0;
		
		// The answer count starts from the comment count, or stays 0 if that is not a number. It
		// is then replaced by noOfAnswers when that value is present and not "null"; a non-numeric
		// noOfAnswers throws NumberFormatException.
		try {
			noOfAnswers = Integer.parseInt(queData.getNoOfComments());
		} catch (Exception e) {
			// keeps 0 when the comment count is not a number
		}
		
		if(queData.getNoOfAnswers() != null && !queData.getNoOfAnswers().equalsIgnoreCase("null")){
			noOfAnswers = Integer.parseInt(queData.getNoOfAnswers());
		}
		
		// Shows "N Answers" when there are answers, else the shared no-answers constant.
		if (noOfAnswers > 0) {
			answerText = noOfAnswers + " Answers";
			answerTextColor = context.getResources().getColor(
					R.color.answers_none);
		} else {
			answerText = CommonConstants.NO_ANSWERS;
			answerTextColor = context.getResources().getColor(
					R.color.answers_some);
		}

		// An expert seal of "1" hides the add-answer button and adds a footer with the closed
		// message. Otherwise the footer offers its own add-answer button, and the top button shows
		// only when the question has answers.
		if (queData.getExpertSeal().equalsIgnoreCase(String.valueOf(1))) {
			aQuery.id(R.id.addanswerButtonId_question).gone();
			addListViewFooterView(inflater, true);
		} else {
			aQuery.id(R.id.addanswerButtonId_question).visible();
			addListViewFooterView(inflater, false);

			if (noOfAnswers > 0) {
				aQuery.id(R.id.addanswerButtonId_question).visible();
			} else {
				aQuery.id(R.id.addanswerButtonId_question).gone();
			}
		}
		
		String questionUserId = queData.getUserId();
		// Reads mUserMap, which setHeaderData sets, so this method must run after it.
		AskandAnswerUserData queUserData = mUserMap.get(questionUserId);
		Utils.setCommentTextData(aQuery, queData, context, "question_screen", null, -1, queUserData);
		addAnswerButtonClick(aQuery.id(R.id.addanswerButtonId_question).getView());
	}

	/**
	 * Method which adds footer view to list.
	 * 
	 * @param inflater
	 *            to inflate view
	 * @param expertStatus
	 *            expert status
	 */
	public void addListViewFooterView(LayoutInflater inflater, boolean expertStatus) {
		
		// Adds at most one footer. On later calls expertStatus has no effect, because the existing
		// footer is kept.
		if (aQuery.id(R.id.similarquestionlist)
				.getListView().getFooterViewsCount() == 0) {
			View footer = inflater.inflate(R.layout.ask_questionscreen_footer_item, null);
			Button addAnswerFooterButton = (Button) footer.findViewById(R.id.addanswerButtonId_question_footer);
			TextView expert_conversation_closed_text = (TextView) footer.findViewById(R.id.expert_conversation_closed_id);
			View footerDivider = footer.findViewById(R.id.footerViewDivider);
			
			if (expertStatus) {
				expert_conversation_closed_text.setVisibility(View.VISIBLE);
				addAnswerFooterButton.setVisibility(View.GONE);
				footerDivider.setVisibility(View.VISIBLE);
			} else {
				expert_conversation_closed_text.setVisibility(View.GONE);
				addAnswerFooterButton.setVisibility(View.VISIBLE);
				footerDivider.setVisibility(View.GONE);
			}
			
			addAnswerButtonClick(addAnswerFooterButton);
			// The footer is added as a non-selectable list item.
			aQuery.id(R.id.similarquestionlist)
					.getListView().addFooterView(footer, null,false);
		}

	}

	/**
	 * Method called when add answer button is clicked by user. Opens the add
	 * answer screen with the question's data.
	 * 
	 * @param view
	 */
	public void addAnswerButtonClick(View view) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Names, HTML and id are read at click time, so they reflect the latest header
				// fill when the add-answer screen opens with these extras.
				Bundle b = new Bundle();
				b.putString("first_name", mFirstName);
				b.putString("last_name", mLastName);
				b.putString("question_data", mData);
				b.putString("questionId_addanswer",
						questionId);
				CommonUtils.openActivity(context, "Add Answer",
						AskQuestionActivity.class,true, b,
						1);
			}
		});

	}

	@Override
	public void radioButtonClicked(int postId, EditText editText,
			RadioButton radio1, RadioButton radio2, RadioButton radio3,
			InitListener list, String isQuestion) {

		// Maps the choice to flag type 1, 2 or 3. Type 3 needs non-blank text; when it is blank, a
		// toast asks for a reason and no request is sent. With nothing selected, only a toast
		// appears.
		if (radio1.isChecked()) {
			callFlagTask(1, "", list, isQuestion);
		} else if (radio2.isChecked()) {
			callFlagTask(2, "", list, isQuestion);
		} else if (radio3.isChecked()) {
			String message = editText.getText().toString();

			if (message.trim().length() <= 0) {
				CommonUtils.showToast(
						context,
						context.getResources().getString(
								R.string.FLAGS_OTHER_REASON));
				message = context.getResources().getString(
						R.string.FLAG_OTHER_REASONS);
			} else {
				callFlagTask(3, message, list, isQuestion);
			}
		} else {
			CommonUtils.showToast(context, context.getResources().getString(
					R.string.FLAGS_NO_SELECTION_REASON));
		}

	}
	

	@Override
	public void expertRadioButtonClicked(int questionId, EditText editText,
			RadioButton radio1, RadioButton radio2, RadioButton radio3,
			InitListener list, String isQuestion) {

		// Maps the choice to rating-down codes 5, 7 and 9. The third needs non-blank text,
		// otherwise only a toast appears. With nothing selected nothing happens.
		if (radio1.isChecked()) {
			callExpertRatingDownTask(5, "", list, isQuestion);
		} else if (radio2.isChecked()) {
			callExpertRatingDownTask(7, "", list, isQuestion);
		} else if (radio3.isChecked()) {
			String message = editText.getText().toString();

			if (message.trim().length() <= 0) {
				CommonUtils.showToast(
						context,
						context.getResources().getString(
								R.string.EXPERT_FLAGS_OTHER_REASON));
				message = context.getResources().getString(
						R.string.EXPERT_FLAGS_OTHER_REASON);
			} else {
				callExpertRatingDownTask(9, message, list, isQuestion);
			}
		}
	}

	/**
	 * Method which makes the API call to flag off a question/answer
	 * 
	 * @param flagType
	 *            - type of flag chosen by user.
	 * @param reason
	 *            - reason to flag a question.
	 */
	public void callFlagTask(int flagType, String reason,
			InitListener initData, String isQuestion) {
		// Stores the item before the request so the flag response can mark it. The next flag or
		// rating call overwrites it.
		this.initListener = initData;
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			showProgress(true);
			AskAnswerManager mQueryManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			// The tag routes the response to setFlagANAData through onAPIResponse.
			mQueryManager.flagQuestionAnswer(
					"ASKANSWER_FLAG_MARKED_TAG",
					initData.getId(), flagType, reason, isQuestion);
		} else {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		}

	}

	/**
	 * Method which makes the API call to convey expert about the like/unlike
	 * question/answer.
	 * 
	 * @param flagType
	 *            - rating of the question
	 * @param reason
	 *            - reason, in case of unlike.
	 */
	public void callExpertRatingDownTask(int flagType, String reason,
			InitListener initData, String isQuestion) {
		// Stores the item for the response, as in callFlagTask. isQuestion is not sent on this
		// call.
		this.initListener = initData;
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			showProgress(true);
			AskAnswerManager mQueryManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			mQueryManager.expertRatingDownReason(
					"ASKANSWER_EXPERT_RATING_DOWN_TAG",
					initData.getId(), flagType, reason);
		} else {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		}
	}

	/**
	 * Method which is called when flagging API retuns success response.
	 */
	private void success(String message, InitListener tempList,
			boolean isQuestionDeleted, boolean isAnswerDeleted) {
		// Hides progress and marks the item flagged. A flagged question also sets
		// Utils.questionScreenQuestionFlaged, and a closed one sets Utils.isClosed.
		showProgress(false);
		if (tempList instanceof AskandAnswerExpertQuestionData) {
			Utils.questionScreenQuestionFlaged = 1;
		}

		if (isQuestionDeleted) {
			Utils.isClosed = true;
		}

		tempList.setFlaged(true);
		// Swaps the icon that flagViewClick registered to the selected drawable, if there is one.
		View imageView = (ImageView) tempList.getFlagView();
		
		if (imageView != null) {
			((ImageView) imageView).setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.flagselected));
		}
		
		// Clears the attempt list to an empty string and moves the flag dialog to layout state 1.
		tempList.setNoOfInappAttempt(new String());
		customDialog.setFlagLayoutVisibility(1);
	}

	/**
	 * Method which is called when like/unlike expert your reason API returns
	 * success response.
	 */
	private void expertRatingDownSuccess(String message,
			boolean isQuestionDeleted) {
		showProgress(false);
		if (isQuestionDeleted) {
			Utils.isClosed = true;
		}
		// Requires the expert-rating dialog opened by setAnswerLikedApiResponse, and moves its
		// reason layout to state 1.
		CustomDialogExpertRating.setExpertRatingDownReason(1);
	}

	/**
	 * Method which is called when flagging API call returns failure response.
	 * 
	 * @param message
	 *            - failure message.
	 * @param isQuestionDeleted
	 *            - whether the question got closed.
	 */
	private void failure(String message, boolean isQuestionDeleted) {
		showProgress(false);
		// Hides progress and moves the flag dialog to layout state 2, so customDialog must already
		// exist.
		customDialog.setFlagLayoutVisibility(2);
	}

	public void likedResponse(int ratingId, TextView unlike_TextView,
			ImageView unlikedImageView, InitListener list,
			int position, View progressView, String success) {

		// Only a success string updates the view and sets the item's tag to true, which keeps
		// setLikedView from resetting the counts. In every case the progress view is hidden and
		// the control is shown and enabled again.
		if (success.equalsIgnoreCase("success")) {
			list.setTag(true);
			setlikedApiResponse(ratingId, unlikedImageView,
					unlike_TextView, list, position);
		}

		progressView.setVisibility(View.INVISIBLE);
		View parentView = (View) unlikedImageView.getParent();
		parentView.setVisibility(View.VISIBLE);
		parentView.setEnabled(true);
	}

	/**
	 * unlikedImageView carries the liked icon and likeImageView the unliked one, as passed by
	 * setLikeUnlikeData, so setAnswerLikedApiResponse gets them in liked, unliked order.
	 */
	public void answerLikedResponse(int ratingId, TextView unlike_TextView,
			ImageView unlikedImageView, InitListener list, int position,
			View progressView, String success, ImageView likeImageView,
			TextView helpfull_textView) {

		// On success the item's tag is set to true before the view update, matching likedResponse.
		if (success.equalsIgnoreCase("success")) {
			list.setTag(true);
			setAnswerLikedApiResponse(ratingId, unlikedImageView,
					unlike_TextView, list, position, likeImageView,helpfull_textView);
		}

		// Whether or not the call succeeded, the progress view is hidden and the like control's
		// parent is shown and enabled again.
		progressView.setVisibility(View.INVISIBLE);
		View parentView = (View) unlikedImageView.getParent();
		parentView.setVisibility(View.VISIBLE);
		parentView.setEnabled(true);
	}

	/**
	 * Method to display progressbar
	 */
	private void showProgress(boolean status) {
		CommonUtils.showProgress(context, status);
	}

	/**
	 * Server errors produce no change on screen here.
	 */
	@Override
	public void onInternalServerError(String tag, String message) {}

	/**
	 * JSON parsing errors likewise produce no change on screen.
	 */
	@Override
	public void onAPIParsingException(JSONException e, String actionTag) {}

	@Override
	public void onAPIResponse(AppData appData, String actionTag) {
		// Like, flag and expert-rating results are handled only when the response succeeded, and
		// each is cast to LikeUnlikeData.
		if (appData != null && appData.isSucceeded()) {
			if (actionTag == "ASKANSWER_LIKE_UNLIKE_TAG") {
				setLikeUnlikeData((LikeUnlikeData) appData);
			}
			if (actionTag == "ASKANSWER_FLAG_MARKED_TAG") {
				setFlagANAData(((LikeUnlikeData) appData)
						.getJsonResponse());
			}
			if (actionTag == "ASKANSWER_EXPERT_RATING_DOWN_TAG") {
				setExpertRatingDownReason((String) ((LikeUnlikeData) appData)
						.getData());
			}
		}

		// The thread result is passed on even when it did not succeed, so setList can show its
		// error message; a null result becomes setList(null, null).
		if (actionTag == "ASKANSWER_QUESTION_THREAD_TAG") {
			if (appData != null) {

				AskandAnswerInitData InitData = (AskandAnswerInitData) appData;
				setList(InitData, InitData.getErrorMessage());
			} else {
				setList(null, null);
			}
		}

		// The follow response flips the label and moves the count by one regardless of success,
		// reading the current state from the label. Example: "Follow" with count 3 becomes
		// "Following" with 4.
		if (actionTag == "ASKANSWER_FOLLOW_TAG") {
			aQuery.id(R.id.followQuestion).invisible();
            int NoOfFollowers = Integer.parseInt(String.valueOf(aQuery
					.id(R.id.tvFollowCount).getText()));
			if (aQuery.id(R.id.follow_static_view_id).getText()
					.equals("Follow")) {
				NoOfFollowers++;
				aQuery.id(R.id.follow_static_view_id).text("Following");
			} else {
				NoOfFollowers--;
				aQuery.id(R.id.follow_static_view_id).text("Follow");
			}
			aQuery.id(R.id.tvFollowCount)
					.text(String.valueOf(NoOfFollowers));
		}
	}

	/**
	 * Method used to check result of flag question.
	 * 
	 * @param flagResult
	 *            - JSON response string
	 */
	private void setFlagANAData(String flagResult) {
		// Null, the text "null" and an empty string count as failure. An "error" key fails, and a
		// "success" key succeeds, with a "closed" key also marking the question closed. An object
		// with neither key does nothing.
		if (flagResult != null && !flagResult.equalsIgnoreCase("null")
				&& !flagResult.isEmpty()) {
			try {

				// Malformed JSON is treated as a failure.
				JSONObject root = new JSONObject(flagResult);
				if (root.has("error")) {
					failure("error", false);
				} else if (root.has("success")) {
					if (root.has("closed")) {
						success("success", initListener, true, false);
					} else {
						success("success", initListener, false, false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				failure("error", false);
			}
		}else{
			failure("error", false);
		}

	}

	/**
	 * Method used to handle the result of expert rating down reason task.
	 * 
	 * @param expertRatingDownReason
	 *            - response string
	 */
	private void setExpertRatingDownReason(String expertRatingDownReason) {
		// A plain string result: "error" fails and "success" succeeds. Any other non-empty text
		// does nothing, while null, "null" and empty count as failure.
		if (expertRatingDownReason != null
				&& !expertRatingDownReason.equalsIgnoreCase("null")
				&& !expertRatingDownReason.isEmpty()) {
			try {

				if (expertRatingDownReason.equalsIgnoreCase("error")) {
					failure("error", false);
				} else if (expertRatingDownReason.equalsIgnoreCase("success")) {
					if (expertRatingDownReason.equalsIgnoreCase("closed")) {
						expertRatingDownSuccess("success", true);
					} else {
						expertRatingDownSuccess("success", false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failure("error", false);
			}
		}else{
			failure("error", false);
		}

	}

	/**
	 * Method used to set like unlike data.
	 * 
	 * @param appdata
	 *            - LikeUnlikeData object
	 */
	private void setLikeUnlikeData(LikeUnlikeData appdata) {
		LikeUnlikeData likeunlikedata = (LikeUnlikeData) appdata;
		String response = likeunlikedata.getJsonResponse();

		// Any response that contains "success" counts as success. isQuestion "1" routes to the
		// question handler, anything else to the answer handler.
		if (response != null && response.contains("success")) {
			if (likeunlikedata.getIsQuestion().equals("1")) {
				likedResponse(likeunlikedata.getRatingId(),
						likeunlikedata.getLikedTextView(),
						likeunlikedata.getLikedImageView(),
						likeunlikedata.getInitListener(),
						likeunlikedata.getPosition(),
						likeunlikedata.getProgressView(), "success");
			} else {
				likeunlikedata.getJsonResponse();
				answerLikedResponse(likeunlikedata.getRatingId(),
						likeunlikedata.getLikedTextView(),
						likeunlikedata.getLikedImageView(),
						likeunlikedata.getInitListener(),
						likeunlikedata.getPosition(),
						likeunlikedata.getProgressView(), "success",likeunlikedata.getUnLikedImageView(),likeunlikedata.getHelpfullTextView());
			}
		} else if (response != null
				&& response.equalsIgnoreCase("error")) {
			// Error responses go to likedResponse with "error", which only restores the like
			// control and changes no counts.
			likedResponse(likeunlikedata.getRatingId(),
					likeunlikedata.getLikedTextView(),
					likeunlikedata.getLikedImageView(),
					likeunlikedata.getInitListener(),
					likeunlikedata.getPosition(),
					likeunlikedata.getProgressView(), "error");
		} else {
			likedResponse(likeunlikedata.getRatingId(),
					likeunlikedata.getLikedTextView(),
					likeunlikedata.getLikedImageView(),
					likeunlikedata.getInitListener(),
					likeunlikedata.getPosition(),
					likeunlikedata.getProgressView(), "error");
		}
	}

}
