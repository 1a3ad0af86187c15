/*
 * Turns the badge list inside a RewardsAndBadges into centred text cells. Each cell shows the
 * badge name on a background picked from its level. The list is taken once in the constructor, so
 * later changes to the source object are not seen.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.school.modules.user.model.data.RewardsAndBadges;

import java.util.Collections;
import java.util.List;

/** One cell per badge: its name on the colour of its level. */
public class ProfileUserBadgesAdapter extends BaseAdapter {
    private final Context context;
    private final List<RewardsAndBadges.Badge> badges;

    public ProfileUserBadgesAdapter(Context context, RewardsAndBadges rewardsAndBadges) {
        this.context = context;
        List<RewardsAndBadges.Badge> list = rewardsAndBadges.getDetailedBadges().getBadges();
        // A missing badge list becomes an empty one, so getCount returns 0 instead of throwing.
        this.badges = list == null ? Collections.<RewardsAndBadges.Badge>emptyList() : list;
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public RewardsAndBadges.Badge getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the badge's own id, so an item keeps its id when the list order changes.
        return badges.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        RewardsAndBadges.Badge badge = badges.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 24, 8, 24);
        cell.setText(badge.getName());
        // "gold" gives (255,215,0) and "silver" gives (192,192,192); any other level, including
        // null, falls to bronze (205,127,50). Calling equals on the literal keeps a null level
        // from throwing.
        cell.setBackgroundColor("gold".equals(badge.getLevel()) ? Color.rgb(255, 215, 0)
                : "silver".equals(badge.getLevel()) ? Color.rgb(192, 192, 192) : Color.rgb(205, 127, 50));
        return cell;
    }
}
