// Stand-in for WebEngage's User (not served): keeps the identified user and attributes locally.
package com.webengage.sdk.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class User {
    private String cuid;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public void login(String cuid) {
        this.cuid = cuid;
        Log.d("WebEngage", "login " + cuid);
    }

    public void logout() {
        Log.d("WebEngage", "logout " + cuid);
        cuid = null;
        attributes.clear();
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, Number value) {
        attributes.put(key, value);
    }
}
