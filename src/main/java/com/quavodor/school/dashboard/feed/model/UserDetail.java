package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;

/**
 * A user of the old feed, read from userDetails; the badges are parsed apart by FeedModel.
 */
public class UserDetail implements Serializable {

    private Integer id;
    private String name;
    private BadgeDetail badgeDetails;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BadgeDetail getBadgeDetails() {
        return badgeDetails;
    }

    public void setBadgeDetails(BadgeDetail badgeDetails) {
        this.badgeDetails = badgeDetails;
    }
}
