/*
 * Holds one answer as filled from a response and implements InitListener, so like, flag and rating
 * code can handle answers and questions through the same accessors. The persistent fields are kept
 * by Serializable. The transient row state comes back as false and null after deserialization.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import android.view.View;

import com.quavodor.school.modules.askandanswer.utils.InitListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One answer of a question: its HTML, author, time, expert badges and the ids of the users who
 * liked, disliked or flagged it. The transient fields hold screen state only.
 */
public class AskandAnswerExpertAnswerData implements InitListener, Serializable {

	private String id;
	private String userId;
	private String html;
	private String lastAsked;
	private String hasExpertUp;
	private String expertSeal;
	private String noOfUp;
	private ArrayList<String> likedList;
	private ArrayList<String> unLikedList;
	private String noOfInappAttempt;
	private boolean imageContained;

	/**
	 * These fields are transient, so they are not written when the object is serialized; a copy
	 * read back has tag and flaged false and no flag view.
	 */
	private transient boolean tag;
	private transient boolean flaged;
	private transient View flagView;

	@Override
	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getHtml() {
		return html;
	}

	public String getLastAsked() {
		return lastAsked;
	}

	public String getHasExpertUp() {
		return hasExpertUp;
	}

	@Override
	public String getExpertSeal() {
		return expertSeal;
	}

	@Override
	public ArrayList<String> getLikedList() {
		return likedList;
	}

	@Override
	public ArrayList<String> getUnLikedList() {
		return unLikedList;
	}

	/** Answers are not followed; there is no follower list. */
	@Override
	public ArrayList<String> getFollowedByList() {
		// Callers that go through InitListener must handle null here, unlike with a question,
		// which returns its stored list.
		return null;
	}

	@Override
	public String getNoOfUp() {
		// An absent count reads as "0", so a display never shows null.
		return noOfUp == null ? "0" : noOfUp;
	}

	@Override
	public void setNoOfUp(String noOfUp) {
		this.noOfUp = noOfUp;
	}

	@Override
	public void setLikeCount(int likeCount) {
		// Stores the count as text: 7 becomes "7", which getNoOfUp then returns.
		this.noOfUp = String.valueOf(likeCount);
	}

	@Override
	public boolean getTag() {
		return tag;
	}

	@Override
	public void setTag(boolean tag) {
		this.tag = tag;
	}

	/**
	 * Does nothing, so a follower count passed for an answer is discarded.
	 */
	@Override
	public void setNoOfFollowers(String noOfFollowers) {
	}

	@Override
	public String getNoOfInappAttempt() {
		return noOfInappAttempt;
	}

	@Override
	public void setNoOfInappAttempt(String noOfInappAttempt) {
		this.noOfInappAttempt = noOfInappAttempt;
	}

	@Override
	public boolean isFlaged() {
		return flaged;
	}

	@Override
	public void setFlaged(boolean flaged) {
		this.flaged = flaged;
	}

	@Override
	public void setFlagView(View flagView) {
		this.flagView = flagView;
	}

	@Override
	public View getFlagView() {
		return flagView;
	}

	public boolean isImageContained() {
		return imageContained;
	}
}
