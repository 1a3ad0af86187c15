/*
 * Sends a like or unlike request through the base class's postData, tagged "like_feed". likeCard
 * records the item id parsed from the model's string id, the rating from the text view's tag, and
 * the isQuestion flag. It then picks the request by taskId: 0 posts user id, rating, message id
 * and flag, while 1 or 2 post only item id and like value. Any other taskId sends nothing.
 */
package com.quavodor.school.dashboard.feed.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.FeedPagerAdapter;
import com.quavodor.school.modules.askandanswer.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;

public class LikeManager extends Manager {

	private int messageId;
	private int ratingId;
	private String isQuestion;

	public LikeManager(ApiParser parser, OnAPIResponseListener listener) {
		super(parser, listener);
	}

	public void likeCard(String url, String isQuestion, ImageView likedImageView,
			TextView likedTextView, BaseModel loadedDetailModel, int position,
			View progressView, Model.TaskListener listener, int taskId,
			FeedPagerAdapter feedPagerAdapter) {
		// parseInt throws NumberFormatException for a non-numeric id. The cast unboxes the tag, so
		// an untagged view throws NullPointerException before any request is built.
		messageId = Integer.parseInt(loadedDetailModel.getId());
		ratingId = (Integer) likedTextView.getTag();
		this.isQuestion = isQuestion;
		if (taskId == 0) {
			callMyQuestionsApiResponse(url);
		} else if (taskId == 1 || taskId == 2) {
			callNcertTextBookLikeApi(url);
		}

	}

	private void callMyQuestionsApiResponse(String url) {
		// ConcurrentHashMap rejects null values, so a null user id or isQuestion throws
		// NullPointerException here.
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put(CommonConstants.USER_ID, Utils.getUserId());
		params.put("rating", String.valueOf(ratingId));
		params.put("messageId", String.valueOf(messageId));
		params.put("isQuestion", isQuestion);

		postData(url, null, params, "like_feed");
	}

	/**
	 * This method is public but reads messageId and ratingId set by likeCard. Called before
	 * likeCard, it sends 0 for both.
	 */
	public void callNcertTextBookLikeApi(String url) {

		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("itemId", String.valueOf(messageId));
		params.put("like", String.valueOf(ratingId));

		postData(url, null, params, "like_feed");
	}

}
