/*
 * Builds a text line saying how many badges a user has earned. getBadgesTextDesp calls
 * getNoOfBadgesEarned, which hands the user's BadgeDetail map to iterateBadgesPointMap, and that
 * method adds up getTotalBadgePoints over every value.
 */
package com.quavodor.school.dashboard.feed.model;

import java.util.Map;
import java.util.Set;

public class BadgeModel {
    public String getBadgesTextDesp(UserDetail userData) {
        
        // Stays null when userData is null, so the caller gets null instead of a sentence.
        String textMsg=null;

        if(userData!=null)
        {   
          textMsg = userData.getName() + " has earned " + getNoOfBadgesEarned(userData) + " badges ";
        } 
        
        
        return textMsg;
    }

    /**
     * Expects a non-null userData; a missing BadgeDetail yields 0.
     */
    public int getNoOfBadgesEarned(UserDetail userData) {
        int badgesAwarded=0;
        BadgeDetail badgeDetail = userData.getBadgeDetails();
        if(badgeDetail!=null)
        {   
          Map<String,BadgePoints> schoolsBadgePointsMap=badgeDetail.getBadgePointsMap();
          badgesAwarded=iterateBadgesPointMap(schoolsBadgePointsMap);
        } 
        
        
        return badgesAwarded;
    }

    /**
     * Example: two entries with totals 3 and 5 give 8. A null or empty map, and any null value,
     * add nothing, so the result is 0.
     */
    public int iterateBadgesPointMap(Map schoolsBadgePointsMap) {
        int count=0;
        if(schoolsBadgePointsMap!=null && schoolsBadgePointsMap.size()>0)
        {   
          Set badgesPointsSet= schoolsBadgePointsMap.entrySet();
          for (Object aBadgesPointSet : badgesPointsSet) {
              Map.Entry me = (Map.Entry) aBadgesPointSet;
              BadgePoints badgePoints = (BadgePoints)me.getValue();
              if(badgePoints!=null)
              {
               count +=badgePoints.getTotalBadgePoints();
              }
          }
          
        } 
        
        
        return count;
    }
    
    
    

}
