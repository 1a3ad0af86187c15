/*
 * Shows one tab per past attempt of a test, loaded through two chained requests. onCreate reads
 * the test id, subject id and category from the intent, shows a progress dialog and asks for the
 * test questions. When the questions arrive, onAPIResponse asks for the attempt history: it uses
 * the test-generator report for CONST_TEST_GENERATOR and the ordinary history call for other
 * categories. Both history calls share one request tag, so a single branch reads the first stats
 * entry, keeps the qualifying attempts and builds the tabs and pager. The questions, totals, marks
 * and percentile gathered along the way reach every attempt fragment through the pager adapter.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AttemptHistoryActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int testId;
    private int testCategory;
    private int subjectId;
    /**
     * Fixed to the primary colour. setupToolbar paints the app bar with it unless offline mode
     * overrides it.
     */
    private int subjectColorId = R.color.color_primary;
    private int totalNoOfQues;
    private float max_marks;
    /**
     * Stays null when the server reports no usable percentile, and is passed to the fragments as
     * it is.
     */
    private String percentile;
    private ArrayList<TestQuestionData> testQuestionDataList;
    /**
     * Filled only by the attempt-history response. Its order decides which attempt each pager
     * position shows.
     */
    private List<AttemptHistoryData> attemptHistoryDatas = new ArrayList<>();

    public void sendInternalTracking(){
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("AttemptHistoryActivity")
                .setTestId(testId).setSubjectId(subjectId));

    }
    @Override
    public void sendInternalPageView() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_attempt_history_activity);
        // -1 is the fallback when the extra is missing, and that value is still sent as the test
        // id in requests.
        testId = getIntent().getIntExtra("testId", -1);
        subjectId = getIntent().getIntExtra("subjectId", -1);
        testCategory = getIntent().getIntExtra(TestConstants.CONST_TEST_CATEGORY, -1);
        setupToolbar();
        // The progress dialog shown here is hidden by the attempt-history response, a failed
        // response, or an error callback.
        loaddata();
        sendInternalTracking();

    }

    private void loaddata() {
        showProgressDialog(this);
        // The category chooses the question endpoint here and the history endpoint in
        // onAPIResponse, so both requests follow the same category path.
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            new TestManager(new TestParser(), this).getTGTestQuestions(TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS
                    , "" + testId);
        } else {
            new TestManager(new TestParser(), this).getTestQuestions(TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS
                    , "" + testId);
        }
    }

    @Override
    protected void setupToolbar() {
        AppBarLayout toolbarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbarLayout.setBackgroundColor(getResources().getColor(subjectColorId));

        // In offline switch mode the offline theme colour replaces the subject colour on both the
        // toolbar and the app bar.
        if(SharedPrefUtils.getSwitchMode()){
            if(toolbar != null) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
                toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
            }
        }

    }

    private void setUpTabLayout(int size) {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Tabs are labelled from the highest number down. Three attempts give "Attempt 3",
        // "Attempt 2", "Attempt 1", so position 0 (the first kept attempt in the list) carries the
        // highest number.
        for (int i = size; i >= 1; i--) {
            tabLayout.addTab(tabLayout.newTab().setText("Attempt " + i));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The tab count, read after the tabs are added, fixes the pager size, so pages and tabs
        // match one to one.
        ReportActivityViewPagerAdapter adapter = new ReportActivityViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),
                testId, testCategory, totalNoOfQues, max_marks, percentile, testQuestionDataList, attemptHistoryDatas);
        viewPager.setAdapter(adapter);
        // The page listener moves the tab strip when the user swipes, and the tab listener below
        // moves the pager when a tab is tapped. Together they keep the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow just closes the screen.
            case android.R.id.home:
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the shared test data and the attempt list, and builds a fresh AttemptHistoryFragment
     * for each position.
     */
    public class ReportActivityViewPagerAdapter extends FragmentStatePagerAdapter {

        int noofTabs;
        int testId;
        int testCategory;
        int totalNoOfQues;
        private float max_marks;
        private String percentile;
        ArrayList<TestQuestionData> testQuestionDataList;
        List<AttemptHistoryData> attemptHistoryDataList;

        public ReportActivityViewPagerAdapter(FragmentManager fm, int noofTabs, int testId, int testCategory,
                                              int totalNoOfQues, float max_marks, String percentile, ArrayList<TestQuestionData> testQuestionDataList, List<AttemptHistoryData> attemptHistoryDataList) {
            super(fm);
            this.noofTabs = noofTabs;
            this.testId = testId;
            this.totalNoOfQues = totalNoOfQues;
            this.max_marks = max_marks;
            this.percentile = percentile;
            this.testCategory = testCategory;
            this.attemptHistoryDataList = attemptHistoryDataList;
            this.testQuestionDataList = testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes straight into the attempt list, so the list needs at least
            // noofTabs entries.
            return AttemptHistoryFragment.create(testId, testCategory, totalNoOfQues, max_marks, percentile, testQuestionDataList, attemptHistoryDataList.get(position));
        }

        @Override
        public int getCount() {

            // Returns the count fixed at construction. Later changes to the list do not change it.
            return noofTabs;
        }


    }

    @Override
    public void onAPIResponse(AppData response, String reqTag) {
        // A null or unsuccessful response for either tag hides the dialog and leaves the screen
        // without tabs.
        if (response != null && response.isSucceeded()) {
            if (reqTag.equals(TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS)) {
                // The questions are stored before the history request goes out, so the later tab
                // setup can pass them to every fragment.
                testQuestionDataList = (ArrayList) response.getData();
                if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
                    getTestReportForTestGen();

                } else {
                    new TestManager(new TestParser(), this).getAtemptHistory(TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY, testId);
                }
            } else if (reqTag.equals(TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY)) {
                // This is the last request in the chain, so the dialog closes here.
                hideProgressDialog();
                ArrayList<TestStatsData> testStatsDataList = (ArrayList<TestStatsData>) response.getData();

                totalNoOfQues = testStatsDataList.get(0).getTotalQuestions();
                max_marks = testStatsDataList.get(0).getMaxMarks();
                // The text "null" and the empty string are treated the same as a missing
                // percentile.
                if (testStatsDataList.get(0).getPercentile() != null && !testStatsDataList.get(0).getPercentile().equals("null") && !testStatsDataList.get(0).getPercentile().equals("")) {
                    percentile = testStatsDataList.get(0).getPercentile();
                }

                // keep only attempts with status 0 or 2
                List<AttemptHistoryData> list = testStatsDataList.get(0).getAttemptHistory();
                for (int i = 0; i < list.size(); i++) {
                    // Attempts with any other status are dropped and get no tab.
                    if (list.get(i).getStatus() == 0 || list.get(i).getStatus() == 2) {
                        attemptHistoryDatas.add(list.get(i));
                    }
                }

                setUpTabLayout(attemptHistoryDatas.size());
            }
        } else {
            hideProgressDialog();
        }
    }

    private void getTestReportForTestGen() {
        // The test-generator report takes the user id from the profile data and reuses the
        // attempt-history tag. Its result therefore lands in the same branch as the ordinary
        // history.
        new TestManager(new TestParser(), this).getTestReportForTestGen("" + testId,
                "" + QuavodorApplication.getInstance().getNewProfileData().getUserId(),
                TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY);
    }

    @Override
    public void onInternalServerError(String msg, String reqTag) {
        hideProgressDialog();
        // Only the server-error callback shows its message. A parse failure just closes the
        // dialog.
        showShortToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String reqTag) {
        hideProgressDialog();
    }


    private void sendConsumptionTracking(ArrayList<TestStatsData> response) {

    }

    @Override
    public void progressDialogDismissed() {

    }


}
