// Stand-in for WebEngage's Analytics (not served): screens and events are only written to the log.
package com.webengage.sdk.android;

import android.util.Log;

import java.util.Map;

public class Analytics {
    public void screenNavigated(String screenName) {
        Log.d("WebEngage", "screen " + screenName);
    }

    public void track(String eventName, Map<String, ? extends Object> attributes) {
        Log.d("WebEngage", "event " + eventName + " " + attributes);
    }
}
