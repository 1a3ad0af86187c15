package com.quavodor.school.modules.feed.controller;

/**
 * Told when the user asks for more of an aggregated card's items, by the card's position.
 */
public interface onLoadMorePageListener {
    void onLoadMorepages(int position);
}
