/*
 * Turns a content-consumption reply into an InitApiCallResult. A reply that isn't JSON becomes
 * FAILED with the parser's message.
 */
package com.quavodor.school.init;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.InitApiCallResult;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the answers of start-up and background calls. */
public class ParseUtil {

    /** A content-consumption (lesson progress) POST: SUCCESS on status 1, else the error's code. */
    public static InitApiCallResult contentConsumptionParseUtil(String response) {
        try {
            JSONObject root = new JSONObject(response);
            // Success needs status 1 and no error object. For example, {"status":1} succeeds,
            // while {"status":1,"error":{...}} goes on to the error's code.
            if (root.optInt("status") == 1 && !root.has("error")) {
                return new InitApiCallResult(CommonConstants.API_CALL_RESULT.SUCCESS);
            }
            JSONObject error = root.optJSONObject("error");
            // With no error object, as in {"status":0}, there is no code to map, so the result is
            // a plain FAILED.
            if (error == null) {
                return new InitApiCallResult(CommonConstants.API_CALL_RESULT.FAILED);
            }
            return new InitApiCallResult(CommonConstants.API_CALL_RESULT.getValue(error.optInt("code")), error.optString("message"));
        } catch (JSONException e) {
            return new InitApiCallResult(CommonConstants.API_CALL_RESULT.FAILED, e.getMessage());
        }
    }
}
