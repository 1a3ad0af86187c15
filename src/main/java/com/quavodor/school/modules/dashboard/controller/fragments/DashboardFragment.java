/*
 * Builds the student home screen as one grid RecyclerView. Its rows come from the current course's
 * subjects plus cards, videos and paged questions fetched from the server. The host's mode
 * callbacks drive setup: switchToOnlineMode wires the views, the drawer's course menu and the
 * grid, then sends several requests, each marked with a string tag, while switchToOfflineMode
 * rebuilds from data already held. Replies arrive in onAPIResponse, where the tag picks which
 * field list to refill before setAdapter rebuilds dashboardItemArrayList and creates a new
 * adapter. Failures go through handleResponseWhenDataNotFound or handleFailure, which roll back
 * pagination state so that later scrolling can ask again.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.utils.SharedPrefUtils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.controller.DashboardAdapter;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.model.data.AITSJeeCard;
import com.quavodor.school.modules.dashboard.model.data.AITSNeetCard;
import com.quavodor.school.modules.dashboard.model.data.BoardExamPrepCard;
import com.quavodor.school.modules.dashboard.model.data.CTPCard;
import com.quavodor.school.modules.dashboard.model.data.ChapterDataForDashboard;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;
import com.quavodor.school.modules.dashboard.model.data.ExamCard;
import com.quavodor.school.modules.dashboard.model.data.OlympiadCardData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuestionHeader;
import com.quavodor.school.modules.dashboard.model.data.PopularVideoHeader;
import com.quavodor.school.modules.dashboard.model.data.RecentStudiedData;
import com.quavodor.school.modules.dashboard.model.data.RecentlyStudiedHeader;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.data.SubjectsHeader;
import com.quavodor.school.modules.dashboard.model.data.UpcomingClassData;
import com.quavodor.school.modules.dashboard.model.data.UpgradeCourse;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.manager.PushNotificationDataTrafficHandler;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.modules.nuu_mobile.controller.NuuOfferActivity;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.nuu_mobile.model.data.NuuOfferCardData;
import com.quavodor.school.modules.nuu_mobile.model.manager.NuuMobileManager;
import com.quavodor.school.modules.nuu_mobile.model.parser.NuuMobileParser;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.modules.user.model.data.PushNotificationStatus;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.utils.CommonUtils;
import com.webengage.sdk.android.WebEngage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Student dashboard fragment containing sections and card views.
 */
