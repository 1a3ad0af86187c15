/*
 * Runs the ask-and-answer tab inside BottomTabParentActivity and hands list, spinner, filtering
 * and comment handling to AskandAnswerUtils. onCreateView builds the view and the utils, sets up
 * the host toolbar and wires its action label to open AskQuestionActivity with request code 2. The
 * host reaches the fragment through ViewEventListeners (touch, window focus, new intent), and
 * onFilterResult routes activity results to the utils by request code. onAttach registers a logout
 * receiver that finishes the host, and onDestroy unregisters it. onPause and onDestroy clear focus
 * from the search field and hide the keyboard.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.utils.AskandAnswerUtils;
import com.quavodor.school.modules.askandanswer.utils.CustomEditText;
import com.quavodor.school.modules.askandanswer.utils.MyQandAUtils;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.CommonUtils;
import com.webengage.sdk.android.WebEngage;

public class AskAndAnswerFragment extends Fragment implements BottomTabParentActivity.ViewEventListeners {
    /**
     * Static, so it is shared by every instance; it is set true on each resume and is never reset
     * here.
     */
    public static boolean activityResumed = false;
    private  AQuery aQuery ;

    private  AskandAnswerUtils askandAnswerUtils;
    public int width;
    public int height;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Guards unregisterReceivers so the receiver is unregistered at most once after each
     * registration.
     */
    private boolean bReceiversRegistered = false;
    private AHBottomNavigation mBottomNavTabs;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.askandanswer_expertanswer,null,false);

        initializeView(view);

        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        BottomTabParentActivity bottomTabActivity = (BottomTabParentActivity) getActivity();
        // Runs after initializeView's shorter setToolbarViews call, so this longer argument set is
        // what the toolbar ends with.
        bottomTabActivity.setToolbarViews(bottomTabActivity, true, false, false, "", false, false, null,true, true,false);
        bottomTabActivity.showToolBar(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("AnA_Recommended");

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    public void setSpinnerItem(int value){
        // Throws if called before onCreateView, since askandAnswerUtils is created there.
        askandAnswerUtils.getIcsSpinner().setSelection(value);
    }

    public void setPosition(int position){
        askandAnswerUtils.setPosition(position);
    }

    private void initializeView(View view){


        FragmentActivity activity = getActivity();
        ProgressBar pBar = (ProgressBar)view.findViewById ( R.id.progressBar );

        CommonUtils.setProgressBarColor(activity, pBar);
        MLog.e("DEBUG123-","initializeView"+activity.getIntent().getExtras());
        BottomTabParentActivity bottomTabParentActivity;
        ((BottomTabParentActivity) (bottomTabParentActivity = (BottomTabParentActivity) activity)).setToolbarViews(
                bottomTabParentActivity, true, false, false, "", false, false,
                null);

        // Looked up on the activity, not the fragment view, because the spinner and action label
        // belong to the host toolbar.
        Spinner spinner= (Spinner)activity.findViewById(R.id.ics_spinner);
        TextView askbtn= (TextView)activity.findViewById(R.id.toolbarActionTv);
        askbtn.setText(getResources().getString(R.string.ask));
        askbtn.setVisibility(View.VISIBLE);
        askbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askButtonClick(v);
            }
        });
        aQuery = new AQuery(view);
        // Both are replaced each time the view is created. onResume, setSpinnerItem and setPosition
        // use the utils, so they require onCreateView to have run.
        askandAnswerUtils = new AskandAnswerUtils(activity,spinner,aQuery,view);
    }

    public void askButtonClick(View view) {
        FragmentActivity activity = getActivity();
        GAAnalytics gaAnalytics =
                new GAAnalytics();
        GAEvent gaEvent =
                new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
                        GAConstants.ACTION_ANA_ASk_QUESTION,
                        GAConstants.LABEL_ANA_CLICK);
        AnalyticsHelper.trackGAEvent(gaAnalytics, gaEvent, activity);
        Bundle bundle
                = new Bundle();
        bundle.putString("ask_question", "ask_question");
        // Request code 2 matches the onFilterResult branch that passes the returned data to
        // setCommentData.
        CommonUtils.openActivity(activity,
                null,
                AskQuestionActivity.class,
                false,
                bundle,
                2);
    }



    private void registerReceivers() {
        final FragmentActivity activity = getActivity();
        IntentFilter intentFilter=new IntentFilter();
        bReceiversRegistered=true;
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        // Captures the host activity at registration and finishes it when the logout action
        // arrives.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(activity != null)
                    activity.finish();
            }
        };
        activity.registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CustomEditText)aQuery.id(R.id.askeditSearch).getEditText()).clearEdittextFocus();
        CommonUtils.hideKeyBoard(aQuery.id(R.id.askeditSearch).getEditText(), getActivity());
        unregisterReceivers();
    }
    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        ((CustomEditText)aQuery.id(R.id.askeditSearch).getEditText()).clearEdittextFocus();
        CommonUtils.hideKeyBoard(aQuery.id(R.id.askeditSearch).getEditText(), activity);
        // Pairs with activateApp in onResume so the app-events session follows this fragment's
        // visible time.
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * Clears both the flag and the reference after unregistering, so repeat calls do nothing.
     */
    private void unregisterReceivers() {
        if(bReceiversRegistered)
        {
            if(broadcastReceiver!=null)
            {
                getActivity().unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
            activityResumed = true;
        askandAnswerUtils.notifyAdapter();
        AppEventsLogger.activateApp(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        // The receiver and the listener hookup are made only when the host is a
        // BottomTabParentActivity; other hosts get neither.
        if (context instanceof BottomTabParentActivity) {
            registerReceivers();
            BottomTabParentActivity bottomTabParentActivity = (BottomTabParentActivity) context;
            bottomTabParentActivity.setOnFocusChangeLisetner(this);
        }
        super.onAttach(context);
    }

    public void onFilterResult(int requestCode, int resultCode, Intent data){
        // Code 2 with RESULT_OK carries comment data, code 1 with RESULT_OK carries filter data,
        // and code 10 only sets the slide-back animation whatever its result.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            askandAnswerUtils.setCommentData(data);
        }
        else if(requestCode == 1 && resultCode == Activity.RESULT_OK){

            askandAnswerUtils.setFilterData(requestCode,resultCode,data,null);

        }
        else if (requestCode == 10) {
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }


    @Override
    public void dispatchTouchEvent(MotionEvent motionEvent) {
        // Null-checked because the host can forward touches before onCreateView has built the
        // utils; any open pop-up is dismissed on touch.
        if(askandAnswerUtils != null) {
            MyQandAUtils myQandAUtilsObject = askandAnswerUtils.getMyQandAUtilsObject();
            if (myQandAUtilsObject != null) {
                myQandAUtilsObject.cancelPopUp();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Hides the top shadow view each time the window regains focus; losing focus leaves it
        // unchanged.
        if(hasFocus){
            ((AQuery)aQuery.id(R.id.shadowViewTopId)).gone();
        }
    }



    @Override
    public void onNewIntent(Intent intent) {
        // An intent without extras leaves the current filter untouched.
        if (intent.getExtras() == null) {
            return;
        }
        MLog.e("DEBUG123-","Filter is removed or not intentsak value on intent value"+intent.getExtras().getString("ask"));
        String askValue  = null;
        try {
            askValue = intent.getExtras().getString("ask");
        }catch (Exception ex){}
        // Both branches pass the intent to the utils; only the "ask" value differs, null when the
        // extra is absent.
        if(askValue != null){
             askandAnswerUtils.setFilteredOpenQuestions(intent,askValue,null);
        }
        else {
            askandAnswerUtils.setFilteredOpenQuestions(intent,null,null);
        }

    }
}
