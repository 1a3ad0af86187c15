package com.quavodor.school.modules.user.controller.lazzyLoader;

import android.content.Context;
import android.widget.ImageView;

import com.quavodor.school.R;
import com.squareup.picasso.Picasso;

/** Loads a picture from its URL into an ImageView (placeholder while loading or without URL). */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.trim().isEmpty() || "null".equals(url)) {
            imageView.setImageResource(R.drawable.default_image);
            return;
        }
        Picasso.with(context).load(url).placeholder(R.drawable.default_image).into(imageView);
    }
}
