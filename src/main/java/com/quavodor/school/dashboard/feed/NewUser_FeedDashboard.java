/*
 * Shows the new-user swipe dashboard layout and attaches a swipe listener to its root; a right
 * swipe only writes a debug log.
 */
package com.quavodor.school.dashboard.feed;

import android.app.Activity;
import android.os.Bundle;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;

public class NewUser_FeedDashboard extends Activity {
    private String TAG="DEBUG123-NewUser_FeedDashboard";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuser_swipe_dashboard);

        findViewById(R.id.newuser_swipe_dashboard_ll).setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                MLog.e(TAG,"left right");
            }
        });
    }
}
