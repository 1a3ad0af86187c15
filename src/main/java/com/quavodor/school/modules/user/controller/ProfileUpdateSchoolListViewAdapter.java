/*
 * Adapter that shows one row per string in the given array, each row a TextView inflated from a
 * layout. getCount follows the array length. getItem returns null and getItemId returns 0, so
 * callers must use the row position to find the school name.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.school.R;

public class ProfileUpdateSchoolListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The array is kept as passed; getCount reads its length, so it must not be null.
     */
    private final String[] mSettingItems;
    public ProfileUpdateSchoolListViewAdapter(Context context,
                                              String[] settingItems) {
        mContext = context;
        mSettingItems = settingItems;
    }

    @Override
    public int getCount() {
        return mSettingItems.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * convertView is not reused, so every call inflates a new row (a TextView with the school name).
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The next line casts the inflated root to TextView, so the layout's root element must be
        // a TextView or the cast throws ClassCastException.
        View vi = mInflater.inflate(R.layout.profile_update_school_adapter_item_view, parent, false);
        ((TextView) vi).setText(mSettingItems[position]);

        return vi;
    }

}
