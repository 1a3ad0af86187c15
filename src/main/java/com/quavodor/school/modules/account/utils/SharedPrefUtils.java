package com.quavodor.school.modules.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavodor.school.application.QuavodorApplication;

/**
 * Account values kept between runs: the user's purchased products (as the server sent them), the
 * course last shown and the mobile configuration.
 */
public class SharedPrefUtils {

    private static final String PREFS = "account_prefs";

    private static SharedPreferences prefs() {
        return QuavodorApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the dashboard may show the "upgrade your subscription" alert (off once the config says so). */
    public static boolean isShowSubscriptionAlert() {
        return prefs().getBoolean("show_subscription_alert", true);
    }

    public static void putShowSubscriptionAlert(boolean show) {
        prefs().edit().putBoolean("show_subscription_alert", show).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
