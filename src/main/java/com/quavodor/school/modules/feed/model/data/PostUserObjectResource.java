package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;

/**
 * One image of a post, with its size in pixels as text.
 */
public class PostUserObjectResource implements Serializable {

    private String url;
    private String width;
    private String height;

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
