/*
 * Html.ImageGetter that hands back an empty placeholder drawable at once and fills it from a
 * background download. The worker thread fetches the image and sizes it, then posts to the main
 * thread. There the image is cached, copied with its bounds into the placeholder, and the text
 * view's text is set again so the view is measured anew.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the images of question HTML shown in a TextView. An image is drawn once downloaded (in
 * the background); until then it takes no space. Downloads are cached by URL for all views.
 */
public class ImageTagUtils implements Html.ImageGetter {

	private static final String SITE = "http://www.learning-site.example";
	private static final Map<String, Drawable> CACHE = new HashMap<String, Drawable>();

	private final View textView;
	private final Context context;

	public ImageTagUtils(View textView, Context context) {
		this.textView = textView;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Sources not starting with http are treated as paths on the site and prefixed with it.
		final String url = source.startsWith("http") ? source : SITE + source;
		Drawable cached = CACHE.get(url);
		if (cached != null) {
			return cached;
		}
		// The placeholder has zero bounds until the main-thread step gives it the image's size.
		final LateDrawable holder = new LateDrawable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Drawable image = Drawable.createFromStream(in, url);
					in.close();
					// An image that cannot be decoded is not cached, so a later call for the same
					// URL downloads it again.
					if (image == null) {
						return;
					}
					float density = context.getResources().getDisplayMetrics().density;
					// Bounds scale the intrinsic size by screen density: a 100x40 image at density
					// 2 is given 200x80.
					image.setBounds(0, 0, (int) (image.getIntrinsicWidth() * density),
							(int) (image.getIntrinsicHeight() * density));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CACHE.put(url, image);
							holder.image = image;
							holder.setBounds(image.getBounds());
							if (textView instanceof TextView) {
								TextView tv = (TextView) textView;
								// Setting the same text again lays it out anew, now with the
								// placeholder's new bounds.
								tv.setText(tv.getText());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return holder;
	}

	/** Stands in for an image still being downloaded. */
	private static class LateDrawable extends Drawable {
		Drawable image;

		@Override
		public void draw(Canvas canvas) {
			if (image != null) {
				image.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(android.graphics.ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return android.graphics.PixelFormat.TRANSLUCENT;
		}
	}
}
