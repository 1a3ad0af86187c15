/*
 * Sends friend-related requests to the user API and keeps some local friend state in step. Most
 * methods build a URL under users/{id}/friends and pass it to the inherited getData or postData
 * along with the caller's pTag. A `type` query selects which lists come back, and an `op_code`
 * query selects the action to apply to one friend. The remaining methods change the friend count
 * on the application's cached profile, remove an entry from the suggestion list held in
 * FeedDashBoardUtils, or post a card-share form to a separate endpoint.
 */
package com.quavodor.school.modules.user.model.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.data.FrndReqSentRecievedsuggest;
import com.quavodor.school.modules.user.model.data.Suggestion;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsManager extends Manager {

    public FriendsManager(com.quavodor.school.application.model.parser.ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }
    public FriendsManager() {
        super();
    }
    /**
     * With isOTP set, the OTP is posted as the "code" form field; otherwise the same URL, with
     * mode fixed at 2, is fetched with a plain GET and no code.
     */
    public void getPhone_EmailVerify(String pTag, int userId,String emailId,boolean isOTP,String otpNumber ) {
        String url = "https://www.school-app.example/userapi/users/" +userId+"/verify/"+emailId +"?mode=2";
        MLog.e("URL","verifing the email"+ url);
        if (isOTP){
            HashMap<String,String>map=new HashMap<>();
            map.put("code",otpNumber);
            postData(url,null,map,pTag);
        }else {
            getData(url, null, pTag);
        }
    }
    /**
     * Pages through the friend list only; offset and limit go straight into the query, for example
     * offset 20 and limit 10 ask for the third page of ten.
     */
    public void getFriends(String pTag, int userId,int offset,int limit) {
        String url = "https://www.school-app.example/userapi/users/" +userId+"/friends"+
                "?type=friends"
                + "&offset="+offset +"&limit=" +limit;
        getData(url, null, pTag);
    }
    /**
     * One unpaged request asks for four lists at once by joining their names with commas in
     * `type`.
     */
    public void getFriendSuggestionsSendReceivedRequests(String pTag,  int userId) {
        String url = "https://www.school-app.example/userapi/users/" +userId+"/friends"+
                "?type=friends,suggestion,sent,received";
        getData(url, null, pTag);
    }
    /**
     * Same paging as getFriends, but the response covers both accepted friends and requests this
     * user has sent.
     */
    public void getFriendsAndRequestSent(String pTag,  int userId,int offset,int limit) {
        String url = "https://www.school-app.example/userapi/users/" +userId+"/friends"+
                "?type=friends,sent" + "&offset="+offset +"&limit=" +limit;
        System.out.println("friendSentUrl===" +url);
        getData(url, null, pTag);
    }
    /**
     * Unpaged, and it asks only for suggestions and requests received by this user.
     */
    public void getFriendsRequestReceivedSuggestions(String pTag,  int userId) {
        String url = "https://www.school-app.example/userapi/users/" +userId+"/friends"+ "?type=suggestion,received";
        getData(url, null, pTag);
    }
    /**
     * This method and the four below it post to the same users/{me}/friends/{friend} path with no
     * form fields; only the op_code value (invite, cancel, accept, reject, unfriend) selects the
     * action.
     */
    public void sendFriendRequests(String pTag, int loggedInUserId,int friendUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends/" + friendUserId
                + "?op_code=invite";
        postData(url, null, null, pTag);
    }

    public void cancelFriendRequests(String pTag, int loggedInUserId, int friendUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends/" + friendUserId
                + "?op_code=cancel";
        postData(url, null, null, pTag);
    }

    public void acceptFriendRequests(String pTag, int loggedInUserId, int friendUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends/" + friendUserId
                + "?op_code=accept";
        postData(url, null, null, pTag);
    }
    public void rejectFriendRequests(String pTag, int loggedInUserId,int friendUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends/" + friendUserId
                + "?op_code=reject";
        postData(url, null, null, pTag);
    }
    public void unfriend(String pTag, int loggedInUserId, int friendUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends/" + friendUserId
                + "?op_code=unfriend";
        postData(url, null, null, pTag);
    }

    /**
     * Uses op_code=mutual on the friend's path, fetched with GET rather than posted.
     */
    public void getMutualFriendIds(String pTag, int loggedInUserId,int friendUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends" +"/"+friendUserId
                + "?op_code=mutual";
        getData(url, null, pTag);
    }
    /**
     * Asks for suggestions through op_code on the friends collection, not through type=suggestion
     * as the list methods above do.
     */
    public void getFriendsSuggestion(String pTag, int loggedInUserId) {
        String url = "https://www.school-app.example/userapi/users/" + loggedInUserId + "/friends" + "?op_code=suggestion";
        getData(url, null, pTag);
    }
    /**
     * Adds one to the cached profile's friend count, stamps the cache update time, then hands the
     * whole profile to AuthManager.updateUserProfile so the change is stored.
     */
    public void incrementLoggedInUserFriendCount(Context context) {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setFriendCount(newProfileData.getFriendCount() + 1);
        SharedPrefUtils.putCacheUpdationtime( System.currentTimeMillis());
        new AuthManager().updateUserProfile(newProfileData);
    }

    public void decrementLoggedInUserFriendCount(Context context) {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        int friendCount = newProfileData.getFriendCount();
        // Keeps the count from going negative: 3 becomes 2, but 0 stays 0.
        newProfileData.setFriendCount(friendCount > 0 ? friendCount - 1 : friendCount);
        SharedPrefUtils.putCacheUpdationtime( System.currentTimeMillis());
        new AuthManager().updateUserProfile(newProfileData);
    }

    /**
     * feedItemId must be a decimal integer string because Integer.parseInt throws otherwise; only
     * the first suggestion with a matching id is removed.
     */
    public void removeUserFromPeopleYouMayKnow(String feedItemId){
        // A null shared list means suggestions were never loaded, so there is nothing to remove.
        if(FeedDashBoardUtils.mFrndSuggested!=null){
            for (int i= 0; i<FeedDashBoardUtils.mFrndSuggested.size();i++) {
                if (FeedDashBoardUtils.mFrndSuggested.get(i).getId()==Integer.parseInt(feedItemId)){
                    FeedDashBoardUtils.mFrndSuggested.remove(i);
                    // Stopping right after remove() also avoids reading the element that shifted
                    // into index i.
                    break;
                }
            }
        }
    }
    /**
     * Gson maps the whole response first; a second pass with org.json copies each suggestion's
     * grade_name onto the Suggestion at the same index. Both arrays must therefore have the same
     * order and length. Any exception, including a missing "suggestion" array, makes the method
     * return null.
     */
    private FrndReqSentRecievedsuggest parseUserFrndReqSentRecievedsuggestData(String results) {
        FrndReqSentRecievedsuggest userFrndReqSentRecievedsuggest = null;

        try {
            Gson gson = new Gson();
            userFrndReqSentRecievedsuggest = gson.fromJson(results, FrndReqSentRecievedsuggest.class);
            JSONArray jsonArray = new JSONObject(results).getJSONArray("suggestion");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                // optString gives an empty string when grade_name is absent, so one missing field
                // does not abort the pass.
                String gradeName = jsonObject.optString("grade_name");
                Suggestion suggestion= userFrndReqSentRecievedsuggest.getSuggestion().get(i);
                suggestion.setGradeName(gradeName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return userFrndReqSentRecievedsuggest;
    }
    /**
     * Shares the card with a single friend by sending that one id under the "friendIds[]" key.
     */
    public void shareWitMnFriends(String pTag,String userId, String friendId,String cardJson) {
        String url = "https://www.school-app.example/corephp/uf/share_card/" ;
        HashMap<String,String>map=new HashMap<>();
        map.put("userId",userId);
        map.put("friendIds[]",friendId);
        map.put("cardJson",cardJson);
        postData(url, null, map, pTag);
    }
    public void shareWitMnFriends(String pTag,String userId, ArrayList<User> friendId,String cardJson){
        String url = "https://www.school-app.example/corephp/uf/share_card/" ;
        HashMap<String,String>map=new HashMap<>();
        map.put("userId",userId);
        // A HashMap holds one value per key, so each id gets its own indexed key: users 7 and 9
        // give friendIds[0]=7 and friendIds[1]=9. An empty list sends no friendIds at all.
        for (int i=0;i<friendId.size();i++) {
            map.put("friendIds[" + i + "]", String.valueOf(friendId.get(i).getId()));
        }
        map.put("cardJson",cardJson);
        postData(url, null, map, pTag);
    }
    public void shareWitMnFriends(String pTag,String userId,String cardJson){
        String url = "https://www.school-app.example/corephp/uf/share_card/" ;
        HashMap<String,String>map=new HashMap<>();
        map.put("userId",userId);
        // This overload takes no friend and sends the literal id "0" under friendIds[].
        map.put("friendIds[]","0");
        map.put("cardJson",cardJson);
        postData(url, null, map, pTag);
    }

}
