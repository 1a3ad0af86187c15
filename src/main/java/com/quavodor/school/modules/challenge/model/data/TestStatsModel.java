/*
 * Carries a player's result for one challenge set between Android components as a Parcelable. Four
 * strings and then six ints are written and read in one fixed order, and CREATOR rebuilds the
 * object from that stream. Callers fill it through setters; the class derives nothing itself.
 */
package com.quavodor.school.modules.challenge.model.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The player's stats for one challenge set. isAttempted is 1 once the set has been played to the
 * end; testUserId names an attempt left unfinished.
 */
public class TestStatsModel implements Parcelable {

    private String testId, testStcMapId, testName, testUserId;
    /**
     * All six ints default to 0, so a new object reads as not attempted (isAttempted 0) with no
     * marks secured.
     */
    private int maxMarks, marksSecured, totalQuestions, maxTime, maxAttemt, isAttempted;

    public TestStatsModel() {
    }

    /**
     * Mirrors writeToParcel field for field; a change of order in only one of them shifts every
     * later value, for example marksSecured would be read into totalQuestions.
     */
    protected TestStatsModel(Parcel in) {
        testId = in.readString();
        testStcMapId = in.readString();
        testName = in.readString();
        testUserId = in.readString();
        maxMarks = in.readInt();
        marksSecured = in.readInt();
        totalQuestions = in.readInt();
        maxTime = in.readInt();
        maxAttemt = in.readInt();
        isAttempted = in.readInt();
    }

    /**
     * Null strings such as an absent testUserId pass through the parcel and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testId);
        dest.writeString(testStcMapId);
        dest.writeString(testName);
        dest.writeString(testUserId);
        dest.writeInt(maxMarks);
        dest.writeInt(marksSecured);
        dest.writeInt(totalQuestions);
        dest.writeInt(maxTime);
        dest.writeInt(maxAttemt);
        dest.writeInt(isAttempted);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild the class from a parcel.
     */
    public static final Creator<TestStatsModel> CREATOR = new Creator<TestStatsModel>() {
        @Override
        public TestStatsModel createFromParcel(Parcel in) {
            return new TestStatsModel(in);
        }

        @Override
        public TestStatsModel[] newArray(int size) {
            return new TestStatsModel[size];
        }
    };

    public void setTestId(String testId) { this.testId = testId; }
    public String getTestStcMapId() { return testStcMapId; }
    public void setTestStcMapId(String testStcMapId) { this.testStcMapId = testStcMapId; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getTestUserId() { return testUserId; }
    public void setTestUserId(String testUserId) { this.testUserId = testUserId; }
    public void setMaxMarks(int maxMarks) { this.maxMarks = maxMarks; }
    public int getMarksSecured() { return marksSecured; }
    public void setMarksSecured(int marksSecured) { this.marksSecured = marksSecured; }
    public void setTotalQuestions(int totalQuestions) { this.totalQuestions = totalQuestions; }
    public void setMaxTime(int maxTime) { this.maxTime = maxTime; }
    public void setMaxAttemt(int maxAttemt) { this.maxAttemt = maxAttemt; }
    public int getIsAttempted() { return isAttempted; }
    public void setIsAttempted(int isAttempted) { this.isAttempted = isAttempted; }
}
