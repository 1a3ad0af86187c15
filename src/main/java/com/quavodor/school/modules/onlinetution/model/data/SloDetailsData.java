package com.quavodor.school.modules.onlinetution.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One SLO (lesson) of a chapter as stored on the device, with its number of topic-test questions
 * for logged-in and logged-out users. AccountManager.getsloDataforChapter reads these rows.
 */
@DatabaseTable(tableName = "SloDetails")
public class SloDetailsData implements Serializable {

    @DatabaseField(id = true)
    private int sloId;
    @DatabaseField(index = true)
    private int chapterId;
    @DatabaseField
    private int flow;
    @DatabaseField
    private int noOfLogInQuestion;
    @DatabaseField
    private int noOfLoggedOutQuestion;

    public SloDetailsData() {
    }

    public SloDetailsData(int sloId, int chapterId, int flow, int noOfLogInQuestion, int noOfLoggedOutQuestion) {
        this.sloId = sloId;
        this.chapterId = chapterId;
        this.flow = flow;
        this.noOfLogInQuestion = noOfLogInQuestion;
        this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
    }

    public int getSloId() {
        return sloId;
    }

    public int getNoOfLogInQuestion() {
        return noOfLogInQuestion;
    }

    public int getNoOfLoggedOutQuestion() {
        return noOfLoggedOutQuestion;
    }
}
