/*
 * Holds one video's ids, title and path pieces through plain getters and setters. It also reports
 * a fixed dashboard flow, tile type and header type, so the same object can be shown as a
 * dashboard tile or as a top header card.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.constants.TOP_HEADER_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;

/**
 * A study-material video. On the dashboard it is either a "video of the day" header card or a
 * popular-video tile. The thumbnail and the file are both found under fullVideoPath, which ends
 * with "/".
 */
public class VideoDataStudyMaterial implements DashboardItem, DashboardTopHeaderItem {

    /**
     * Every string field starts null and is filled only through its setter; nothing here checks or
     * combines them.
     */
    private String videoId;
    private String subjectId;
    private String sloId;
    private String title;
    private String thumbnailPath;
    /**
     * Returned exactly as stored; this class never joins it with thumbnailPath or videoFileName.
     */
    private String fullVideoPath;
    private String videoFileName;
    /** Position among the popular videos, 0 first. */
    private int index;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFullVideoPath() {
        return fullVideoPath;
    }

    public void setFullVideoPath(String fullVideoPath) {
        this.fullVideoPath = fullVideoPath;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getDashBoardItemFlow() {
        // Every instance reports the popular-videos flow, whatever its ids or index.
        return DASHBOARD_ITEM_FLOW.POPULAR_VIDEOS_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        // Also a constant: every instance is typed as a popular-videos tile.
        return DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS;
    }

    @Override
    public int getDashboardTopHeaderItemType() {
        // The header type is fixed too, so an instance used as a header card is always the
        // video-of-the-day kind.
        return TOP_HEADER_ITEM_TYPE.VIDEO_OF_THE_DAY;
    }
}
