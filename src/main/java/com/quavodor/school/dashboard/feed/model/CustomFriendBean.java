package com.quavodor.school.dashboard.feed.model;

/**
 * Wraps the result of a Model task for friend requests.
 */
public class CustomFriendBean {

    private Object result;

    public void setResult(Object result) {
        this.result = result;
    }
}
