package com.quavodor.school.application.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.account.constant.UserConstant;
import com.quavodor.school.modules.account.model.data.CountryDetails;
import com.quavodor.school.modules.purchase.PRODUCT_TYPE;
import com.quavodor.school.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: tolerant parsing of server values, request headers, connectivity, keyboard,
 * SMS OTP reading, the country list, payment options and event tracking.
 */
public class Utils {

	private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4,6})\\b");

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
	}

	/** The number in s; fallback for null, "", "null" or text that is not a whole number. */
	public static int parseInt(String s, int fallback) {
		if (isBlank(s)) {
			return fallback;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** s, or "" for null, "" and "null". */
	public static String parseString(String s) {
		return parseString(s, "");
	}

	/** s, or fallback for null, "" and "null". */
	public static String parseString(String s, String fallback) {
		return isBlank(s) ? fallback : s;
	}

	/**
	 * Session headers of every API call: userId of the logged-in user and the sessionId stored at
	 * login (both only when present), the app version and the device id.
	 */
	public static Map<String, String> getApiRequestHeader(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		QuavodorApplication application = QuavodorApplication.getInstance();
		int userId = application == null ? -1 : application.getLoggedInUserId();
		if (userId != -1) {
			headers.put("userId", String.valueOf(userId));
			String sessionId = SharedPrefUtils.getSessionId();
			if (!TextUtils.isEmpty(sessionId)) {
				headers.put("sessionId", sessionId);
			}
		}
		headers.put("appVersion", getAppVersionName(context));
		headers.put("deviceId", getDeviceId(context));
		return headers;
	}

	public static boolean isInternetConnected(Context context) {
		return NetworkUtils.isConnected(context);
	}

	/** Marks target failed with the code and message of response's "error" object. */
	public static void handleFailure(JSONObject response, AppData target) {
		JSONObject error = response == null ? null : response.optJSONObject("error");
		if (error != null) {
			target.setErrorCode(error.optInt("code", -1));
			target.setErrorMessage(parseString(error.optString("message"), "Something went wrong. Please try again."));
		} else {
			target.setErrorCode(-1);
			target.setErrorMessage("Something went wrong. Please try again.");
		}
	}

	/** The 4 to 6 digit code in an incoming SMS_RECEIVED broadcast, or null. */
	public static String parseSMS(Intent smsReceivedIntent) {
		Bundle extras = smsReceivedIntent == null ? null : smsReceivedIntent.getExtras();
		Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
		if (pdus == null) {
			return null;
		}
		String format = extras.getString("format");
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			String body = message == null ? null : message.getMessageBody();
			if (body != null) {
				Matcher matcher = OTP_PATTERN.matcher(body);
				if (matcher.find()) {
					return matcher.group(1);
				}
			}
		}
		return null;
	}

	/** Every country with its ISO code and dialling code, sorted by English name. */
	public static List<CountryDetails> getCountryDetails(Context context) {
		List<CountryDetails> countries = new ArrayList<CountryDetails>();
		for (String entry : context.getString(R.string.core_country_isd).split(",")) {
			String[] parts = entry.split(":");
			CountryDetails details = new CountryDetails();
			details.setCountryCode(parts[0]);
			details.setIsdCode(parts[1]);
			details.setCountryName(new Locale("", parts[0]).getDisplayCountry(Locale.ENGLISH));
			countries.add(details);
		}
		Collections.sort(countries, new Comparator<CountryDetails>() {
			@Override
			public int compare(CountryDetails a, CountryDetails b) {
				return a.getCountryName().compareToIgnoreCase(b.getCountryName());
			}
		});
		return countries;
	}

	/** Keeps the soft keyboard closed when the screen opens. */
	public static void hideKeyboardOnLoadingScreen(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void hideKeyboardOnLeavingScreen(Activity activity, View view) {
		if (view != null) {
			hideKeyboardOnLeavingScreen(activity, view.getWindowToken());
		}
	}

	public static void hideKeyboardOnLeavingScreen(Activity activity, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/** Ends the Facebook login session, if the Facebook SDK was started. */
	public static void facebookSdkLogout() {
		if (FacebookSdk.isInitialized()) {
			LoginManager.getInstance().logOut();
		}
	}

	public static void trackWebEngageEvent(String event, Map<String, Object> attributes) {
		WebEngage.get().analytics().track(event, attributes);
	}

	public static String getAppVersionName(Context context) {
		return CommonUtils.getVersion(context);
	}

	/** "WIFI", "MOBILE", another network type name ("UNKNOWN" when it has none), or "NONE". */
	public static String getAvailableNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		String name = info.getTypeName();
		return name == null ? "UNKNOWN" : name.toUpperCase(Locale.ENGLISH);
	}

	public static String getDeviceId(Context context) {
		return CommonUtils.getUniqueDeviceId(context);
	}

	public static String getAssetFileAsString(Context context, String assetName) {
		return FileUtils.getAssetFileAsString(context, assetName);
	}

	/** Loads the image at url into imageView through the app's Volley image loader. */
	public static void fetchImageFromNetwork(String url, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		QuavodorApplication.getInstance().getImageLoader().get(url, ImageLoader.getImageListener(imageView, 0, 0));
	}

	/** Opens the store page of packageName, in the market app or else in a browser. */
	public static void showInMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** A subject's chapters can be bought when a subject is given and the chapter product is loaded. */
	public static boolean isSubjectForSale(String subjectId) {
		return parseInt(subjectId, 0) > 0 && QuavodorApplication.getInstance().getChapterMicroProduct() != null;
	}

	/** Readable name of a PRODUCT_TYPE code. */
	public static String getProductType(int productType) {
		switch (productType) {
			case PRODUCT_TYPE.PURCHASE_CHAPTER: return "Chapter";
			case PRODUCT_TYPE.ASK_EXPERT: return "Ask Expert";
			case PRODUCT_TYPE.OLYMPIAD_SCIENCE: return "Olympiad Science";
			case PRODUCT_TYPE.OLYMPIAD_MATH: return "Olympiad Math";
			case PRODUCT_TYPE.OLYMPIAD_MATH_SCIENCE: return "Olympiad Math and Science";
			case PRODUCT_TYPE.TEST_GEN: return "Test Generator";
			case PRODUCT_TYPE.CTP: return "CTP";
			case PRODUCT_TYPE.BOARD_EXAM_PREP: return "Board Exam Prep";
			case PRODUCT_TYPE.AITS_JEE: return "AITS JEE";
			case PRODUCT_TYPE.AITS_NEET: return "AITS NEET";
			default: return "Product " + productType;
		}
	}

	/** Shows the payment-method sheet; the choice goes to callback. */
	public static void showPaymentOption(FragmentManager fragmentManager,
			ShowPaymentOptionBottomSheet.PaymentOptionCallback callback, int productType) {
		ShowPaymentOptionBottomSheet sheet = ShowPaymentOptionBottomSheet.newInstance();
		sheet.setPaymentOptionCallback(callback);
		sheet.setProductType(productType);
		sheet.show(fragmentManager, "payment_option");
	}

	/** The Paytm payment page for the product, address and user, with the checkout's extras. */
	public static String getChapterPurchasePageUrlForPayTm(int productId, String addressId, Bundle extras) {
		StringBuilder url = new StringBuilder(UserConstant.API_PURCHASE_API).append("paytm?productId=").append(productId)
				.append("&addressId=").append(encode(addressId))
				.append("&userId=").append(QuavodorApplication.getInstance().getLoggedInUserId());
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value != null && !key.equals("productId")) {
					url.append('&').append(encode(key)).append('=').append(encode(String.valueOf(value)));
				}
			}
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
