package com.quavodor.school.modules.challenge.model.data;

/**
 * A friend for a challenge set: testAttempted is non-zero once they played it, and then
 * userScore is their score.
 */
public class SearchFriendsDataModel {

    private String userId, name, userImageUrl;
    private int userScore, testAttempted;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }
    public int getUserScore() { return userScore; }
    public void setUserScore(int userScore) { this.userScore = userScore; }
    public int getTestAttempted() { return testAttempted; }
    public void setTestAttempted(int testAttempted) { this.testAttempted = testAttempted; }
}
