/*
 * Answers whether the device has an active network that is connected, using the platform's
 * connectivity service.
 */
package com.quavodor.school.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity checks. */
public class NetworkUtils {

	/** Whether the device has a connected network. */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity manager counts as having no active network, so the method returns
		// false instead of failing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
