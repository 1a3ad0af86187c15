/*
 * Carries one event from the screen that builds it to InternalTrackingManager. A page view is read
 * through its page name and the four id getters; every other type is read through toJson.
 */
package com.quavodor.school.application.analytics.mnAnalytics.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One internal tracking event: its otype (PAGEVIEW with a page name, or another type such as
 * VIEW_VIDEO or BUTTON_CLICK) and the ids set through the fluent setters (0 / null = not set).
 */
public class TrackingData {

    /**
     * Fixed at construction; only the ids and btype change afterwards.
     */
    private final String otype;
    private final String pageName;
    private int subjectId;
    private int textBookId;
    private int chapterId;
    private int testId;
    /**
     * sloId, videoId, buttonId and btype have no getters and leave only through toJson, so
     * page-view events never send them.
     */
    private int sloId;
    private int videoId;
    private int buttonId;
    private String btype;

    /**
     * pageName is null for events that are not page views.
     */
    public TrackingData(String otype, String pageName) {
        this.otype = otype;
        this.pageName = pageName;
    }

    public String getOtype() {
        return otype;
    }

    public String getPageName() {
        return pageName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTextBookId() {
        return textBookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getTestId() {
        return testId;
    }

    /**
     * Each setter returns this so calls chain, e.g. new TrackingData("VIEW_VIDEO",
     * null).setVideoId(7).setChapterId(3).
     */
    public TrackingData setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public TrackingData setTextBookId(int textBookId) {
        this.textBookId = textBookId;
        return this;
    }

    public TrackingData setChapterId(int chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public TrackingData setTestId(int testId) {
        this.testId = testId;
        return this;
    }

    public TrackingData setSloId(int sloId) {
        this.sloId = sloId;
        return this;
    }

    public TrackingData setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public TrackingData setButtonId(int buttonId) {
        this.buttonId = buttonId;
        return this;
    }

    public TrackingData setBtype(String btype) {
        this.btype = btype;
        return this;
    }

    /** The ids that were set, as the "trackingData" JSON of the tracking API. */
    public JSONObject toJson() throws JSONException {
        // That example gives {"chapterId":"3","videoId":"7"}: each id is written as a string, an
        // id of 0 is omitted while a negative one is kept, and the textbook key is spelled
        // "textbookId".
        JSONObject json = new JSONObject();
        if (subjectId != 0) json.put("subjectId", String.valueOf(subjectId));
        if (textBookId != 0) json.put("textbookId", String.valueOf(textBookId));
        if (chapterId != 0) json.put("chapterId", String.valueOf(chapterId));
        if (testId != 0) json.put("testId", String.valueOf(testId));
        if (sloId != 0) json.put("sloId", String.valueOf(sloId));
        if (videoId != 0) json.put("videoId", String.valueOf(videoId));
        if (buttonId != 0) json.put("buttonId", String.valueOf(buttonId));
        if (btype != null) json.put("btype", btype);
        return json;
    }
}
