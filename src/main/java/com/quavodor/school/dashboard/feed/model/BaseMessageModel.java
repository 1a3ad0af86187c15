package com.quavodor.school.dashboard.feed.model;

/**
 * Like state shared by feed questions and answers.
 */
public class BaseMessageModel extends BaseModel {

    private Integer noOfLikes;
    private Integer liked;

    /**
     * Keeps the base model's like count in step, as NcertDetail does.
     */
    public void setNoOfLikes(Integer noOfLikes) {
        this.noOfLikes = noOfLikes;
        setInitialLikeCount(noOfLikes);
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
        setIsLiked(liked);
    }
}
