/*
 * Shows an answer's HTML under its author line, with a back button that closes the screen.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavodor.school.R;

/**
 * A whole answer (extra "webdata", HTML) under its author line (extra "webheaderdata").
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_webview);
		((TextView) findViewById(R.id.aaWebHeader)).setText(getIntent().getStringExtra("webheaderdata"));
		WebView webView = (WebView) findViewById(R.id.aaWebView);
		// Scripts stay off, so the answer's HTML is shown as static markup.
		webView.getSettings().setJavaScriptEnabled(false);
		String html = getIntent().getStringExtra("webdata");
		// A missing extra loads an empty page instead of passing null to the loader.
		webView.loadDataWithBaseURL("http://www.learning-portal.example", html == null ? "" : html,
				"text/html", "UTF-8", null);
		findViewById(R.id.aaWebBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
