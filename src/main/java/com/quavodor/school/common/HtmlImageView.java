/*
 * Full-screen image viewer: it reads an image URL from the "passedimagePath" intent extra, wraps
 * it in a minimal HTML page and shows it in a WebView with built-in zoom controls. onCreate
 * inflates the layout before configuring the toolbar, then loads the page, or finishes at once
 * when the user is not a valid offline user and there is no network. The back key and the
 * toolbar's up button both close the activity, and page views are reported under the
 * "image_in_fullscreen" description.
 */
package com.quavodor.school.common;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.NetworkUtils;

public class HtmlImageView extends BaseActivity {

	private WebView mWebView;
	private String imageurl;
	private View actionBarView;
	private ActionBar mActionBar;

	@Override
	public void sendInternalPageView() {
		String contentDescription = "image_in_fullscreen";
		sendInternalTracking(InternalTrackingManager.getInstance()
				.getPageViewTrackingInstance(contentDescription));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_htmlimage);
		// Must follow setContentView, since setupToolbar looks up tlbSearch in the inflated
		// layout.
		setUpActionBar();

		imageurl = getIntent().getStringExtra("passedimagePath");
		mWebView = (WebView) findViewById(R.id.e_htmlimage_image);

		// The URL is HTML-encoded so quotes in it cannot end the src attribute early; a missing
		// extra becomes the literal text null.
		String data = "<!DOCTYPE html><html><body><img border=1 src='" +
				TextUtils.htmlEncode(String.valueOf(imageurl)) + "'>" + "</body></html>";
		mWebView.getSettings().getLoadsImagesAutomatically();
		mWebView.getSettings().setBuiltInZoomControls(true);
		if (OfflineUtils.isValidOfflineUser) {
			mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8",
					null);

		} else {

			if (NetworkUtils.isConnected(this))
				mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			else
				finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setUpActionBar() {
		setupToolbar();
	}

	@Override
	protected void onDestroy() {
		mWebView = null;
		super.onDestroy();
	}

	@Override
	protected void setupToolbar() {
		Toolbar tlbSearch = (Toolbar) findViewById(R.id.tlbSearch);
		// Zero insets let the toolbar content start at its edges.
		tlbSearch.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(tlbSearch);
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle("");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int i = item.getItemId();
		if (i == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
