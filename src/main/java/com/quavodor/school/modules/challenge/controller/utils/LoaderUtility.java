/*
 * Lazily builds one non-cancellable progress dialog from the stored context, shows it unless the
 * given activity is finishing, and dismisses it only while it is showing.
 */
package com.quavodor.school.modules.challenge.controller.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal "Please wait" spinner over a challenge screen.
 */
public class LoaderUtility {

    private final Context context;
    private ProgressDialog dialog;

    public LoaderUtility(Context context) {
        this.context = context;
    }

    public void showLoader(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        // Built on the first call and reused afterwards, so repeated shows share one dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void hideLoader() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
