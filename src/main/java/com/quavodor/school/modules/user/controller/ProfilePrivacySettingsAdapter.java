/*
 * Feeds an ExpandableListView from two fixed arrays: each of the four profile parts is a group,
 * and every group has the same three visibility choices as its children. Group and child rows are
 * plain TextViews built or reused by one helper, with children indented further than their group.
 * The adapter stores no picked choice of its own.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/** Who may see each part of the profile: one group per part, its choices as children. */
public class ProfilePrivacySettingsAdapter extends BaseExpandableListAdapter {
    /**
     * Group order here is the order on screen; a group's position also serves as its id.
     */
    private static final String[] GROUPS = {"Profile photo", "School and class", "Points and rank", "Friends"};
    /**
     * Shared by every group, so getChildrenCount ignores groupPosition and always returns 3.
     */
    private static final String[] CHOICES = {"Everyone", "Friends", "Only me"};
    private final Context context;

    public ProfilePrivacySettingsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return GROUPS.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return CHOICES.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return GROUPS[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return CHOICES[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which stay stable because both arrays are fixed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups are indented 64 px and children 112 px, so the choices sit visibly under their
        // part.
        return row(convertView, GROUPS[groupPosition], 64);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, CHOICES[childPosition], 112);
    }

    private View row(View convertView, String text, int indent) {
        // Reuses the recycled row when it is a TextView and otherwise builds a new one from the
        // stored context.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding is set on every call, because a recycled row may have come from the other kind
        // and carry its indent.
        row.setPadding(indent, 24, 16, 24);
        row.setText(text);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
