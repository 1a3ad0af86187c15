package com.quavodor.school.modules.user.controller;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.user.util.ProfileUtils;

/**
 * Base of the profile screens: sets the layout and calls onThemeColorChange when it is set and
 * whenever the user picks another theme colour ("Change Theme Color" broadcast).
 */
public abstract class ProfileBaseActivity extends BaseActivity {
    private BroadcastReceiver themeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeReceiver = ProfileUtils.registerThemeColorChangeReceivers(this);
    }

    public void onSetContentView(int layoutId) {
        setContentView(layoutId);
        onThemeColorChange();
    }

    /** Recolours the screen in the user's theme colour. */
    public void onThemeColorChange() {
    }

    @Override
    public void sendInternalPageView() {
    }

    @Override
    protected void onDestroy() {
        ProfileUtils.unRegisterThemeColorChangeReceivers(this, themeReceiver);
        super.onDestroy();
    }
}
