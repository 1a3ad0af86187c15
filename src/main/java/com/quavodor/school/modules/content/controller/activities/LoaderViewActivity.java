/*
 * Shows a loading dialog over a plain screen and closes the activity when that dialog goes away or
 * a broadcast with action "finish" arrives. The dialog dismisses itself four seconds after it
 * appears, and its dismiss listener finishes the activity, so the screen lasts at most that long
 * unless it is closed earlier. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.quavodor.school.R;

public class LoaderViewActivity extends Activity {

    private Dialog processDialog = null;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader_view);
        showProgressBar();
        registerReceiver();
    }

    // Closes the loader when a "finish" broadcast arrives
    private void registerReceiver() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void showProgressBar() {
        // The dialog is cancelable, so back or a tap outside dismisses it. Any dismissal runs the
        // listener below, which finishes the activity.
        processDialog = new Dialog(LoaderViewActivity.this,
                R.style.CustomDialogTheme);
        processDialog.setContentView(R.layout.dialog_loader);
        processDialog.setCancelable(true);
        processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });
        processDialog.show();
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // processDialog is null once hideProgressBar has cleared it in onDestroy, so a run
                // still pending after destruction does nothing.
                if (processDialog != null) {
                    processDialog.dismiss();
                }
            }
        };

        // After 4000 ms, i.e. four seconds after showing, the dialog dismisses and the listener
        // finishes the activity.
        handler.postDelayed(r, 4000);
    }

    private void hideProgressBar() {
        try {
            // Clears the field only when the dialog is still showing, which also stops the delayed
            // runnable from touching it.
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
                processDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
        hideProgressBar();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
