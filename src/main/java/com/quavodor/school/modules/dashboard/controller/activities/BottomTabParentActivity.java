/*
 * Hosts the app's main screen: a bottom navigation bar whose five tab indexes (0 to 4) swap a
 * fragment into one container, while the profile tab instead reveals a separate layout. onCreate
 * reads the launch intent, either hands off to the deep-link handler or selects the requested tab,
 * then registers local broadcast receivers, schedules alarms and starts background syncs that
 * chain through callbacks. Fragments and other screens talk back through the listener fields set
 * on this activity, which forward window focus, touches, new intents, badge taps and
 * online/offline switches. onActivityResult and onAPIResponse route payment results, question
 * filters and the chapter unlock count.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.dashboard.controller.fragments.AskAndAnswerFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragmentNew;
import com.quavodor.school.modules.dashboard.controller.fragments.FragmentChallenge;
import com.quavodor.school.modules.dashboard.controller.fragments.ProfileFragment;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.manager.DeepLinkHandler;
import com.quavodor.school.modules.mnOffline.controller.ProductActivationErrorReportActivity;
import com.quavodor.school.modules.mnOffline.model.data.OfflineError;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class BottomTabParentActivity extends BaseActivity implements ProfileFragment.OfflineModeListener, CustomFeed.BadgesCallBacks, OnAPIResponseListener {

    /**
     * Single receiver of the offline/online switch, reached only through setOfflineMode and
     * setOnlineMode; it stays null until setAppModeListener is called, and those calls do nothing
     * until then.
     */
    private AppModeListener appModeListener;

    public void setAppModeListener(AppModeListener appModeListener) {
        this.appModeListener = appModeListener;
    }

    public interface CourseClick {
        void onCourseClick(String courseId);
    }

    public interface ClassClick {
        void onClassClick(String classId, String className, String courseId, String courseName);
    }

    /**
     * Implemented by whichever component registers through setAppModeListener; this activity calls
     * it when ProfileFragment's OfflineModeListener callbacks arrive.
     */
    public interface AppModeListener {
        void switchToOfflineMode();

        void switchToOnlineMode();
    }

    public interface BadgesCallbackListener {
        void openBadgeDetail(int badgeId);
    }

    /**
     * Implemented by the component registered through setOnFocusChangeLisetner; it sees window
     * focus changes, every touch event, and any new intent that is not the home-tab request.
     */
    public interface ViewEventListeners {
        void onWindowFocusChanged(boolean hasFocus);

        void dispatchTouchEvent(MotionEvent ev);

        void onNewIntent(Intent intent);
    }

    private static final String TAG = "BottomTabParentActivity";
    /**
     * Holds one listener only: each call to setOnFocusChangeLisetner replaces the previous one.
     */
    public ViewEventListeners listener;
    private AHBottomNavigation mBottomNavTabs;
    private String deepData;
    /**
     * Starts as the navigation bar's current item in initDataAndViews and is overwritten by
     * setTabSelection when the launch intent names a tab.
     */
    private int mLastSelectedTab;
    /**
     * True only during the 3000 ms after a first back press; a second press inside that window
     * exits.
     */
    boolean mIsBackButtonClicked = false;
    private BroadcastReceiver questionPostedReceiver;
    private DailyDoseTestData dailyDoseTestData;
    private BadgesCallbackListener badgesCallbackListener;


    public AHBottomNavigation getBottomNavTab() {
        // initDataAndViews assigns this field directly, so the lookup here runs only if this is
        // called before that, such as from onNewIntent on a fresh instance.
        if (mBottomNavTabs == null) {
            mBottomNavTabs = (AHBottomNavigation) findViewById(R.id.bottomNavTabs);
        }
        return mBottomNavTabs;
    }

    public DailyDoseTestData getDailyDoseTestData() {
        return dailyDoseTestData;
    }

    @Override
    public void openBadgeDetail(int badgeId) {
        if(badgesCallbackListener !=null){
            badgesCallbackListener.openBadgeDetail(badgeId);
        }
    }

    public void setDailyDoseTestData(DailyDoseTestData dailyDoseTestData) {
        this.dailyDoseTestData = dailyDoseTestData;
    }

    /**
     * These lookups use the class simple name, the same tag that setFragment is given. Because
     * setFragment replaces the container's content, only the fragment of the last replaced tab is
     * found; the others return null. Opening the profile tab does not replace it, so the previous
     * tab's fragment is still found.
     */
    public DashboardFragment getDashboardFragment() {
        return ((DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName()));
    }

    public FeedFragmentNew getFeedFragment() {
        return ((FeedFragmentNew) getSupportFragmentManager().findFragmentByTag(FeedFragmentNew.class.getSimpleName()));
    }

    public FragmentChallenge getChallengeFragment() {
        return ((FragmentChallenge) getSupportFragmentManager().findFragmentByTag(FragmentChallenge.class.getSimpleName()));
    }

    public ProfileFragment getProfileFragment() {
        return ((ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getSimpleName()));
    }

    public AskAndAnswerFragment getAskAndAnswerFragment() {
        return ((AskAndAnswerFragment) getSupportFragmentManager().findFragmentByTag(AskAndAnswerFragment.class.getSimpleName()));
    }

    public int getLastSelectedItem() {
        return mLastSelectedTab;
    }

    public void setLastSelectedTab(int i) {
        mLastSelectedTab = i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuavodorApplication application = QuavodorApplication.getInstance();
        application.initWebEngageUser();

        setContentView(R.layout.activity_bottom_tab_parent);
        // Read before initDataAndViews, because a non-null value makes it run the deep-link
        // handler instead of selecting a tab.
        deepData = getIntent().getStringExtra("deep_data");
        initDataAndViews();
        registerNotificationReceiver();
        settingGlobalAlarmReceiver();
        updateAppVersion();
        checkOfflineActivationError();
        syncChapterUnlockCount();
        //Sync mobile config
        new AccountManager().syncMobileConfig(new AccountManager.SyncConfigListener() {
            @Override
            public void onSyncCompleted() {
               syncSingleChapterProductsPrice();
            }
        });
        new AccountManager().syncUserProfile(this);
        if (application.getCurrentBoardList() == null) {
            // The boards and their classes (for "Change" on the ask-a-question screen):
            // AlarmManagerBroadcastReceiver has ConnectionService fetch them on this action.
            sendBroadcast(new Intent("com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA").setPackage(getPackageName()));
        }
        //update FCM token
        new PushNotificationManager().sendFirebaseTokenToServer(this);

        //Send Dashboard Screen View to Web Engage

        sendWEScreenView("Dashboard");

        logFabricEvent();
    }

    private void logFabricEvent() {
        // Reports a "Dashboard" custom event to Answers, tagged with the current network type.
        Answers.getInstance().logCustom(new CustomEvent("Dashboard")
                .putCustomAttribute("Internet Source", Utils.getAvailableNetworkType(this)));
    }

    private void syncSingleChapterProductsPrice() {
        PurchaseManager purchaseManager=new PurchaseManager();
        purchaseManager.syncSingleChapterProductAndPrices(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                syncAllMicroProducts();
            }
        });
    }

    private void syncAllMicroProducts() {
        PurchaseManager purchaseManager=new PurchaseManager();
        // The callback is empty, so nothing waits on the micro-product sync finishing.
        purchaseManager.syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
            }
        });

    }

    private void checkOfflineActivationError() {
        try {
            // A stored "OfflineError" object is what opens the error report screen; if it is
            // absent, nothing happens. An IOException from reading it is printed and the dashboard
            // carries on.
            OfflineError offlineError =(OfflineError) new UserManager().getDeSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(), "OfflineError");
            if (offlineError != null) {
                openActivity(ProductActivationErrorReportActivity.class, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private void updateAppVersion() {
        // Version data is written only when the flag reads false, but the flag itself is set to
        // true below on every launch, whichever branch ran.
        boolean isAppVersionUpdated = SharedPrefUtils.isAppVersionUpdated();
        if (!isAppVersionUpdated) {
            SharedPrefUtils.putAppVersionData();

        }


        MLog.e(TAG, "setting  app versionData");
        SharedPrefUtils.putAppupdated(true);

    }

    private void settingGlobalAlarmReceiver() {
        // Zero means no installation time has been stored yet. In that case, or when the
        // lesson-update flag is false, the current time is stored and the alarms are set up on a
        // new background thread, using the application context rather than the activity.
        if (SharedPrefUtils.getInstallationtime() == 0L) {
            SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.settingALarm(BottomTabParentActivity.this.getApplicationContext());
                }
            }).start();

        } else if (!SharedPrefUtils.getIsUpdatedLession()) {
            SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.settingALarm(BottomTabParentActivity.this.getApplicationContext());
                }
            }).start();

        }
    }

    private void initDataAndViews() {
        setStatusBarColor();
        // Keeps the soft keyboard hidden when the dashboard window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mBottomNavTabs = (AHBottomNavigation) findViewById(R.id.bottomNavTabs);
        mLastSelectedTab = mBottomNavTabs.getCurrentItem();

        if (deepData == null) {
            // The deep link path skips setTabSelection completely, so the tab extras and the
            // question-screen extra are not read in that case.
            setTabSelection();
        } else {
            checkDeepLink();
            // Cleared once handled so later code in this instance does not act on the same deep
            // link again.
            deepData=null;
        }

        questionPostedReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message=intent.getStringExtra("message");
                if(message.equals("question_posted"))
                {
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("question_posted");
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process through that
        // manager reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(questionPostedReceiver,filter);
    }

    private void setTabSelection() {

        // -1 is the default when the extra is absent. Only then does the method return early,
        // skipping the stored position, the bar selection and the question-screen check below.
        int selectedTabIndex = getIntent().getIntExtra("current_tab_index", -1);
        if (selectedTabIndex == -1) {
            setDashboardFragment();
            return;
        }

        switch (selectedTabIndex) {
            case 0:
                setDashboardFragment();
                break;
            case 1:
                setUpAskAndAnsFragment();
                break;
            case 2:
                setFeedFragment();
                break;
            case 3:
                setChallengeFragment();
                break;
            case 4:
                setProfileFragment();
                break;
            // An index outside 0 to 4, for example 7, still shows the dashboard, but the raw 7 is
            // still passed to the three calls that follow the switch.
            default:
                setDashboardFragment();
                break;
        }


        CommonUtils.setBottomTabSelectedPos(selectedTabIndex);
        setLastSelectedTab(selectedTabIndex);
        setBottomTabSelection(selectedTabIndex);

        // opens the question screen when the launching intent asks for it
        if(getIntent() != null && getIntent().getExtras() != null) {
            boolean isOpenQuestionScreen = getIntent().getExtras().getBoolean("OpenQuestionScreenActivity", false);
            if(isOpenQuestionScreen){
                // Reached only when the launch intent carried a tab index; the question id is
                // copied from that same intent.
                Intent i = new Intent(this, QuestionScreenActivity.class);
                Bundle b = new Bundle();
                b.putString("questionId", getIntent().getStringExtra("questionId"));
                i.putExtras(b);
                startActivity(i);

            }
        }
    }

    public void setBottomTabSelection(int index) {
        // Only moves the bar's highlighted item; the fragment for that index is chosen separately
        // by the setter methods.
        mBottomNavTabs.setCurrentItem(index);
    }

    public void setFeedFragment() {

        // Feed is one of two tabs that show the app bar (Ask and Answer is the other); it always
        // gets a new fragment instance.
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Feed", "Feed"), BottomTabParentActivity.this);
        setProfileVisibility(false);
        setFragment(new FeedFragmentNew(), FeedFragmentNew.class.getSimpleName());
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_feed"));
        showToolBar(true);

    }

    public void setChallengeFragment() {

        // The container layout is shown before the fragment swap so the challenge fragment
        // replaces whatever the previous tab left there.
        setProfileVisibility(false);
        showToolBar(false);
        setStatusBarColor();
        setFragment(new FragmentChallenge(), FragmentChallenge.class.getSimpleName());

        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_challenger"));

    }

    public void setDashboardFragment() {

        // A new DashboardFragment replaces the container's content every time, including when
        // onClickSwitchMode calls this to apply a theme change. Its GA event is sent with an empty
        // action and label, unlike the other tabs.
        setFragment(new DashboardFragment(), DashboardFragment.class.getSimpleName());

        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard"));
        showToolBar(false);
        setProfileVisibility(false);

        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "", ""), BottomTabParentActivity.this);
        setStatusBarColor();
    }

    public void showToolBar(boolean show) {
        // Looked up on each call rather than cached.
        View mAppbar = findViewById(R.id.appbar);

        if (show) {
            mAppbar.setVisibility(View.VISIBLE);

        } else {
            mAppbar.setVisibility(View.GONE);
        }
    }

    public void setUpAskAndAnsFragment() {

        setProfileVisibility(false);
        // Unlike the other tabs, an existing Ask and Answer fragment is kept, so reselecting the
        // tab preserves its state instead of replacing it.
        if (getAskAndAnswerFragment() == null) {
            AskAndAnswerFragment fragment = new AskAndAnswerFragment();
            setFragment(fragment, AskAndAnswerFragment.class.getSimpleName());
        }
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_ana"));
        showToolBar(true);
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Ask n Ans", "Ask n Ans"), BottomTabParentActivity.this);

    }

    public void setProfileFragment() {

        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Me", "Me"), BottomTabParentActivity.this);
        // No fragment transaction happens here: the profile lives in its own layout, and
        // setProfileVisibility hides the container rather than replacing its content.
        showToolBar(false);
        setStatusBarColor();
        setProfileVisibility(true);
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_profile"));
        // Calls setStatusBarColor a second time 200 ms later, through the profile view's message
        // queue, in addition to the immediate call above.
        findViewById(R.id.llProfileFragment).postDelayed(new Runnable() {
            @Override
            public void run() {
                setStatusBarColor();
            }
        }, 200);
    }

    /**
     * Exactly one of the two layouts is visible at a time: the profile layout with its fragment,
     * or the shared container used by the other four tabs.
     */
    public void setProfileVisibility(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.llProfileFragment).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);

            // The profile fragment is found by view id, not by tag, because it is declared in the
            // layout rather than added through setFragment.
            ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.fragProfile);
            if (profileFragment != null)
                profileFragment.refreshProfilePic();

        } else {

            findViewById(R.id.llProfileFragment).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            
        }


    }

    private void setFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace removes whatever fragment the container held, so at most one tab fragment is
        // attached to it at a time.
        ft.replace(R.id.container, fragment, tag);
        // Allows the commit even after the activity state is saved, for example when a tab is set
        // while returning from another screen; such a change can be lost if the activity is later
        // restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        // Rebuilds the navigation bar from the stored selected position before the base onResume
        // runs, so a position changed while this screen was paused is shown again.
        CommonUtils.setUpBottomNavBar(mBottomNavTabs, BottomTabParentActivity.this, CommonUtils.getBottomTabSelectedPos());
        super.onResume();
    }

    private void checkDeepLink() {
        DeepLinkHandler deepLinkHandler=new DeepLinkHandler();
        // The handler receives the activity itself; what it opens is decided inside
        // DeepLinkHandler.
        deepLinkHandler.checkdeeplink(this);
    }

    @Override
    protected void onDestroy() {

        // Both receivers are unregistered here: the question receiver registered in
        // initDataAndViews and the notification receiver registered in
        // registerNotificationReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(questionPostedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);

        super.onDestroy();
    }

    @Override
    public boolean hasWindowFocus() {
        return super.hasWindowFocus();
    }


    @Override
    public void setOfflineMode() {
        // Does nothing when no AppModeListener has been registered.
        if (appModeListener != null)
            appModeListener.switchToOfflineMode();
    }

    @Override
    public void setOnlineMode() {
        if (appModeListener != null)
            appModeListener.switchToOnlineMode();
    }

    @Override
    public void switchToOfflineMode() {
        // The listener is told first. The bar is then cleared and rebuilt at position 0, and 0 is
        // stored as the selected position so onResume restores the first tab.
        setOfflineMode();
        //Reset bottom tabbar
        mBottomNavTabs.removeAllItems();
        CommonUtils.setUpBottomNavBar(mBottomNavTabs, BottomTabParentActivity.this, 0);
        CommonUtils.setBottomTabSelectedPos(0);

        //update status bar and action bar theme color
        setToolbarColor();
    }

    @Override
    public void switchToOnlineMode() {
        setOnlineMode();
        //Reset bottom tabbar
        mBottomNavTabs.removeAllItems();
        // Same reset as the offline path: the listener is called through setOnlineMode, then the
        // bar is cleared, rebuilt and stored at position 0.
        CommonUtils.setUpBottomNavBar(mBottomNavTabs, BottomTabParentActivity.this, 0);
        CommonUtils.setBottomTabSelectedPos(0);

        //update status bar and action bar theme color
        setToolbarColor();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The base handling always runs first; the listener, if any, is notified afterwards.
        if (listener != null)
            listener.onWindowFocusChanged(hasFocus);
    }

    public void setOnFocusChangeLisetner(ViewEventListeners listener) {
        this.listener = listener;
    }

    /*
     * forwards touch events to the registered listener.*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null)
            listener.dispatchTouchEvent(ev);
        // The listener only observes events and cannot consume them: the normal dispatch always
        // runs and its result is returned.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() keeps returning the intent that created this
        // activity.
        if (intent != null) {
            final String tab = intent.getStringExtra("home_tab_key");
            // A "home_tab" extra only rebuilds the bar at position 0 and is not passed on to the
            // listener; every other new intent goes to the listener when one is set.
            if (tab != null && tab.equals("home_tab")) {
                CommonUtils.setUpBottomNavBar(getBottomNavTab(), BottomTabParentActivity.this, 0);
            } else {
                if (listener != null)
                    listener.onNewIntent(intent);
            }
        }
    }

    public void setBadgesCallbackListener(BadgesCallbackListener badgesCallbackListener){
        this.badgesCallbackListener=badgesCallbackListener;
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast. A second press at 2 s exits and stops the
        // server timer, but a press at 4 s shows the toast again because the flag was reset at 3
        // s.
        if (mIsBackButtonClicked) {
            super.onBackPressed();
           // Runs after super.onBackPressed, so the timer is stopped even though the activity is
           // already finishing.
           ServerTimerHelper.getInstance().stopTimer();
            return;
        }
        this.mIsBackButtonClicked = true;
        showShortToast(getResources().getString(R.string.press_back_to_exit_msg));

        // Posted to the Handler of the thread that constructs it, here the UI thread, so the reset
        // happens on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsBackButtonClicked = false;
            }
        }, 3000);

    }


    //forwards the click to the feed fragment
    public void OnClickUpdateProfileCard(View view) {
        // Click handlers from the layout land on the activity, so they are passed to the feed
        // fragment and ignored when the feed tab's fragment is not attached.
        FeedFragmentNew fragment = getFeedFragment();
        if (fragment == null)
            return;
        fragment.OnClickUpdateProfileCard(view);
    }

    //forwards the click to the feed fragment
    public void editEmail(View view) {
        FeedFragmentNew fragment = getFeedFragment();
        if (fragment == null)
            return;
        fragment.editEmail(view);
    }

    //forwards the click to the feed fragment
    public void openEditProfileActivity(View v) {
        FeedFragmentNew fragment = getFeedFragment();
        if (fragment == null)
            return;
        fragment.openEditProfileActivity(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7707: payment request
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, data);
        }else {
            // Every other request code is handed to the Ask and Answer fragment as a filter
            // result; it is dropped when that fragment is not attached.
            AskAndAnswerFragment fragment = getAskAndAnswerFragment();
            if (fragment != null)
                fragment.onFilterResult(requestCode, resultCode, data);
        }



    }

    private void handlePaymentResponse(int resultCode, Intent data) {
        // Result 3 shows dialog variant 1, then after 2000 ms hides it and restarts this screen.
        // Result 4 shows variant 2 and hides it after 3000 ms without a restart. Any other code is
        // ignored.
        switch (resultCode) {
            case 3:
                showPaymentDialog(1);
                (new Handler(Looper.getMainLooper())).postDelayed(
                new Runnable() {
                    public void run() {
                        hidePaymentDialog();
                        reloadActivity();

                    }
                }, 2000);
                
                break;
            case 4:
                showPaymentDialog(2);
                (new Handler(Looper.getMainLooper())).postDelayed(
                        new Runnable() {
                            public void run() {
                                hidePaymentDialog();
                            }
                        }, 3000);
                
                break;
            default:
        }
    }

    private void reloadActivity(){
        // The new instance gets the same extras, so it reselects the same tab and runs the whole
        // onCreate sequence again, including every sync.
        openActivity(BottomTabParentActivity.class,getIntent().getExtras());
        finish();
    }

    private void registerNotificationReceiver(){
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mNotificationReceiver, new IntentFilter("challenge_app_notification"));
    }

    /**
     * Built when the activity object is constructed, so it already exists when onCreate registers
     * it and when onDestroy unregisters it.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String registrationComplete = intent.getStringExtra("message");

            // Only messages whose "message" extra is "challenge_app_notification" refresh the
            // icon.
            if (registrationComplete.equals("challenge_app_notification")) {
                updateNotificationIcon();
            }
        }
    };

    private void updateNotificationIcon(){
        mBottomNavTabs.getItem(3);

        // Index 3 is the challenge tab in setTabSelection's mapping; requestLayout is called so
        // the bar redraws with the changed notification UI.
        CommonUtils.setNotificationUiForChallenge(this, 3,mBottomNavTabs);
        mBottomNavTabs.requestLayout();
    }

    public ArrayList<TestStatsModel> getTestStatsArray(){
        // Returns null unless the challenge fragment is the one currently attached to the
        // container.
        FragmentChallenge fragmentChallenge = getChallengeFragment();
        if (fragmentChallenge == null)
            return null;
        return fragmentChallenge.getTestStatsArray();
    }

    public void startTestFromChallenge(String testId) {
        // The test id is dropped when the challenge tab's fragment is not attached.
        FragmentChallenge fragmentChallenge = getChallengeFragment();
        if (fragmentChallenge == null)
            return;
        fragmentChallenge.startTestFromChallenge(testId);
        new Fragment();
    }

    /**
     * The chapter unlock count is stored for the content screens. Null or failed data goes to
     * handleCommonErrors.
     */
    @Override
    public void onAPIResponse(final AppData appData, final String tag) {
        if(appData ==null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
        } else if ("UNLOCK_CHAPTER_COUNT_TAG".equals(tag) && appData.getData() instanceof Integer) {
            SharedPrefUtils.putChapterUnlockCount((Integer) appData.getData());
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {

    }

    @Override
    public void onInternalServerError(String data, String resTxt) {

    }

    @Override
    public void onClickSwitchMode(boolean isLightThemeSelected) {
        // The Profile tab's switch: a new dashboard applies the mode (switchUserMode on its view).
        SharedPrefUtils.putSwitchMode(isLightThemeSelected);
        setDashboardFragment();
    }

    private void syncChapterUnlockCount() {
        // This activity is passed as the response listener, so the result comes back through
        // onAPIResponse under the "UNLOCK_CHAPTER_COUNT_TAG" tag.
        new ContentManager(new ContentParser(),  BottomTabParentActivity.this).getChapterUnlockCount("UNLOCK_CHAPTER_COUNT_TAG");
    }

    @Override
    public void sendInternalPageView() {

    }
}
