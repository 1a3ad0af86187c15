/*
 * Creates a post outside any activity. A start or retry intent passes the story text, the image
 * list and the custom-camera flag, plus the current profile's grade and school ids, to
 * FeedManager.createPost with oType 33, and this service is the listener for the result. Every
 * callback broadcasts HIDE_POST_LOADER first. A successful response then broadcasts CARD_POSTED
 * with the new FeedData and stops the service, and server or parsing errors also stop it. A cancel
 * intent ends the foreground state and stops the service.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;

import java.util.ArrayList;

import org.json.JSONException;

public class PostRipplService extends Service implements OnAPIResponseListener {
    Intent intent ;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface ACTION {
        String MAIN_ACTION = "com.quavodor.rippl.action.main";
        String START_FOREGROUND_ACTION = "com.quavodor.rippl.action.startforeground";
        String CANCEL_ACTION = "com.quavodor.rippl.action.cancel";
        String RETRY_ACTION = "com.quavodor.rippl.action.retry";

    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction().equals(ACTION.START_FOREGROUND_ACTION)||intent.getAction().equals(ACTION.RETRY_ACTION)) {

                FeedManager feedManager = new FeedManager(new FeedParser(), this);
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                String story = intent.getStringExtra("story");
                boolean isImageSelectedFromCustomCamera = intent.getBooleanExtra("fromCustomCamera", false);
                // This is null when the intent has no "ImageList" extra.
                ArrayList choosedImages = intent.getParcelableArrayListExtra("ImageList");
                feedManager.createPost(this, "CREATE_POST", story, profileData.getGradeId() + "", profileData.getSchoolId() + "", 33, choosedImages, isImageSelectedFromCustomCamera);

            } else if (intent.getAction().equals(ACTION.CANCEL_ACTION)) {
               // Passing true also removes the foreground notification.
               stopForeground(true);
                stopSelf();
            }
        }
        this.intent = intent;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestCode) {
        hideProgressDialog();
        // A null or unsuccessful response only hides the loader, and the service keeps running.
        if (appData != null) {
            if (appData.isSucceeded()) {
                FeedData data = (FeedData) appData.getData();
                Intent intentDB = new Intent();
                intentDB.setAction("com.quavodor.school.CARD_POSTED");
                Bundle bundle = new Bundle();
                // FeedData travels as a Serializable in the broadcast bundle, and receivers read
                // it under the key "FeedData".
                bundle.putSerializable("FeedData", data);
                intentDB.putExtras(bundle);
                sendBroadcast(intentDB);
                this.stopSelf();
            }
        }

    }

    private void hideProgressDialog() {
        Intent intentDB = new Intent();
        intentDB.setAction("com.quavodor.school.HIDE_POST_LOADER");
        sendBroadcast(intentDB);
    }


    @Override
    public void onInternalServerError(String requestCode, String message) {
        hideProgressDialog();

        //on error the service also should stop
        this.stopSelf();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestCode) {
        hideProgressDialog();
        this.stopSelf();
    }

}
