package com.quavodor.school.dashboard.feed.model;

/**
 * Callbacks from feed cards to their host.
 */
public class CustomFeed {

    public interface BadgesCallBacks {
        void openBadgeDetail(int userBadgeId);
    }
}