public class DashboardFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener,
        OnAPIResponseListener,
        ProfileFragment.OfflineModeListener, BottomTabParentActivity.AppModeListener {
    /**
     * Single shared instance handed out by getInstance; setInstance drops it so the next
     * getInstance call builds a new fragment.
     */
    private static DashboardFragment dashboardFragment;
    private NavigationView navigationView;
    private Toolbar mToolbar;
    private ProgressBar mProgressBarRv, mProgressBarPopQues;
    private TextView mGoToTopTv, mSpinnerTv;
    private RecyclerView mDashboardRv;
    private DashboardAdapter mDashboardAdapter;
    private RelativeLayout mProgressBarRl;
    private Button askFabButton;
    private String mCourseId;
    private CourseData courseData;
    /**
     * Ordered rows the adapter draws. setAdapter rebuilds it from scratch with the top header data
     * always at index 0, which refreshTopHeader relies on when it replaces that slot.
     */
    ArrayList<DashboardItem> dashboardItemArrayList = new ArrayList<>();
    private ArrayList<SubjectData> mSubjectsList = new ArrayList<>();
    /**
     * Maps a parsed course id to its course; getDefaultCourseId replaces the whole map, and the
     * drawer's course menu items use these keys as item ids so handleCourseClicks can look a
     * course up by item id.
     */
    HashMap<Integer, CourseData> courseDataHashMap = new HashMap<>();
    DrawerLayout drawer;
    private AccountManager accountManager;
    /**
     * Page size for popular questions; each page loaded by scrolling adds it to mOffSet, and a
     * failed page subtracts it again.
     */
    private int limit = 10;
    private int mOffSet = 0;
    private List<VideoDataStudyMaterial> mPopularVideosList = new ArrayList<>();
    private List<VideoDataStudyMaterial> mVideoOfTheDayList = new ArrayList<>();
    /**
     * mIsDataDownloading blocks further page requests while one is running; mIsFromPagination
     * tells the response and failure handlers that the request came from scrolling rather than
     * from the first load.
     */
    private boolean mIsDataDownloading = false, mIsFromPagination = false;
    private List<PopularQuesUserFilterData> mTotalQuesList = new ArrayList<>();
    /**
     * mVideoListSize is the number of videos taken from the last fetch, capped at six;
     * mQuesTotalCount is the server's total question count; the last two are recomputed on each
     * isDataDownloadReq call.
     */
    private int mVideoListSize = 0, mQuesTotalCount, mHeaderCount = 0, mTotalDataCount;
    private List<UpcomingClassData> mUpcomingClassList = new ArrayList<>();
    private ImageView mIconSearchIv;
    /**
     * Set by setTestPrepCard for the current course; when true, setAdapter appends an ExamCard
     * after the subjects.
     */
    private boolean mIsToShowEntranceExamView = false;
    /**
     * Maximum number of recently studied links asked from QuickLinkManager for the dashboard row.
     */
    public static final int RECENT_STUDIED_LIMIT = 5;

    /**
     * Number of grid columns; item spans are fractions of it.
     */
    int SPAN_COUNT = 6;

    /**
     * Creates the shared instance on the first call and returns that same object until setInstance
     * clears it.
     */
    public static DashboardFragment getInstance() {
        if (dashboardFragment == null) {
            dashboardFragment = new DashboardFragment();
        }
        return dashboardFragment;
    }

    public static void setInstance() {
        dashboardFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Only a BottomTabParentActivity host gets this fragment registered as its app-mode
        // listener; other hosts get no listener here.
        if (context instanceof  BottomTabParentActivity){
            ((BottomTabParentActivity)context).setAppModeListener(this);
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The toolbar and drawer are wired straight away, and
        // setUpToolbar casts getActivity() to BottomTabParentActivity, so any other host type
        // throws here.
        View view = inflater.inflate(R.layout.m_dashboard_fragment, null, false);
        setUpToolbar(view);
        return view;
    }

    /**
     * Caches the course id returned by isUserPaidForDailyDose. While it is still -1, the purchase
     * check runs again on every call.
     */
    int processedDailyDoesId = -1;

    /**
     * Resolves the daily dose course once and then asks for today's test; the reply arrives in
     * onAPIResponse under GET_TODAY_DAILY_DOSE, where it is stored on the host before the top
     * header is rebuilt.
     */
    private void getDailyDoseTestDataFromServer() {
        if (processedDailyDoesId == -1) {
            List<Integer> dailyDoesCourseIds = getDailyDoesCourseIds();
            PurchaseManager purchaseManager = new PurchaseManager();
            processedDailyDoesId = purchaseManager.isUserPaidForDailyDose(dailyDoesCourseIds);
        }
        // If the purchase check still gave -1, no test request is sent.
        if (processedDailyDoesId != -1) {
            TestManager manager = new TestManager(new TestParser(), this);
            manager.getTodayDailyDoseTest("GET_TODAY_DAILY_DOSE", processedDailyDoesId);
        }
    }

    /**
     * Collects the ids of courses whose tag string contains any of three fixed markers; an id that
     * fails to parse becomes 0 through the default given to Utils.parseInt, and a null map gives
     * an empty list.
     */
    private List<Integer> getDailyDoesCourseIds() {
        List<Integer> dailyDoesCourseIds = new ArrayList<>();
        if(courseDataHashMap == null){
            return dailyDoesCourseIds;
        }
        List<CourseData> courseDataList = new ArrayList<>(courseDataHashMap.values());
        for (CourseData cd : courseDataList) {
            if (cd.getCourseTags().contains("#34#") || cd.getCourseTags().contains("#35#") ||
                    cd.getCourseTags().contains("#36#")) {
                int courseId = Utils.parseInt(cd.getCourseId(), 0);
                dailyDoesCourseIds.add(courseId);
            }
        }
        return dailyDoesCourseIds;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen to WebEngage on every start, then has the host recolor the status
        // bar; the cast needs a BottomTabParentActivity host.
        WebEngage.get().analytics().screenNavigated("Dashboard");
        ((BottomTabParentActivity)getActivity()).setStatusBarColor();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Once the view exists, only a BottomTabParentActivity host is asked to switch user mode.
        if (activity instanceof BottomTabParentActivity){
            ((BottomTabParentActivity) activity).switchUserMode();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).setColorForStatusBar(getResources().getColor(R.color.transparent_status_bar));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter's recently studied row on every resume; before setAdapter has
        // created an adapter this does nothing.
        refreshRecentlyStudied();
    }

    private void refreshRecentlyStudied() {
        if (mDashboardAdapter != null) {
            mDashboardAdapter.refreshRecentStudied();
        }
    }

    /**
     * Starts the respective activity based on the push notification data.
     */
    private void handlePushNotification() {
        FragmentActivity activity = getActivity();
        PushNotificationDataTrafficHandler pushNotificationDataTrafficHandler = new PushNotificationDataTrafficHandler();
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras or a push_data entry there is nothing to route.
        if (bundle == null) {
            return;
        }
        Serializable pushDataObject = bundle.getSerializable("push_data");
        if (pushDataObject == null) {
            return;
        }
        PushNotificationData pushData = (PushNotificationData) pushDataObject;
        pushNotificationDataTrafficHandler.startIntentWithPushData(activity, pushData, mSubjectsList);
        // The payload is set to null and written back into the intent, so a later call, such as
        // the next online-mode switch, does not open the same screen again.
        bundle.putSerializable("push_data", null);
        intent.putExtras(bundle);
    }

    /**
     * Gets the push notification choice of the user from the server.
     */
    private void getPushNotificationStatus() {
        // The reply comes back under GET_PUSH_NOTIFICATION_STATUS; the numeric user id is turned
        // into a String by adding an empty string.
        PushNotificationManager pushNotificationManager = new PushNotificationManager(new PushNotificationParser(), this);
        pushNotificationManager.getPushNotificationStatus("GET_PUSH_NOTIFICATION_STATUS",
                QuavodorApplication.getInstance().getNewProfileData().getUserId() + "", getActivity().getPackageName());
    }

    /**
     * Returns the list of recently studied links.
     *
     * @return
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        List<QuickLinkData> quickLinkDataList = quickLinkManager.getRecentStudied(RECENT_STUDIED_LIMIT);
        // A null result is passed on as it is, and setAdapter then leaves out the recently studied
        // rows.
        if (quickLinkDataList != null) {
            return (ArrayList<QuickLinkData>) quickLinkDataList;
        }
        return null;
    }

    /**
     * Rebuilds the top header item, e.g. after the daily dose test data changed.
     */
    public void refreshTopHeader() {
        // Runs only once an adapter holds rows. Index 0 is the header because setAdapter always
        // inserts it first, so replacing that slot and notifying position 0 redraws only the
        // header.
        if (mDashboardAdapter != null && mDashboardAdapter.getItemCount() > 0) {
            dashboardItemArrayList.remove(0);
            dashboardItemArrayList.add(0, getTopHeaderData());
            mDashboardAdapter.notifyItemChanged(0);
        }
    }


    /**
     * @return Data object that contains all the data required for showing daily dose test, upcoming sessions
     * and product card data.
     */
    private DashboardTopHeaderData getTopHeaderData() {
        DashboardTopHeaderData dashboardTopHeaderData = new DashboardTopHeaderData();
        // Header cards go in a fixed order: daily dose test, upcoming classes, product cards, then
        // video of the day.
        ArrayList<DashboardTopHeaderItem> dashboardTopHeaderItemArrayList = new ArrayList<>();
        // The daily dose test is held by the host activity and is set in onAPIResponse under
        // GET_TODAY_DAILY_DOSE.
        if (((BottomTabParentActivity) getActivity()).getDailyDoseTestData() != null) {
            dashboardTopHeaderItemArrayList.add(((BottomTabParentActivity) getActivity()).getDailyDoseTestData());
        }
        if (mUpcomingClassList != null && mUpcomingClassList.size() > 0) {
            dashboardTopHeaderItemArrayList.addAll(mUpcomingClassList);
        }
        // These three product cards appear only while the host has no daily dose test data, so
        // once a test arrives and the header is rebuilt they are gone.
        if (new PurchaseManager().hasBoardExamPrepProduct() && ((BottomTabParentActivity) getActivity()).getDailyDoseTestData() == null) {
            dashboardTopHeaderItemArrayList.add(new BoardExamPrepCard());
        }
        if (new PurchaseManager().hasAitsJeeProduct() && ((BottomTabParentActivity) getActivity()).getDailyDoseTestData() == null) {
            dashboardTopHeaderItemArrayList.add(new AITSJeeCard());
        }
        if (new PurchaseManager().hasAitsNeetProduct() && ((BottomTabParentActivity) getActivity()).getDailyDoseTestData() == null) {
            dashboardTopHeaderItemArrayList.add(new AITSNeetCard());
        }
        // The CTP and Olympiad cards depend only on their purchase checks.
        if (new PurchaseManager().hasCTPProduct()) {
            dashboardTopHeaderItemArrayList.add(new CTPCard());
        }

        if (new PurchaseManager().hasOlympiadProduct()) {
            dashboardTopHeaderItemArrayList.add(new OlympiadCardData());
        }

        // The first two shuffled popular videos, stored by the popular_videos response, close the
        // header.
        if (mVideoOfTheDayList != null && mVideoOfTheDayList.size() > 0) {
            dashboardTopHeaderItemArrayList.addAll(mVideoOfTheDayList);
        }

        dashboardTopHeaderData.setDashboardTopHeaderItemArrayList(dashboardTopHeaderItemArrayList);
        return dashboardTopHeaderData;
    }

    /**
     * Sets the dashboard adapter.
     */
    private void setAdapter() {

        // A reply can arrive after the fragment has been detached, and getActivity() then returns
        // null, so nothing is built.
        if (getActivity() == null) {
            return;
        }
        if (mSubjectsList == null) {
            mSubjectsList = new ArrayList<SubjectData>();
        }
        // Order of rows after the header: an upgrade or NUU offer card, an optional recently
        // studied block, the subjects, an optional exam card, then the headed video and question
        // sections. The span lookup reads item types from this same list by position.
        dashboardItemArrayList.clear();
        dashboardItemArrayList.add(getTopHeaderData());

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // A subscription status of 1 can only add the upgrade card, and only when an upgradable
        // product exists and the alert preference allows it; the NUU offer card is considered only
        // when the status is not 1.
        if(newProfileData.getSubscriptionStatus() == 1) {
            AccountManager accountManger = new AccountManager();
            if(accountManger.isUpgradableProductAvaialable() && SharedPrefUtils.isShowSubscriptionAlert()){
                dashboardItemArrayList.add(new UpgradeCourse());
            }
        }
        else if(newProfileData.getNuuOfferStatus() == 1) {
            dashboardItemArrayList.add(new NuuOfferCardData());
        }

        // The recently studied block brings its own SubjectsHeader, so the subjects get a heading
        // only when this block comes before them.
        ArrayList<QuickLinkData> mRecentStudiedList = getRecentStudied();
        if (mRecentStudiedList != null && mRecentStudiedList.size() > 0) {
            dashboardItemArrayList.add(new RecentlyStudiedHeader());
            RecentStudiedData recentStudiedData = new RecentStudiedData();
            recentStudiedData.setQuickLinkDataArrayList(mRecentStudiedList);
            dashboardItemArrayList.add(recentStudiedData);
            dashboardItemArrayList.add(new SubjectsHeader());
        }

        // addAll accepts the ArrayList<SubjectData> here, so SubjectData must be a DashboardItem.
        dashboardItemArrayList.addAll(mSubjectsList);
        if (mIsToShowEntranceExamView) {
            dashboardItemArrayList.add(new ExamCard());
        }

        if (mPopularVideosList.size() > 0) {
            dashboardItemArrayList.add(new PopularVideoHeader());
            dashboardItemArrayList.addAll(mPopularVideosList);
        }

        if (mTotalQuesList.size() > 0) {
            dashboardItemArrayList.add(new PopularQuestionHeader());
            dashboardItemArrayList.addAll(mTotalQuesList);
        }

        // A new adapter is created on every rebuild instead of notifying the old one; courseData
        // is the course last picked in the drawer or the default course.
        mDashboardAdapter = new DashboardAdapter(getActivity(), dashboardItemArrayList, courseData);
        mDashboardRv.setAdapter(mDashboardAdapter);
    }

    /**
     * Shared click handler; only the search icon is handled, and only when the host is
     * BottomTabParentActivity.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BottomTabParentActivity){
                BottomTabParentActivity parentActivity = (BottomTabParentActivity) activity;
                switch (v.getId()) {
                    case R.id.searchIconIv:
                        // Logs a GA event, then opens search with navigation_from set to 0.
                        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation",
                                "Search", "Search"), getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putInt("navigation_from", 0);
                        parentActivity.openActivity(AppSearchActivity.class, bundle);
                        break;
                }
            }
        }
    };

    /**
     * Sets click listeners.
     */
    private void setOnClickListeners() {
        // initializeUi must run first, because mIconSearchIv is found there.
        mIconSearchIv.setOnClickListener(mClickListener);
    }

    /**
     * Handles the pagination for dashboard.
     *
     * @param gridLayoutManager
     */
    private void addRecyclerViewOnScrollListener(final GridLayoutManager gridLayoutManager) {
        mDashboardRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls, with a positive dy, can start a page load.
                if (dy > 0) {
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    // First visible position plus the visible child count reaches totalItemCount
                    // once the last row is on screen; for example, first visible 20 with 5
                    // children against 25 items gives 25 and passes the first test.
                    int lastVisibleItem = firstVisibleItemPosition + visibleItemCount;
                    if (isDataDownloadReq(lastVisibleItem, totalItemCount)) {
                        // The flags are set before the request so that more scroll events do not
                        // send the same page twice; the response or failure handlers clear them.
                        mIsDataDownloading = true;
                        mIsFromPagination = true;
                        mProgressBarRl.setVisibility(View.GONE);
                        // The offset moves forward one page before the fetch, for example from 0
                        // to 10 for the second page; a failed page moves it back by limit.
                        mOffSet = mOffSet + limit;
                        fetchPopularQuestions();
                    }
                }
            }
        });
    }

    /**
     * Returns true if more pagination is required else false.
     *
     * @param lastVisibleItem
     * @param totalItemCount
     * @return
     */
    private boolean isDataDownloadReq(int lastVisibleItem, int totalItemCount) {
        // The expected row count is subjects plus capped videos plus the server's question total
        // plus one header for each non-empty section; for example, 4 subjects, 4 videos and 30
        // questions give 4 + 4 + 30 + 2 = 40.
        mHeaderCount = 0;
        mHeaderCount = (mVideoListSize != 0 ? 1 : 0) + (mQuesTotalCount != 0 ? 1 : 0);
        mTotalDataCount = mSubjectsList.size() + mVideoListSize + mQuesTotalCount + mHeaderCount;

        if (mDashboardAdapter != null) {
            // Asks for another page only when the last row is visible, no request is running, and
            // fewer rows exist than that expected count; with no adapter it always returns false.
            if (lastVisibleItem == totalItemCount && !mIsDataDownloading) {
                if (totalItemCount < mTotalDataCount) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    private void setFab(final View view) {
        // The activity is captured as final for use inside the click listener below.
        final FragmentActivity activity = getActivity();
        if (view == null) {
            return;
        }
        // The button is looked up before the profile check so showHideFab can still reach it; the
        // click listener is attached only when a profile exists.
        askFabButton = (Button) view.findViewById(R.id.askFabButton);
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return;
        }
        // The ask button starts hidden; its listener opens AskQuestionActivity only when the
        // activity is a BaseActivity.
        askFabButton.setVisibility(View.GONE);
        askFabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).openActivity(AskQuestionActivity.class, null);
                }
            }
        });
    }

    /**
     * Sets the grid view.
     *
     * @param gridLayoutManager
     */
    private void setLayoutManager(GridLayoutManager gridLayoutManager) {
        // Nested scrolling is turned on here; switchToOfflineMode turns it off again after calling
        // this.
        mDashboardRv.setNestedScrollingEnabled(true);
        // Declares that the RecyclerView's own size does not depend on its contents, so adapter
        // changes need no relayout of the view itself.
        mDashboardRv.setHasFixedSize(true);
        mDashboardRv.setLayoutManager(gridLayoutManager);
    }

    /**
     * Returns the type of dashboard item for given position.
     *
     * @param position
     * @return
     */
    private int getDashboardItemType(int position) {
        // A position outside the list, or a null entry, ends in the catch: the stack trace is
        // printed and -1 is returned, which the span lookup treats as a full-width row.
        try {
            return dashboardItemArrayList.get(position).getDashboardItemType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Initializes the grid layout manager.
     * @return
     */
    @NonNull
    private GridLayoutManager initializeLayoutManager() {
        // With six columns, type 3 spans 2 so three fit on a row, type 7 spans 3 so two fit, and
        // every other type, including -1, takes all 6.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (getDashboardItemType(position)) {
                    case 0:
                    case 2:
                    case 6:
                    case 8:
                        return SPAN_COUNT / 1;
                    case 1:
                        return SPAN_COUNT / 1;
                    case 3:
                        return SPAN_COUNT / 3;
                    case 5:
                        return SPAN_COUNT / 1;
                    case 7:
                        return SPAN_COUNT / 2;
                    case 9:
                        return SPAN_COUNT / 1;
                    default:
                        return SPAN_COUNT / 1;
                }
            }
        });
        return gridLayoutManager;
    }
    /**
     * Initialise UI
     */
    private void initializeUi(View view) {
        // Finds the views in the given root and colors both progress bars; it also calls setFab,
        // so the ask button is set up again on each mode switch.
        mDashboardRv = (RecyclerView) view.findViewById(R.id.rvDashboard);
        mProgressBarRl = (RelativeLayout) view.findViewById(R.id.rlProgressBar);
        mProgressBarPopQues = (ProgressBar) view.findViewById(R.id.progressBarPopQues);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBarPopQues);
        mGoToTopTv = (TextView) view.findViewById(R.id.tvGoToTop);
        mProgressBarRv = (ProgressBar) view.findViewById(R.id.progressBarRv);
        mIconSearchIv = (ImageView) view.findViewById(R.id.searchIconIv);
        setFab(view);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBarRv);
    }

    /**
     * Sets the top header/toolbar.
     *
     * @param view
     */
    private void setUpToolbar(View view) {
        // Makes the toolbar the host's action bar with the title and up arrow hidden, since the
        // course name appears in mSpinnerTv; it then wires the drawer.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.BLACK);
        mToolbar.setNavigationIcon(R.drawable.ic_dashboard_menu);
        final BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        setUpNavigationView(view);
    }

    private void setUpNavigationView(View view) {
        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current state, and item taps come back to onNavigationItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Two fixed items open store pages by package name, the about item does nothing, and any
        // other id is treated as a course id from the course group.
        switch (id) {
            case R.id.otherAppNcert:
                Utils.showInMarket(getActivity(), "com.quavodor.ncert");
                break;

            case R.id.otherAppQuavodor:
                Utils.showInMarket(getActivity(), "com.quavodor.school");
                break;

            case R.id.nav_about:
                break;

            default:
                handleCourseClicks(item);
                break;
        }
        // The drawer closes after every selection, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Handles courses clicks in the navigation view.
     */
    private void handleCourseClicks(MenuItem item) {

        // The item id is the course id, as set when setCoursesInNavigationViewMenu built the menu.
        int id = item.getItemId();
        item.setChecked(true);

        // Item ids come from the keys of courseDataHashMap, so this lookup finds the chosen course
        // for the spinner text and the exam card flag.
        courseData = courseDataHashMap.get(id);
        mSpinnerTv.setText(courseData.getCourseName());
        setTestPrepCard(id);

        // Subjects are reloaded and the rows rebuilt only when the picked course differs from the
        // application's current one; picking the same course keeps the current rows.
        if (id != Utils.parseInt(QuavodorApplication.
                getInstance().getCourseId(), 0)) {
            accountManager.setApplicationSubjectData(id + "");
            mSubjectsList = (ArrayList<SubjectData>) QuavodorApplication.getInstance().getSubjectDataList();
            if (mDashboardAdapter != null) {
                setAdapter();
            }
        }
        // Upcoming classes are fetched again for the picked course even when it has not changed.
        fetchTimeFromServer("" + id);
        showHideFab();
    }

    /**
     * Sets the courses in navigation drawn under spinner.
     */
    private void setCoursesInNavigationViewMenu() {
        // getDefaultCourseId also reloads accountManager and courseDataHashMap, so it has to run
        // before the map is read below.
        int courseId = getDefaultCourseId();
        mSpinnerTv = (TextView) mToolbar.findViewById(R.id.tvSpinnerText);
        courseData = courseDataHashMap.get(courseId);
        if (courseData != null) {
            mSpinnerTv.setText(courseData.getCourseName());
            setTestPrepCard(courseId);
            mSpinnerTv.setVisibility(View.VISIBLE);
            mSpinnerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.openDrawer(GravityCompat.START);
                }
            });
            // Removing the old course group first keeps repeated mode switches from duplicating
            // entries; items are added in the map's own iteration order, each with its parsed
            // course id as the item id.
            Iterator<Integer> itr = courseDataHashMap.keySet().iterator();
            SubMenu subMenu = navigationView.getMenu().getItem(0).getSubMenu();
            subMenu.removeGroup(R.id.courseGroup);
            int index = 0;
            while (itr.hasNext()) {
                CourseData menuCourseData = courseDataHashMap.get(itr.next());
                subMenu.add(R.id.courseGroup, Utils.parseInt(menuCourseData.getCourseId(), 0), index++, menuCourseData.getCourseName());
            }
            // The group is exclusive, so checking one course unchecks the others.
            subMenu.setGroupCheckable(R.id.courseGroup, true, true);
            // Icons are set on every item of the submenu, including any that lie outside the
            // course group.
            for (int i = 0; i < subMenu.size(); i++) {
                subMenu.getItem(i).setIcon(R.drawable.ic_folder_black_24dp);
            }
            navigationView.setCheckedItem(courseId);
        } else {
            // If no course is found for the default id, the selector is hidden and the drawer's
            // course menu is left as it was.
            mSpinnerTv.setVisibility(View.GONE);
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            TextView mNavUserNameTv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvName);
            mNavUserNameTv.setText(newProfileData.getFullName());
            TextView mNavUserClassTv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvClass);
            mNavUserClassTv.setText(newProfileData.getBoardName() + " - " + newProfileData.getGradeName());
        }

        // The about item shows the app version name as its title.
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_about);
        item.setTitle("Version " + Utils.getAppVersionName(getActivity()));
    }

    private void setTestPrepCard(int courseId) {
        // The flag is reset first, so switching to a course without the marker tag hides the
        // ExamCard on the next rebuild.
        mIsToShowEntranceExamView = false;
        if (courseDataHashMap.get(courseId) != null) {
            if (courseDataHashMap.get(courseId).getCourseTags().contains(
                    "#22#")) {
                mIsToShowEntranceExamView = true;
            }
        }

    }

    /**
     * @return Default course id of the user.
     */
    private int getDefaultCourseId() {
        // Prefers the application's current course if it is in the filtered map; otherwise it
        // returns the first course, in map iteration order, whose tags contain a fixed marker, or
        // else 0, which hides the selector unless 0 is itself a key.
        accountManager = new AccountManager();
        courseDataHashMap = accountManager.getFilteredCourseIdList();
        String currentCourseId = QuavodorApplication.getInstance().getCourseId();
        if (courseDataHashMap.containsKey(Utils.parseInt(currentCourseId, 0))) {
            return Utils.parseInt(currentCourseId, 0);
        } else {
            Iterator<Integer> cdIterator = courseDataHashMap.keySet().iterator();
            CourseData cData;
            while (cdIterator.hasNext()) {
                cData = courseDataHashMap.get(cdIterator.next());
                if (cData.getCourseTags().contains("#21#")) {
                    return Utils.parseInt(cData.getCourseId(), 0);
                }
            }
            return 0;
        }
    }

    /**
     * Loads the subject list of the current course from the application.
     */
    private void setUpData() {
        mSubjectsList = (ArrayList<SubjectData>) QuavodorApplication.getInstance().getSubjectDataList();
    }

    private void fetchTimeFromServer(String courseId) {
        BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
        // Stores the course id for fetchUpComingClasses; the get_server_time reply then leads on
        // to the upcoming-class request.
        this.mCourseId = courseId;
        // An empty live subject id ends the chain here, so mUpcomingClassList keeps its previous
        // contents.
        boolean hasLiveSubjectId = !accountManager.getLiveSubjectIdForCourseId(mCourseId).equals("");
        if (hasLiveSubjectId) {
            DashboardManager manager = new DashboardManager(new DashboardParser(), this);
            manager.getCurrentTimeFromServer("get_server_time");
        }
    }

    private void fetchUpComingClasses(long currentServerTime) {
        DashboardManager manager = new DashboardManager(new DashboardParser(), this);
        // Sends the server time from the get_server_time reply along with mCourseId, so it must
        // follow fetchTimeFromServer, which sets that field.
        String liveSubjectId = accountManager.getLiveSubjectIdForCourseId(mCourseId);
        manager.fetchUpcomingClassesData(mCourseId, currentServerTime, liveSubjectId, "upcoming_class");
    }

    /**
     * Fetches the popular videos from the server.
     */
    private void fetchPopularVideos() {
        BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
        // Shows the list progress bar; a successful popular_videos reply or handleFailure hides
        // it.
        activity.showProgressBar(mProgressBarRv);
        DashboardManager manager = new DashboardManager(new DashboardParser(), this);
        manager.fetchPopularVideosFromNw("popular_videos");
    }

    /**
     * Fetches a page of popular questions from the server.
     */
    private void fetchPopularQuestions() {
        DashboardManager manager = new DashboardManager(new DashboardParser(), this);
        // Both string filters are fixed at "0"; the page comes from limit and mOffSet, so offset
        // 10 with limit 10 asks for the second page.
        manager.fetchRecommemdedQues("0", "0",
                limit, mOffSet, "popular_questions");
    }

    private void fetchChaptersData(String chapterIds) {
        DashboardManager manager = new DashboardManager(new DashboardParser(), this);
        // Takes the comma-joined ids from getCommaSeparatedChapterIds; the reply fills in
        // thumbnails for upcoming classes.
        manager.fetchChaptersData("chapters_data_for_upcoming_sess", chapterIds);
    }

    /**
     * Asks the server whether this phone (its IMEI) may take the NUU offer; the answer sets the
     * profile's nuuOfferStatus, which shows the offer card. Without the phone permission nothing
     * is asked.
     */
    private void checkNuuOffer() {
        String imei = NuuOfferActivity.readImei(getActivity());
        // A null or empty IMEI sends nothing, leaving the stored offer status as it was.
        if (!TextUtils.isEmpty(imei)) {
            new NuuMobileManager(new NuuMobileParser(), this).checkNuuOffer("CHECK_NUU_OFFER", imei);
        }
    }
    
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Casting a null activity gives null, which the progress-bar steps below check for.
        BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "GET_PUSH_NOTIFICATION_STATUS":
                    if (appData.getData() != null) {
                        PushNotificationStatus pushNotificationStatus = (PushNotificationStatus) appData.getData();
                        // Any status other than the string "1" becomes choice 0.
                        int pushNotificationChoice = pushNotificationStatus.getPushNotificationStatus().equals("1") ? 1 : 0;
                        // The application hands out a copy of the stored profile, so it is saved back.
                        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
                        profile.setPushNotificationChoice(pushNotificationChoice);
                        new AuthManager().updateUserProfile(profile);
                    }
                    break;
                case "CHECK_NUU_OFFER":
                    // an eligible phone (verification 1) gets the offer card
                    NewProfileData nuuProfile = QuavodorApplication.getInstance().getNewProfileData();
                    // Here the AppData itself is the NUUData rather than its getData(); any code
                    // other than 1 stores status 0, and setAdapter then adds or leaves out the
                    // offer card.
                    nuuProfile.setNuuOfferStatus(((NUUData) appData).getVerificationCode() == 1 ? 1 : 0);
                    new AuthManager().updateUserProfile(nuuProfile);
                    setAdapter();
                    break;
                case "popular_videos":
                    // A success with no data returns without hiding the progress bars.
                    if (appData.getData() == null) {
                        return;
                    }
                    mProgressBarRl.setVisibility(View.GONE);
                    if (activity != null) {
                        activity.hideProgressBar(mProgressBarRv);
                    }
                    List<VideoDataStudyMaterial> videoDataStudyMaterialList = (List<VideoDataStudyMaterial>) appData.getData();

                    if (videoDataStudyMaterialList != null && videoDataStudyMaterialList.size() > 0) {
                        Collections.shuffle(videoDataStudyMaterialList);
                        // Both lists are replaced rather than appended to, so a repeated fetch
                        // does not duplicate videos.
                        mPopularVideosList = new ArrayList<VideoDataStudyMaterial>();
                        mVideoOfTheDayList.clear();
                        // Capped at six after the shuffle: with 5 videos, items 0 and 1 become
                        // video of the day and items 2 to 4 become popular videos with indexes 0
                        // to 2; with one or two videos only the first is used, as popular video
                        // index 0, with no video of the day.
                        if (videoDataStudyMaterialList.size() > 6) {
                            mVideoListSize = 6;
                        } else {
                            mVideoListSize = videoDataStudyMaterialList.size();
                        }
                        if (mVideoListSize != 0) {
                            if (mVideoListSize > 2) {
                                for (int i = 2; i < mVideoListSize; i++) {
                                    videoDataStudyMaterialList.get(i).setIndex(i - 2);
                                    mPopularVideosList.add(videoDataStudyMaterialList.get(i));
                                }
                                mVideoOfTheDayList.add(videoDataStudyMaterialList.get(0));
                                mVideoOfTheDayList.add(videoDataStudyMaterialList.get(1));
                            } else {
                                videoDataStudyMaterialList.get(0).setIndex(0);
                                mPopularVideosList.add(videoDataStudyMaterialList.get(0));
                            }
                            setAdapter();
                        }
                    }
                    break;
                case "popular_questions":
                    if (appData.getData() == null) {
                        return;
                    }
                    mProgressBarRl.setVisibility(View.GONE);
                    PopularQuesData data = (PopularQuesData) appData.getData();
                    List<PopularQuesUserFilterData> popularQuesUserFilterDataList = data.getQuesUserFilterDataList();
                    if (activity != null) {
                        activity.hideProgressBar(mProgressBarRv);
                    }
                    if (popularQuesUserFilterDataList != null && popularQuesUserFilterDataList.size() > 0) {
                        // Each page is sorted by the elements' natural order before being
                        // appended, so the list is ordered within each page, not across pages.
                        Collections.sort(popularQuesUserFilterDataList);
                        mTotalQuesList.addAll(popularQuesUserFilterDataList);
                        // The server's total feeds the expected row count in isDataDownloadReq.
                        mQuesTotalCount = data.getTotalNoOfQuestions();
                        // The first load passes true and a page from scrolling passes false to
                        // updatePopQuesDataList; only the scrolling path clears the in-flight
                        // flags here.
                        if (mDashboardAdapter != null && mIsFromPagination == false) {
                            mDashboardAdapter.updatePopQuesDataList(popularQuesUserFilterDataList, true);
                        } else if (mDashboardAdapter != null) {
                            mDashboardAdapter.updatePopQuesDataList(popularQuesUserFilterDataList, false);
                            mIsDataDownloading = false;
                            mIsFromPagination = false;
                        }
                    }
                    break;
                case "get_server_time":
                    if (appData.getData() == null) {
                        return;
                    }
                    ServerTimeData serverTimeData = (ServerTimeData) appData.getData();
                    // Leads on to the upcoming-class request using the server's time in seconds.
                    fetchUpComingClasses(serverTimeData.getTimeInseconds());
                    break;
                case "upcoming_class":
                    if (appData.getData() == null) {
                        return;
                    }
                    mUpcomingClassList = (List<UpcomingClassData>) appData.getData();
                    showVideoOfDayOrUpcomingSess();
                    break;
                case "chapters_data_for_upcoming_sess":
                    if (appData.getData() == null) {
                        return;
                    }
                    List<ChapterDataForDashboard> chapterDataForDashboardList = (List<ChapterDataForDashboard>) appData.getData();
                    setImageUrlForUpcomingClasses(chapterDataForDashboardList);
                    break;
                case "GET_TODAY_DAILY_DOSE":
                    // As with CHECK_NUU_OFFER, the AppData itself is the result. It is stored on
                    // the host and the header rebuilt, which drops the board exam prep and AITS
                    // cards.
                    DailyDoseTestData dailyDoseTestData = (DailyDoseTestData) appData;
                    if (getActivity() != null && getActivity() instanceof BottomTabParentActivity) {
                        ((BottomTabParentActivity) getActivity()).setDailyDoseTestData(dailyDoseTestData);
                    }
                    refreshTopHeader();
                    break;
            }
        } else if (appData != null && !appData.isSucceeded()) {
            // A null appData is ignored entirely.
            handleResponseWhenDataNotFound(requestTag, appData);
        }
    }

    /**
     * Shows the video of the day or upcoming sessions according to availability.
     */
    private void showVideoOfDayOrUpcomingSess() {
        // An empty upcoming list leaves the rows alone; otherwise the rows are rebuilt with the
        // classes in the header, and thumbnails are then asked for the classes that have a chapter
        // id.
        if (mUpcomingClassList != null && mUpcomingClassList.size() > 0) {
            setAdapter();
            String commaSeparatedChapterIds = getCommaSeparatedChapterIds();
            if(!TextUtils.isEmpty(commaSeparatedChapterIds)) {
                fetchChaptersData(commaSeparatedChapterIds); // http call to fetch thumbnail url for each chapters
            }
        }
    }

    private void setImageUrlForUpcomingClasses(List<ChapterDataForDashboard> chapterDataForDashboardList) {
        // Each class takes the first chapter with the same id; a match with an empty image url
        // gets the DefaultImage placeholder string, and a class with no match keeps its current
        // thumbnail.
        for (int i = 0; i < mUpcomingClassList.size(); i++) {
            for (int j = 0; j < chapterDataForDashboardList.size(); j++) {
                if (mUpcomingClassList.get(i).getChapterId().equals(chapterDataForDashboardList.get(j).getChapterId())) {
                    if(!TextUtils.isEmpty(chapterDataForDashboardList.get(j).getImgUrl())){
                        mUpcomingClassList.get(i).setThumbNailImgUrl(chapterDataForDashboardList.get(j).getImgUrl());
                    } else {
                        mUpcomingClassList.get(i).setThumbNailImgUrl("DefaultImage");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Joins non-empty chapter ids with commas, so ids 12, empty and 15 give "12,15"; a class with
     * an empty id gets DefaultImage at once, since its id is not sent.
     */
    private String getCommaSeparatedChapterIds() {
        String commaSeparatedChapterIds = "";
        for (int i = 0; i < mUpcomingClassList.size(); i++) {
            UpcomingClassData upcomingClassData = mUpcomingClassList.get(i);
            if(!TextUtils.isEmpty(upcomingClassData.getChapterId())) {
                if (commaSeparatedChapterIds.isEmpty()) {
                    commaSeparatedChapterIds = commaSeparatedChapterIds + upcomingClassData.getChapterId();
                } else {
                    commaSeparatedChapterIds = commaSeparatedChapterIds + "," + upcomingClassData.getChapterId();
                }
            } else {
                upcomingClassData.setThumbNailImgUrl("DefaultImage");
            }
        }
        return commaSeparatedChapterIds;
    }

    /**
     * In case response is unsuccessful, a switch case is being used to manage different response
     *
     * @param requestTag
     * @param appData
     */
    private void handleResponseWhenDataNotFound(String requestTag, AppData appData) {
        appData.getErrorMessage();
        appData.getErrorCode();
        // Unlike handleFailure, this leaves the progress bars as they are, and a failed first
        // question load keeps mTotalQuesList.
        switch (requestTag) {
            case "popular_videos":
                mPopularVideosList = new ArrayList<>();
                break;
            case "popular_questions":
                // A failed page from scrolling moves the offset back one page, for example from 20
                // to 10, so the same page is asked for on the next scroll.
                if (mIsFromPagination) {
                    mOffSet = mOffSet - limit;
                }
                mIsDataDownloading = false;
                mIsFromPagination = false;
                break;
            case "get_server_time":
                break;
            case "upcoming_class":
                break;
            case "chapters_data_for_upcoming_sess":
                break;

        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        // Server errors and JSON parse errors share one recovery path.
        handleFailure(requestTag);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        handleFailure(requestTag);
    }

    /**
     * Shared by server errors and parse errors. It empties the failed list (a failed question page
     * instead moves the offset back) and always clears both pagination flags, so scrolling can ask
     * again.
     */
    private void handleFailure(String requestTag) {
        switch (requestTag) {
            case "popular_videos":
                mPopularVideosList = new ArrayList<>();
                break;
            case "popular_questions":
                // For example, a failed third page moves the offset from 20 back to 10; a failed
                // first load clears the questions collected so far.
                if (mIsFromPagination) {
                    mOffSet = mOffSet - limit;
                } else {
                    mTotalQuesList = new ArrayList<>();
                }
                if (mProgressBarRl != null) {
                    mProgressBarRl.setVisibility(View.GONE);
                }
                break;
        }
        BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
        // The list spinner is hidden only for failures outside pagination, because a page request
        // from scrolling does not show it.
        if (mIsFromPagination == false && mProgressBarRv != null && activity != null) {
            activity.hideProgressBar(mProgressBarRv);
        }
        mIsFromPagination = false;
        mIsDataDownloading = false;
    }

    private void showHideFab() {
        // This SharedPrefUtils is the one in the utils package, not the account module's class
        // imported above; askFabButton must already have been set by setFab.
        if(!com.quavodor.school.utils.SharedPrefUtils.getSwitchMode()) {
            askFabButton.setVisibility(View.GONE);
        }
        else {
            askFabButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickSwitchMode(boolean isChecked) {

    }

    @Override
    public void setOfflineMode() {
        // ProfileFragment's offline and online callbacks reuse the same setup as the host's mode
        // switches.
        switchToOfflineMode();
    }

    @Override
    public void setOnlineMode() {
        switchToOnlineMode();
    }

    @Override
    public void switchToOfflineMode() {
        // Builds the screen from data already held and sends none of the tagged requests;
        // setCoursesInNavigationViewMenu runs before setUpData so the course map is loaded first.
        View view = getView();
        initializeUi(view);
        // The toolbar and drawer are set up again here, registering the action bar once more; the
        // online path does not repeat this.
        setUpToolbar(view);
        setCoursesInNavigationViewMenu();
        setUpData();
        setLayoutManager(initializeLayoutManager());
        setAdapter();
        // Offline look: themed toolbar, search hidden, and nested scrolling turned off after
        // setLayoutManager turned it on.
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.offline_color_theme));
        mIconSearchIv.setVisibility(View.GONE);
        mDashboardRv.setNestedScrollingEnabled(false);
        if (mSpinnerTv!= null) {
            mSpinnerTv.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void switchToOnlineMode() {
        // Uses getView(), so it can only run after onCreateView has returned the view.
        View view = getView();
        initializeUi(view);
        setCoursesInNavigationViewMenu();
        setUpData();
        fetchPopularVideos();
        // Paging restarts at offset 0 with an empty question list before the first page request;
        // replies arrive later and each rebuild through setAdapter picks up whatever has loaded by
        // then.
        mOffSet = 0;
        mTotalQuesList = new ArrayList<>();
        fetchPopularQuestions();
        getDailyDoseTestDataFromServer();
        getPushNotificationStatus();
        // The same layout manager is handed to the scroll listener, so its position queries match
        // the list on screen.
        GridLayoutManager gridLayoutManager = initializeLayoutManager();
        setLayoutManager(gridLayoutManager);
        setAdapter();
        setFab(getView());
        addRecyclerViewOnScrollListener(gridLayoutManager);
        setOnClickListeners();
        checkNuuOffer();

        // Push routing runs after setUpData has loaded mSubjectsList, because the handler receives
        // that list.
        handlePushNotification();
        if (mSpinnerTv!= null) {
            mSpinnerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_secondary));
        }
    }
}
