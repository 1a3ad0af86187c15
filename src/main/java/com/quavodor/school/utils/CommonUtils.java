package com.quavodor.school.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.purchase.controller.AskToPurchaseChapterBottomSheetFrag;
import com.quavodor.school.reciever.AlarmManagerBroadcastReceiver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Static helpers shared by the screens: device facts, board/grade, dialogs, keyboard, time texts, bottom tabs. */
public class CommonUtils {

	/** Grades the app has content for (class VI to XII). */
	private static final int MIN_GRADE = 6, MAX_GRADE = 12;
	private static final int ALARM_REQUEST_CODE = 1001;
	private static final String ACTION_BROADCAST_INTERVAL = "com.meritnaton.ACTION_BROADCAST_INTERVAL";
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static int bottomTabSelectedPos;
	private static Dialog progressDialog;

	// ---- device and app ----

	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** ANDROID_ID, or (where the system has none) an id derived from the device build and package. */
	public static String getUniqueDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			String seed = Build.FINGERPRINT + ":" + Build.MODEL + ":" + context.getPackageName();
			id = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
		}
		return id;
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Whether the valid offline (SD card) user is working offline. */
	public static boolean isUserOffline() {
		return OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode();
	}

	// ---- board and grade ----

	/** The logged-in user's board (curriculum) id, 0 when nobody is logged in. */
	public static int getAppBoardId() {
		NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
		return profile == null ? 0 : profile.getBoardId();
	}

	/** The grade the app shows for gradeId: grades outside VI..XII map to the nearest one it has. */
	public static int getAppGradeId(int boardId, int gradeId) {
		return Math.max(MIN_GRADE, Math.min(MAX_GRADE, gradeId));
	}

	// ---- alarms ----

	private static PendingIntent alarmIntent(Context context) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class).setAction(ACTION_BROADCAST_INTERVAL);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, flags);
	}

	/** Wakes AlarmManagerBroadcastReceiver twice a day (lesson progress, location). */
	public static void settingALarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY,
					alarmIntent(context));
		}
	}

	public static void CancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.cancel(alarmIntent(context));
		}
	}

	// ---- bottom tabs ----

	public static int getBottomTabSelectedPos() {
		return bottomTabSelectedPos;
	}

	public static void setBottomTabSelectedPos(int position) {
		bottomTabSelectedPos = position;
	}

	/**
	 * Builds the five tabs (Dashboard, Ask &amp; Answer, Feed, Challenge, Profile) with position
	 * selected; on BottomTabParentActivity a tap on another tab shows that tab's fragment.
	 */
	public static void setUpBottomNavBar(AHBottomNavigation navigation, final Activity activity, int position) {
		if (navigation == null) {
			return;
		}
		navigation.removeOnTabSelectedListener();
		navigation.removeAllItems();
		navigation.addItem(new AHBottomNavigationItem(R.string.core_tab_dashboard, R.drawable.ic_tab_dashboard, R.color.colorPrimary));
		navigation.addItem(new AHBottomNavigationItem(R.string.core_tab_ask_answer, R.drawable.ic_tab_ask_answer, R.color.colorPrimary));
		navigation.addItem(new AHBottomNavigationItem(R.string.core_tab_feed, R.drawable.ic_tab_feed, R.color.colorPrimary));
		navigation.addItem(new AHBottomNavigationItem(R.string.core_tab_challenge, R.drawable.ic_tab_challenge, R.color.colorPrimary));
		navigation.addItem(new AHBottomNavigationItem(R.string.core_tab_profile, R.drawable.ic_tab_profile, R.color.colorPrimary));
		navigation.setDefaultBackgroundColor(ContextCompat.getColor(activity, R.color.core_tab_background));
		navigation.setAccentColor(ContextCompat.getColor(activity, R.color.colorPrimary));
		navigation.setInactiveColor(ContextCompat.getColor(activity, R.color.core_tab_inactive));
		navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		navigation.setCurrentItem(position < 0 || position >= navigation.getItemsCount() ? 0 : position, false);
		setNotificationUiForChallenge(activity, 3, navigation);
		if (activity instanceof BottomTabParentActivity) {
			final BottomTabParentActivity tabActivity = (BottomTabParentActivity) activity;
			navigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
				@Override
				public boolean onTabSelected(int tab, boolean wasSelected) {
					if (wasSelected) {
						return true;
					}
					setBottomTabSelectedPos(tab);
					tabActivity.setLastSelectedTab(tab);
					switch (tab) {
						case 1: tabActivity.setUpAskAndAnsFragment(); break;
						case 2: tabActivity.setFeedFragment(); break;
						case 3: tabActivity.setChallengeFragment(); break;
						case 4: tabActivity.setProfileFragment(); break;
						default: tabActivity.setDashboardFragment(); break;
					}
					return true;
				}
			});
		}
	}

	/** Shows the number of unread challenge notifications as a badge on tab (none when 0). */
	public static void setNotificationUiForChallenge(Context context, int tab, AHBottomNavigation navigation) {
		if (navigation == null || tab >= navigation.getItemsCount()) {
			return;
		}
		int unread = 0;
		try {
			unread = new ChallengeNotificationDaoManager().getUnReadNotificationsCount();
		} catch (RuntimeException e) {
			// no notification store yet: no badge
		}
		navigation.setNotification(unread > 0 ? String.valueOf(unread) : "", tab);
	}

	// ---- screens, dialogs, toasts ----

	/**
	 * Starts activityClass with extras and, when given, value in the "questionId" extra; from an
	 * Activity the result comes back under requestCode. modal opens it with a fade instead of a slide.
	 */
	public static void openActivity(Context context, String value, Class<?> activityClass, boolean modal,
			Bundle extras, int requestCode) {
		Intent intent = new Intent(context, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (value != null) {
			intent.putExtra("questionId", value);
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
			if (modal) {
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public static void showToast(Context context, String message) {
		if (context != null && message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** A non-cancelable "please wait" dialog (not yet shown). */
	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context);
		FrameLayout content = new FrameLayout(context);
		int padding = convertDpToPixel(24, context);
		content.setPadding(padding, padding, padding, padding);
		content.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		content.setContentDescription(context.getString(R.string.core_loading));
		dialog.setContentView(content);
		dialog.setCancelable(false);
		return dialog;
	}

	/** Shows (show true) or hides the shared "please wait" dialog. */
	public static void showProgress(Context context, boolean show) {
		if (show) {
			if (progressDialog == null && context instanceof Activity && !((Activity) context).isFinishing()) {
				progressDialog = createDialog(context);
				progressDialog.show();
			}
		} else if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				// its window is already gone
			}
			progressDialog = null;
		}
	}

	/** Tints the progress bar in the app's accent colour. */
	public static void setProgressBarColor(Context context, ProgressBar progressBar) {
		if (context == null || progressBar == null) {
			return;
		}
		Drawable drawable = progressBar.getIndeterminateDrawable();
		if (drawable != null) {
			drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
		}
	}

	/** Marks the screen's toolbar (R.id.tlbSearch, as on every caller's screen) as offline: offline colours and subtitle. */
	public static void setToolbarOfflineMode(Activity activity, String title) {
		View view = activity.findViewById(R.id.tlbSearch);
		if (view instanceof Toolbar) {
			Toolbar toolbar = (Toolbar) view;
			toolbar.setTitle(title);
			toolbar.setSubtitle(R.string.core_offline_mode);
			toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.core_offline_toolbar));
		}
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setColorForStatusBar(ContextCompat.getColor(activity, R.color.core_offline_status_bar));
		}
	}

	/** A failed content answer: the screen's common error handling, or a toast elsewhere. */
	public static void handleErrorCases(QuavodorContent content, Activity activity) {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).handleCommonErrors(content);
		} else if (activity != null) {
			String message = content == null ? null : content.getErrorMessage();
			showToast(activity, message == null ? activity.getString(R.string.something_went_wrong) : message);
		}
	}

	/** Tells the user the content is for subscribers, with a way to the plans. */
	public static void paidAlert(FragmentManager fragmentManager) {
		ContentLockedDialog.show(fragmentManager, R.string.core_paid_content_title,
				QuavodorApplication.getInstance().getString(R.string.core_paid_content_msg));
	}

	/** Offers the free chapter unlocks left, or the plans. */
	public static void showUnlockChapterBottomSheet(FragmentManager fragmentManager) {
		ContentLockedDialog.show(fragmentManager, R.string.core_unlock_chapter_title, QuavodorApplication.getInstance()
				.getString(R.string.core_unlock_chapter_msg, SharedPrefUtils.getChapterUnlockCount()));
	}

	/** The sheet that sells this chapter. */
	public static void showPurchaseChapterBottomSheet(FragmentManager fragmentManager) {
		AskToPurchaseChapterBottomSheetFrag.newInstance().show(fragmentManager, "purchase_chapter");
	}

	/** Dialog for locked content; "View plans" opens the subscription screen. */
	public static class ContentLockedDialog extends DialogFragment {
		private static final String TITLE = "title", MESSAGE = "message";

		static void show(FragmentManager fragmentManager, int title, String message) {
			Bundle args = new Bundle();
			args.putInt(TITLE, title);
			args.putString(MESSAGE, message);
			ContentLockedDialog dialog = new ContentLockedDialog();
			dialog.setArguments(args);
			dialog.show(fragmentManager, "content_locked");
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(getArguments().getInt(TITLE))
					.setMessage(getArguments().getString(MESSAGE))
					.setPositiveButton(R.string.core_view_plans, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(getActivity(), ViewSubscriptionActivity.class));
						}
					})
					.setNegativeButton(R.string.core_not_now, null)
					.create();
		}
	}

	// ---- views and keyboard ----

	public static LayoutInflater getLayoutInflater(Context context) {
		return LayoutInflater.from(context);
	}

	/** Enables or disables the group and every view inside it. */
	public static void enableDisableViewGroup(ViewGroup group, boolean enabled) {
		group.setEnabled(enabled);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) child, enabled);
			} else {
				child.setEnabled(enabled);
			}
		}
	}

	/** Shows the question list of the Ask &amp; Answer screen. */
	public static void setAdapterView(AQuery aQuery) {
		aQuery.id(R.id.expertanswerlist).visible();
	}

	public static void hideKeyBoard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyBoard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Larger text in web content on tablets. */
	public static void setWebViewContentFontSize(WebSettings settings, Context context) {
		settings.setDefaultFontSize(isTablet(context) ? 20 : 16);
	}

	public static int convertDpToPixel(float dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static float convertPixelsToDp(float px, Context context) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	// ---- images and files ----

	/** The bitmap cut to a circle (its largest centred one); null for null. */
	public static Bitmap cirCularBitMap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/** The image file decoded at the largest power-of-two reduction still at least reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The app's folder for picked and captured images (created if missing). */
	public static File getImageDirectory(Context context) {
		File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File dir = new File(base == null ? context.getFilesDir() : base, "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	// ---- text ----

	/** text cut to maxLength characters, ending in "..." when cut. */
	public static String ellipsize(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, Math.max(0, maxLength - 3)) + "...";
	}

	/** The items joined with commas; "" for none. */
	public static String mn_implode(List<String> items) {
		StringBuilder joined = new StringBuilder();
		if (items != null) {
			for (String item : items) {
				if (joined.length() > 0) {
					joined.append(',');
				}
				joined.append(item);
			}
		}
		return joined.toString();
	}

	public static String formatUpToTwoDecimalPlaces(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** A server date ("yyyy-MM-dd HH:mm:ss") in pattern; the text itself when it is not such a date. */
	public static String getDate(String date, String pattern) {
		try {
			Date parsed = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
			return new SimpleDateFormat(pattern, Locale.US).format(parsed);
		} catch (ParseException | RuntimeException e) {
			return date;
		}
	}

	/** Epoch time in ms of a server time: epoch seconds, epoch ms or "yyyy-MM-dd HH:mm:ss"; -1 if none. */
	private static long parseTime(String time) {
		if (time == null || time.trim().length() == 0) {
			return -1;
		}
		String t = time.trim();
		try {
			long number = Long.parseLong(t);
			return number < 100000000000L ? number * 1000 : number;
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(t).getTime();
			} catch (ParseException pe) {
				return -1;
			}
		}
	}

	/** "just now", "5 mins ago", "3 hours ago", "2 days ago", or the date for older times. */
	private static String timeAgo(String time) {
		long millis = parseTime(time);
		if (millis < 0) {
			return time == null ? "" : time;
		}
		long seconds = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
		if (seconds < 60) return "just now";
		long minutes = seconds / 60;
		if (minutes < 60) return minutes + (minutes == 1 ? " min ago" : " mins ago");
		long hours = minutes / 60;
		if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
		long days = hours / 24;
		if (days < 30) return days + (days == 1 ? " day ago" : " days ago");
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
	}

	/** Age of a feed action, such as "3 hours ago". */
	public static String getActionAge(String timestamp) {
		return timeAgo(timestamp);
	}

	/** Time since a question or answer was posted, such as "5 mins ago". */
	public static String getAskedQuestionTimeInteval(String lastAsked) {
		return timeAgo(lastAsked);
	}

	/** The html without comments and empty paragraphs/spans. */
	public static String removeUnusedTags(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?s)<!--.*?-->", "")
				.replaceAll("(?i)<(p|span)[^>]*>(\\s|&nbsp;)*</\\1>", "");
	}

	/**
	 * Fits the html to the screen: images scale to the width and, on a question page, open in the
	 * image viewer (the page's imageClick script) when tapped.
	 */
	public static String manipulateHtml(String html, CommonConstants.CONTENT_TYPE contentType) {
		Document document = Jsoup.parse(html == null ? "" : html);
		for (Element image : document.select("img")) {
			image.attr("style", "max-width:100%;height:auto;");
			image.removeAttr("width").removeAttr("height");
			if (contentType == CommonConstants.CONTENT_TYPE.QUESTION__DETAIL_PAGE) {
				image.attr("onclick", "imageClick(this.src)");
			}
		}
		return document.outerHtml();
	}
}
