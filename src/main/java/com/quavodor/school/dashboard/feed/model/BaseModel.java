/*
 * Serializable base state for a feed item: id, text, an image flag, a subject name, a follower
 * count as text, and like and follow counters. Several counters start at -1 instead of null, so a
 * fresh instance reports -1 until a setter runs.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private String id;
    private boolean isImageContained;
    private String text;
    /**
     * Starts at -1; setFollowed accepts any Integer, including null, which the getter then
     * returns.
     */
    private Integer followed = -1;
    /**
     * Follower count stored as a String, not a number.
     */
    private String no_of_followers;
    /**
     * The initial and modified like counts both start at -1 and are set independently; nothing
     * here keeps them in step.
     */
    private Integer initialLikeCount = -1;
    private Integer modifiedLikeCount = -1;
    /**
     * Starts at 0, unlike the -1 counters above.
     */
    private Integer isLiked = 0;
    private String subjectName;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public Integer getInitialLikeCount() {
        return initialLikeCount;
    }

    public void setInitialLikeCount(Integer intialLikeCount) {
        this.initialLikeCount = intialLikeCount;
    }

    public Integer getModifiedLikeCount() {

        return modifiedLikeCount;
    }

    public void setModifiedLikeCount(Integer modifiedLikeCount) {
        this.modifiedLikeCount = modifiedLikeCount;
    }

    public Integer getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Integer isLiked) {
        this.isLiked = isLiked;
    }

    public Integer getFollowed() {
        return followed;
    }

    public void setFollowed(Integer followed) {
        this.followed = followed;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isImageContained() {
        return isImageContained;
    }

    public void setImageContained(boolean isImageContained) {
        this.isImageContained = isImageContained;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNoOfFollowers() {
        return no_of_followers;
    }

    public void setNoOfFollowers(String no_of_followers) {
        this.no_of_followers = no_of_followers;
    }

}
