/*
 * Routes analytics calls while catching and printing every exception, so tracking failures never
 * reach the caller. trackGAEvent hands an event to whichever Analytics implementation it is given.
 * registerGA starts Google Analytics activity reporting and a Flurry session, and UnregisterGA
 * stops both for the same context.
 */
package com.quavodor.school.application.analytics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class AnalyticsHelper {

    public static void trackGAEvent(Analytics analytics, AnalyticsEvent analyticsEvent, Context context) {
        try {
            analytics.trackEvent(analyticsEvent, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void registerGA(Context pContext,String pTag){

        try {
            // The context must be an Activity; otherwise this cast throws, and the catch below
            // also skips the Flurry session start.
            GoogleAnalytics.getInstance(pContext).reportActivityStart((Activity) pContext);

            // Flurry 12 takes the key at init (repeated inits are ignored), the session by context.
            new FlurryAgent.Builder().build(pContext, "YOUR_FLURRY_API_KEY");
            FlurryAgent.onStartSession(pContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static public void UnregisterGA(Context pContext){
        try {
            GoogleAnalytics.getInstance(pContext).reportActivityStop((Activity) pContext);

            FlurryAgent.onEndSession(pContext);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
