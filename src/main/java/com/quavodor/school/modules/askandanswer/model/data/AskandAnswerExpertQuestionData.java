/*
 * Holds one question as filled from a response, with the same InitListener accessors as an answer
 * so rating, like and flag code can serve both. The answer list is created on first access and a
 * missing up-count reads as "0". The transient fields carry per-row screen state that Serializable
 * does not keep.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import android.view.View;

import com.quavodor.school.modules.askandanswer.utils.InitListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question: its HTML, author, subject and chapter, counts, expert badges, the users who liked,
 * followed or flagged it and, in a thread, its answers. Ids are kept as strings, as sent.
 */
public class AskandAnswerExpertQuestionData implements InitListener, Serializable {

	/**
	 * Ids and counts stay strings as received, so callers that need numbers must parse them.
	 */
	private String id;
	private String userId;
	private String html;
	private String subjectName;
	private String subjectId;
	private String chapterId;
	private String curriculumId;
	private String gradeId;
	private String textbookId;
	private String lastAsked;
	private String noOfComments;
	private String noOfAnswers;
	private String hasExpertUp;
	private String expertSeal;
	private String noOfUp;
	private ArrayList<String> likedList;
	private ArrayList<String> unLikedList;
	private ArrayList<String> followedByList;
	private String noOfInappAttempt;
	/**
	 * May be absent from the response; getAnswersList then creates an empty list and keeps it.
	 */
	private List<AskandAnswerExpertAnswerData> answersList;

	/**
	 * These fields are transient: after serialization and reading back, tag and flaged are false
	 * and the flag view is null.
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

	public String getSubjectName() {
		return subjectName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getCurriculumId() {
		return curriculumId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public String getLastAsked() {
		return lastAsked;
	}

	public String getNoOfComments() {
		return noOfComments;
	}

	public String getNoOfAnswers() {
		return noOfAnswers;
	}

	public String getHasExpertUp() {
		return hasExpertUp;
	}

	@Override
	public String getExpertSeal() {
		return expertSeal;
	}

	/** Never null: a question without answers has an empty list. */
	public List<AskandAnswerExpertAnswerData> getAnswersList() {
		// The new list is stored in the field, so answers a caller adds to the returned list stay
		// with the question.
		if (answersList == null) {
			answersList = new ArrayList<AskandAnswerExpertAnswerData>();
		}
		return answersList;
	}

	@Override
	public ArrayList<String> getLikedList() {
		return likedList;
	}

	@Override
	public ArrayList<String> getUnLikedList() {
		return unLikedList;
	}

	@Override
	public ArrayList<String> getFollowedByList() {
		// May be null when the response has no follower list; nothing in this class creates one.
		return followedByList;
	}

	@Override
	public String getNoOfUp() {
		// A missing count reads as "0" instead of null.
		return noOfUp == null ? "0" : noOfUp;
	}

	@Override
	public void setNoOfUp(String noOfUp) {
		this.noOfUp = noOfUp;
	}

	@Override
	public void setLikeCount(int likeCount) {
		// The count is kept as text: 12 is stored as "12".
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

	/** The count shown comes from the follower list, so only the list size is kept. */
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
}
