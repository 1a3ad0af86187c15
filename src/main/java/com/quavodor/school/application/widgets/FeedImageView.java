package com.quavodor.school.application.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * An image of a feed post, loaded from its URL through the app's image loader.
 */
public class FeedImageView extends NetworkImageView {

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
