/*
 * Builds GET request URLs for challenge leaderboards, a user's challenge stats, friend search and
 * challenge reminders, and passes each to the inherited getData with an empty parameter map and
 * the caller's tag. The leaderboard queries filter on mTextbookId, which only the grade-taking
 * constructor sets, so that constructor must be used before any leaderboard fetch.
 */
package com.quavodor.school.modules.challenge.model.manager;

import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.util.HashMap;

public class LeaderBoardChallengerManager extends Manager {
    /**
     * Set only by generateTextbookIdAccToGrade, so it stays null under the two-argument
     * constructor.
     */
    private String mTextbookId;
    private int mGradeId;
    /**
     * Sent as the limit on the three leaderboard queries; the friend search sends no limit.
     */
    private static final int DATA_LIMIT_VALUE = 20;

    public LeaderBoardChallengerManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    public LeaderBoardChallengerManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener,int gradeId) {
        super(apiParser, onAPIResponseListener);
        mGradeId = gradeId;
        // Must run after mGradeId is assigned because it reads that field.
        generateTextbookIdAccToGrade();
    }

    // Grades 6 to 8 use a different textbook than the other grades
    private void generateTextbookIdAccToGrade() {
        // Grade 7 gives "2007" and grade 5 or 9 gives "2005"; the bounds are inclusive, so grades
        // 6 and 8 also give "2007".
        if (mGradeId >= 6 && mGradeId <= 8) {
            mTextbookId = "2007";
        } else {
            mTextbookId = "2005";
        }
    }

    public void fetchLeaderBoardDataForSchool(String schoolId,int page,String TAG) {
        // page goes into offset as given, not multiplied by DATA_LIMIT_VALUE; the city and country
        // variants below differ only in the filter key.
        String url = "https://www.learning-app.example/challengeapi/v1/leaderboard?" + "filter[textbookId]=" + mTextbookId + "&filter[schoolId]=" + schoolId+"&offset="+page+"&limit="+DATA_LIMIT_VALUE;
        getData(url, new HashMap<>(), TAG);
    }

    public void fetchLeaderBoardDataForCity(String cityId,int page,String TAG) {
        String url = "https://www.learning-app.example/challengeapi/v1/leaderboard?" + "filter[textbookId]=" + mTextbookId + "&filter[cityId]=" + cityId+"&offset="+page+"&limit="+DATA_LIMIT_VALUE;
        getData(url, new HashMap<>(), TAG);
    }

    public void fetchLeaderBoardDataForCountry(String countryId,int page,String TAG) {
        String url = "https://www.learning-app.example/challengeapi/v1/leaderboard?" + "filter[textbookId]=" + mTextbookId + "&filter[countryId]=" + countryId+"&offset="+page+"&limit="+DATA_LIMIT_VALUE;
        getData(url, new HashMap<>(), TAG);
    }

    public void getUserChallengesDataFromNw(String testStcMapId, int mUserId,String TAG) {
        // No offset or limit is sent with this query.
        String url = "https://www.learning-app.example/challengeapi/v1/userchallenge?" + "filter[testStcMapId]=" + testStcMapId + "&filter[userId]=" + mUserId;
        getData(url, new HashMap<>(), TAG);
    }

    public void fetchSearchFriendsData(String testStcMapId, int userId, int page,String TAG) {
        // stats=true is sent along with an offset, but no limit.
        String url = "https://www.learning-app.example/challengeapi/v1/friendchallenge?" + "stats=true&filter[testStcMapId]=" + testStcMapId+ "&filter[userId]=" + userId+"&offset="+page;
        getData(url, new HashMap<>(), TAG);
    }

    public void sendRemindMeReq(String testStcMapId,String userId,int from,String TAG){
        // This endpoint uses filters[...] keys rather than filter[...], and the from argument
        // becomes challengerId.
        String url = "https://www.learning-app.example/notificationapi/event/?"+"filters[type]=remind_challenge&filters[testStcMapId]="+testStcMapId+"&filters[userId]="+userId
                +"&filters[challengerId]="+from;
        getData(url,new HashMap<>(),TAG);
    }
}
