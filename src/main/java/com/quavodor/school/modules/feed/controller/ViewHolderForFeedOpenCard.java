/*
 * Holds the views of one open feed card so a RecyclerView adapter can bind data without repeated
 * lookups. The constructor finds each view once by id. mLayoutManager and feedGridImageAdapter are
 * not set here and start as null.
 */
package com.quavodor.school.modules.feed.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;

public class ViewHolderForFeedOpenCard extends RecyclerView.ViewHolder {
    public TextView name, timestamp, statusMsg, url;
    public NetworkImageView profilePic;
    /**
     * Bound to the staggeredLinearLayout container, so it is a LinearLayout despite the field
     * name.
     */
    public LinearLayout staggeredGridRecycleView;
    public TextView shareFeed, commentFeed, likeFeed;
    public RecyclerView.LayoutManager mLayoutManager;
    public ImageView closeStory;
    public FeedGridImageAdapter feedGridImageAdapter;
    public LinearLayout layLike, layShare, layComment;
    public LinearLayout feedCardContainer;
    public LinearLayout llUserImageNameStatusWrapper;

    public ViewHolderForFeedOpenCard(View v) {
        super(v);
        name = (TextView) v.findViewById(R.id.name);
        timestamp = (TextView) v.findViewById(R.id.timestamp);
        statusMsg = (TextView) v.findViewById(R.id.txtStatusMsg);
        url = (TextView) v.findViewById(R.id.txtUrl);
        profilePic = (NetworkImageView) v.findViewById(R.id.profilePic);
        staggeredGridRecycleView = (LinearLayout) v.findViewById(R.id.staggeredLinearLayout);
        llUserImageNameStatusWrapper = (LinearLayout) v.findViewById(R.id.llUserImageNameStatusWrapper);
        shareFeed = (TextView) v.findViewById(R.id.tv_share_feed);
        commentFeed = (TextView) v.findViewById(R.id.tv_comment_feed);
        likeFeed = (TextView) v.findViewById(R.id.tv_heart_like_feed);
        closeStory = (ImageView) v.findViewById(R.id.img_close_story);

        layLike = (LinearLayout) v.findViewById(R.id.lay_like_feed);
        layShare = (LinearLayout) v.findViewById(R.id.lay_share_feed);
        layComment = (LinearLayout) v.findViewById(R.id.lay_comment_feed);
        // itemView is the same view passed to super, so this lookup searches the same tree as the
        // others.
        feedCardContainer = (LinearLayout) itemView.findViewById(R.id.feedContainer);
    }
}
