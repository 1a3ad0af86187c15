package com.quavodor.school.modules.challenge.model.data;

import java.util.ArrayList;

/**
 * One page of a leaderboard and the total number of players on it.
 */
public class LeaderBoardDataModel {

    private int totalCount;
    private ArrayList<LeaderBoardUserDataModel> userDataModelList = new ArrayList<>();

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public ArrayList<LeaderBoardUserDataModel> getUserDataModelList() { return userDataModelList; }
    public void setUserDataModelList(ArrayList<LeaderBoardUserDataModel> list) { this.userDataModelList = list; }
}
