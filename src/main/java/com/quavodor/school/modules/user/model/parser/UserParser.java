package com.quavodor.school.modules.user.model.parser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.user.model.data.FrndsFromSocialMedia;
import com.quavodor.school.modules.user.model.data.InviteAllFriendsData;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;
import com.quavodor.school.modules.user.model.data.Theme;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replies of UserManager. An error reply gives a failed AppData whose data is "failed". Profile
 * changes reply with the whole profile, which replaces the cached one (NewProfileData, data "success";
 * for USER_UPDATE_PROFILE_TAG the data is the profile itself); themes
 * give HashMap<position, Theme>; schools a List<String[]{id, name}>; invitations an
 * InviteAllFriendsData carrying the row views; other tags the reply's "data" as a String.
 */
public class UserParser implements ApiParser {
    private TextView tvName, tvFrnd;
    private View button;
    private ImageView ivTick;

    public UserParser() {
    }

    /** The field being changed; the reply carries it, so only the reply is read. */
    public UserParser(String key, String value) {
    }

    public UserParser(TextView tvName, View button, TextView tvFrnd, ImageView ivTick) {
        this.tvName = tvName;
        this.button = button;
        this.tvFrnd = tvFrnd;
        this.ivTick = ivTick;
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            AppData failed = new AppData().setData("failed");
            Utils.handleFailure(json, failed);
            return failed;
        }
        switch (tag) {
            case "USER_UPDATE_PROFILE_TAG":
                // the cached profile, updated, as its data too (SystemCardHandleNew casts the data to NewProfileData)
                AppData profile = new AuthParser().parseUserProfileResponse(response);
                return profile.setData(profile.isSucceeded() ? profile : "failed");
            case "USER_POFILE_OBJECT_TAG":
            case "UPLOAD_PROFILE_PIC":
            case "UPDATE_SCHOOL":
            case "UPDATE_ADDRESS":
                // the cached profile, updated; its data "success" (ProfileDialogBuilder acts on non-null data)
                return new AuthParser().parseUserProfileResponse(response).setData("success");
            case "GET_THEME_COLORLIST":
                List<Theme> themes = new Gson().fromJson(json.getJSONArray("data").toString(), new TypeToken<List<Theme>>() {}.getType());
                HashMap<Integer, Theme> byPosition = new HashMap<>();
                for (int i = 0; i < themes.size(); i++) {
                    byPosition.put(i, themes.get(i));
                }
                return new AppData().setData(byPosition);
            case "GET_BADGES":
                return new AppData().setData(new Gson().fromJson(json.getJSONObject("data").toString(), RewardsAndBadges.class));
            case "GET_OTHER_PROFILE":
                return new AppData().setData(response);
            case "GET_SOCIAL_FRIENDS":
                return new AppData().setData(new Gson().fromJson(json.getJSONArray("data").toString(),
                        new TypeToken<List<FrndsFromSocialMedia>>() {}.getType()));
            case "GET_SCHOOLS":
                List<String[]> schools = new ArrayList<>();
                for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                    JSONObject school = json.getJSONArray("data").getJSONObject(i);
                    schools.add(new String[]{school.getString("id"), school.getString("name")});
                }
                return new AppData().setData(schools);
            case "INVITE_ALL_FRIENDS":
                InviteAllFriendsData invite = new InviteAllFriendsData(tvName, button, tvFrnd, ivTick);
                invite.setResponse(json.getJSONObject("data").toString());
                return invite;
            default:
                return new AppData().setData(json.opt("data") == null ? "success" : json.opt("data").toString());
        }
    }
}
