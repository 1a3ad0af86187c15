/*
 * Gives activities a logout broadcast receiver that finishes them. The receiver is registered in
 * onCreate and removed in onDestroy, with a flag and a null check guarding the removal.
 * onSetContentView sets a layout and makes a back button finish the activity.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavodor.school.R;

public class BaseSherlockActivity extends AppCompatActivity{
    private BroadcastReceiver broadcastReceiver;
    private boolean bReceiversRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        bReceiversRegistered = true;
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * The guard keeps a second call from reaching unregisterReceiver, which throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterReceivers() {
        if (bReceiversRegistered && null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    /**
     * The back button is looked up in the supplied content view, not in the layout just set by id,
     * so content must contain back_btn_rl or setOnClickListener is called on null.
     */
    public void onSetContentView(int id, View content) {
        setContentView(id);
        RelativeLayout backBtnRl = (RelativeLayout) content.findViewById(R.id.back_btn_rl);
        backBtnRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
