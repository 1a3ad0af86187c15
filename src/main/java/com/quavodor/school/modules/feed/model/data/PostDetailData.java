/*
 * Holds what a post row shows besides its author: story text, an optional single image or link, a
 * list of images, and like and comment counts. Only the like count and the liked flag can change
 * after parsing.
 */
package com.quavodor.school.modules.feed.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The body of a school post: story text, link or images, and its like and comment counts.
 */
public class PostDetailData implements Serializable {

    private int likeCount;
    private int commentsCount;
    private boolean isLiked;
    private String storyText;
    private String storyImage;
    private String storyLink;
    /**
     * The JSON key "images" fills this list; it has no initializer, so it stays null when that key
     * is absent and callers must check it before iterating.
     */
    @SerializedName("images")
    private List<PostUserObjectResource> postUserObjectResourceArrayList;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public String getStoryText() {
        return storyText;
    }

    public String getStoryImage() {
        return storyImage;
    }

    public String getStoryLink() {
        return storyLink;
    }

    public List<PostUserObjectResource> getPostUserObjectResourceArrayList() {
        return postUserObjectResourceArrayList;
    }
}
