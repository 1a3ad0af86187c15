/*
 * Pages a caller-supplied list of fragments by position, and the page count is the list's size.
 * The list is held by reference, not copied.
 */
package com.quavodor.school.modules.user.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of fragments behind a dot page indicator. */
public class PageIndicatorFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages;

    public PageIndicatorFragmentAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie within the list, otherwise get throws.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
