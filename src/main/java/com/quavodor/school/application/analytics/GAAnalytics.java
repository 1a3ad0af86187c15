/*
 * Sends one AnalyticsEvent to two services. Google Analytics gets a screen view and then an event
 * hit, both built from the category, action and label entries of the event's parameter map. Flurry
 * gets an event named by the action, carrying screen and label, plus profile details on all
 * screens except the four login and registration ones.
 */
package com.quavodor.school.application.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;

import java.util.HashMap;
import java.util.Map;

public class GAAnalytics extends Analytics {


    @Override public void trackEvent(AnalyticsEvent analyticsEvent, Context context) {
        Map<String, String> params = analyticsEvent.getEventParamMap();
        String category = params.get("category");
        String event = params.get("action");
        String label = params.get("label");
        // The application context must be a QuavodorApplication, or this cast throws to the
        // caller.
        QuavodorApplication application = (QuavodorApplication)context.getApplicationContext();
        Tracker tracker=application.getTracker();
        tracker.setScreenName(category);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // A user id of -1 means nobody is logged in. The uid is set after the screen view, so only
        // the event hit below and later hits from this tracker carry it.
        if(QuavodorApplication.getInstance().getLoggedInUserId() != -1){
            MLog.e("DEBUG123-GAAnalysis"  ,"tracker event" + QuavodorApplication.getInstance().getLoggedInUserId());
            tracker.set("&uid", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        }

        tracker.send(
            new HitBuilders.EventBuilder().setCategory(category).setAction(event).setLabel(label).build());

        Map<String,String> eventParams = new HashMap<String, String>();
        eventParams.put("Screen", category);
        eventParams.put("Label",label);
        // A null category throws at the screen check below, after both Google Analytics hits have
        // gone but before Flurry logs anything.
        MLog.e("category", category);
        // Profile details are not attached on login and registration screens
        if (!category.equalsIgnoreCase("Login_Screen")
                && !category.equalsIgnoreCase("Registration_Screen")
                && !category.equalsIgnoreCase("Post_fb_Login_Screen")
                && !category.equalsIgnoreCase("Post_fb_Registration_Screen")) {
            // Any failure while reading profile data is ignored. Fields put before the failure
            // stay in the map, so Flurry may receive only some of them.
            try{
                MLog.e("FLURRY_SUBSCRIPTION" ,"" + QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
                MLog.e("FLURRY_BOARD" , QuavodorApplication.getInstance().getNewProfileData().getBoardName());
                MLog.e("FLURRY_CLASS" , QuavodorApplication.getInstance().getNewProfileData().getGradeName());
                eventParams.put("Subscription", "" + QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
                eventParams.put("Board" , QuavodorApplication.getInstance().getNewProfileData().getBoardName());
                eventParams.put("Class" , QuavodorApplication.getInstance().getNewProfileData().getGradeName());
            } catch (Exception e){

            }
        }

        FlurryAgent.logEvent(event,eventParams);
    }

}
