/*
 * Turns offer-API JSON into NUUData, choosing the branch by request tag. A check response yields a
 * verification code plus a message, and an activation response yields the coupon details. Both
 * branches read "status" first and fall back to the "error" object when it is not 1. When an
 * activation grants access, the result is also serialized under a per-user key and placed on the
 * application singleton, so other code can read the coupon without another request.
 */
package com.quavodor.school.modules.nuu_mobile.model.parser;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NuuMobileParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        AppData parsedResponse = null;

        // A tag that matches neither case returns null, and callers receive that null as the
        // parsed response.
        switch (tag) {
            case "CHECK_NUU_OFFER":
                parsedResponse = parseImeiVerificationResponse(response);
                break;
            case "ACTIVATE_NUU_OFFER":
                parsedResponse = parseFreeTrialActivationResponse(response);
                break;
        }
        return parsedResponse;
    }

    private AppData parseImeiVerificationResponse(String response) throws JSONException{
        NUUData nuuData = new NUUData();

        JSONObject jsonObject = new JSONObject(response);

        // getInt throws JSONException when "status" is missing or not numeric. Such a response
        // therefore propagates out of parseApiResponse instead of producing an error NUUData.
        if (jsonObject.getInt("status") == 1) {
            jsonObject = jsonObject.getJSONObject("data");
            nuuData.setVerificationCode(Utils.parseInt(jsonObject.getString("verification"), 0));
            // The same "message" field means different things depending on the code: 2 stores it
            // as the grade already taken and 1 stores it as the trial period. Any other code
            // leaves both fields unset.
            if (nuuData.getVerificationCode() == 2) {
                nuuData.setAlreadyTakenForGrade(jsonObject.optString("message"));
            }

            if (nuuData.getVerificationCode() == 1) {
                nuuData.setTrialPeriod(jsonObject.optString("message"));
            }
        } else {
            jsonObject = jsonObject.getJSONObject("error");
            nuuData.setErrorCode(jsonObject.optInt("code", 0));
            // The defaults cover an error object that lacks a code or a message.
            nuuData.setErrorMessage(jsonObject.optString("message", "Something went wrong"));
        }

        return nuuData;
    }

    private AppData parseFreeTrialActivationResponse(String response) throws JSONException {
        NUUData nuuData = new NUUData();

        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject.getInt("status") == 1) {
            jsonObject = jsonObject.getJSONObject("data");
            nuuData.setVerificationCode(Utils.parseInt(jsonObject.getString("verification"), 0));

            // Activation is inferred only from the presence of the "access" key, whatever its
            // value.
            boolean access = jsonObject.has("access");
            nuuData.setActivated(access);
            if (access) {
                // If "access" is present but "coupon" is missing, getJSONObject throws and aborts
                // the whole parse.
                JSONObject coupon = jsonObject.getJSONObject("coupon");
                nuuData.setCouponCode(coupon.optString("code"));
                nuuData.setCouponDiscountValue(coupon.optInt("discount"));

                String couponExpiry = Utils.parseString(coupon.optString("coupon_expiry"), null);
                if (couponExpiry != null) {
                    try {
                        // The server date, in yyyy-MM-dd form, is kept both as a display string in
                        // MMM dd, yyyy form and as epoch milliseconds. An unparsable value is
                        // logged and leaves both fields unset, while the rest of the coupon is
                        // still returned.
                        Date expiry = new SimpleDateFormat("yyyy-MM-dd").parse(couponExpiry);
                        nuuData.setCouponExpiryDateFormatted(new SimpleDateFormat("MMM dd, yyyy").format(expiry));
                        nuuData.setCouponExpiryDate(expiry.getTime());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                try {
                    // store offer data for the logged-in user
                    int userId = QuavodorApplication.getInstance().getLoggedInUserId();
                    AuthManager authManager = new AuthManager();
                    // The key joins "coupon" with the user id, so user 42 gets "coupon42" and each
                    // user's offer is stored separately. A failure while saving is only logged,
                    // and the parsed data is still returned.
                    authManager.saveSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(), "coupon" + userId, nuuData);

                    QuavodorApplication.getInstance().setNuuOfferData(nuuData);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            jsonObject = jsonObject.getJSONObject("error");
            nuuData.setErrorCode(jsonObject.optInt("code", 0));
            nuuData.setErrorMessage(jsonObject.optString("message", "Something went wrong"));
        }


        return nuuData;
    }
}
