package com.quavodor.school.dashboard.feed.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * View and response helpers of the feed cards.
 */
public class Utils {

    /**
     * Shows the like state after a like call: the icon, the new count, and as the text view's tag
     * the rating the next tap sends (1 like, 0 unlike).
     */
    public static void setLikedViewBack(ImageView likedImageView, TextView likedTextView, int drawableRes,
                                        int nextRating, int count) {
        likedImageView.setImageResource(drawableRes);
        likedTextView.setText(String.valueOf(count));
        likedTextView.setTag(nextRating);
    }

    /**
     * The server's error message ({"error":{"message":..}} or {"message":..}), else the fallback.
     */
    public static String getErrorMessage(JSONObject json, String fallback) {
        if (json == null) {
            return fallback;
        }
        JSONObject error = json.optJSONObject("error");
        String message = error != null ? error.optString("message") : json.optString("message");
        return message == null || message.isEmpty() ? fallback : message;
    }

    /**
     * Swaps a card's close icon and its progress view.
     */
    public static void setCrossViewVisibility(ImageView cross, View progress, boolean showCross) {
        if (cross != null) {
            cross.setVisibility(showCross ? View.VISIBLE : View.GONE);
        }
        if (progress != null) {
            progress.setVisibility(showCross ? View.GONE : View.VISIBLE);
        }
    }
}
