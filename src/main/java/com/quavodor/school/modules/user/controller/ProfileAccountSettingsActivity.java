/*
 * The switch starts at the stored push choice. A toggle first updates NewProfileData locally and
 * then sends the new state to the server with the Firebase token. If that request fails or errors,
 * revertPushChoice flips both the stored choice and the switch back, and the revertingPush flag
 * stops the flip from sending another request. Logout calls the server; on success all local
 * profiles are marked logged out and the login screen opens.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

/** Account settings: change password, push notifications on or off, log out. */
public class ProfileAccountSettingsActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    /**
     * True only while revertPushChoice sets the switch.
     */
    private boolean revertingPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_account_settings);
        Switch push = (Switch) findViewById(R.id.switchPush);
        // A choice of 1 means on. The state is set before the listener is attached, so showing it
        // sends no request.
        push.setChecked(QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice() == 1);
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingPush) {
                    return;
                }
                NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
                // The choice is saved locally before the server confirms it; a failure undoes it
                // in revertPushChoice.
                profile.setPushNotificationChoice(isChecked ? 1 : 0);
                new AuthManager().updateUserProfile(profile);
                PushNotificationManager manager = new PushNotificationManager(new PushNotificationParser(), ProfileAccountSettingsActivity.this);
                manager.sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS",
                        manager.getPushParams(ProfileAccountSettingsActivity.this, FirebaseInstanceId.getInstance().getToken(), isChecked ? 1 : 0, true));
            }
        });
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.accountTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    public void onClickChangePassword(View v) {
        ProfileUtils.showPasswordDialog(this);
    }

    public void onClickLogout(View v) {
        showProgressDialog(this);
        new AuthManager(new AuthParser(), this).logout("LOGOUT");
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // The dialog is hidden on every reply, including push replies, which never showed one.
        hideProgressDialog();
        if ("SEND_PUSH_NOTIFICATION_STATUS".equals(tag)) {
            // A successful push reply needs nothing more, because the choice was already applied.
            if (data == null || !data.isSucceeded()) {
                revertPushChoice();
                handleCommonErrors(data);
            }
            return;
        }
        // Any tag other than the two handled here is ignored.
        if (!"LOGOUT".equals(tag)) {
            return;
        }
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        // Profiles are marked logged out locally only after the server confirms the logout.
        new AuthManager().updateAllProfileLoggedOut();
        // As from the start: the next login goes on to the main screen.
        Bundle bundle = new Bundle();
        bundle.putInt("flow_type", 0);
        openActivityClearTask(NewLoginActivity.class, bundle);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        // A server error on the push request is undone as well; a server error on logout only
        // shows a toast.
        if ("SEND_PUSH_NOTIFICATION_STATUS".equals(tag)) {
            revertPushChoice();
        }
        showShortToast(message);
    }

    private void revertPushChoice() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // The reverted value is the opposite of the stored one, which the toggle had just set: a
        // stored 1 becomes 0.
        int previous = profile.getPushNotificationChoice() == 1 ? 0 : 1;
        profile.setPushNotificationChoice(previous);
        new AuthManager().updateUserProfile(profile);
        Switch push = (Switch) findViewById(R.id.switchPush);
        // setChecked calls the listener straight away, so without this flag the revert would send
        // a new push request.
        revertingPush = true;
        push.setChecked(previous == 1);
        revertingPush = false;
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing error only closes the dialog, and the push choice stays as it was toggled.
        hideProgressDialog();
    }
}
