package com.quavodor.school.modules.user.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.user.model.data.PushNotificationStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of the notification service. Registering a device only needs success; a status query
 * carries the device's status in data.status.
 */
public class PushNotificationParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        AppData appData = new AppData();
        JSONObject json = new JSONObject(response);
        if (json.optInt("status", 0) != 1) {
            Utils.handleFailure(json, appData);
        } else if ("GET_PUSH_NOTIFICATION_STATUS".equals(tag)) {
            appData.setData(new PushNotificationStatus(json.getJSONObject("data").optString("status", "0")));
        }
        return appData;
    }
}
