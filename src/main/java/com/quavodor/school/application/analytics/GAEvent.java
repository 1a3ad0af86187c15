/*
 * Wraps one GA event as a map built once in the constructor under the keys "category", "action"
 * and "label"; null arguments are kept as null values.
 */
package com.quavodor.school.application.analytics;

import java.util.HashMap;
import java.util.Map;

/** A Google Analytics event: category, action and label. */
public class GAEvent extends AnalyticsEvent {

    private final Map<String, String> params = new HashMap<String, String>();

    public GAEvent(String category, String action, String label) {
        params.put("category", category);
        params.put("action", action);
        params.put("label", label);
    }

    @Override
    public Map<String, String> getEventParamMap() {
        return params;
    }
}
