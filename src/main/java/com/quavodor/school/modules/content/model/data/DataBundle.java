/*
 * Carries the ids, names, feature flags and positions that a subject, textbook or chapter screen
 * received, as plain getter/setter pairs with no checks, so any field left unset stays null, 0 or
 * false. Because the class is Serializable it can travel as one serialized value. Serializing it
 * also serializes textbookData and chapterFeaturesList, so whatever they hold has to be
 * serializable too.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.account.model.data.TextbookData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a subject, textbook or chapter screen was opened with, handed on to its tabs.
 */
public class DataBundle implements Serializable {

    /**
     * Ids are kept as strings exactly as given. Nothing here parses or validates them, so callers
     * that need numbers must convert them.
     */
    private String subjectId;
    private String textbookId;
    private String chapterId;
    private String gradeId;
    private String boardId;
    private String chapterName;
    private String imageUrl;
    /**
     * Kept as the string it was set to; nothing in this class interprets its value.
     */
    private String hideInAskNAns;
    private String mTextbookName;
    private String mPassedCurrentFeature;
    /**
     * Feature flags are plain ints stored as given. This class attaches no meaning to particular
     * values, and a flag that was never set reads as 0.
     */
    private int hasAccess;
    private int hasLp;
    private int hasChapterTest;
    private int hasRevisionNotes;
    private int hasPopularQuestion;
    private int hasOnlineTuition;
    private int hasBookmarks;
    private int contentType;
    private int passedPos;
    private int passedPosition;
    /**
     * False unless set, so a bundle built without setPassedFromSearch reads as not opened from
     * search.
     */
    private boolean passedFromSearch;
    /**
     * Null until setTextbookData is called. getTextbookData returns this same object, so changes
     * made through it show up in the bundle.
     */
    private TextbookData textbookData;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list are
     * seen here.
     */
    private ArrayList<String> chapterFeaturesList;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHideInAskNAns() {
        return hideInAskNAns;
    }

    public void setHideInAskNAns(String hideInAskNAns) {
        this.hideInAskNAns = hideInAskNAns;
    }

    public void setmTextbookName(String mTextbookName) {
        this.mTextbookName = mTextbookName;
    }

    public void setmPassedCurrentFeature(String mPassedCurrentFeature) {
        this.mPassedCurrentFeature = mPassedCurrentFeature;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasPopularQuestion() {
        return hasPopularQuestion;
    }

    public void setHasPopularQuestion(int hasPopularQuestion) {
        this.hasPopularQuestion = hasPopularQuestion;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }

    public void setHasBookmarks(int hasBookmarks) {
        this.hasBookmarks = hasBookmarks;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setPassedPos(int passedPos) {
        this.passedPos = passedPos;
    }

    public void setPassedPosition(int passedPosition) {
        this.passedPosition = passedPosition;
    }

    public boolean isPassedFromSearch() {
        return passedFromSearch;
    }

    public void setPassedFromSearch(boolean passedFromSearch) {
        this.passedFromSearch = passedFromSearch;
    }

    public TextbookData getTextbookData() {
        return textbookData;
    }

    /**
     * Stores the reference given; passing null clears it.
     */
    public void setTextbookData(TextbookData textbookData) {
        this.textbookData = textbookData;
    }

    public void setChapterFeaturesList(ArrayList<String> chapterFeaturesList) {
        this.chapterFeaturesList = chapterFeaturesList;
    }
}
