/*
 * Holds one user shown on cards. Full name and school name default to "", so they are non-null
 * unless the parsed data sets them to null; the profile image link defaults to null.
 */
package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;

/**
 * A user named on feed cards. userType 6 is an expert.
 */
public class UserData implements Serializable {

    private int userId;
    private int userType;
    private String fullName = "";
    private String schoolName = "";
    private String profileImageLink;

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getProfileImageLink() {
        return profileImageLink;
    }
}
