package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/** A lesson video: the HTML that replaces its [[VIDEO:id]] placeholder. */
public class VideoObj implements Serializable {

    private String mVideoUrl;

    public VideoObj(String videoUrl) {
        this.mVideoUrl = videoUrl;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }
}
