/*
 * Plain bean for one leaderboard row, filled through setters and read back through getters, with
 * no checks or derived values.
 */
package com.quavodor.school.modules.challenge.model.data;

/**
 * One leaderboard row: the player, their challenge wins and their rank.
 */
public class LeaderBoardUserDataModel {

    private String userId, userName, userImageUrl;
    /**
     * Ints default to 0, so an unset rank or win count reads as 0 rather than as missing.
     */
    private int totalWin, rank;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserImageUrl() { return userImageUrl; }
    public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }
    public int getTotalWin() { return totalWin; }
    public void setTotalWin(int totalWin) { this.totalWin = totalWin; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
}
