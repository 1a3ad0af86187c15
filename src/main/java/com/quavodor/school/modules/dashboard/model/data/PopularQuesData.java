package com.quavodor.school.modules.dashboard.model.data;

import java.util.List;

/**
 * One page of popular questions plus the total number the server has, which bounds pagination.
 */
public class PopularQuesData {

    private final List<PopularQuesUserFilterData> quesUserFilterDataList;
    private final int totalNoOfQuestions;

    public PopularQuesData(List<PopularQuesUserFilterData> quesUserFilterDataList, int totalNoOfQuestions) {
        this.quesUserFilterDataList = quesUserFilterDataList;
        this.totalNoOfQuestions = totalNoOfQuestions;
    }

    public List<PopularQuesUserFilterData> getQuesUserFilterDataList() {
        return quesUserFilterDataList;
    }

    public int getTotalNoOfQuestions() {
        return totalNoOfQuestions;
    }
}
