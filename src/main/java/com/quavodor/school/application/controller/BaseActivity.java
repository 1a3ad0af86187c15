/*
 * Gives every screen shared behaviour that subclasses plug into. A subclass sets selectedTheme
 * before onCreate and implements sendInternalPageView, which runs on each onResume; it may
 * override the empty initUi hook and the two mode hooks that switchUserMode picks between.
 * Optional callbacks work by type check: an activity implementing PermissionListener gets
 * permission results, and one implementing onProgressDialogDismissListener hears when the progress
 * dialog closes. The progress and payment dialogs live in fields so that onDestroy can dismiss
 * whichever is still showing.
 */
package com.quavodor.school.application.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

/**
 * Base of the app's screens: theme, toolbar, progress and payment dialogs, toasts and popups,
 * navigation, permissions, tracking and the online/offline mode switch.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** Set before super.onCreate: 1 picks the sign-in theme, anything else the app theme. */
	protected int selectedTheme;
	/**
	 * Created on the first showProgressDialog and reused for the activity's lifetime.
	 */
	private ProgressDialog progressDialog;
	/**
	 * At most one payment dialog exists at a time; null when none is open.
	 */
	private Dialog paymentDialog;

	/**
	 * Exactly one of these three is called per permission result, from onRequestPermissionsResult.
	 */
	public interface PermissionListener {
		void permissionGranted(int requestCode);

		void permissionDenied(int requestCode);

		void permissionDeniedAndToldToNeverAsk(int requestCode);
	}

	public interface onProgressDialogDismissListener {
		void progressDialogDismissed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that windows and views created afterwards
		// use it; the default 0 gives the app theme.
		setTheme(selectedTheme == 1 ? R.style.AuthTheme : R.style.AppTheme);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fires on every resume, including a return from another screen, so each visit counts as
		// one page view.
		sendInternalPageView();
	}

	public abstract void sendInternalPageView();

	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	/** The toolbar with this title and a back arrow that goes back. */
	protected void setupBackToolbar(CharSequence title) {
		// Requires a view with id toolbar in the current layout.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void initUi() {
	}

	/** Shows the offline or the online version of the screen, as the user's mode says. */
	public void switchUserMode() {
		// Offline mode needs both a valid offline user and the stored switch-mode setting; if
		// either is false, the online version is shown.
		if (OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
			switchToOfflineMode();
		} else {
			switchToOnlineMode();
		}
	}

	public void switchToOfflineMode() {
	}

	public void switchToOnlineMode() {
	}

	public void sendInternalTracking(TrackingData trackingData) {
		InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
	}

	public void sendScreenView(String screen) {
		Tracker tracker = QuavodorApplication.getInstance().getTracker();
		// The screen name stays set on the shared tracker, so later hits from any screen carry it
		// until another screen sets its own.
		tracker.setScreenName(screen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void sendGAEvents(String category, String action, String label) {
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(category, action, label), this);
	}

	public void sendWEScreenView(String screen) {
		WebEngage.get().analytics().screenNavigated(screen);
	}

	public void showProgressDialog(Context context) {
		// Showing a dialog for an activity that is finishing can fail because its window is going
		// away, so nothing is shown then.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.please_wait));
			// Back cannot close it; only hideProgressDialog, which onDestroy also calls, does.
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Checked at dismissal, so the callback also runs when onDestroy hides the
					// dialog.
					if (BaseActivity.this instanceof onProgressDialogDismissListener) {
						((onProgressDialogDismissListener) BaseActivity.this).progressDialogDismissed();
					}
				}
			});
		}
		// Repeated calls while it is showing do nothing, so overlapping requests share one dialog.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showProgressBar(ProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar(ProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void showShortToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showPopupMessage(String message, String title, String button) {
		showPopupMessage(message, title, button, null);
	}

	public void showPopupMessage(String message, String title, String button, DialogInterface.OnClickListener listener) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).setCancelable(false).show();
	}

	/**
	 * A failed answer: an expired session (error code 3) logs the user out and goes back to the
	 * start; any other error shows its message.
	 */
	public void handleCommonErrors(AppData appData) {
		// Hidden first so a failed request never leaves the screen blocked by the progress dialog.
		hideProgressDialog();
		if (appData == null) {
			showLongToast(getString(R.string.something_went_wrong));
		} else if (appData.getErrorCode() == 3) {
			new AuthManager().updateAllProfileLoggedOut();
			showLongToast(appData.getErrorMessage());
			openActivityClearTask(SplashActivity.class, null);
		} else {
			String message = appData.getErrorMessage();
			// A null or empty server message is replaced by the generic error text.
			showLongToast(message == null || message.isEmpty() ? getString(R.string.something_went_wrong) : message);
		}
	}

	public void openActivity(Class<?> activityClass) {
		openActivity(activityClass, null);
	}

	public void openActivity(Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void openActivity(Intent intent) {
		startActivity(intent);
	}

	public void openActivityClearTask(Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// NEW_TASK with CLEAR_TASK removes every earlier screen of the task, so back cannot return
		// to them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public void openActivityForResult(Class<?> activityClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void makeStatusBarDim() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	public void setStatusBarColor() {
		setColorForStatusBar(ContextCompat.getColor(this, R.color.colorPrimaryDark));
	}

	public void setColorForStatusBar(int color) {
		// Status bar colour needs API 21 or later; on older versions the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Without this flag the window does not draw the status bar background, and the colour
			// set next would not show.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(color);
		}
	}

	public void setToolbarColor() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
		}
		setStatusBarColor();
	}

	public void setFullScreenMode() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setToolbarViews(Activity activity, boolean showToolbar, boolean showBack, boolean showLogo, String title,
			boolean showSearch, boolean showTitle, View.OnClickListener backListener) {
		// The shorter form shows the spinner and the action bar view and hides the action text.
		setToolbarViews(activity, showToolbar, showBack, showLogo, title, showSearch, showTitle, backListener, true, true, false);
	}

	/**
	 * Sets up the screen's toolbar: whether it shows, the back arrow (with its listener, or
	 * finishing the screen), logo, title and search, and the action bar view with its spinner.
	 */
	public void setToolbarViews(final Activity activity, boolean showToolbar, boolean showBack, boolean showLogo, String title,
			boolean showSearch, boolean showTitle, View.OnClickListener backListener, boolean showSpinner,
			boolean showActionBarView, boolean showActionText) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// Screens without a toolbar are left as they are.
		if (toolbar == null) {
			return;
		}
		toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
		if (showBack) {
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			// With no listener given, the back arrow finishes the passed activity instead of
			// calling onBackPressed.
			toolbar.setNavigationOnClickListener(backListener != null ? backListener : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			toolbar.setNavigationIcon(null);
		}
		if (showLogo) {
			// The logo is only ever set here; a false showLogo does not clear an existing one.
			toolbar.setLogo(R.mipmap.ic_launcher);
		}
		// An empty title hides the text while keeping the toolbar.
		toolbar.setTitle(showTitle ? title : "");
		setVisible(toolbar, R.id.action_search, showSearch);
		setVisible(toolbar, R.id.rlActionBarView, showActionBarView);
		setVisible(toolbar, R.id.ics_spinner, showSpinner);
		setVisible(toolbar, R.id.toolbarActionTv, showActionText);
	}

	private static void setVisible(View parent, int id, boolean visible) {
		View view = parent.findViewById(id);
		// Children missing from this toolbar's layout are skipped.
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** 0: the payment is being processed, 1: it succeeded, 2: it failed. */
	public void showPaymentDialog(int state) {
		// Any earlier payment dialog is closed first, so a new state replaces the old one instead
		// of stacking on it.
		hidePaymentDialog();
		if (isFinishing()) {
			return;
		}
		// state indexes this array, so it must be 0, 1 or 2.
		int[] messages = {R.string.payment_processing, R.string.payment_success, R.string.payment_failed};
		paymentDialog = new Dialog(this);
		TextView message = new TextView(this);
		// 24 dp in pixels: at density 2.0 this is 48 px on each side.
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		message.setPadding(padding, padding, padding, padding);
		message.setText(messages[state]);
		paymentDialog.setContentView(message);
		// Only the processing dialog (state 0) refuses back and outside taps; the user can dismiss
		// the result dialogs.
		paymentDialog.setCancelable(state != 0);
		paymentDialog.show();
	}

	public void hidePaymentDialog() {
		if (paymentDialog != null && paymentDialog.isShowing()) {
			paymentDialog.dismiss();
		}
		paymentDialog = null;
	}

	public boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the permission; when a message is given and the user refused before, the message is
	 * shown first. The answer reaches the activity as a PermissionListener.
	 */
	public void requestPermission(final Activity activity, final String permission, final int requestCode, String message) {
		// shouldShowRequestPermissionRationale is false on a first request and after "never ask
		// again", so in those cases the system prompt appears directly.
		if (message != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			showPopupMessage(message, getString(R.string.permission_title), getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
				}
			});
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request arrives with empty arrays and is ignored, as are results for
		// activities that do not implement PermissionListener.
		if (!(this instanceof PermissionListener) || permissions.length == 0) {
			return;
		}
		PermissionListener listener = (PermissionListener) this;
		// Only the first permission of the request decides the outcome.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			listener.permissionGranted(requestCode);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			listener.permissionDenied(requestCode);
		} else {
			listener.permissionDeniedAndToldToNeverAsk(requestCode);
		}
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before the window goes away, so neither outlives the
		// activity.
		hideProgressDialog();
		hidePaymentDialog();
		super.onDestroy();
	}
}
