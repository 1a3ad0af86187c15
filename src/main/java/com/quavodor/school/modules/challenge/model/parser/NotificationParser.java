/*
 * Parses responses for user profile lookups, score publishing, challenge scores and challenger
 * names into AppData, choosing a method by the request tag. Most reads go through ParseUtil, so
 * missing keys become 0, empty strings or null instead of exceptions, while the challenger-name
 * branch uses strict getters and throws. A status of 0 is handed to ChallengeUtility.getErrorData.
 * The profile branch also copies an index and an ImageView, set beforehand through the setters,
 * into its result, so those must be set before that response is parsed.
 */
package com.quavodor.school.modules.challenge.model.parser;

import android.widget.ImageView;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.ChallengerProfileData;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;
import com.quavodor.school.modules.challenge.model.data.UserProfileData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser implements ApiParser {
    /**
     * Caller-supplied context copied into every UserProfileData built afterwards; the values
     * persist on this parser across parses until reset.
     */
    private int notifiedIndex;
    private ImageView userProfileImageView;

    @Override
    public AppData parseApiResponse(String apiResponse, String tag)
            throws JSONException {

        // Unlike the leaderboard parser, blank input, even whitespace only, returns null rather
        // than an error AppData.
        if (null == apiResponse || apiResponse.trim().equals("")) {
            return null;
        }

        switch (tag) {
            case "get_user_profile_tag":
                return getUserData(apiResponse);
            case "publish_score_tag":
                return getScorePublishStatus(apiResponse);
            // Both score tags share getScores, so their bodies must have the same
            // testStcMapId-keyed shape.
            case "challenge_score_tag":
                return getScores(apiResponse);
            case "get_challenger_score_tag":
                return getScores(apiResponse);
            case "get_challenger_name":
                return getChallengerName(apiResponse);
        }
        return null;
    }

    /**
     * There is no status check here; a body without a profile object, uid or name throws
     * JSONException.
     */
    private AppData getChallengerName(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        jsonObject = jsonObject.getJSONObject("profile");
        ChallengerProfileData challengerProfileData = new ChallengerProfileData();

        challengerProfileData.setUserId(jsonObject.getString("uid"));
        challengerProfileData.setChallengerName(jsonObject.getString("name"));
        appData.setData(challengerProfileData);
        return appData;
    }

    private AppData getScorePublishStatus(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        // ParseUtil returns 0 for a missing or non-numeric status, so such bodies take the error
        // path, while every other value, such as 1 or 2, counts as success.
        if (ParseUtil.getIntFromJsonObjectAtKey(jsonObject, "status") == 0) {
            return ChallengeUtility.getErrorData(jsonObject);
        }

        jsonObject = ParseUtil.getJsonObjectFromJsonObjectAtKey(jsonObject, "data");
        // If data is missing, jsonObject is null here and ParseUtil returns "" as the message
        // rather than throwing.
        String message = ParseUtil.getStringFromJsonObjectAtKey(jsonObject, "message");
        appData.setData(message);
        return appData;
    }

    private AppData getScores(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (ParseUtil.getIntFromJsonObjectAtKey(jsonObject, "status") == 0) {
            return ChallengeUtility.getErrorData(jsonObject);
        }
        jsonObject = ParseUtil.getJsonObjectFromJsonObjectAtKey(jsonObject, "data");
        // Unlike the status-0 case, a missing data object yields null instead of an error AppData.
        if (jsonObject == null) {
            return null;
        }
        JSONObject userInfo;
        Iterator test_ids = jsonObject.keys();
        ArrayList<UserChallengesData> userChallengesDataArrayList = new ArrayList<>();
        UserChallengesData userChallengesData;
        String currentId;
        while (test_ids.hasNext()) {
            currentId = test_ids.next().toString();
            // If an entry is not an object, userInfo is null and each ParseUtil read below falls
            // back to 0, so that test still gets a record of all zeros.
            userInfo = ParseUtil.getJsonObjectFromJsonObjectAtKey(jsonObject, currentId);
            userChallengesData = new UserChallengesData();
            userChallengesData.setTestStcMapId(currentId);
            userChallengesData.setTotalWin(ParseUtil.getIntFromJsonObjectAtKey(userInfo, "total_win"));
            userChallengesData.setTotalLoss(ParseUtil.getIntFromJsonObjectAtKey(userInfo, "total_loss"));
            userChallengesData.setmTotalTie(ParseUtil.getIntFromJsonObjectAtKey(userInfo, "total_tie"));
            userChallengesData.setScore(ParseUtil.getIntFromJsonObjectAtKey(userInfo, "time_left"));
            userChallengesDataArrayList.add(userChallengesData);
        }
        appData.setData(userChallengesDataArrayList);
        return appData;
    }

    private AppData getChallengeeScore(String response) {
        return null;
    }

    private AppData getUserData(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject profile = ParseUtil.getJsonObjectFromJsonObjectAtKey(jsonObject, "profile");
        // A missing or non-object profile is treated as an error, and the whole body is given to
        // ChallengeUtility.getErrorData.
        if (profile == null) {
            return ChallengeUtility.getErrorData(jsonObject);
        }
        if (profile == null) {
            return null;
        }
        UserProfileData userProfileData = new UserProfileData();
        userProfileData.setProfileImageUrl(ParseUtil.getStringFromJsonObjectAtKey(profile, "sm_picture"));
        userProfileData.setNotifiedIndex(notifiedIndex);
        userProfileData.setImgView(userProfileImageView);
        userProfileData.setUserId(ParseUtil.getStringFromJsonObjectAtKey(profile, "uid"));
        // UserProfileData is returned directly as the AppData result; a missing sm_picture or uid
        // becomes an empty string.
        return userProfileData;
    }

    public void setNotifiedIndex(int notifiedIndex) {
        this.notifiedIndex = notifiedIndex;
    }

    public void setUserProfileImageView(ImageView userProfileImageView) {
        this.userProfileImageView = userProfileImageView;
    }
}
