/*
 * Lets the user pick a profile theme color from a grid and sends the choice to the server.
 * onCreate fills the grid from the theme map held by the application object. It remembers which
 * theme matches the color stored in shared preferences, and tints the header with that stored
 * color. postProfileColorTheme records the chosen color, shows a progress dialog and starts the
 * update request. The stored color changes only in onAPIResponse after a successful reply, which
 * also broadcasts the change and closes the screen. Cancelling re-sends the remembered original
 * color and finishes without waiting for a reply.
 */
package com.quavodor.school.modules.user.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.model.listeners.ProfileThemeUpdateCancelListener;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;

import org.json.JSONException;

public class ProfileThemeSelectionActivity extends ProfileBaseActivity implements ProfileThemeUpdateCancelListener, OnAPIResponseListener {

    private ProfileThemeAdapter profileThemeAdapter;
    private GridView gridView;
    private Dialog dialog;
    AlertDialog progressDialog;
    private UpdateProfileData updateddata;
    /**
     * Theme map shared through the application object; when it is null, the grid gets no adapter
     * and getCurrentThemeCode does nothing. postProfileColorTheme uses the grid position as the
     * key.
     */
    private HashMap<Integer, Theme> theme_list;
    int position;
    /**
     * RGB string of the theme that matched the stored color, or null when none matched;
     * onclickCancel sends it back to the server.
     */
    private String oldSelectedThemeCodeId;
    /**
     * Color written to preferences when an update succeeds, so it must be set before the request
     * is sent.
     */
    private String choosenColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onSetContentView(R.layout.s_profile_theme_select);
        gridView = (GridView) findViewById(R.id.gridView1);
        theme_list = QuavodorApplication.getInstance().getTheme_list();
        if(theme_list != null) {
            profileThemeAdapter = new ProfileThemeAdapter(this, theme_list);
            gridView.setAdapter(profileThemeAdapter);
        }
        // Must run after theme_list is assigned above, since it searches that map.
        getCurrentThemeCode();

        setColorTheme();
    }

    private void getCurrentThemeCode() {
        if (theme_list == null) {
            return;
        }
        String profileThemeColor = SharedPrefUtils.getUserProfileThemeColor(this);
        for (Integer theme_id : theme_list.keySet()) {
            Theme theme = theme_list.get(theme_id);
           // The match ignores case, so a stored "#ff0000" finds a theme whose rgb is "#FF0000".
           // The theme's own spelling is kept.
           if(profileThemeColor.equalsIgnoreCase(theme.getRgb())){
               oldSelectedThemeCodeId = theme.getRgb();
               break;
           }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen leaves the foreground so it does not stay
        // attached to a paused window.
        closeProgressDialog();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    private void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void postProfileColorTheme(int position) {

        if(theme_list != null) {
            // Set before the request starts, because onAPIResponse only writes choosenColor and
            // never reads the color from the reply.
            choosenColor = theme_list.get(position).getRgb();
        }

        // Stays visible until a response callback, an error callback or onPause closes it.
        progressDialog = ProfileUtils.showProgressDialog(this);

       // The user id string is parsed to an int. The result comes back through this activity's
       // OnAPIResponseListener methods under the task id "UPDATE_THEME_TASKID".
       new UserManager(new UserParser(), ProfileThemeSelectionActivity.this).updateThemeSelected("UPDATE_THEME_TASKID", Integer.parseInt(ProfileUtils.getUserId()), theme_list.get(position).getRgb() );
    }

    @Override
    public void onclickCancel() {
        // Reset to the stored color so that a late success reply would write back the same value
        // rather than the previewed one.
        choosenColor = SharedPrefUtils.getUserProfileThemeColor(ProfileThemeSelectionActivity.this);
        // Asks the server to restore the original theme, then finishes at once without waiting for
        // the reply.
        new UserManager(new UserParser(), ProfileThemeSelectionActivity.this).updateThemeSelected("UPDATE_THEME_TASKID", Integer.parseInt(ProfileUtils.getUserId()), oldSelectedThemeCodeId);
        closeProgressDialog();
        finish();
    }

    private void setColorTheme(){
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color, and throws
        // IllegalArgumentException for other strings.
        int color = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(ProfileThemeSelectionActivity.this));
        findViewById(R.id.theme_selection_ll).setBackgroundColor(color);
    }

    @Override
    public void onThemeColorChange() {
        setColorTheme();
    }

    @Override
    public void onAPIResponse(AppData data, String taskId) {
        // Re-tints the header from the stored color for every task id before the switch runs.
        setColorTheme();
        switch (taskId){
            case "UPDATE_THEME_TASKID":
                closeProgressDialog();

                // On a failed reply the dialog is already closed, and the activity stays open with
                // no message.
                if (data.isSucceeded()  ) {
                    // Preferences change only after the server confirms, so the header and other
                    // screens keep the old color on failure.
                    SharedPrefUtils.putUserProfileThemeColor(QuavodorApplication.getInstance().getApplicationContext(), choosenColor );
                    Intent themeSwitchIntent = new Intent("Change Theme Color");
                    sendBroadcast(themeSwitchIntent);
                    closeProgressDialog();
                    finish();
                }
                break;

        }
    }

    @Override
    public void onAPIParsingException(JSONException jsone, String taskId) {
        closeProgressDialog();
        // Parsing errors and server errors show the same toast, and the activity stays open so the
        // user can try again.
        Toast.makeText(getApplicationContext(), "Could not update the theme", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInternalServerError(String response, String taskId) {
        closeProgressDialog();
        Toast.makeText(getApplicationContext(), "Could not update the theme", Toast.LENGTH_SHORT).show();
    }

}
