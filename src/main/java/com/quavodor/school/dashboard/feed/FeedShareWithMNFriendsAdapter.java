/*
 * Backs the list of friends a feed card can be shared with. Each row shows a friend's name, grade
 * and picture, and a tap toggles that friend in a selection that the host reads through
 * getSelectedFriendsUserIdList.
 */
package com.quavodor.school.dashboard.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.model.data.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of friends to share a card with; a tap on a friend selects or unselects them.
 */
public class FeedShareWithMNFriendsAdapter extends BaseAdapter {

    private final Activity context;
    private final ArrayList<User> friends;
    /**
     * Friends picked so far, in tap order. Both getView and the click listener read and change it,
     * and contains and remove match users by equals.
     */
    private final ArrayList<User> selected = new ArrayList<User>();

    public FeedShareWithMNFriendsAdapter(Activity context, ArrayList<User> friends) {
        this.context = context;
        this.friends = friends;
    }

    public ArrayList<User> getSelectedFriendsUserIdList() {
        return selected;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return friends.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, so every field below must be set again for the new
        // friend.
        View row = convertView != null ? convertView
                : context.getLayoutInflater().inflate(R.layout.feed_share_friend_item, parent, false);
        final User user = friends.get(position);
        ((TextView) row.findViewById(R.id.tvFriendName)).setText(user.getName());
        ((TextView) row.findViewById(R.id.tvFriendGrade)).setText(user.getGrade());
        ImageView pic = (ImageView) row.findViewById(R.id.ivFriendPic);
        if (user.getImage() != null && !user.getImage().isEmpty()) {
            Picasso.with(context).load(user.getImage()).placeholder(R.drawable.feed_user_placeholder).into(pic);
        } else {
            // A recycled row may still have a pending load for its previous friend. Cancelling it
            // keeps that picture from landing on this row.
            Picasso.with(context).cancelRequest(pic);
            pic.setImageResource(R.drawable.feed_user_placeholder);
        }
        final CheckBox check = (CheckBox) row.findViewById(R.id.cbFriendSelected);
        check.setChecked(selected.contains(user));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the friend was not selected, so one call both
                // unselects and decides whether to add: a first tap adds, a second removes.
                if (!selected.remove(user)) {
                    selected.add(user);
                }
                check.setChecked(selected.contains(user));
            }
        });
        return row;
    }
}
