/*
 * Pages plain colour views built from the application's theme map, one per theme. The page
 * position is used as the map key, so the keys are expected to run from 0 to size - 1.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.user.model.data.Theme;

import java.util.HashMap;

/** One colour swatch per theme of QuavodorApplication.getTheme_list(), by position. */
public class ProfileColorYourProfileViewPagerAdapter extends PagerAdapter {
    private final Activity activity;
    /**
     * A null map from the application is replaced by an empty one, which gives zero pages.
     */
    private final HashMap<Integer, Theme> themes;

    public ProfileColorYourProfileViewPagerAdapter(Activity activity, Boolean isOnboarding, ProgressBar progressBar) {
        this.activity = activity;
        HashMap<Integer, Theme> list = QuavodorApplication.getInstance().getTheme_list();
        this.themes = list == null ? new HashMap<Integer, Theme>() : list;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View swatch = new View(activity);
        // This needs a theme under every position and a colour string Color.parseColor accepts,
        // such as "#FF0000"; other strings throw IllegalArgumentException.
        swatch.setBackgroundColor(Color.parseColor(themes.get(position).getRgb()));
        container.addView(swatch);
        // The same view serves as the page key, so isViewFromObject can compare by identity.
        return swatch;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the exact view that instantiateItem added for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
