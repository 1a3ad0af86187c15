package com.quavodor.school.modules.content.controller.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a reply of the revision-notes or solutions APIs,
 * {"status":1,"data":[{"title"|"question":..,"html"|"solution":..}]}, into one HTML page.
 */
public class ContentHtml {

    /** The page, or null when the reply failed or holds nothing. */
    public static String fromReply(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            JSONArray data = json.optJSONArray("data");
            if (json.optInt("status") != 1 || data == null || data.length() == 0) {
                return null;
            }
            StringBuilder html = new StringBuilder("<html><body>");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String heading = item.optString("title", item.optString("question"));
                if (!TextUtils.isEmpty(heading)) {
                    html.append("<h3>").append(heading).append("</h3>");
                }
                html.append("<div>").append(item.optString("html", item.optString("solution"))).append("</div><hr/>");
            }
            return html.append("</body></html>").toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The reply's error message, or the fallback. */
    public static String errorOf(String reply, String fallback) {
        try {
            JSONObject error = new JSONObject(reply).optJSONObject("error");
            return error == null ? fallback : error.optString("message", fallback);
        } catch (Exception e) {
            return fallback;
        }
    }
}
