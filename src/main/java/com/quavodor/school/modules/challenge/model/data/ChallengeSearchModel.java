package com.quavodor.school.modules.challenge.model.data;

import java.util.ArrayList;

/**
 * Friends found for a challenge set, one page of them, and how many there are in all.
 */
public class ChallengeSearchModel {

    private int totalCount;
    private ArrayList<SearchFriendsDataModel> searchFriendsDataModelList = new ArrayList<>();

    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public ArrayList<SearchFriendsDataModel> getSearchFriendsDataModelList() { return searchFriendsDataModelList; }
    public void setSearchFriendsDataModelList(ArrayList<SearchFriendsDataModel> list) { this.searchFriendsDataModelList = list; }
}
