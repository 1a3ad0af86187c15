/*
 * Bean extending AppData that pairs a fetched picture URL with a user id, a notification row index
 * and the image view the picture belongs in.
 */
package com.quavodor.school.modules.challenge.model.data;

import android.widget.ImageView;

import com.quavodor.school.application.model.data.AppData;

/**
 * A player's picture URL, with the notification row and image view that asked for it.
 */
public class UserProfileData extends AppData {

    private String profileImageUrl, userId;
    private int notifiedIndex;
    /**
     * transient keeps the view out of Java serialization, so the data can be serialized without
     * carrying the widget along.
     */
    private transient ImageView imgView;

    public String getProfileImageUrl() { return profileImageUrl; }
    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNotifiedIndex(int notifiedIndex) { this.notifiedIndex = notifiedIndex; }
    public void setImgView(ImageView imgView) { this.imgView = imgView; }
}
