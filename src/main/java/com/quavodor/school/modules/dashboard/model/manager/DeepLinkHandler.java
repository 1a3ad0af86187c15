package com.quavodor.school.modules.dashboard.model.manager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.CommonUtils;

/**
 * Handles the "deep_data" extra of the main screen: a deep link URI. A "dashboard" link opens the
 * tab named by its tabIndex parameter; any other link opens on the dashboard and is then handed
 * to DeepLinkActivity, which opens the screen it names.
 */
public class DeepLinkHandler {

    private static final String HOST_DASHBOARD = "dashboard";

    public void checkdeeplink(BottomTabParentActivity activity) {
        String deepData = activity.getIntent().getStringExtra("deep_data");
        Uri uri = TextUtils.isEmpty(deepData) ? null : Uri.parse(deepData);
        String host = uri == null ? null : uri.getHost();
        int tab = HOST_DASHBOARD.equals(host) ? Utils.parseInt(uri.getQueryParameter("tabIndex"), 0) : 0;
        switch (tab) {
            case 1:
                activity.setUpAskAndAnsFragment();
                break;
            case 2:
                activity.setFeedFragment();
                break;
            case 3:
                activity.setChallengeFragment();
                break;
            case 4:
                activity.setProfileFragment();
                break;
            default:
                tab = 0;
                activity.setDashboardFragment();
                break;
        }
        CommonUtils.setBottomTabSelectedPos(tab);
        activity.setLastSelectedTab(tab);
        activity.setBottomTabSelection(tab);
        if (host != null && !HOST_DASHBOARD.equals(host)) {
            Intent intent = new Intent(activity, DeepLinkActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }
}
