package com.quavodor.school.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * The "Android" object of question pages: a tapped image (imageClick) opens full screen and
 * zoomable in HtmlImageView; a tapped video (Large) opens in the device's video player.
 */
public class WebAppInterface {

	private Context mContext;

	public WebAppInterface(Context context) {
		mContext = context;
	}

	@JavascriptInterface
	public void imagePath(String src) {
		start(new Intent(mContext, HtmlImageView.class).putExtra("passedimagePath", src));
	}

	@JavascriptInterface
	public void showVideo(String extension, String vidSrc) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(vidSrc), "video/" + extension);
		try {
			start(intent);
		} catch (Exception e) {
			MLog.e("WebAppInterface", "no video player: " + e);
		}
	}

	private void start(Intent intent) {
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
