/*
 * Per-category badge counts read from JSON by Gson, where each SerializedName maps an upper-case
 * JSON key onto a private int field. getTotalBadgePoints adds all eight into the single count that
 * BadgeModel sums per map entry.
 */
package com.quavodor.school.dashboard.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BadgePoints implements Serializable {
    /**
     * No field has a setter, so values arrive only through deserialization; a key missing from the
     * JSON leaves its field at 0.
     */
    @SerializedName("DEDICATED")
    private int mDedicated;
    @SerializedName("STUDIOUS")
    private int mStudious;
    @SerializedName("FUN_LEARNER")
    private int mFunLearner;
    @SerializedName("POPULAR")
    private int mPopular;
    @SerializedName("ENLIGHTENED")
    private int mEnlightened;
    @SerializedName("WELL_CONNECTED")
    private int mWellConnected;
    @SerializedName("AUTOBIOGRAPHER")
    private int mAutoBiographer;
    
    @SerializedName("ENTHUSIAST")
    private int mEnthusiast;
    
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public int getDedicated() {
        return mDedicated;
    }
    

    public int getStudios() {
        return mStudious;
    }

    public int getFunLearner() {
        return mFunLearner;
    }

    public int getPopular() {
        return mPopular;
    }

    public int getEnlightened() {
        return mEnlightened;
    }

    public int getEnthusiast() {
        return mEnthusiast;
    }

    public int getWellConnected() {
        return mWellConnected;
    }

    public int getAutoBiographer() {
        return mAutoBiographer;
    }

   
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
    
    /**
     * Example: DEDICATED 2, POPULAR 1 and the rest 0 give 3. The sum uses plain int addition of
     * all eight getters.
     */
    public int getTotalBadgePoints(){
       return getDedicated() + getStudios() + getFunLearner() + getPopular() + getEnlightened() +getEnthusiast() + getWellConnected() + getAutoBiographer();
        
    }


    

}
