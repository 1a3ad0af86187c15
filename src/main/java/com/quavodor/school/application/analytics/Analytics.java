package com.quavodor.school.application.analytics;

import android.content.Context;

/** An analytics service that records events. */
public abstract class Analytics {

    /** Records the event; may throw, callers (AnalyticsHelper) catch. */
    public abstract void trackEvent(AnalyticsEvent analyticsEvent, Context context);
}
