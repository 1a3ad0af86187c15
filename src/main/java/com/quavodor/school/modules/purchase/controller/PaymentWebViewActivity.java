/*
 * Loads the payment page from the "webUrl" extra and checks each navigation for the callback path.
 * On a match it maps the "status" query value to a result code and finishes. finishWith keeps only
 * the first outcome, since one callback URL can reach both shouldOverrideUrlLoading and
 * onPageStarted, and back can still be pressed afterwards.
 */
package com.quavodor.school.modules.purchase.controller;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;

/**
 * Shows the Paytm payment page. When the page reaches the merchant callback, the callback's
 * status decides the result: TXN_SUCCESS or PENDING give RESULT_CODE_PAYMENT_PROCESSING (the
 * payment still has to be confirmed by the server), anything else, like leaving with back, gives
 * RESULT_CODE_PAYMENT_CANCELLED.
 */
public class PaymentWebViewActivity extends BaseActivity {

    private static final String CALLBACK_PATH = "/paytm/callback";
    /**
     * Set by the first finishWith call. Later calls return early, so an earlier result code is
     * never overwritten.
     */
    private boolean resultSent;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Paytm payment screen"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        setupToolbar();
        String webUrl = getIntent().getStringExtra("webUrl");
        // With no URL there is nothing to load. The screen ends as cancelled before the web view
        // is set up.
        if (TextUtils.isEmpty(webUrl)) {
            finishWith(CreateOrderActivity.RESULT_CODE_PAYMENT_CANCELLED);
            return;
        }
        WebView webView = (WebView) findViewById(R.id.wvPayment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true on a callback URL stops the web view from loading that page
                // itself.
                return handleCallback(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Navigations that never pass through shouldOverrideUrlLoading, such as the first
                // loadUrl, are caught here as well.
                if (!handleCallback(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        webView.loadUrl(webUrl);
    }

    @Override
    protected void setupToolbar() {
        setupBackToolbar("Payment");
    }

    private boolean handleCallback(String url) {
        if (url == null || !url.contains(CALLBACK_PATH)) {
            return false;
        }
        // A missing parameter gives null, which falls to the cancelled branch, as does any other
        // value such as "TXN_FAILURE".
        String status = Uri.parse(url).getQueryParameter("status");
        if ("TXN_SUCCESS".equals(status) || "PENDING".equals(status)) {
            finishWith(CreateOrderActivity.RESULT_CODE_PAYMENT_PROCESSING);
        } else {
            finishWith(CreateOrderActivity.RESULT_CODE_PAYMENT_CANCELLED);
        }
        return true;
    }

    private void finishWith(int resultCode) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that leaving the page always sets a result code
        // before finishing.
        finishWith(CreateOrderActivity.RESULT_CODE_PAYMENT_CANCELLED);
    }
}
