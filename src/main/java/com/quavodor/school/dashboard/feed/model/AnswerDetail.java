/*
 * Plain data holder that adds three string fields to the state inherited from BaseMessageModel and
 * collects any extra name/value pairs in a map.
 */
package com.quavodor.school.dashboard.feed.model;

import java.util.HashMap;
import java.util.Map;

public class AnswerDetail extends BaseMessageModel {
    private String threadId;
    private String isExpert;
    private String expertSeal;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getIsExpert() {
        return isExpert;
    }

    public void setIsExpert(String isExpert) {
        this.isExpert = isExpert;
    }

    public String getExpertSeal() {
        return expertSeal;
    }

    public void setExpertSeal(String expertSeal) {
        this.expertSeal = expertSeal;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Writes into the map that getAdditionalProperties returns directly, so a repeated name
     * replaces the earlier value and callers see the change at once.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

}
