/*
 * Serializable holder of BadgePoints entries keyed by a string id, plus a total and a rank.
 * BadgeModel reads its map and sums each entry to count a user's badges.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BadgeDetail implements Serializable{
    private HashMap<String,BadgePoints> badgePointMap;
    /**
     * Total and rank are Integer objects, so they stay null until their setters run.
     */
    private Integer TotalPoints;
    private Integer currentRank;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    
    public BadgeDetail()
    {
        badgePointMap=new HashMap<String,BadgePoints>();
    }
    public Map<String, BadgePoints> getBadgePointsMap() {
        return badgePointMap;
    }

    /**
     * Adds or overwrites one entry under the given id rather than replacing the map. The
     * constructor builds the map once and nothing replaces it, so getBadgePointsMap never returns
     * null.
     */
    public void setBadgePointsMap(String school_id, BadgePoints badgePointsMap) {
        this.badgePointMap.put(school_id, badgePointsMap);
    }
    

    public Integer getTotalPoints() {
        return TotalPoints;
    }

    public void setTotalPoints(Integer totalPoints) {
        TotalPoints = totalPoints;
    }

    public Integer getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(Integer currentRank) {
        this.currentRank = currentRank;
    }
    
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
