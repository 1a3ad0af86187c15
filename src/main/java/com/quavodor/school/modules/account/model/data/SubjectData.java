/*
 * Maps one row of the ORMLite "subject" table and also acts as a dashboard item of the subject
 * type. The stored columns are the subject's identity, its display order, its course and a set of
 * int feature flags, while the two textbook lists and the chapter list are not columns and live
 * only in memory. AccountManager.saveSubjects writes both textbook lists into the "textbook"
 * table, and when subjects are read back fillTextbooks rebuilds them by splitting the stored
 * textbooks on their isSolution flag.
 */
package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import java.util.ArrayList;
import java.util.List;

/**
 * A subject of a course, table "subject" (one row per course and subject); the textbook lists are
 * filled from table "textbook" when subjects are loaded.
 */
@DatabaseTable(tableName = "subject")
public class SubjectData implements Serializable, DashboardItem {

    /**
     * Generated row key, separate from subjectId because the same subject id can be stored once
     * per course; lookups go by courseId and subjectId, not by this value.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int subjectId;
    /**
     * Sort key: AccountManager loads subjects ascending by this column, so it sets their order in
     * the application and decides which subject getLiveSubjectIdForCourseId finds first.
     */
    @DatabaseField
    private int displayOrder;
    @DatabaseField
    private int hasTestGenerator;
    /**
     * AccountManager compares this flag with 1 to find the live-class subject of a course; any
     * other value counts as off there.
     */
    @DatabaseField
    private int hasOnlineTuition;
    @DatabaseField
    private int hasLiveTestSeries;
    @DatabaseField
    private int hasModelTest;
    @DatabaseField
    private int hasBoardPaper;
    @DatabaseField
    private int hideInAskAns;
    @DatabaseField
    private int hasRevisionNotes;
    @DatabaseField
    private int hasStudyMaterial;
    @DatabaseField
    private int hasChapterTest;
    @DatabaseField
    private int hasTextBookSolutions;
    @DatabaseField
    private int hasNcertSolution;
    @DatabaseField
    private String name;
    /**
     * Text matching CourseData's key; getSubjects filters on this column, and fillTextbooks uses
     * it together with subjectId to find the subject's textbooks.
     */
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String imageUrl;
    /**
     * Not a column; it starts empty so fillTextbooks can append straight into it and saveSubjects
     * can copy it without a null check. Holds the textbooks whose isSolution is not 1.
     */
    private List<TextbookData> textBookList = new ArrayList<TextbookData>();
    /**
     * Counterpart list for textbooks with isSolution equal to 1; saveSubjects stores it together
     * with textBookList in the one "textbook" table.
     */
    private List<TextbookData> textBookSolutions = new ArrayList<TextbookData>();
    /**
     * Not a column and has no initializer, so it stays null until setChapterDataList is called.
     */
    private List<ChapterData> chapterDataList;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }

    public int getHasLiveTestSeries() {
        return hasLiveTestSeries;
    }

    public void setHasLiveTestSeries(int hasLiveTestSeries) {
        this.hasLiveTestSeries = hasLiveTestSeries;
    }

    public int getHasModelTest() {
        return hasModelTest;
    }

    public void setHasModelTest(int hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public int getHasBoardPaper() {
        return hasBoardPaper;
    }

    public void setHasBoardPaper(int hasBoardPaper) {
        this.hasBoardPaper = hasBoardPaper;
    }

    public int getHideInAskAns() {
        return hideInAskAns;
    }

    public void setHideInAskAns(int hideInAskAns) {
        this.hideInAskAns = hideInAskAns;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasStudyMaterial() {
        return hasStudyMaterial;
    }

    public void setHasStudyMaterial(int hasStudyMaterial) {
        this.hasStudyMaterial = hasStudyMaterial;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getHasTextBookSolutions() {
        return hasTextBookSolutions;
    }

    public void setHasTextBookSolutions(int hasTextBookSolutions) {
        this.hasTextBookSolutions = hasTextBookSolutions;
    }

    public int getHasNcertSolution() {
        return hasNcertSolution;
    }

    public void setHasNcertSolution(int hasNcertSolution) {
        this.hasNcertSolution = hasNcertSolution;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the live list rather than a copy, and fillTextbooks adds to it through this getter.
     */
    public List<TextbookData> getTextBookList() {
        return textBookList;
    }

    public void setTextBookList(List<TextbookData> textBookList) {
        this.textBookList = textBookList;
    }

    public List<TextbookData> getTextBookSolutions() {
        return textBookSolutions;
    }

    public void setTextBookSolutions(List<TextbookData> textBookSolutions) {
        this.textBookSolutions = textBookSolutions;
    }

    public List<ChapterData> getChapterDataList() {
        return chapterDataList;
    }

    public void setChapterDataList(List<ChapterData> chapterDataList) {
        this.chapterDataList = chapterDataList;
    }

    /**
     * Both dashboard methods return fixed constants, so every subject reports the subject flow and
     * type whatever its fields hold.
     */
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.SUBJECT_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.SUBJECT;
    }

}
