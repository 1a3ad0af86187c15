/*
 * Bean for a player's record on one set, read and written through accessors with no totals derived
 * from the counts.
 */
package com.quavodor.school.modules.challenge.model.data;

/**
 * A player's challenge record on one set: wins, losses, ties and their score.
 */
public class UserChallengesData {

    private String testStcMapId;
    /**
     * The tie count is reached through getmTotalTie and setmTotalTie, unlike the other fields.
     */
    private int totalWin, totalLoss, mTotalTie, score;

    public void setTestStcMapId(String testStcMapId) { this.testStcMapId = testStcMapId; }
    public int getTotalWin() { return totalWin; }
    public void setTotalWin(int totalWin) { this.totalWin = totalWin; }
    public int getTotalLoss() { return totalLoss; }
    public void setTotalLoss(int totalLoss) { this.totalLoss = totalLoss; }
    public int getmTotalTie() { return mTotalTie; }
    public void setmTotalTie(int mTotalTie) { this.mTotalTie = mTotalTie; }
    public void setScore(int score) { this.score = score; }
}
