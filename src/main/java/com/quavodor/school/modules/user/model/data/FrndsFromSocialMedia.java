/*
 * Read-only bean for one social-media contact who also uses the app, with fields named in snake
 * case to match the reply's keys. Every value except requestSent is kept as a string.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/** A social-media contact who also uses the app. */
public class FrndsFromSocialMedia implements Serializable {
    private String uid;
    private String first_name;
    private String grade_id;
    /**
     * Stays the text "false" when the reply does not set it, so callers compare strings, not
     * booleans.
     */
    private String is_friend = "false";
    private String mutual_friend_count;
    private String picture;
    private boolean requestSent;

    public String getUid() {
        return uid;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getGradeId() {
        return grade_id;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public String getMutual_friend_count() {
        return mutual_friend_count;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isRequestSent() {
        return requestSent;
    }
}
