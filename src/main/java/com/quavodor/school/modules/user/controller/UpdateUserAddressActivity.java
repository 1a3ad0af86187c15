/*
 * Edits the postal address: four text fields are filled from the cached profile, checked on save
 * and sent as one profile update. A progress dialog covers the request, and each of the three
 * reply callbacks hides it. Only a successful reply closes the screen.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/** My postal address (address, city, state, PIN code), saved on the server. */
public class UpdateUserAddressActivity extends ProfileBaseActivity implements OnAPIResponseListener {
    /**
     * Parallel to KEYS: field i is sent under key i, so both arrays must keep the same length and
     * order.
     */
    private static final int[] FIELDS = {R.id.etAddress, R.id.etCity, R.id.etState, R.id.etPinCode};
    private static final String[] KEYS = {"address", "city_name", "state_name", "pincode"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_update_address);
        NewProfileData p = QuavodorApplication.getInstance().getNewProfileData();
        // Same order as FIELDS, so values[i] fills FIELDS[i].
        String[] values = {p.getAddress(), p.getCityName(), p.getStateName(), p.getPinCode()};
        // A null value or the text "null" is shown as an empty field.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(values[i] == null || "null".equals(values[i]) ? "" : values[i]);
        }
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.addressTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    public void onClickSave(View v) {
        Map<String, String> fields = new HashMap<>();
        // Stops at the first empty field after trimming, so no request is sent until all four are
        // filled.
        for (int i = 0; i < FIELDS.length; i++) {
            String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
            if (value.isEmpty()) {
                ProfileUtils.showToast(this, "Please fill all fields first before updating your address");
                return;
            }
            // For example, a city of "Pune" is sent as "data[profile][city_name]" = "Pune".
            fields.put("data[profile][" + KEYS[i] + "]", value);
        }
        showProgressDialog(this);
        new UserManager(new UserParser(), this).updateProfile("UPDATE_ADDRESS", fields);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // A null reply or a failed one goes to the shared error handling, and the screen stays
        // open.
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        ProfileUtils.showToast(this, "Your address is saved");
        finish();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        // Only the reply could not be read, so the address may have been saved even so.
        ProfileUtils.showToast(this, "Could not confirm that your address was saved, please try again");
    }
}
