/*
 * Turns JSON from the leaderboard, user challenge, friend search and reminder requests into
 * AppData, choosing a branch by the request tag. Each branch first checks that the top-level
 * status string equals "1" and then reads "data" only if it is an object. Any other status copies
 * the error object's message and code into the AppData. Inside a success body the strict org.json
 * getters are used, so a missing key throws JSONException to the caller. Null or empty input gives
 * an error AppData, and unknown tags give null.
 */
package com.quavodor.school.modules.challenge.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.challenge.model.data.ChallengeSearchModel;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardDataModel;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;
import com.quavodor.school.modules.challenge.model.data.SearchFriendsDataModel;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardChallengerParser implements ApiParser {
    @Override
    public AppData parseApiResponse(String apiResp, String tag) throws JSONException {
        // Only null or an exactly empty string is caught here; whitespace-only input reaches
        // JSONObject and throws JSONException.
        if (apiResp == null || apiResp.equals(""))
            return getErrorData();

        switch (tag){
            case "user_challenge_topic_data_tag":
                return parseUserChallengeResponse(apiResp);

            case "school_tab_tag":
            case "city_tab_tag":
            case "country_tab_tag":
                return parseLeaderBoardResponse(apiResp);

            case "search_data_tag":
                return parseSearchFriendsData(apiResp);

            case "remind_challenge_tag":
                return parseRemindChallengeData(apiResp);

        }

        // Any other tag returns null rather than an error AppData, so callers must check for null.
        return null;
    }

    private AppData parseRemindChallengeData(String apiResp) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(apiResp);

        // On status "1" with a data object, the message string becomes the payload. If data is
        // present but not an object, the AppData comes back with neither data nor an error set.
        if (jsonObject.getString("status").equals("1")) {
            if (jsonObject.get("data") instanceof JSONObject) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String message = dataObject.getString("message");
                appData.setData(message);
            }
        } else {
            appData = parseErrorResponse(appData, jsonObject);
        }
        return appData;
    }

    private AppData parseSearchFriendsData(String apiResp) throws JSONException {
        AppData appData = new AppData();
        ChallengeSearchModel challengeSearchModel=new ChallengeSearchModel();
        JSONObject jsonObject = new JSONObject(apiResp);
        ArrayList<SearchFriendsDataModel> searchFriendsDataModelList=new ArrayList<>();

        if (jsonObject.getString("status").equals("1")) {
            if(jsonObject.get("data")instanceof JSONObject){
                JSONObject dataObj=jsonObject.getJSONObject("data");
                // friend_challenges and total_count are both required; a missing key throws
                // JSONException out of parseApiResponse.
                JSONArray friendsChallengeArr=dataObj.getJSONArray("friend_challenges");
                for(int i=0;i<friendsChallengeArr.length();i++){
                    SearchFriendsDataModel searchFriendsDataModel=new SearchFriendsDataModel();
                    searchFriendsDataModel.setUserId(friendsChallengeArr.getJSONObject(i).getString("uid"));
                    // time_left is stored as the score only for attempted challenges. With
                    // is_attempt 0 the score keeps the model's default and time_left is never
                    // read, so it may be absent.
                    if(friendsChallengeArr.getJSONObject(i).getInt("is_attempt")!=0){
                        searchFriendsDataModel.setUserScore(friendsChallengeArr.getJSONObject(i).getInt("time_left"));
                    }
                    searchFriendsDataModel.setTestAttempted(friendsChallengeArr.getJSONObject(i).getInt("is_attempt"));
                    searchFriendsDataModel.setName(friendsChallengeArr.getJSONObject(i).getString("name"));
                    searchFriendsDataModel.setUserImageUrl(friendsChallengeArr.getJSONObject(i).getString("picture"));
                    searchFriendsDataModelList.add(searchFriendsDataModel);
                }
                // total_count is the server's figure, not the length of the list built above.
                challengeSearchModel.setTotalCount(dataObj.getInt("total_count"));
                challengeSearchModel.setSearchFriendsDataModelList(searchFriendsDataModelList);
                appData.setData(challengeSearchModel);
            }
        } else {
            appData = parseErrorResponse(appData,jsonObject);
        }
        return appData;
    }

    private AppData parseUserChallengeResponse(String apiResp) throws JSONException {
        AppData appData = new AppData();
        ArrayList<UserChallengesData> userChallengesDataArrayList=new ArrayList<>();
        JSONObject jsonObject = new JSONObject(apiResp);
        if (jsonObject.getString("status").equals("1")) {
            if(jsonObject.get("data") instanceof JSONObject){
                JSONObject dataObj=jsonObject.getJSONObject("data");
                // Each key of data is a testStcMapId whose value holds that test's totals. For
                // example {"42":{"total_win":3,"total_loss":1,"total_tie":0,"time_left":50}}
                // yields one UserChallengesData with id "42", 3 wins, 1 loss, 0 ties and score 50,
                // and list order follows the JSONObject's key iteration.
                Iterator test_ids=dataObj.keys();
                while (test_ids.hasNext()){
                    UserChallengesData userChallengesData=new UserChallengesData();
                    String currentId=test_ids.next().toString();
                    JSONObject userInfo=dataObj.getJSONObject(currentId);
                    userChallengesData.setTestStcMapId(currentId);
                    userChallengesData.setTotalWin(userInfo.getInt("total_win"));
                    userChallengesData.setTotalLoss(userInfo.getInt("total_loss"));
                    userChallengesData.setmTotalTie(userInfo.getInt("total_tie"));
                    // As in the friend search, the server's time_left field is what is stored as
                    // the score.
                    userChallengesData.setScore(userInfo.getInt("time_left"));
                    userChallengesDataArrayList.add(userChallengesData);
                }
                appData.setData(userChallengesDataArrayList);
            }
        }else{
            appData= parseErrorResponse(appData,jsonObject);
        }
        return appData;
    }

    private AppData parseLeaderBoardResponse(String apiResp) throws JSONException {
        AppData appData=new AppData();
        LeaderBoardDataModel leaderBoardDataModel=new LeaderBoardDataModel();
        JSONObject jsonObject = new JSONObject(apiResp);
        JSONArray userRankArr;
        if (jsonObject.getString("status").equals("1")) {
            ArrayList<LeaderBoardUserDataModel> leaderBoardUserDataModelArrayList=new ArrayList<>();
            if(jsonObject.get("data") instanceof JSONObject){
                JSONObject jsonDataObj=jsonObject.getJSONObject("data");
                userRankArr=jsonDataObj.getJSONArray("leaderboard");
                int userRankCount=userRankArr.length();
                JSONObject dataObject;
                // An empty leaderboard array leaves the AppData with no data at all, so
                // total_count is not read and callers get neither a list nor an error.
                if(userRankCount!=0){
                    for(int i=0;i<userRankCount;i++){
                        LeaderBoardUserDataModel leaderBoardUserDataModel=new LeaderBoardUserDataModel();
                        dataObject=userRankArr.getJSONObject(i);
                        leaderBoardUserDataModel.setUserId(dataObject.getString("uid"));
                        leaderBoardUserDataModel.setUserName(dataObject.getString("name"));
                        leaderBoardUserDataModel.setTotalWin(dataObject.getInt("total_win"));
                        leaderBoardUserDataModel.setUserImageUrl(dataObject.getString("picture"));
                        leaderBoardUserDataModelArrayList.add(leaderBoardUserDataModel);
                    }
                    // total_count is read only after at least one row has been parsed.
                    leaderBoardDataModel.setTotalCount(jsonDataObj.getInt("total_count"));
                    leaderBoardDataModel.setUserDataModelList(leaderBoardUserDataModelArrayList);
                    appData.setData(leaderBoardDataModel);
                }
            }
        }else{
            appData=parseErrorResponse(appData,jsonObject);
        }
        return appData;
    }

    /**
     * Used for null or empty input, with error code 0 and a fixed message.
     */
    private AppData getErrorData() {
        AppData appData = new AppData();
        MLog.d("LBC_PARSER", "Response is null");
        appData.setErrorMessage("Response is null");
        appData.setErrorCode(0);
        return appData;
    }

    /**
     * Mutates and returns the AppData it is given. If the body has no error object, or that object
     * lacks message or code, JSONException is thrown instead.
     */
    private AppData parseErrorResponse(AppData appData, JSONObject respObj) throws JSONException {
        JSONObject error_code = respObj.getJSONObject("error");
        appData.setErrorMessage(error_code.getString("message"));
        appData.setErrorCode(error_code.getInt("code"));
        return appData;
    }
}
