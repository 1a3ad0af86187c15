/*
 * Carries a response from the parser back to the screen's listener, together with the row views
 * and InitListener item captured when the request was built. Only the full constructor sets those.
 * Flag and expert-rating responses use the short constructor, which leaves the views, item and
 * isQuestion null and ratingId and position 0.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.askandanswer.utils.InitListener;

/**
 * Answer to a like, flag or expert-rating request: the raw response text plus the views and item
 * the request was made for, so the screen can update the right row.
 */
public class LikeUnlikeData extends AppData {

	private String jsonResponse;
	/**
	 * Whether the rated item is a question, kept as the text the parser was given.
	 */
	private String isQuestion;
	private int ratingId;
	private TextView likedTextView;
	private ImageView likedImageView;
	private ImageView unLikedImageView;
	private TextView helpfullTextView;
	private InitListener initListener;
	/**
	 * Row index as passed to the parser; 0 when the short constructor was used.
	 */
	private int position;
	private View progressView;

	/**
	 * Only the response text is set; a reader of this instance should use getJsonResponse or the
	 * data the parser set on it.
	 */
	public LikeUnlikeData(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public LikeUnlikeData(String jsonResponse, String isQuestion, int ratingId, ImageView likedImageView,
			TextView likedTextView, InitListener initListener, int position, View progressView,
			ImageView unLikedImageView, TextView helpfullTextView) {
		this.jsonResponse = jsonResponse;
		this.isQuestion = isQuestion;
		this.ratingId = ratingId;
		this.likedImageView = likedImageView;
		this.likedTextView = likedTextView;
		this.initListener = initListener;
		this.position = position;
		this.progressView = progressView;
		this.unLikedImageView = unLikedImageView;
		this.helpfullTextView = helpfullTextView;
	}

	public String getJsonResponse() {
		return jsonResponse;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public int getRatingId() {
		return ratingId;
	}

	public TextView getLikedTextView() {
		return likedTextView;
	}

	public ImageView getLikedImageView() {
		return likedImageView;
	}

	public ImageView getUnLikedImageView() {
		return unLikedImageView;
	}

	public TextView getHelpfullTextView() {
		return helpfullTextView;
	}

	public InitListener getInitListener() {
		return initListener;
	}

	public int getPosition() {
		return position;
	}

	public View getProgressView() {
		return progressView;
	}
}
