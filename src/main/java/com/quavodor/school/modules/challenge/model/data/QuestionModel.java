/*
 * Holds one challenge question with its HTML options, key and the player's response, and passes it
 * between Android components as a Parcelable. The parcel constructor and writeToParcel handle
 * eleven strings and then five ints in one fixed order, and CREATOR relies on that order to
 * rebuild the object. The response fields are set by callers; the class computes nothing from
 * them.
 */
package com.quavodor.school.modules.challenge.model.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One challenge question with its options (HTML) and the player's response. A question counts as
 * skipped until an option is chosen.
 */
public class QuestionModel implements Parcelable {

    private String questionId, question, optionOne, optionTwo, optionThree, optionFour, optionFive;
    private String solution, sloId, sloTitle, testStcMapId;
    /**
     * answer and choosenOption are plain ints with no range check here, so how they map to the
     * five options is decided by callers.
     */
    private int answer, testQuestionFlow, choosenOption, timeTakenToAnswerQuesiton;
    /**
     * Starts at 1, so a question nobody has answered counts as skipped; it changes only through
     * setSkipped.
     */
    private int skipped = 1;

    public QuestionModel() {
    }

    /**
     * Must read in writeToParcel's order: the eleven strings, then answer, testQuestionFlow,
     * choosenOption, the time taken and skipped; any mismatch scrambles values silently rather
     * than failing.
     */
    protected QuestionModel(Parcel in) {
        questionId = in.readString();
        question = in.readString();
        optionOne = in.readString();
        optionTwo = in.readString();
        optionThree = in.readString();
        optionFour = in.readString();
        optionFive = in.readString();
        solution = in.readString();
        sloId = in.readString();
        sloTitle = in.readString();
        testStcMapId = in.readString();
        answer = in.readInt();
        testQuestionFlow = in.readInt();
        choosenOption = in.readInt();
        timeTakenToAnswerQuesiton = in.readInt();
        // Restores skipped from the parcel and overrides the field's default of 1, so an answered
        // question stays answered after it is passed on.
        skipped = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(question);
        dest.writeString(optionOne);
        dest.writeString(optionTwo);
        dest.writeString(optionThree);
        dest.writeString(optionFour);
        dest.writeString(optionFive);
        dest.writeString(solution);
        dest.writeString(sloId);
        dest.writeString(sloTitle);
        dest.writeString(testStcMapId);
        dest.writeInt(answer);
        dest.writeInt(testQuestionFlow);
        dest.writeInt(choosenOption);
        dest.writeInt(timeTakenToAnswerQuesiton);
        // Written last, so a field added to the class must be written and read at matching
        // positions in both methods.
        dest.writeInt(skipped);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels the class.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };

    public String getQuestionId() { return questionId; }
    public void setQuestionId(String questionId) { this.questionId = questionId; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getOptionOne() { return optionOne; }
    public void setOptionOne(String optionOne) { this.optionOne = optionOne; }
    public String getOptionTwo() { return optionTwo; }
    public void setOptionTwo(String optionTwo) { this.optionTwo = optionTwo; }
    public String getOptionThree() { return optionThree; }
    public void setOptionThree(String optionThree) { this.optionThree = optionThree; }
    public String getOptionFour() { return optionFour; }
    public void setOptionFour(String optionFour) { this.optionFour = optionFour; }
    public void setOptionFive(String optionFive) { this.optionFive = optionFive; }
    public void setSolution(String solution) { this.solution = solution; }
    public void setSloId(String sloId) { this.sloId = sloId; }
    public void setSloTitle(String sloTitle) { this.sloTitle = sloTitle; }
    public String getTestStcMapId() { return testStcMapId; }
    public void setTestStcMapId(String testStcMapId) { this.testStcMapId = testStcMapId; }
    public int getAnswer() { return answer; }
    public void setAnswer(int answer) { this.answer = answer; }
    public void setTestQuestionFlow(int testQuestionFlow) { this.testQuestionFlow = testQuestionFlow; }
    public int getChoosenOption() { return choosenOption; }
    public void setChoosenOption(int choosenOption) { this.choosenOption = choosenOption; }
    public int getTimeTakenToAnswerQuesiton() { return timeTakenToAnswerQuesiton; }
    public void setTimeTakenToAnswerQuesiton(int time) { this.timeTakenToAnswerQuesiton = time; }
    public int getSkipped() { return skipped; }
    public void setSkipped(int skipped) { this.skipped = skipped; }
}
