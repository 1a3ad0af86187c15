package com.quavodor.school.modules.feed.controller;

import android.net.Uri;

import java.util.List;

/**
 * Text helpers of feed content cards.
 */
public class FeedUtils {

    /**
     * Title and kind of an NCERT (oType 1) or textbook (oType 2) solution, read from the last
     * segments of its URL: ".../ncert-solutions/class-10/maths/real-numbers" gives
     * {"Class 10 Maths Real Numbers", "NCERT Solution"}.
     */
    public String[] getNcertTextBookText(String url, int oType) {
        List<String> segments = Uri.parse(url).getPathSegments();
        StringBuilder title = new StringBuilder();
        for (int i = Math.max(1, segments.size() - 3); i < segments.size(); i++) {
            for (String word : segments.get(i).split("[-_]")) {
                if (word.length() > 0) {
                    title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
                }
            }
        }
        return new String[]{title.toString().trim(), oType == 1 ? "NCERT Solution" : "Textbook Solution"};
    }
}
