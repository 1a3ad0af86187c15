/*
 * Shows a fun fact passed in the imageUrl and funFact extras. The image loads into a
 * NetworkImageView through the application's shared image loader. The HTML renders in a WebView
 * with JavaScript on and cache loading off. Each view is filled only when its extra is non-null,
 * so a missing extra leaves that view empty.
 */
package com.quavodor.school.application.webengage;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;

public class FunFactActivity extends BaseActivity {


    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Fun Fact Screen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_fact);
        NetworkImageView funFactImage = (NetworkImageView)findViewById(R.id.ivFunFactImage);
        WebView funFactHtml = (WebView) findViewById(R.id.wvFunFactHtml);
        funFactHtml.getSettings().setJavaScriptEnabled(true);
        funFactHtml.getSettings().setDefaultTextEncodingName("utf-8");
        funFactHtml.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the view fetch resources from the network instead of its cache.
        funFactHtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String imageUrl = getIntent().getStringExtra("imageUrl");
        String funFact = getIntent().getStringExtra("funFact");
        if(imageUrl !=null){
            funFactImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
        }
        if(funFact!=null){
            // With a null base URL, relative links and image paths in the HTML have no site to
            // resolve against.
            funFactHtml.loadDataWithBaseURL(null, funFact, "text/html", "UTF-8", null);
        }

    }
}
