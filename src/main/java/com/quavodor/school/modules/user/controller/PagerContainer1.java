package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager narrower than itself so that the neighbouring pages show at the sides; the
 * pager is its first child in the layout.
 */
public class PagerContainer1 extends FrameLayout {

    public PagerContainer1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getChildAt(0);
    }
}
