package com.quavodor.school.modules.account.model.manager;

import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.account.model.parser.OTPParser;

import java.util.HashMap;
import java.util.Map;

/** Sends a one-time password by SMS to a mobile number and verifies it for the user. */
public class OTPManager extends Manager {

    private static final String API_OTP = "https://www.school-app.example/userapi/otp/";

    public OTPManager() {
    }

    public OTPManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    /** The reply's data is the OTP sent. */
    public void sendOtp(String tag, String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        postData(API_OTP + "send", null, params, tag);
    }

    /** The reply (to the given listener) has Boolean data: whether the number is now verified. */
    public void verifyOtp(String tag, String userId, String otp, String mobile, OnAPIResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("otp", otp);
        params.put("mobile", mobile);
        new OTPManager(new OTPParser(), listener).postData(API_OTP + "verify", null, params, tag);
    }
}
