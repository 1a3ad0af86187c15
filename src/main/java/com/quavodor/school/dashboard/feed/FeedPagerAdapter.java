package com.quavodor.school.dashboard.feed;

import android.support.v4.view.PagerAdapter;

/**
 * Pager of the old card feed; the like classes refresh it after a like so rebuilt pages show the
 * new state.
 */
public abstract class FeedPagerAdapter extends PagerAdapter {
}
