/*
 * Shows each theme of a position-keyed map as a full-width tile in that theme's colour and name. A
 * tap hands the tile's position back to the owning activity, which saves it.
 */
package com.quavodor.school.modules.user.controller;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.school.modules.user.model.data.Theme;

import java.util.HashMap;

/** The theme colours as tiles; tapping one asks the activity to save it. */
public class ProfileThemeAdapter extends BaseAdapter {
    private final ProfileThemeSelectionActivity activity;
    /**
     * Keys must run from 0 to size minus one, because positions are used directly as keys.
     */
    private final HashMap<Integer, Theme> themes;

    public ProfileThemeAdapter(ProfileThemeSelectionActivity activity, HashMap<Integer, Theme> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Theme getItem(int position) {
        // Looks the theme up by position as the map key, so a missing key gives null here.
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // Fixed 160 px height, full list width.
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
        tile.setText(getItem(position).getName());
        tile.setTextColor(Color.WHITE);
        // parseColor accepts strings such as "#1E88E5" and throws IllegalArgumentException for a
        // malformed value.
        tile.setBackgroundColor(Color.parseColor(getItem(position).getRgb()));
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position, which is also the map key, rather than the Theme itself.
                activity.postProfileColorTheme(position);
            }
        });
        return tile;
    }
}
