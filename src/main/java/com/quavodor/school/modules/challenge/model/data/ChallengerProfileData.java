package com.quavodor.school.modules.challenge.model.data;

/**
 * The name of the player who sent a challenge notification.
 */
public class ChallengerProfileData {

    private String userId, challengerName;

    public void setUserId(String userId) { this.userId = userId; }
    public void setChallengerName(String challengerName) { this.challengerName = challengerName; }
}
