/*
 * Builds GET request URLs for challenge data (a user's profile, a user's score on a test, the
 * challenger's name) and for publishing a score. Each URL is passed to the inherited getData with
 * a null second argument and the caller's request tag. The parser and listener given to the first
 * constructor go to the Manager superclass.
 */
package com.quavodor.school.modules.challenge.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.NotificationData;

public class ChallengeNotificationManager extends Manager{

    String TAG = ChallengeNotificationManager.class.getSimpleName();
    public ChallengeNotificationManager( ApiParser parser, OnAPIResponseListener onAPIResponseListener) {
        super( parser, onAPIResponseListener);
    }

    public ChallengeNotificationManager(Dao dao) {
    }

    /**
     * A null or empty id returns without issuing a request.
     */
    public void getProfileImageUrlForUserId(String userId, String requestTag) {
        String url;
        if(userId == null || userId.equals(""))
            return;
        url = ChallengeConstants.URL_FETCH_CHALLENGER_NAME + userId + "?type=profile";
        MLog.e(TAG, "User Profile URL" + url);
        getData(url, null, requestTag);
    }

    public void getChallengerScore(NotificationData notificationData, String requestTag) {
        String url;
        // Returns silently on a missing notification or a blank tag; otherwise it queries the
        // score of the notification's sender on its test.
        if (notificationData == null || requestTag == null || requestTag.trim().equals("")) {
            return;
        }
        url = ChallengeConstants.GET_USER_SCORE + "filter[" + ChallengeConstants.PARAM_TEST_STC_MAP_ID + "]=" + notificationData.getTestStcMapId() +
                "&" + "filter[userId]=" + notificationData.getNotifiedByUserId() ;
        getData(url, null, requestTag);
    }

    public void publishScore(String userId,String testStcMapId,String requestTag) {
    	// Joins the type, test and user filters with & after NOTIFICATION_URL, which already ends
    	// in ?.
    	String url = ChallengeConstants.NOTIFICATION_URL + "filters[type]=publish_challenge" +
    			  "&" + "filters[testStcMapId]=" + testStcMapId + "&" +
    			  "filters[userId]=" + userId;
        getData(url, null, requestTag);
    }

    /**
     * Builds the same query as getChallengerScore for an explicit user id, e.g. user 5 and test T
     * give GET_USER_SCORE + filter[testStcMapId]=T&filter[userId]=5.
     */
    public void getChallengeeScore(int userId, String testStcApsMapId, String challngeScoreTag) {
        String url = ChallengeConstants.GET_USER_SCORE + "filter[" + ChallengeConstants.PARAM_TEST_STC_MAP_ID + "]=" + testStcApsMapId +
                "&" + "filter[userId]=" + userId ;

        getData(url,null, challngeScoreTag);
    }

    public void fetchChallengerName(NotificationData notificationData, String getChallengerName) {
        // Uses the notification's sender id and adds fields=profile.name to the profile query.
        String url = ChallengeConstants.URL_FETCH_CHALLENGER_NAME + notificationData.getNotifiedByUserId() + "?type=profile&fields=profile.name";
        getData(url,null, getChallengerName);
    }
}
