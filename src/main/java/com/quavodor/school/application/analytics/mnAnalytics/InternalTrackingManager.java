/*
 * Runs as a single shared Manager whose static parser and listener serve both delivery paths.
 * sendInternalTracking reads the app instance and the stored profile. A page view's subject,
 * textbook, chapter and test ids then go to a fresh AppTrackingManager. Any other event becomes a
 * form of user, device and app fields plus the event's JSON, posted with the track_app_events tag.
 * Nothing is returned to callers: failures in building, sending or parsing end in a log line.
 */
package com.quavodor.school.application.analytics.mnAnalytics;

import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.AppTrackingManager;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's own tracking events to the tracking API. Page views go through
 * AppTrackingManager (which also reports the referring page and the time spent on it); other
 * event types (VIEW_VIDEO, BUTTON_CLICK, ...) are posted here. Answers are only logged.
 */
public class InternalTrackingManager extends Manager {

    private static final String TAG = "InternalTracking";
    private static final String PAGEVIEW = "PAGEVIEW";
    private static final String TRACKING_URL = "https://www.tracking.example/trackingapi/v1/activity";
    private static final String TRACKING_TAG = "track_app_events";

    /**
     * Any answer is wrapped as AppData holding the raw text. An "error" key lets
     * Utils.handleFailure fill in the failure before the text is set, and text that is not a JSON
     * object throws JSONException out of this method.
     */
    private static final ApiParser PARSER = new ApiParser() {
        @Override
        public AppData parseApiResponse(String response, String tag) throws JSONException {
            JSONObject json = new JSONObject(response);
            AppData data = new AppData();
            if (json.has("error")) {
                Utils.handleFailure(json, data);
            }
            return data.setData(response);
        }
    };

    private static final OnAPIResponseListener LISTENER = new OnAPIResponseListener() {
        @Override
        public void onAPIResponse(AppData data, String tag) {
            // A null result, or a successful one, is ignored.
            if (data != null && !data.isSucceeded()) {
                MLog.e(TAG, "tracking refused: " + data.getErrorMessage());
            }
        }

        @Override
        public void onInternalServerError(String message, String tag) {
            MLog.e(TAG, "tracking not sent: " + message);
        }

        @Override
        public void onAPIParsingException(JSONException e, String tag) {
            MLog.e(TAG, "tracking answer unreadable: " + e);
        }
    };

    private static InternalTrackingManager instance;

    /**
     * Private: the one instance comes from getInstance.
     */
    private InternalTrackingManager() {
        super(PARSER, LISTENER);
    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized InternalTrackingManager getInstance() {
        if (instance == null) {
            instance = new InternalTrackingManager();
        }
        return instance;
    }

    public TrackingData getPageViewTrackingInstance(String pageName) {
        return new TrackingData(PAGEVIEW, pageName);
    }

    /**
     * Events other than page views carry no page name.
     */
    public TrackingData getOTypeSpecificTrackingInstance(String otype) {
        return new TrackingData(otype, null);
    }

    public void sendInternalTracking(TrackingData trackingData) {
        Context context = QuavodorApplication.getInstance();
        // Nothing is sent when there is no event or the application has not been created yet.
        if (trackingData == null || context == null) {
            return;
        }
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        try {
            if (PAGEVIEW.equals(trackingData.getOtype())) {
                AppTrackingManager pageView = new AppTrackingManager(PARSER, LISTENER, context);
                // Ids left at 0 are passed as null; the last three screen values are always null
                // here.
                pageView.setScreenEvents(idText(trackingData.getSubjectId()), idText(trackingData.getTextBookId()),
                        idText(trackingData.getChapterId()), idText(trackingData.getTestId()), null, null, null);
                if (profile != null) {
                    pageView.setScreenEvents();
                }
                pageView.trackingData(trackingData.getPageName());
                // Page views stop here and never reach the form post below.
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            // Without a logged-in profile the event is sent with user id "0".
            params.put("userId", profile == null ? "0" : String.valueOf(profile.getUserId()));
            params.put("requestSource", "ANDROID");
            params.put("otype", trackingData.getOtype());
            params.put("appId", "com.example.board_paper_solutions");
            params.put("OS", "Android " + android.os.Build.VERSION.RELEASE);
            params.put("appVersion", CommonUtils.getVersion(context));
            params.put("deviceId", CommonUtils.getUniqueDeviceId(context));
            // Only the ids that were set appear in this JSON string.
            params.put("trackingData", trackingData.toJson().toString());
            postData(TRACKING_URL, new HashMap<String, String>(), params, TRACKING_TAG);
        } catch (JSONException e) {
            MLog.e(TAG, "tracking data not built: " + e);
        }
    }

    /**
     * 0 becomes null so an unset id is left out; 42 becomes "42".
     */
    private static String idText(int id) {
        return id == 0 ? null : String.valueOf(id);
    }
}
