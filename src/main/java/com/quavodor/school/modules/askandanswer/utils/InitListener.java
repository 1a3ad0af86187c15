package com.quavodor.school.modules.askandanswer.utils;

import android.view.View;

import java.util.ArrayList;

/**
 * What the question screen needs from a question or an answer to show and change its likes,
 * followers and flag state.
 */
public interface InitListener {

	String getId();

	ArrayList<String> getLikedList();

	ArrayList<String> getUnLikedList();

	ArrayList<String> getFollowedByList();

	String getNoOfUp();

	void setNoOfUp(String noOfUp);

	void setLikeCount(int likeCount);

	/** True once the like state was changed on screen, so it is not redrawn from the server data. */
	boolean getTag();

	void setTag(boolean tag);

	void setNoOfFollowers(String noOfFollowers);

	/** Comma-separated ids of the users who flagged the item. */
	String getNoOfInappAttempt();

	void setNoOfInappAttempt(String noOfInappAttempt);

	boolean isFlaged();

	void setFlaged(boolean flaged);

	void setFlagView(View flagView);

	View getFlagView();

	String getExpertSeal();
}
