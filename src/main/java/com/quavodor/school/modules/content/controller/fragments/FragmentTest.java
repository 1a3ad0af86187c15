/*
 * Shows a subject's tests in a recycler view, switching between board papers (type 0), sample
 * papers (type 2) and live test series (type 3) through a bottom radio group. Picking a tab sets
 * currentVisibleTestType. A fetch then either reuses that tab's cached list or asks TestManager
 * for one, and the result comes back through onAPIResponse, routed by its tag. Sample paper and
 * LTS listings need a second request for per-test attempt stats before they are bound, while board
 * paper listings are bound at once. A local broadcast receiver, registered when the view is
 * created, clears the visible tab's cache and fetches it again when a test finishes or is paused.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.adapters.TestListAdapter;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentTest extends Fragment implements OnAPIResponseListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Spacing handed to VerticalSpaceItemDecoration when the adapter is first created.
     */
    private static final int VERTICAL_ITEM_SPACE = 24;
    private View mView;
    /**
     * Per-tab caches. A null value means the tab's list has not been loaded yet, so the matching
     * fetch goes to the network instead of binding straight away.
     */
    private List<TestListingData> samplePaperTestList = null;
    private List<TestListingData> ltsTestList = null;
    private List<TestListingData> boardPaperList = null;

    SubjectData mCurrentSubject;
    private int mCurriculumId;
    private int mGradeId;
    /**
     * Selected tab: 0 for board papers, 2 for sample papers, 3 for LTS. The response handlers and
     * setTestListAdapter read it to decide which cache to fill and show, so it must be set before
     * a fetch starts.
     */
    int currentVisibleTestType = 0;
    /**
     * Shared between the listing handler, the stats request and the stats handler. The stats
     * response writes attempts into these same objects before they are cached.
     */
    ArrayList<TestListingData> mcqTestsList;//latest test listing response


    public static FragmentTest newInstance() {
        FragmentTest fragment = new FragmentTest();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    BroadcastReceiver mFinshTestReceiver;

    /**
     * Creates a new receiver every time it is called. initUi unregisters any earlier one first, so
     * repeated view creation does not leave duplicate receivers behind.
     */
    private void registerReceiver(Context context) {
        mFinshTestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                int testType = intent.getIntExtra("TestType", -1);
                // Both recognised messages lead to the same refresh. The filter only lets through
                // the "finish_descriptive_test_tag" action, so a "pause_test" message is only
                // acted on when it arrives under that action.
                if (message.equalsIgnoreCase("finish_descriptive_test_tag")) {
                    refreshFragment(testType);
                } else if (message.equalsIgnoreCase("pause_test")) {
                    refreshFragment(testType);
                }
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_descriptive_test_tag");
        LocalBroadcastManager.getInstance(context).registerReceiver((mFinshTestReceiver),
                intentFilter);
    }

    /**
     * Only test types 2 and 3 cause a refresh, and it is the visible tab that gets reloaded,
     * whichever type finished. Example: a type 3 broadcast while the board paper tab (0) is
     * showing clears boardPaperList and fetches board papers again.
     */
    private void refreshFragment(int testType) {
        if (testType == 2 || testType == 3) {
            if (currentVisibleTestType == 3) {
                ltsTestList = null;
                getLTSTestList();
            } else if (currentVisibleTestType == 2) {
                samplePaperTestList = null;
                getSamplePapersTestList();
            } else {
                boardPaperList = null;
                getBoardPaperList();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView because the response callbacks, which run later, look
        // up the list, progress bar and empty view through it.
        mView = inflater.inflate(R.layout.fragment_lts_sample_test, container, false);
        initUi(mView);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subject and board setup only runs inside ActivitySubjectDetail. The board paper request
        // is made while type 0, the default tab, is still the visible type.
        if (getActivity() instanceof ActivitySubjectDetail)
            setUpDataAndViews();
        // Loads the default tab. When setUpDataAndViews has already changed the tab to LTS through
        // setChecked, the type is 3 by now and this request is skipped.
        if (currentVisibleTestType == 0)
            getBoardPaperList();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Page view tracking is sent only when the fragment becomes visible, not when it is
        // hidden.
        if (isVisibleToUser) {
            //send pageviewtracking for this fragment
            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("subject_test_listing"));
            //send webengage pageview
            WebEngage.get().analytics().screenNavigated("Subject_Test"); // Here, "Subject_Test" is name of screen
        }
    }


    private void initUi(View view) {
        unregisterReceiver();
        // The application context is used so the receiver's registration does not depend on the
        // activity instance.
        registerReceiver(getActivity().getApplicationContext());
        setViewListeners(view);
        setViews(view);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }


    private void setViews(View view) {

        // The cast assumes the host is ActivitySubjectDetail, even though onViewCreated checks for
        // that type before its own setup.
        ActivitySubjectDetail activitySubjectDetail = (ActivitySubjectDetail) getActivity();
        SubjectData subject = activitySubjectDetail.getSubjectData();
        View boardPaperRb = view.findViewById(R.id.rb_board_paper_soln);
        View ltsRb = view.findViewById(R.id.rb_lts);

        // Both branches hide their button, so the board paper and LTS radio buttons are hidden
        // whatever the subject flags or offline state are.
        if (subject.getHasBoardPaper() == 1) {
            boardPaperRb.setVisibility(View.GONE);
        } else {
            boardPaperRb.setVisibility(View.GONE);
        }
        if (subject.getHasLiveTestSeries() == 1 && !CommonUtils.isUserOffline()) {
            ltsRb.setVisibility(View.GONE);
        } else {
            ltsRb.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new HeaderDecoration(getActivity(), recyclerView, R.layout.subject_detail_views_header));

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(activitySubjectDetail, progressBar);

    }

    private void setTestPrepViews(View view) {
        BaseActivity baseActivity = (BaseActivity) getActivity();

        RadioGroup bottomTab = (RadioGroup) view.findViewById(R.id.ll_lts_sample_bottom_tab);
        bottomTab.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new HeaderDecoration(getActivity(), recyclerView, R.layout.subject_detail_views_header));

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(baseActivity, progressBar);

    }

    private void setViewListeners(View view) {

        RadioGroup ltsSampleBottomTab = (RadioGroup) view.findViewById(R.id.ll_lts_sample_bottom_tab);
        ltsSampleBottomTab.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        // The tab type is set before each fetch, so the asynchronous response is stored in, and
        // shown from, the cache of the tab that started it.
        switch (radioButtonId) {
            case R.id.rb_sample_papers:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Sample Papers", "Test"), getActivity());
                currentVisibleTestType = 2;
                getSamplePapersTestList();
                break;
            case R.id.rb_lts:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "LTS", "Test"), getActivity());
                currentVisibleTestType = 3;
                getLTSTestList();
                break;
            case R.id.rb_board_paper_soln:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Board Paper Solutions", "Test"), getActivity());
                currentVisibleTestType = 0;
                getBoardPaperList();
                break;

        }
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.list);
        // Jumps back to the top only when an adapter already exists. The first bind has nothing to
        // scroll.
        if (recyclerView.getAdapter() != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void getBoardPaperList() {

        // A cached list is bound without any request, and the progress bar is left as it is.
        if (boardPaperList != null) {
            setTestListAdapter();
            return;
        }
        ActivitySubjectDetail activitySubjectDetailThemes = (ActivitySubjectDetail) getActivity();
        TestManager testManager = new TestManager(new TestParser(), this);

        if (activitySubjectDetailThemes == null) {
            return;
        }
        SubjectData subjectData = activitySubjectDetailThemes.getSubjectData();

        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        String courseId = QuavodorApplication.getInstance().getCourseId();
        boolean isPassedFromSearch = false;
        if (getActivity() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                isPassedFromSearch = extras.getBoolean("passed_from_search", false);
            }
        }
        showProgress(true);
        // The response arrives with tag "get_test_list_tag" and is handled by
        // handleTestListingResponse. That method calls handleBoardPaperListResponse only while
        // currentVisibleTestType is still 0.
        testManager.getTestList(0, CommonUtils.isUserOffline(), isPassedFromSearch, "all", String.valueOf(subjectData.getSubjectId()), profileData.getBoardId(), profileData.getGradeId(), courseId, "4", "", false, "0", "get_test_list_tag");
    }


    private void setUpDataAndViews() {
        mCurrentSubject = ((ActivitySubjectDetail) getActivity()).getSubjectData();
        mCurriculumId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
        mGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        // If either the profile board id or grade id is 0, both values are replaced by the
        // app-level board and a grade derived from it.
        if (mCurriculumId == 0 || mGradeId == 0) {
            mCurriculumId = CommonUtils.getAppBoardId();
            mGradeId = CommonUtils.getAppGradeId(mCurriculumId, QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        }
        setTestListAsPerPassedFeature();
    }

    private void setTestListAsPerPassedFeature() {

        View view = mView;
        RadioButton sp = (RadioButton) view.findViewById(R.id.rb_sample_papers);
        if (view == null) {
            return;
        }
        String feature = getActivity().getIntent().getStringExtra("passedCurrentFeature");
        // A null, blank or "SP" feature falls through to the sample paper branch.
        if (feature != null && !feature.equalsIgnoreCase("SP") && !feature.trim().equals("")) {

            if (feature.equalsIgnoreCase("LTS")) {
                RadioButton lts = (RadioButton) view.findViewById(R.id.rb_lts);
                // setChecked on a button that is already checked fires no change callback, so the
                // list is fetched directly in that case. Otherwise setChecked triggers
                // onCheckedChanged, which does the fetch.
                if (lts.isChecked())
                    getLTSTestList();
                else
                    lts.setChecked(true);

            } else if (feature.equalsIgnoreCase("BP")) {
                RadioButton bp = (RadioButton) view.findViewById(R.id.rb_board_paper_soln);
                if (bp.isChecked())
                    getBoardPaperList();
                else
                    bp.setChecked(true);
            }
        } else {

            if (sp.isChecked()) {
                getSamplePapersTestList();
            }
        }
    }

    /**
     * Does nothing once mView is gone, so a late response cannot touch a destroyed view.
     */
    private void showProgress(boolean show) {
        View view = mView;
        if (view == null) {
            return;
        }
        if (show) {
            final View button = view.findViewById(R.id.progressBar);
            button.setVisibility(View.VISIBLE);
        } else {
            final View button = view.findViewById(R.id.progressBar);
            button.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The progress bar is hidden for every response, successful or not, before routing by tag.
        // A tag that matches neither case is ignored.
        showProgress(false);
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "get_test_list_tag":
                    handleTestListingResponse(appData);
                    break;
                case "get_test_stats_tag":
                    handleTestStatsResponse(appData);
                    break;
            }
        } else {
            // A null or failed response is passed to the host's common error handling, but only
            // when the host is a BaseActivity.
            FragmentActivity activity = getActivity();
            if (activity != null && (activity instanceof BaseActivity)) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.handleCommonErrors(appData);
            }
        }
    }

    private void handleTestStatsResponse(AppData appData) {
        showProgress(false);
        if (appData == null) return;
        // The response is read as a map from test id to attempt list. Tests with no entry keep
        // whatever attempts they already had.
        HashMap response = (HashMap) appData.getData();
        for (int a = 0; a < mcqTestsList.size(); a++) {
            String testID = mcqTestsList.get(a).getTestid();
            if (response.containsKey(testID)) {
                mcqTestsList.get(a).setAttemptsList((List) response.get(testID));
            }
        }
        MCQTestdataSuccessfull();
    }


    private void handleTestListingResponse(AppData appData) {
        mcqTestsList = (ArrayList<TestListingData>) appData.getData();

        // Board paper listings need no stats, so they bind at once. Sample paper and LTS listings
        // go through getTestUserStats first.
        if (currentVisibleTestType == 0) {
            handleBoardPaperListResponse();
        } else {
            boolean showEmptyView = true;
            // An error message on the first item marks the whole listing as unavailable. A null or
            // empty listing also ends on the empty view, because showEmptyView starts out true.
            if ((mcqTestsList != null) && (mcqTestsList.size() > 0) && (mcqTestsList.get(0).getErrorMessage() == null)) {
                getTestUserStats();
                showEmptyView = false;
            } else if ((mcqTestsList != null) && (mcqTestsList.size() > 0) && (mcqTestsList.get(0).getErrorMessage() != null)) {
                if (currentVisibleTestType == 2) {
                    showEmptyView = true;
                    Toast.makeText(getActivity(), "Sample Papers is currently not available for " + mCurrentSubject.getName(), Toast.LENGTH_LONG).show();
                } else if (currentVisibleTestType == 3) {
                    showEmptyView = true;
                    Toast.makeText(getActivity(), "LTS is currently not available for " + mCurrentSubject.getName(), Toast.LENGTH_LONG).show();
                } else {
                    showEmptyView = false;
                }
            }
            if (showEmptyView) {
                setEmptyView(null, mView, (RecyclerView) mView.findViewById(R.id.list));
            }
        }

    }

    private void handleBoardPaperListResponse() {
        ActivitySubjectDetail activitySubjectDetailThemes = (ActivitySubjectDetail) getActivity();
        if (activitySubjectDetailThemes == null) {
            return;
        }
        SubjectData subjectData = activitySubjectDetailThemes.getSubjectData();
        // The response is cached even when it is empty. A later switch back to this tab binds the
        // empty list from cache instead of asking the server again.
        boardPaperList = mcqTestsList;
        if (mcqTestsList != null && mcqTestsList.size() != 0) {
            setTestListAdapter();
        } else {
            if (subjectData != null) {
                Toast.makeText(activitySubjectDetailThemes, "Board Paper is currently not available for " + subjectData.getName(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activitySubjectDetailThemes, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            }
            if (mView != null) {
                setEmptyView(null, mView, (RecyclerView) mView.findViewById(R.id.list));
            }
        }
    }

    private void handleTestPrepBoardPaperListResponse() {
        boardPaperList = mcqTestsList;
        if (mcqTestsList != null && mcqTestsList.size() != 0) {
            setTestListAdapter();
        } else {
            if (mView != null) {
                setEmptyView(null, mView, (RecyclerView) mView.findViewById(R.id.list));
            }
        }
    }

    private void getTestUserStats() {
        ArrayList<String> testIdList = new ArrayList<String>();
        for (int i = 0; i < mcqTestsList.size(); i++) {
            // Only MCQ and WRITTEN tests have stats requested. Example: for a listing of three
            // tests where two are MCQ, only those two ids are joined by mn_implode into the
            // request string.
            if (mcqTestsList.get(i).getType().equals(TestConstants.TEST_TYPE.MCQ) || mcqTestsList.get(i).getType().equals(TestConstants.TEST_TYPE.WRITTEN)) {
                testIdList.add(mcqTestsList.get(i).getTestid());
            }
        }
        String testId_str = CommonUtils.mn_implode(testIdList);
        // When no test qualifies, the stats request is skipped and the listing is cached and bound
        // as it is.
        if (testId_str.equals("")) {
            MCQTestdataSuccessfull();
            return;
        }
        String studentId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
        showProgress(true);
        TestManager apiManager = new TestManager(new TestParser(), this);
        apiManager.getTestUserStats(studentId, testId_str, "get_test_stats_tag");
    }

    private void MCQTestdataSuccessfull() {
        ArrayList<TestListingData> completedTestList = new ArrayList<>();
        completedTestList.addAll(mcqTestsList);
        // Only tabs 3 and 2 are cached here. Board paper listings are cached in
        // handleBoardPaperListResponse instead.
        if (currentVisibleTestType == 3) {
            ltsTestList = mcqTestsList;
        } else if (currentVisibleTestType == 2) {
            samplePaperTestList = mcqTestsList;
        }
        setTestListAdapter();

    }

    private void setTestListAdapter() {
        View view = mView;
        if (view == null) {
            return;
        }
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        List<TestListingData> list = null;
        // The list shown is taken from the cache of the visible tab, not straight from
        // mcqTestsList.
        if (currentVisibleTestType == 3) {
            list = ltsTestList;
        } else if (currentVisibleTestType == 2) {
            list = samplePaperTestList;
        } else if (currentVisibleTestType == 0) {
            list = boardPaperList;
        }

        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        // Records the visible test category on the offline data and saves it through
        // OfflineUtils.putOfflineData each time a list is bound.
        if (offlineData != null) {
            offlineData.setTestCategory(currentVisibleTestType);
            OfflineUtils.putOfflineData(offlineData.getBoardId(),
                    offlineData.getGradeId(),
                    offlineData.getSubjectId(), offlineData.getTestId(),
                    offlineData.getChapterId(), offlineData.getFeature(),
                    offlineData.getTopicId(), offlineData.getTestId());
        }
        TestListAdapter adapter = (TestListAdapter) mRecyclerView.getAdapter();
        // An existing adapter is reused and only its category and data are swapped. This keeps one
        // adapter per fragment and avoids adding the spacing decoration more than once.
        if (adapter != null) {
            adapter.setTestCategory(currentVisibleTestType);
            adapter.setListData(list);
            adapter.notifyDataSetChanged();
            setEmptyView(list, view, mRecyclerView);
        } else {
            // The spacing decoration is added only here, on first creation, so repeated binds do
            // not stack it.
            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
            mRecyclerView.setAdapter(new TestListAdapter(getActivity(),
                    list, mCurrentSubject, currentVisibleTestType));
            setEmptyView(list, view, mRecyclerView);
        }
    }


    /* shows the empty view instead of the list when the list is null or empty */
    private void setEmptyView(List<TestListingData> list, View rootView, RecyclerView recyclerView) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        if (list == null || list.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void MCQTestdataFailed(String errorMsg) {
        showProgress(false);
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Both error callbacks hide the progress bar and show a toast only while the fragment is still
     * attached to an activity.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        showProgress(false);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        showProgress(false);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), jsonException.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetach() {
        // onDestroy has already called the same unregister. The receiver field is not cleared, so
        // this second call passes the same receiver to LocalBroadcastManager again.
        unregisterReceiver();
        super.onDetach();
    }

    private void unregisterReceiver() {
        try {
            if (mFinshTestReceiver != null) {
                // the receiver was registered with LocalBroadcastManager, so it has to be unregistered there
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mFinshTestReceiver);
            }
        } catch (IllegalArgumentException exception) {
            // An IllegalArgumentException during unregistering is printed and then ignored, so
            // teardown carries on.
            exception.printStackTrace();
        }
    }

    private void getLTSTestList() {
    }

    private void getSamplePapersTestList() {
    }

}
