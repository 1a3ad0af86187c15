/*
 * Mutable bean pairing a live class session with its teacher's name, qualification and picture.
 * Every field has a getter and a setter and starts null. Serializing it also needs SessionData to
 * be Serializable; otherwise Java throws NotSerializableException.
 */
package com.quavodor.school.modules.user.model.data;

import com.quavodor.school.modules.onlinetution.model.data.SessionData;

import java.io.Serializable;

/** A live class (session) and its teacher. */
public class OnlineTutionData implements Serializable {
    private SessionData sessionData;
    private String teacherName;
    private String teacherQualification;
    private String teacherProfileImage;

    public SessionData getSessionData() {
        return sessionData;
    }

    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherQualification() {
        return teacherQualification;
    }

    public void setTeacherQualification(String teacherQualification) {
        this.teacherQualification = teacherQualification;
    }

    public String getTeacherProfileImage() {
        return teacherProfileImage;
    }

    public void setTeacherProfileImage(String teacherProfileImage) {
        this.teacherProfileImage = teacherProfileImage;
    }
}
