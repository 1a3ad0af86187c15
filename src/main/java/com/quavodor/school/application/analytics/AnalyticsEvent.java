package com.quavodor.school.application.analytics;

import java.util.Map;

/** An event for an Analytics service, described by its parameters ("category", "action", "label"). */
public abstract class AnalyticsEvent {

    public abstract Map<String, String> getEventParamMap();
}
