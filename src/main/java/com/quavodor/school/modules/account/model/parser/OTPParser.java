/*
 * Turns the OTP server's JSON reply into AppData: a status other than 1 gives an error result;
 * otherwise the tag VERIFY_OTP gives the Boolean "verified" and any other tag gives the "otp"
 * string.
 */
package com.quavodor.school.modules.account.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** SEND_OTP_SMS_FOR_AUTH: data = the OTP String; VERIFY_OTP: data = Boolean verified. */
public class OTPParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        JSONObject root = new JSONObject(response);
        AppData appData = new AppData();
        if (root.optInt("status") != 1) {
            Utils.handleFailure(root, appData);
            // If Utils.handleFailure left the result marked succeeded, a generic message is filled
            // in here instead.
            if (appData.isSucceeded()) {
                appData.setErrorMessage("Something went wrong");
            }
            return appData;
        }
        JSONObject data = root.getJSONObject("data");
        if ("VERIFY_OTP".equals(tag)) {
            // optBoolean gives false when "verified" is missing.
            return appData.setData(data.optBoolean("verified"));
        }
        return appData.setData(data.getString("otp"));
    }
}
