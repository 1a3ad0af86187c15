package com.quavodor.school.modules.dashboard.model.data;

/**
 * The id and picture of a chapter, used as the thumbnail of an upcoming class card.
 */
public class ChapterDataForDashboard {

    private String chapterId;
    private String imgUrl;

    public ChapterDataForDashboard(String chapterId, String imgUrl) {
        this.chapterId = chapterId;
        this.imgUrl = imgUrl;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
