package com.quavodor.school.dashboard.feed.utils;

import android.view.ViewGroup;

import com.quavodor.school.modules.user.model.data.User;

import java.util.List;

/**
 * State of the old card feed: the layout holding the card views, their count and the suggested
 * friends shown in it.
 */
public class FeedDashBoardUtils {

    public static int sCardSize;
    public static ViewGroup layout;
    public static List<User> mFrndSuggested;

    /**
     * Removes the card views tagged with cardType (for example the verified phone card).
     */
    public void refreshAdapterToRemoveVerifiedCard(String cardType) {
        if (layout == null) {
            return;
        }
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (cardType.equals(layout.getChildAt(i).getTag())) {
                layout.removeViewAt(i);
                sCardSize--;
            }
        }
    }
}
