package com.quavodor.school.modules.feed.controller;

/**
 * Told when the feed list has been scrolled near its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
