package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.TOP_HEADER_ITEM_TYPE;

/**
 * An upcoming online class of the current course, shown as a top header card. The thumbnail is
 * filled in later from the chapter data, or set to "DefaultImage" when there is none.
 */
public class UpcomingClassData implements DashboardTopHeaderItem {

    private String title;
    private String subjectId;
    private String chapterId;
    /** Start of the class in milliseconds since the epoch. */
    private long startTime;
    private String thumbNailImgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getThumbNailImgUrl() {
        return thumbNailImgUrl;
    }

    public void setThumbNailImgUrl(String thumbNailImgUrl) {
        this.thumbNailImgUrl = thumbNailImgUrl;
    }

    @Override
    public int getDashboardTopHeaderItemType() {
        return TOP_HEADER_ITEM_TYPE.UPCOMING_CLASS;
    }
}
