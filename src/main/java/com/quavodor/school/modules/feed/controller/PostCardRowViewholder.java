/*
 * Holds the views of one post row, looked up once by id when the row view is created, so each
 * rebind for a new card needs no search of the layout. Every field is public and is written by the
 * adapter's binding code. The constructor fills every view field, while the layout manager and
 * image adapter of the nested grid start null and must be assigned before that grid is used.
 */
package com.quavodor.school.modules.feed.controller;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;

/**
 * Views of one school-post row (card type 8) of the feed list.
 */
public class PostCardRowViewholder extends RecyclerView.ViewHolder {

    public View rlActivity;
    public ImageView ivPostedclose, ivLike, ivShare;
    public CardView cvQuestion;
    public TextView like_count, comment_count, share_count, content, tvPostedQuesUserschoolname,
            tvPostedQuesdate, schoolname, date, tvPostedQuesUser, activity_text;
    public NetworkImageView ivVideoThumbnail, ivPostedQues, profile_image;
    public View likeProgress;
    /**
     * Nested list that shows a post's images; it is driven by the layout manager and adapter held
     * in the two fields below.
     */
    public RecyclerView staggeredGridRecycleView;
    public RecyclerView.LayoutManager mLayoutManager;
    public FeedGridImageAdapter feedGridImageAdapter;

    /**
     * Each findViewById result is cast to the type its field declares, so a view of another type
     * under that id throws ClassCastException here, and an id absent from the layout leaves its
     * field null.
     */
    public PostCardRowViewholder(View v) {
        super(v);
        rlActivity = v.findViewById(R.id.rlActivity);
        ivPostedclose = (ImageView) v.findViewById(R.id.ivPostedclose);
        ivLike = (ImageView) v.findViewById(R.id.ivLike);
        ivShare = (ImageView) v.findViewById(R.id.ivShare);
        likeProgress = v.findViewById(R.id.likeProgress);
        cvQuestion = (CardView) v.findViewById(R.id.cvQuestion);
        like_count = (TextView) v.findViewById(R.id.like_count);
        comment_count = (TextView) v.findViewById(R.id.comment_count);
        share_count = (TextView) v.findViewById(R.id.share_count);
        content = (TextView) v.findViewById(R.id.content);
        tvPostedQuesUserschoolname = (TextView) v.findViewById(R.id.tvPostedQuesUserschoolname);
        tvPostedQuesdate = (TextView) v.findViewById(R.id.tvPostedQuesdate);
        schoolname = (TextView) v.findViewById(R.id.schoolname);
        date = (TextView) v.findViewById(R.id.date);
        tvPostedQuesUser = (TextView) v.findViewById(R.id.tvPostedQuesUser);
        activity_text = (TextView) v.findViewById(R.id.activity_text);
        ivVideoThumbnail = (NetworkImageView) v.findViewById(R.id.ivVideoThumbnail);
        ivPostedQues = (NetworkImageView) v.findViewById(R.id.ivPostedQues);
        profile_image = (NetworkImageView) v.findViewById(R.id.profile_image);
        staggeredGridRecycleView = (RecyclerView) v.findViewById(R.id.staggeredGridRecycleView);
    }
}
