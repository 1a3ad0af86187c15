package com.quavodor.school.modules.user.model.parser;

import com.google.gson.Gson;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.data.FriendsData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of FriendsManager ({"status":1,"data":..}; errors {"error":{code,message}}, data
 * "failed"). Verification -> APIResponseData(status, message); friend lists by type (friends,
 * received, sent, suggestion) -> FriendsData for FRIENDS_* tags, else the data JSON as a String
 * (a friend operation's data is {"<friendId>":"accepted"|"rejected"|"invited"|...}).
 */
public class FriendsParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        if (json.has("error") || json.optInt("status", 1) == 0) {
            appData.setData("failed");
            Utils.handleFailure(json, appData);
            return appData;
        }
        Object data = json.opt("data");
        if (tag.startsWith("VERIFY_")) {
            JSONObject d = json.optJSONObject("data");
            return appData.setData(new APIResponseData(d == null ? "" : d.optString("status"), d == null ? "" : d.optString("message")));
        }
        if (tag.startsWith("FRIENDS_") && data != null) {
            return appData.setData(new Gson().fromJson(data.toString(), FriendsData.class));
        }
        return appData.setData(data == null ? "" : data.toString());
    }
}
