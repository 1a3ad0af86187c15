package com.quavodor.school.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.google.gson.Gson;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.onlinetution.model.data.LiveClassControl;
import com.quavodor.school.modules.user.model.data.Theme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Small values kept across launches, all in one SharedPreferences file of the application.
 * Objects are stored as Base64 text of their Java serialization.
 */
public class SharedPrefUtils {

	private static final String TAG = "SharedPrefUtils";
	private static final String PREF_FILE = "quavodor_prefs";

	private static final String KEY_SWITCH_MODE = "switch_mode";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_IS_UPDATED_LESSON = "is_updated_lesson";
	private static final String KEY_INSTALLATION_TIME = "installation_time";
	private static final String KEY_LOCATION_UPDATE_TIMER = "location_update_timer";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_REFERRER = "install_referrer";
	private static final String KEY_PROFILE_SYNC_TIME = "profile_sync_time";
	private static final String KEY_CACHE_UPDATION_TIME = "cache_updation_time";
	private static final String KEY_CONTENT_OBJECT = "content_object";
	private static final String KEY_CHAPTER_UNLOCK_COUNT = "chapter_unlock_count";
	private static final String KEY_CURRENT_PAGE_TYPE = "current_page_type";
	private static final String KEY_IS_TG_SHOWN = "is_tg_shown";
	private static final String KEY_LIVE_CLASS_CONTROL = "live_class_control";
	private static final String KEY_PROFILE_COLOR_LIST = "profile_color_list";
	private static final String KEY_PROFILE_THEME_COLOR = "profile_theme_color";
	private static final String KEY_APP_UPDATED = "app_updated";
	private static final String KEY_APP_VERSION_NAME = "app_version_name";
	private static final String KEY_APP_VERSION_CODE = "app_version_code";
	private static final String KEY_FCM_TOKEN = "fcm_access_token";

	private static final String DEFAULT_THEME_COLOR = "#1565C0";

	private static SharedPreferences prefs() {
		return QuavodorApplication.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor edit() {
		return prefs().edit();
	}

	private static String serialize(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			MLog.e(TAG, "serialize failed: " + e);
			return null;
		}
	}

