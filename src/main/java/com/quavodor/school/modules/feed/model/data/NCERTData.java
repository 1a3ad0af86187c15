/*
 * Holds a solution's text and its like state. The text is only ever set by parsing, while the like
 * count and the like flag have setters, so both can be changed after parsing.
 */
package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;

/**
 * An NCERT or textbook solution named by a content card.
 */
public class NCERTData implements Serializable {

    private String text;
    private int noOfLikes;
    private int like;

    public String getText() {
        return text;
    }

    public int getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
