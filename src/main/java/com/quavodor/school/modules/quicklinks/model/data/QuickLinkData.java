/*
 * Serializable value object for one quick link. Its fields are set only through
 * getStudyMaterialLink, which fixes contentType to study material, and are read through getters.
 * isSameLink defines identity by subject, textbook, chapter and tab, and ignores the header,
 * title, picture and feature flags.
 */
package com.quavodor.school.modules.quicklinks.model.data;

import java.io.Serializable;

/**
 * A link back into a chapter the user has studied: what to show (header, sub-header, picture)
 * and where it leads (subject, textbook, chapter and the chapter's features). contentType says
 * which chapter tab opens: 0 study material, 1 tests, 3 revision notes.
 */
public class QuickLinkData implements Serializable {

    public static final String TYPE_RECENT = "recent";
    /**
     * The contentType value for the study-material tab, and the only value the factory assigns.
     */
    public static final int CONTENT_STUDY_MATERIAL = 0;

    private String linkType;
    private int contentType;
    private String header;
    private String subHeader;
    private String imageUrl;
    private String title;
    /**
     * These feature flags are kept as ints; this class only stores and returns them and does not
     * interpret them.
     */
    private int hasLp;
    private int hasChapterTest;
    private int hasRevisionNotes;
    private int hasPopularQuestion;
    private int hasOnlineTuition;
    private int onlineTuitionCourseId;
    private int subjectId;
    private int textbookId;
    private int chapterId;

    /** The link type of recently studied links. */
    public static String getRecentTypeInstance() {
        return TYPE_RECENT;
    }

    /**
     * Copies every argument into a new link unchanged, with no null or range checks, so a null
     * header or picture URL is stored as null.
     */
    public static QuickLinkData getStudyMaterialLink(String linkType, String header, String subHeader, String imageUrl, String title,
                                                     int hasLp, int hasChapterTest, int hasRevisionNotes, int hasPopularQuestion,
                                                     int hasOnlineTuition, int onlineTuitionCourseId, int subjectId, int textbookId, int chapterId) {
        QuickLinkData link = new QuickLinkData();
        link.linkType = linkType;
        // Fixed here, so links from this factory match only other study-material links in
        // isSameLink.
        link.contentType = CONTENT_STUDY_MATERIAL;
        link.header = header;
        link.subHeader = subHeader;
        link.imageUrl = imageUrl;
        link.title = title;
        link.hasLp = hasLp;
        link.hasChapterTest = hasChapterTest;
        link.hasRevisionNotes = hasRevisionNotes;
        link.hasPopularQuestion = hasPopularQuestion;
        link.hasOnlineTuition = hasOnlineTuition;
        link.onlineTuitionCourseId = onlineTuitionCourseId;
        link.subjectId = subjectId;
        link.textbookId = textbookId;
        link.chapterId = chapterId;
        return link;
    }

    /** True when both lead to the same tab of the same chapter. */
    public boolean isSameLink(QuickLinkData other) {
        // A null argument gives false. For example, chapter 7 of textbook 2 in subject 3 matches
        // another link with the same three ids and tab, even if its header or title differs.
        return other != null && other.chapterId == chapterId && other.textbookId == textbookId
                && other.subjectId == subjectId && other.contentType == contentType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getHasLp() {
        return hasLp;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public int getHasPopularQuestion() {
        return hasPopularQuestion;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }
}
