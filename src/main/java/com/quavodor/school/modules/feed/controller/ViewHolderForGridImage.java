/*
 * Keeps the single image view of one grid tile, found once by id when the tile is created, so
 * binding another image needs no lookup.
 */
package com.quavodor.school.modules.feed.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.application.widgets.FeedImageView;

/**
 * One image tile of a post's image grid.
 */
public class ViewHolderForGridImage extends RecyclerView.ViewHolder {

    public FeedImageView feedImageView;

    public ViewHolderForGridImage(View view) {
        super(view);
        feedImageView = (FeedImageView) view.findViewById(R.id.feedImageView);
    }
}
