/*
 * Holds one question with its board, grade and subject ids and its like data, and carries it
 * across Android Parcels. Unlike PopularQuesUserFilterData, it has no asker profile, is not a
 * dashboard item and defines no ordering; key is only a stored int. writeToParcel and the Parcel
 * constructor must keep the same field order. Because key is not written, copies rebuilt through
 * CREATOR have key 0.
 */
package com.quavodor.school.modules.dashboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.school.application.model.data.AppData;

import java.util.List;

public class QuestionsData extends AppData implements Parcelable {

    private String questionId;
    private String userId;
    private String questionHtml;
    private String boardId;
    private String gradeId;
    private String noOfThumbsUp;
    private String subjectName;
    private int noOfAnswers;
    /**
     * Ids of the users who liked the question. It is written with writeList and read back as an
     * ArrayList.
     */
    private List<String> likedByUserIdsList;

    private int isExpert;
    private int hasExpertUp;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuestionHtml() {
        return questionHtml;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getNoOfThumbsUp() {
        return noOfThumbsUp;
    }

    public void setNoOfThumbsUp(String noOfThumbsUp) {
        this.noOfThumbsUp = noOfThumbsUp;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    public QuestionsData() {
    }

    /**
     * Reads seven strings, then noOfAnswers, the liked-by list, isExpert and hasExpertUp. This is
     * the exact order writeToParcel writes, and any change must be made on both sides.
     */
    protected QuestionsData(Parcel in) {
        questionId = in.readString();
        userId = in.readString();
        questionHtml = in.readString();
        boardId = in.readString();
        gradeId = in.readString();
        noOfThumbsUp = in.readString();
        subjectName = in.readString();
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
    public static final Creator<QuestionsData> CREATOR = new Creator<QuestionsData>() {
        @Override
        public QuestionsData createFromParcel(Parcel in) {
            return new QuestionsData(in);
        }

        @Override
        public QuestionsData[] newArray(int size) {
            return new QuestionsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(userId);
        dest.writeString(questionHtml);
        dest.writeString(boardId);
        dest.writeString(gradeId);
        dest.writeString(noOfThumbsUp);
        dest.writeString(subjectName);
        dest.writeInt(noOfAnswers);
        dest.writeList(likedByUserIdsList);
        dest.writeInt(isExpert);
        dest.writeInt(hasExpertUp);
    }

    /**
     * Not written to the Parcel, so it reads as 0 on a rebuilt copy.
     */
    private int key;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
