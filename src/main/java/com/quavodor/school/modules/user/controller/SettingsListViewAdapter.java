/*
 * Adapter that shows each settings string in the item_textView of a row inflated from a layout.
 * getView inflates a new row on every call and ignores convertView. getItem returns null and
 * getItemId returns 0, so click handlers must map the row position back to the array themselves.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.school.R;

public class SettingsListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private final String[] mSettingItems;
    public SettingsListViewAdapter(Context context,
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

    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched again on every call.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = mInflater.inflate(R.layout.profile_settings_listview_item,
                parent, false);
        TextView itemTextView = (TextView) vi
                .findViewById(R.id.item_textView);
        itemTextView.setText(mSettingItems[position]);



        return vi;
    }

}