	private static Object deserialize(String text) {
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MLog.e(TAG, "deserialize failed: " + e);
			return null;
		}
	}

	/** Whether the offline (SD card) user has switched the app to offline mode. */
	public static boolean getSwitchMode() {
		return prefs().getBoolean(KEY_SWITCH_MODE, false);
	}

	public static void putSwitchMode(boolean offline) {
		edit().putBoolean(KEY_SWITCH_MODE, offline).apply();
	}

	/** The session token the server gave at login ("" when none); sent as the sessionId header. */
	public static String getSessionId() {
		return prefs().getString(KEY_SESSION_ID, "");
	}

	/** Stores the login's session token; null or "" forgets it (logout). */
	public static void putSessionId(String sessionId) {
		edit().putString(KEY_SESSION_ID, sessionId == null ? "" : sessionId).apply();
	}

	/** Whether lesson progress has been fetched from the server since the last change. */
	public static boolean getIsUpdatedLession() {
		return prefs().getBoolean(KEY_IS_UPDATED_LESSON, false);
	}

	public static void putIsUpdatedLession(boolean updated) {
		edit().putBoolean(KEY_IS_UPDATED_LESSON, updated).apply();
	}

	/** Time (ms) the periodic alarms were set up; 0 when never. */
	public static long getInstallationtime() {
		return prefs().getLong(KEY_INSTALLATION_TIME, 0L);
	}

	public static void putInstallationtime(long time) {
		edit().putLong(KEY_INSTALLATION_TIME, time).apply();
	}

	public static void removeInstallationTime() {
		edit().remove(KEY_INSTALLATION_TIME).apply();
	}

	/** Day ("MM/dd/yyyy") the location was last sent, "" when never. */
	public static String getLocationUpdateTimer() {
		return prefs().getString(KEY_LOCATION_UPDATE_TIMER, "");
	}

	public static void putLocationUpdateTimer(String day) {
		edit().putString(KEY_LOCATION_UPDATE_TIMER, day).apply();
	}

	public static void putLatitudeLongitude(String latitude, String longitude) {
		edit().putString(KEY_LATITUDE, latitude).putString(KEY_LONGITUDE, longitude).apply();
	}

	/** The install referrer text, "" when the app was not installed through a referral. */
	public static String getReferrerString(Context context) {
		return prefs().getString(KEY_REFERRER, "");
	}

	public static void updateProfileSyncTime() {
		edit().putLong(KEY_PROFILE_SYNC_TIME, System.currentTimeMillis()).apply();
	}

	public static void putCacheUpdationtime(long time) {
		edit().putLong(KEY_CACHE_UPDATION_TIME, time).apply();
	}

	/** Forgets what the user bought: the chapter unlock credits. */
	public static void clearPurchaseDetails() {
		edit().remove(KEY_CHAPTER_UNLOCK_COUNT).apply();
	}

	/** Chapters the user may still unlock for free. */
	public static int getChapterUnlockCount() {
		return prefs().getInt(KEY_CHAPTER_UNLOCK_COUNT, 0);
	}

	public static void putChapterUnlockCount(int count) {
		edit().putInt(KEY_CHAPTER_UNLOCK_COUNT, count).apply();
	}

	/** Keeps a copy of the content shown (a Serializable AppData) to restore the screen later. */
	public static void writeObject(Object content, Context context) {
		String text = content instanceof Serializable ? serialize((Serializable) content) : null;
		if (text == null) {
			edit().remove(KEY_CONTENT_OBJECT).apply();
		} else {
			edit().putString(KEY_CONTENT_OBJECT, text).apply();
		}
	}

	/** The stored content when it is a chapter's study material, else null. */
	public static ChapterStudyMaterial getChapterStudyMaterial(Context context) {
		Object content = deserialize(prefs().getString(KEY_CONTENT_OBJECT, null));
		return content instanceof ChapterStudyMaterial ? (ChapterStudyMaterial) content : null;
	}

	public static CommonConstants.CURRENT_PAGE_CATEGORY getCurrentPageType() {
		String name = prefs().getString(KEY_CURRENT_PAGE_TYPE, null);
		try {
			return name == null ? CommonConstants.CURRENT_PAGE_CATEGORY.Study_Consumption_Page
					: CommonConstants.CURRENT_PAGE_CATEGORY.valueOf(name);
		} catch (IllegalArgumentException e) {
			return CommonConstants.CURRENT_PAGE_CATEGORY.Study_Consumption_Page;
		}
	}

	public static void putCurrentPageType(CommonConstants.CURRENT_PAGE_CATEGORY category) {
		edit().putString(KEY_CURRENT_PAGE_TYPE, category.name()).apply();
	}

	/** Current time in ms. */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** Whether the test-generator hint was already shown. */
	public static boolean getIsTgShown(Context context) {
		return prefs().getBoolean(KEY_IS_TG_SHOWN, false);
	}

	/** Live-class settings of the mobile config (stored as JSON); defaults when none is stored. */
	public static LiveClassControl getLiveClassControl() {
		String json = prefs().getString(KEY_LIVE_CLASS_CONTROL, null);
		LiveClassControl control = null;
		try {
			control = json == null ? null : new Gson().fromJson(json, LiveClassControl.class);
		} catch (RuntimeException e) {
			MLog.e(TAG, "live class control unreadable: " + e);
		}
		return control == null ? new LiveClassControl() : control;
	}

	/** The cached theme list, or null when none was cached. */
	@SuppressWarnings("unchecked")
	public static HashMap<Integer, Theme> getProfileColorListCachedObject(Context context) {
		Object list = deserialize(prefs().getString(KEY_PROFILE_COLOR_LIST, null));
		return list instanceof HashMap ? (HashMap<Integer, Theme>) list : null;
	}

	public static void writeProfileColorList(HashMap<Integer, Theme> list, Context context) {
		String text = list == null ? null : serialize(list);
		if (text != null) {
			edit().putString(KEY_PROFILE_COLOR_LIST, text).apply();
		}
	}

	/** The user's profile theme colour as "#RRGGBB". */
	public static String getUserProfileThemeColor(Context context) {
		return prefs().getString(KEY_PROFILE_THEME_COLOR, DEFAULT_THEME_COLOR);
	}

	public static void putUserProfileThemeColor(Context context, String color) {
		edit().putString(KEY_PROFILE_THEME_COLOR, color).apply();
	}

	/** Whether the update flag is set for the version that is installed now. */
	public static boolean isAppVersionUpdated() {
		return prefs().getBoolean(KEY_APP_UPDATED, false)
				&& prefs().getInt(KEY_APP_VERSION_CODE, -1) == installedVersionCode();
	}

	/** Records the installed version's name and code. */
	public static void putAppVersionData() {
		edit().putString(KEY_APP_VERSION_NAME, CommonUtils.getVersion(QuavodorApplication.getInstance()))
				.putInt(KEY_APP_VERSION_CODE, installedVersionCode()).apply();
	}

	public static void putAppupdated(boolean updated) {
		edit().putBoolean(KEY_APP_UPDATED, updated).apply();
	}

	@SuppressWarnings("deprecation")
	private static int installedVersionCode() {
		try {
			Context context = QuavodorApplication.getInstance();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Whether token is a push token the server has not yet accepted (differs from the stored one). */
	public static boolean isFCMTokenValid(String token) {
		return token != null && token.length() > 0 && !token.equals(prefs().getString(KEY_FCM_TOKEN, null));
	}

	public static void updateFCMAccessToken(String token) {
		edit().putString(KEY_FCM_TOKEN, token).apply();
	}
}
