/*
 * Registers this device's Firebase messaging token with the notification API and reports
 * notification tracking events. sendFirebaseTokenToServer checks login and the token, builds the
 * form with getPushParams, and posts it through a second instance that has this object as its
 * listener. When onAPIResponse sees a successful reply for that request's tag, it saves the token
 * held in deviceAccessToken to shared preferences. As a result, the token is saved locally only
 * after the server has accepted it.
 */
package com.quavodor.school.modules.user.model.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PushNotificationManager extends Manager implements OnAPIResponseListener {



    /**
     * Set just before the registration request and read in onAPIResponse; this object is the
     * listener, so the callback sees the same field.
     */
    private String deviceAccessToken;

    public PushNotificationManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    public PushNotificationManager(Dao dao) {
        super(dao);
    }

    public PushNotificationManager() {
        super();
    }

    public void sendPushNotificationStatus(String pTag, Map<String, String> rParams) {
        postData("https://www.school-app.example/notificationapi/devices", null, rParams, pTag);
    }

    /**
     * Requests only the status field of this device's record, filtered by package id.
     */
    public void getPushNotificationStatus(String pTag,String deviceId,String packageId) {
        String url = "https://www.school-app.example/notificationapi/devices";
        url = url + "/"+deviceId +"?fields=status&filters[package_id]=" +packageId;
        getData(url,null,pTag);
    }

    /**
     * The caller's map is posted as form fields to the track endpoint with mode=1.
     */
    public void postTrackingEventsOnServer(String pTag, HashMap<String,String>jsonData){
        String url = "https://www.school-app.example/notificationapi/track"+"?mode=1";
        postData(url,null,jsonData,pTag);
    }

    /**
     * "NB" sends eventId as schedulerId and "NE" sends it as statsId; any other event leaves both
     * at "0". For example, event "NE", id "42" and action 1 give
     * statsId=42&action=1&...&schedulerId=0. A null event or id sends nothing.
     */
    public void postNotificationTracking(String pTag,String event,String eventId,int action){
        String statId ="0";String schedulerId ="0";
        if (event!=null && eventId!=null) {
            switch (event) {
                case "NB":
                    schedulerId = eventId;
                    statId = "0";
                    break;
                case "NE":
                    statId = eventId;
                    schedulerId = "0";
                    break;
            }
            String url = "https://www.school-app.example/notificationapi/track"+"?mode=1"+"&statsId="+statId+
                    "&action="+action+"&deviceId="+
                    Utils.getDeviceId(QuavodorApplication.getInstance().getApplicationContext())+
                    "&schedulerId="+schedulerId;
            getData(url, null, pTag);
        }
    }

    public void sendFirebaseTokenToServer(Context context) {
        // TextUtils.isEmpty treats null as empty, so a device that has no token yet skips the
        // request.
        if(!TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
            sendFirebaseTokenToServer(context,FirebaseInstanceId.getInstance().getToken());
        }
    }

    public void sendFirebaseTokenToServer(Context context, String firebaseToken) {
        if(new AuthManager().isUserLoggedIn()) {//Check whether user logged in or not.
            if(SharedPrefUtils.isFCMTokenValid(firebaseToken)) {//Whether new accesstoken or not.
                // Stored before the request so that the success callback knows which token to
                // persist.
                deviceAccessToken = firebaseToken;
                Map<String, String> rParams = getPushParams(context,deviceAccessToken,1,true);
                // The tag passed here is the value onAPIResponse switches on.
                new PushNotificationManager(new PushNotificationParser(), this).sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS", rParams);
            }
        }

    }

    /**
     * Exactly one of logged_in=1 or isLogOut=1 is added, depending on isLoggedIn; status is sent
     * as its decimal string, and device_type is "Tab" or "Phone" depending on
     * CommonUtils.isTablet.
     */
    public Map<String, String> getPushParams(Context context, String deviceRegID,int status,boolean isLoggedIn){

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("package_id",context.getPackageName());
        paramMap.put("device_id",CommonUtils.getUniqueDeviceId(context));
        paramMap.put("os_version",  "Android "+Build.VERSION.RELEASE);
        paramMap.put("app_version",CommonUtils.getVersion(context));
        if(isLoggedIn) {
            paramMap.put("logged_in", "1");
        } else {
            paramMap.put("isLogOut", "1");
        }
        paramMap.put("status",""+status);
        paramMap.put("access_token",deviceRegID);
        paramMap.put("push_mode","3");
        if(CommonUtils.isTablet(context)){
            paramMap.put("device_type","Tab");
        }else{
            paramMap.put("device_type","Phone");
        }
        return paramMap;
    }

    @Override
    public void onAPIResponse(AppData data, String typeRequest) {
        // Null data and failed replies leave the stored token unchanged.
        if(data != null && data.isSucceeded()) {
            switch (typeRequest) {
                case "SEND_PUSH_NOTIFICATION_STATUS":
                    if(!TextUtils.isEmpty(deviceAccessToken)) {
                        SharedPrefUtils.updateFCMAccessToken(deviceAccessToken);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parsing errors are ignored here, so the token is not saved.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String pTag) {

    }

    /**
     * Server errors are ignored too, so the token is not saved.
     */
    @Override
    public void onInternalServerError(String tag, String error) {

    }
}
