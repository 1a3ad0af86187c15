/*
 * OrmLite row describing one chapter of a textbook. It holds the chapter's number, name and
 * picture, its counts of lessons and tests, and int flags for the kinds of content and access it
 * offers. Besides these columns it carries a pressed flag for the screen alone, which is neither
 * stored in the table nor serialized.
 */
package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;

/** A chapter of a textbook, table "Chapter" (read with raw SQL by StudyModuleManager). */
@DatabaseTable(tableName = "Chapter")
public class ChapterData extends AppData {

    /**
     * Generated row key, separate from chapterId. Nothing here keeps chapterId unique, so one
     * chapter can be stored in more than one row.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int chapterId;
    /**
     * Id of the textbook this chapter belongs to, the link by which a textbook's chapters are
     * selected.
     */
    @DatabaseField
    private int chapterTextbookId;
    @DatabaseField
    private int flow;
    /**
     * This and the other has fields, like isFree, are stored as ints, not booleans. A field never
     * set reads 0.
     */
    @DatabaseField
    private int hasChapterTest;
    @DatabaseField
    private int hasRevisionNotes;
    @DatabaseField
    private int hasAccess;
    @DatabaseField
    private int hasLp;
    @DatabaseField
    private int hasCurr;
    @DatabaseField
    private int isFree;
    @DatabaseField
    private int chapterNo;
    /**
     * The chapter's lesson total. It is kept apart from the per-lesson counts in lesson_progress,
     * so the two can differ.
     */
    @DatabaseField
    private int numberOfLessons;
    @DatabaseField
    private int noOfWrittenTest;
    @DatabaseField
    private int noOfMCQTest;
    @DatabaseField
    private int hasBoardPaperQuestion;
    @DatabaseField
    private int hasSolvedPaperQuestion;
    @DatabaseField
    private int hasOnlineTuition;
    /**
     * Name and picture URL are the only text columns. Both stay null until set.
     */
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private String imageUrl;
    /**
     * Screen-only pressed state. Without a DatabaseField annotation it is never a column, and
     * transient keeps it out of Java serialization, so it is false on any object just read from
     * the table or deserialized.
     */
    private transient boolean pressed;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterTextbookId() {
        return chapterTextbookId;
    }

    public void setChapterTextbookId(int chapterTextbookId) {
        this.chapterTextbookId = chapterTextbookId;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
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

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public int getNumberOfLessons() {
        return numberOfLessons;
    }

    public void setNumberOfLessons(int numberOfLessons) {
        this.numberOfLessons = numberOfLessons;
    }

    public int getNoOfWrittenTest() {
        return noOfWrittenTest;
    }

    public void setNoOfWrittenTest(int noOfWrittenTest) {
        this.noOfWrittenTest = noOfWrittenTest;
    }

    public int getNoOfMCQTest() {
        return noOfMCQTest;
    }

    public void setNoOfMCQTest(int noOfMCQTest) {
        this.noOfMCQTest = noOfMCQTest;
    }

    public int getHasBoardPaperQuestion() {
        return hasBoardPaperQuestion;
    }

    public void setHasBoardPaperQuestion(int hasBoardPaperQuestion) {
        this.hasBoardPaperQuestion = hasBoardPaperQuestion;
    }

    public int getHasSolvedPaperQuestion() {
        return hasSolvedPaperQuestion;
    }

    public void setHasSolvedPaperQuestion(int hasSolvedPaperQuestion) {
        this.hasSolvedPaperQuestion = hasSolvedPaperQuestion;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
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

    /**
     * Returns the screen-only flag above, which no database read ever sets.
     */
    public boolean getPressed() {
        return pressed;
    }

    /**
     * Changes only this object in memory. Saving the row keeps no trace of it.
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }


}
