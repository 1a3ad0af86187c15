package com.quavodor.school.modules.app_init_auth.model.maneger;

import android.app.Activity;
import android.content.Intent;

import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

/**
 * Where a logged-in user goes next: NewPostAuthActivity while the profile details were not fetched
 * yet (it fetches them and comes back here), else the main screen on a fresh task.
 */
public class AppNavigationManager {

    public void navigate(Activity activity, NewProfileData profileData) {
        Intent intent;
        if (profileData == null || !profileData.isProfileDetailFetched()) {
            intent = new Intent(activity, NewPostAuthActivity.class);
        } else {
            intent = new Intent(activity, BottomTabParentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
