/*
 * Wraps org.json getters so that any exception is printed and replaced by a fallback: 0 for ints,
 * an empty string for strings, and null for objects and arrays. This includes a
 * NullPointerException from a null object or array. Callers can therefore chain lookups on results
 * that may be null, but they cannot tell a missing key from a real 0 or empty value.
 */
package com.quavodor.school.modules.challenge.model.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseUtil {
    public static int getIntFromJsonObjectAtKey(JSONObject jsonObject, String string) {
        try {
            return jsonObject.getInt(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing "status" thus reads as 0, which NotificationParser treats as failure.
        return 0;
    }

    public static String getStringFromJsonObjectAtKey(JSONObject jsonObject, String string) {
        try {
            return jsonObject.getString(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static JSONObject getJsonObjectFromJsonObjectAtKey(JSONObject jsonObject, String string) {
        try {
            return jsonObject.getJSONObject(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJsonArrayyFromJsonOjbectAtKey(JSONObject jsonObject, String string) {
        try {
            return jsonObject.getJSONArray(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getJsonObjectFromJsonArrayAtIndex(JSONArray jsonArray,int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
