/*
 * Holds one popular question and its asker's profile for a dashboard row, reporting
 * POPULAR_QUESTION_FLOW and POPULAR_QUESTION (9). Values are set through setters and carried
 * across Android Parcels by writeToParcel and the Parcel constructor, which CREATOR calls.
 * Instances sort by the key field through compareTo. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. Because key is never written, a copy rebuilt from a
 * Parcel has key 0.
 */
package com.quavodor.school.modules.dashboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

import java.util.List;

public class PopularQuesUserFilterData extends AppData implements Parcelable, Comparable<PopularQuesUserFilterData>, DashboardItem {

    private String questionId;
    private String questionHtml;
    private String noOfThumbsUp;
    private String userId;
    private String userImage;
    private String userFullName;
    private String questionSubjectName;
    private String userSchoolName;
    private int noOfAnswers;
    /**
     * Ids of the users who liked the question. It is written with writeList and read back as an
     * ArrayList.
     */
    private List<String> likedByUserIdsList;
    private int isExpert;
    /**
     * Kept as plain ints and carried through the Parcel next to isExpert.
     */
    private int hasExpertUp;

    public List<String> getLikedByUserIdsList() {
        return likedByUserIdsList;
    }

    public void setLikedByUserIdsList(List<String> likedByUserIdsList) {
        this.likedByUserIdsList = likedByUserIdsList;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionHtml() {
        return questionHtml;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    public String getNoOfThumbsUp() {
        return noOfThumbsUp;
    }

    public void setNoOfThumbsUp(String noOfThumbsUp) {
        this.noOfThumbsUp = noOfThumbsUp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * Writes the same field as setUserImage, so either name sets userImage.
     */
    public void setUserImageUrl(String image) {
        this.userImage = image;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserSchoolName() {
        return userSchoolName;
    }

    public void setUserSchoolName(String userSchoolName) {
        this.userSchoolName = userSchoolName;
    }

    public String getQuestionSubjectName() {
        return questionSubjectName;
    }

    public void setQuestionSubjectName(String questionSubjectName) {
        this.questionSubjectName = questionSubjectName;
    }

    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    public int getIsExpert() {
        return isExpert;
    }

    public void setIsExpert(int isExpert) {
        this.isExpert = isExpert;
    }

    public int getHasExpertUp() {
        return hasExpertUp;
    }

    public void setHasExpertUp(int hasExpertUp) {
        this.hasExpertUp = hasExpertUp;
    }

    public PopularQuesUserFilterData(){}

    /**
     * Reads in the order writeToParcel writes: eight strings, then noOfAnswers, the liked-by list,
     * isExpert and hasExpertUp. Reordering either side shifts every later field.
     */
    protected PopularQuesUserFilterData(Parcel in) {
        questionId = in.readString();
        questionHtml = in.readString();
        noOfThumbsUp = in.readString();
        userId = in.readString();
        userImage = in.readString();
        userFullName = in.readString();
        questionSubjectName = in.readString();
        userSchoolName = in.readString();
        noOfAnswers = in.readInt();
        // The class loader argument is null. The list holds String values, which Parcel reads
        // without a loader.
        likedByUserIdsList = in.readArrayList(null);
        isExpert = in.readInt();
        hasExpertUp = in.readInt();
    }

    /**
     * Parcelable needs this so Android can rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<PopularQuesUserFilterData> CREATOR = new Creator<PopularQuesUserFilterData>() {
        @Override
        public PopularQuesUserFilterData createFromParcel(Parcel in) {
            return new PopularQuesUserFilterData(in);
        }

        @Override
        public PopularQuesUserFilterData[] newArray(int size) {
            return new PopularQuesUserFilterData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(questionHtml);
        dest.writeString(noOfThumbsUp);
        dest.writeString(userId);
        dest.writeString(userImage);
        dest.writeString(userFullName);
        dest.writeString(questionSubjectName);
        dest.writeString(userSchoolName);
        dest.writeInt(noOfAnswers);
        dest.writeList(likedByUserIdsList);
        dest.writeInt(isExpert);
        dest.writeInt(hasExpertUp);
    }

    /**
     * Sort key read only by compareTo. It is left out of the Parcel, so it resets to 0 after a
     * round trip.
     */
    private int key;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public int compareTo(PopularQuesUserFilterData popularQuesUserFilterData) {
        if(popularQuesUserFilterData.getKey() > this.getKey())
            return -1;
        if(popularQuesUserFilterData.getKey() == this.getKey()){
            return 0;
        }
        return 1;
    }

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.POPULAR_QUESTION_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.POPULAR_QUESTION;
    }
}
