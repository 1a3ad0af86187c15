package com.quavodor.school.modules.user.model.manager;

import android.content.Context;

import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's profile on the server: profile fields, board and class, password, photo,
 * school, address, theme colour and friend invitations. Replies go through UserParser.
 */
public class UserManager extends Manager {
    private static final String USERS = "https://www.school-app.example/userapi/users/";

    public UserManager() {
        super();
    }

    public UserManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    private static String me() {
        return USERS + ProfileUtils.getUserId();
    }

    /** Sets profile fields, e.g. "data[profile][gender]" -> "M"; the reply is the whole profile. */
    public void updateProfile(String tag, Map<String, String> fields) {
        postData(me() + "/profile", null, fields, tag);
    }

    public void UpadateProfile(String tag, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        updateProfile(tag, params);
    }

    /** Changes the board (when one was picked, else it stays) and class. */
    public void makeProfileUpdateCall(Context context, String tag, UpdateProfileData data) {
        Map<String, String> params = new HashMap<>();
        if (data.getBoardId() != 0) {
            params.put("data[profile][curriculum_id]", "" + data.getBoardId());
        }
        params.put("data[profile][grade_id]", "" + data.getGradeId());
        updateProfile(tag, params);
    }

    public void makeDeviceInfoCallSetup(String tag, String oldPassword, String newPassword, String confirmPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("confirm_password", confirmPassword);
        postData(me() + "/password", null, params, tag);
    }

    /** Uploads a new profile photo (JPEG). */
    public void uploadProfilePic(String tag, File photo) {
        Map<String, File> files = new HashMap<>();
        files.put("picture", photo);
        uploadFiles(me() + "/picture", null, new HashMap<String, String>(), files, tag);
    }

    /** Schools whose name contains the text. */
    public void getSchools(String tag, String name) {
        getData("https://www.school-app.example/userapi/schools?filters[name]=" + android.net.Uri.encode(name), null, tag);
    }

    /** Another user's profile, with their friend count and their friendship with me. */
    public void getUserProfile(String tag, int userId) {
        getData(USERS + userId + "?viewer=" + ProfileUtils.getUserId(), null, tag);
    }

    /** My contacts from social media who use the app. */
    public void getSocialMediaFriends(String tag) {
        getData(me() + "/social_friends", null, tag);
    }

    /** Points, rank and badges of a user. */
    public void getBadges(String tag, String userId) {
        getData(USERS + userId + "/badges", null, tag);
    }

    public void updateThemeSelected(String tag, int userId, String rgb) {
        Map<String, String> params = new HashMap<>();
        params.put("rgb", rgb);
        postData(USERS + userId + "/theme", null, params, tag);
    }

    public void getThemeColorsList(String tag) {
        getData("https://www.school-app.example/userapi/themes", null, tag);
    }

    /** Invites a contact found through social media. */
    public void inviteAll(String tag, String uid) {
        postData(me() + "/friends/" + uid + "?op_code=invite", null, null, tag);
    }
}
