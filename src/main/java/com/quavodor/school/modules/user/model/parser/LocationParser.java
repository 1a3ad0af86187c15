/*
 * Checks the reply to a location upload for an "error" key and reports it as a failure through
 * Utils.handleFailure.
 */
package com.quavodor.school.modules.user.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply to sending the user's location: only success or the server's error. */
public class LocationParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        // Only an "error" key means failure; "status" is not read. No data is set in either case.
        if (json.has("error")) {
            Utils.handleFailure(json, appData);
        }
        return appData;
    }
}
