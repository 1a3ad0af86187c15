package com.quavodor.school.modules.user.controller;

/** Host of the badges grid: opens the badge tapped. */
public interface BadgesCallBacks {
    void openBadgeDetail(int position);
}
