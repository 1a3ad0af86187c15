package com.quavodor.school.modules.quicklinks.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each user's recently studied links on the device, newest first. Opening the same chapter
 * tab again moves its link to the front instead of adding a second one.
 */
public class QuickLinkManager {

    private static final String PREFS = "quick_links";
    private static final int MAX_STORED = 20;

    public void addRecentQuickLinkData(QuickLinkData link) {
        if (link == null) {
            return;
        }
        List<QuickLinkData> links = readAll();
        for (int i = links.size() - 1; i >= 0; i--) {
            if (link.isSameLink(links.get(i))) {
                links.remove(i);
            }
        }
        links.add(0, link);
        while (links.size() > MAX_STORED) {
            links.remove(links.size() - 1);
        }
        prefs().edit().putString(key(), new Gson().toJson(links)).apply();
    }

    /** At most limit links, newest first; empty when nothing has been studied yet. */
    public List<QuickLinkData> getRecentStudied(int limit) {
        List<QuickLinkData> links = readAll();
        return new ArrayList<>(links.subList(0, Math.min(limit, links.size())));
    }

    private ArrayList<QuickLinkData> readAll() {
        String json = prefs().getString(key(), null);
        ArrayList<QuickLinkData> links = null;
        if (json != null) {
            try {
                links = new Gson().fromJson(json, new TypeToken<ArrayList<QuickLinkData>>() { }.getType());
            } catch (RuntimeException e) {
                links = null;
            }
        }
        return links == null ? new ArrayList<QuickLinkData>() : links;
    }

    private String key() {
        return "recent_studied_" + QuavodorApplication.getInstance().getLoggedInUserId();
    }

    private SharedPreferences prefs() {
        return QuavodorApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
