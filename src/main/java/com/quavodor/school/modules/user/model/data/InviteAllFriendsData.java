/*
 * Pairs the reply to an "invite all" request with the row views that should show its result. The
 * views are given to the constructor, and the raw reply text is set afterwards.
 */
package com.quavodor.school.modules.user.model.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.application.model.data.AppData;

/** Reply to "invite all": the server's JSON and the row views to update. */
public class InviteAllFriendsData extends AppData {
    /**
     * The views are transient, so serializing this object leaves them out and they come back null.
     */
    private final transient TextView textView, tvFrnd;
    private final transient View buttonView;
    private final transient ImageView ivTickMarkImgv;
    /**
     * Raw reply text, null until setResponse is called.
     */
    private String response;

    public InviteAllFriendsData(TextView textView, View buttonView, TextView tvFrnd, ImageView ivTickMarkImgv) {
        this.textView = textView;
        this.buttonView = buttonView;
        this.tvFrnd = tvFrnd;
        this.ivTickMarkImgv = ivTickMarkImgv;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Hands back the TextView typed only as View.
     */
    public View getTextView() {
        return textView;
    }

    public View getButtonView() {
        return buttonView;
    }

    public TextView getTvFrnd() {
        return tvFrnd;
    }

    public ImageView getIvTickMarkImgv() {
        return ivTickMarkImgv;
    }
}
