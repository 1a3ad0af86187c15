/*
 * Loads the page named by the "webUrl" extra into this screen's own web view, with JavaScript
 * enabled so scripted class pages can run.
 */
package com.quavodor.school.modules.onlinetution.controller;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavodor.school.R;

/** A live class (or any page) in a web view: extra "webUrl". */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_web);
        WebView webView = (WebView) findViewById(R.id.wvLiveClass);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this web view instead of handing them
        // to an external browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
