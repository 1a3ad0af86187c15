package com.quavodor.school.modules.user.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.user.controller.OtherUserProfilePageActivity;
import com.quavodor.school.modules.user.controller.ProfileDialogBuilder;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;
import com.quavodor.school.modules.user.model.listeners.ProfileTakePhotoListener;
import com.quavodor.school.utils.SharedPrefUtils;

/**
 * Helpers of the profile screens: the logged-in user's id, dialogs built with ProfileDialogBuilder
 * in the user's theme colour, and the "Change Theme Color" broadcast.
 */
public class ProfileUtils {
    public static final String ACTION_THEME_CHANGED = "Change Theme Color";
    /** Colour resource of the progress wheel and dialogs. */
    public static int profile_theme_color = R.color.color_primary;

    public static String getUserId() {
        return "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
    }

    /** The user's theme colour ("#RRGGBB" kept in preferences), else the app's primary colour. */
    public static int getThemeColor(Context context) {
        try {
            return Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(context));
        } catch (RuntimeException e) {
            return context.getResources().getColor(profile_theme_color);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A blocking spinner dialog, not yet shown. */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    /** The colour scaled towards black by factor (0.9 = 10% darker). */
    public static int darker(int color, double factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    public static void launchActivity(Context context, Class<?> activity) {
        launchActivity(context, activity, null);
    }

    public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens another user's profile page (bundle "userId"). */
    public static void goToOtherUsersProfile(Context context, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        launchActivity(context, OtherUserProfilePageActivity.class, bundle);
    }

    public static void removeActivityTitle(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The photo-source chooser (Facebook / selfie / gallery); the activity gets the choice. Returns null when the activity is no ProfileTakePhotoListener. */
    public static AlertDialog showSelectProfilePhotoDialog(Activity activity) {
        if (!(activity instanceof ProfileTakePhotoListener)) {
            // a screen without its own photo handling (the perfect-profile pager): the profile
            // page picks the photo and uploads it
            Bundle bundle = new Bundle();
            bundle.putBoolean(UserProfilePageActivity.EXTRA_PICK_PHOTO, true);
            launchActivity(activity, UserProfilePageActivity.class, bundle);
            return null;
        }
        ProfileDialogBuilder builder = new ProfileDialogBuilder(activity, "photo");
        builder.setProfilkeTakePhotoListener((ProfileTakePhotoListener) activity);
        builder.setTitle(getThemeColor(activity), "Add profile photo");
        builder.selectProfilePhotoView(R.layout.profile_select_photo_content, activity, null);
        return builder.show();
    }

    /** A Facebook login (login type 1) may have no password yet: it creates one; others change theirs. */
    public static void showPasswordDialog(Context context) {
        if (QuavodorApplication.getInstance().getNewProfileData().getLoginType() == 1) {
            showCreatePasswordDialog(context);
            return;
        }
        ProfileDialogBuilder builder = new ProfileDialogBuilder(context);
        AlertDialog dialog = builder.create();
        builder.setTitle(getThemeColor(context), "Change password");
        builder.setChangePasswordCustomView(R.layout.profile_change_password_content, context, dialog, getThemeColor(context));
        dialog.show();
    }

    public static void showCreatePasswordDialog(Context context) {
        ProfileDialogBuilder builder = new ProfileDialogBuilder(context);
        AlertDialog dialog = builder.create();
        builder.setTitle(getThemeColor(context), "Create password");
        builder.setCreatePassword(R.layout.profile_create_password_content, context, dialog, getThemeColor(context));
        dialog.show();
    }

    /** Asks for the code sent to the e-mail or phone (type "email" / "phone"). */
    public static AlertDialog showVerificationDialog(Context context, String type, int requestCode, Context activity) {
        ProfileDialogBuilder builder = new ProfileDialogBuilder(context);
        AlertDialog dialog = builder.create();
        int color = getThemeColor(context);
        builder.setTitle(color, "email".equalsIgnoreCase(type) ? "Verify e-mail" : "Verify phone");
        builder.setVerifyNumberCustomView(R.layout.profile_verify_code_content, context, dialog, type, color, color, activity);
        dialog.show();
        return dialog;
    }

    /** "Updating your theme" with a Cancel button; the activity is the ProfileThemeUpdateCancelListener. */
    public static AlertDialog showProgressDialog(Activity activity) {
        ProfileDialogBuilder builder = new ProfileDialogBuilder(activity, true);
        builder.setProfilkeTakePhotoListener((com.quavodor.school.modules.user.model.listeners.ProfileThemeUpdateCancelListener) activity);
        AlertDialog dialog = builder.create();
        builder.setTitle(getThemeColor(activity), "Updating your theme");
        builder.showProgressUpdateThemeView(R.layout.profile_theme_progress_content, activity, dialog, getThemeColor(activity));
        dialog.show();
        return dialog;
    }

    /** Recreates the activity when the theme colour changes. */
    public static BroadcastReceiver registerThemeColorChangeReceivers(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.recreate();
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(ACTION_THEME_CHANGED));
        return receiver;
    }

    public static void unRegisterThemeColorChangeReceivers(Activity activity, BroadcastReceiver receiver) {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
