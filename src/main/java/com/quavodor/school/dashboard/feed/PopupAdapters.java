/*
 * An ArrayAdapter over a list of UserDetail items, with its count taken from that list.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavodor.school.dashboard.feed.model.UserDetail;

import java.util.ArrayList;

public class PopupAdapters extends ArrayAdapter<UserDetail> {

    int layout;
    ArrayList<UserDetail> userList;
    Context context;
    int text_id;


    public PopupAdapters(Context context, int resource, ArrayList<UserDetail> userList) {
        // The list is not passed to the superclass, so getCount is overridden to report userList's
        // size; the list is held by reference, so changes to it change the count.
        super(context, resource);
        this.userList = userList;
        this.layout = resource;
        this.context = context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserDetail user=userList.get(position);
        return convertView;


    }

    @Override
    public int getCount() {
        return userList.size();
    }
}
