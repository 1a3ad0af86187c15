/*
 * Posts the device's GPS coordinates to the location endpoint of the logged-in user, taking the
 * user id from the application's cached profile.
 */
package com.quavodor.school.modules.user.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

public class LocationManager extends Manager {

    public LocationManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }
    public void sendLocation(String pTag, String latitude,String longitude){
        // Without profile data there is no user id to put in the URL, so nothing is sent; latitude
        // and longitude are passed on as the caller's strings.
        if(QuavodorApplication.getInstance().getNewProfileData()!=null) {
            String url = "https://www.school-app.example/userapi/users/"
                    + QuavodorApplication.getInstance().getNewProfileData().getUserId() + "/location";

            Map<String, String> postParam = new HashMap<>();
            postParam.put("source", "lat-long-gps");
            postParam.put("latitude", latitude);
            postParam.put("longitude", longitude);

            postData(url, null, postParam, pTag);
        }
    }
}
