/*
 * Launch screen that decides where the app starts. It checks the local profile table for a
 * logged-in row, then either forwards through AppNavigationManager or opens the login screen. It
 * finishes itself on both paths, so it does not stay on the back stack.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;

/**
 * The launcher: a stored login goes on to the app, anybody else to the login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any use of selectedTheme inside BaseActivity's
        // onCreate already sees 1.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Only local storage is read here, so the AuthManager is built without a parser or
        // listener.
        if (new AuthManager().isUserLoggedIn()) {
            new AccountManager().setSubjectData();
            // On this path navigate also calls finish on this activity before the finish call
            // below runs.
            new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("flow_type", 0);
            openActivity(NewLoginActivity.class, bundle);
        }
        finish();
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Splash"));
    }
}
