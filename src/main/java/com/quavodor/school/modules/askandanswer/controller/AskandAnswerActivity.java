/*
 * Runs the ask-and-answer screen. onCreate registers a logout broadcast receiver, records the
 * display size, inflates the layout and builds an AskandAnswerUtils helper bound to the toolbar
 * spinner, and most later callbacks hand their work to that helper. New intents, resumes and
 * activity results for request codes 1 and 2 are passed on to the helper. onPause and onDestroy
 * clear focus from the search field and hide the keyboard. Every touch first dismisses any pop-up
 * held by the helper's MyQandAUtils, and the Ask action starts AskQuestionActivity, whose result
 * returns through onActivityResult.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.utils.AskandAnswerUtils;
import com.quavodor.school.modules.askandanswer.utils.CustomEditText;
import com.quavodor.school.modules.askandanswer.utils.MyQandAUtils;
import com.quavodor.school.utils.CommonUtils;

public class AskandAnswerActivity extends BaseActivity {
    /**
     * Built when the field is initialised, bound to this activity and shared with the helper; the
     * focus, pause and destroy callbacks use it to find views by id.
     */
    private AQuery aQuery = new AQuery(this);
    private AskandAnswerUtils askandAnswerUtils;
    /**
     * Records whether the logout receiver is registered, so unregisterReceivers does its work at
     * most once per registration.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    public int width;
    public int height;
    /**
     * Static, so it is shared by every instance and can be read without a reference to the
     * activity; onResume sets it to true each time the screen returns.
     */
    public static boolean activityResumed = false;
    private AHBottomNavigation mBottomNavTabs;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ask_and_answer"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built so a logout broadcast can finish the screen at any
        // point after creation; onDestroy undoes it through unregisterReceivers.
        registerReceivers();
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        setContentView(R.layout.askandanswer_expertanswer);
        mBottomNavTabs = (AHBottomNavigation) findViewById(R.id.bottomNavTabs);
        // Must run in onCreate because onResume calls askandAnswerUtils.notifyAdapter, and the
        // helper only exists once initializeView has created it.
        initializeView();
        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // here without a check.
        MLog.e("DEBUG123-","Filter is removed or not intent "+ getIntent().getExtras().getString("boardId"));

        setToolbarColor();
    }

    @Override
    protected void onStart() {
        super.onStart();
   }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The position must be within the range of the helper spinner's adapter.
     */
    public void setSpinnerItem(int position) {
        askandAnswerUtils.getIcsSpinner().setSelection(position);
    }

    public void nullIfyListAdapter(){
        askandAnswerUtils.nullIfyListAdapter();
}

    public void setPosition(int position){
        askandAnswerUtils.setPosition(position);
}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MLog.e("DEBUG123-","Filter is removed or not intentsak value on intent value"
                + (intent.getExtras() != null ? intent.getExtras().getString("ask") : null));
        String searchResultId = null;
        // With no extras, getExtras() returns null and the call throws; the catch leaves
        // searchResultId null, and the filter is then applied with no search result id.
        try {
            searchResultId = intent.getExtras().getString("ask");
        } catch (Exception e) {
        }
        if(searchResultId!= null){
            askandAnswerUtils.setFilteredOpenQuestions(intent, searchResultId, null);
        }else {
            askandAnswerUtils.setFilteredOpenQuestions(intent, null, null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs every time the window gains focus, so the top shadow view is hidden again after
        // dialogs or other windows close.
        if (hasFocus) {
            aQuery.id(R.id.shadowViewTopId).gone();
        }
    }

    @Override
    public boolean hasWindowFocus() {

        return super.hasWindowFocus();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child view sees the event, so a touch anywhere closes the pop-up. The
        // null checks cover touches that arrive before initializeView has run and helpers that
        // have no MyQandAUtils.
        if (askandAnswerUtils != null) {
            MyQandAUtils utils = askandAnswerUtils.getMyQandAUtilsObject();
            if (utils != null) {
                utils.cancelPopUp();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void initializeView() {
        MLog.e("DEBUG123-","initializeView" + getIntent().getExtras());
        setToolbarViews(this, true, false, false, "", false, false, null);
        View actionBarView = findViewById(R.id.rlActionBarView);
        Spinner spinner = (Spinner) actionBarView.findViewById(R.id.ics_spinner);
        new AQuery(actionBarView);
        TextView toolbarActionTv = (TextView) actionBarView.findViewById(R.id.toolbarActionTv);
        toolbarActionTv.setText(getResources().getString(R.string.ask));
        toolbarActionTv.setVisibility(View.VISIBLE);

        toolbarActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askButtonClick(view);
            }
        });
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this, pb);

        // The helper gets the shared aQuery along with the spinner and action bar view, so view
        // lookups made by the helper and by this activity go through the same AQuery instance.
        askandAnswerUtils = new AskandAnswerUtils(AskandAnswerActivity.this, spinner, aQuery, actionBarView);

    }
    public void askButtonClick(View view) {
        AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER, GAConstants.ACTION_ANA_ASk_QUESTION, GAConstants.LABEL_ANA_CLICK), this);
        Bundle intentData = new Bundle();
        intentData.putString("ask_question","ask_question");
        // Request code 2 ties this launch to the onActivityResult branch that passes the returned
        // data to setCommentData.
        CommonUtils.openActivity(this, null, AskQuestionActivity.class,
                false, intentData, 2);
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        bReceiversRegistered = true;
        // Only broadcasts with exactly this action string reach the receiver, and each of them
        // finishes the activity.
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CustomEditText) aQuery.id(R.id.askeditSearch).getEditText()).clearEdittextFocus();
        // Hiding the keyboard after focus is cleared stops the soft keyboard from staying open
        // once the screen is gone.
        CommonUtils.hideKeyBoard(aQuery.id(R.id.askeditSearch).getEditText(), this);
        unregisterReceivers();
}

    @Override
    protected void onPause() {
        super.onPause();
        ((CustomEditText) aQuery.id(R.id.askeditSearch).getEditText()).clearEdittextFocus();
        CommonUtils.hideKeyBoard(aQuery.id(R.id.askeditSearch).getEditText(), this);
        AppEventsLogger.deactivateApp(this);
    }

    private void unregisterReceivers() {
        // Both checks make repeat calls harmless, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (bReceiversRegistered && null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        // Refreshes the helper's list each time the screen returns to the foreground, for example
        // after AskQuestionActivity closes.
        askandAnswerUtils.notifyAdapter();
        AppEventsLogger.activateApp(this);
        // Looks up the bottom navigation again if the reference is null.
        if(mBottomNavTabs == null){
            mBottomNavTabs = (AHBottomNavigation) findViewById(R.id.bottomNavTabs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code. Code 2 with RESULT_OK goes to setCommentData, code 1
        // with RESULT_OK goes to setFilterData, and code 10 only plays the slide-back animation,
        // whatever its result code. Other codes, and non-OK results for 1 and 2, are ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            askandAnswerUtils.setCommentData(data);

    } else if (requestCode == 1 && resultCode == RESULT_OK) {
            askandAnswerUtils.setFilterData(requestCode, resultCode, data, null);
        }else if(requestCode == 10){
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
