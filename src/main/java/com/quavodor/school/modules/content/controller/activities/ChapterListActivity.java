/*
 * Shows a textbook's chapters and turns the picked chapter into a list of feature entries for
 * ChapterFeaturesActivity. Before getData runs, setCurrentChapterData must store the chapter,
 * because setData and every launcher read mChapterData. For a chapter with tests, getData starts a
 * chain of asynchronous calls: the test list comes back through onAPIResponse, attempt stats may
 * be fetched next, and mcqTestDataSuccessfull appends one entry per test before launching. The
 * same fields back the direct launchers for study material, revision notes, solutions, popular
 * questions and tests, and a static container view drives the chapter detail panel and back
 * handling.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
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
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.adapters.ChapterDetailAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterDetail;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChapterListActivity extends BaseActivity implements OnAPIResponseListener, View.OnClickListener, ChapterDetailAdapter.OnChapterDetailAdapterRowClick {

    /**
     * Static, so other code can reach the detail panel container. onResume rebinds it to this
     * instance's view, and onDestroy clears it only if it still points at this instance's view, so
     * a newer instance's reference is left alone.
     */
    public static LinearLayout llChapterDetailFragmentContainer;

    private int mPassedPosition;

    private String mGradeId;

    private String mBoardId;
    private String mTextbookId;
    private String mSubjectId;
    private String mTextbookName;
    private String mPassedCurrentFeature;
    private SubjectData mSubject;
    /**
     * Rebuilt by setData, extended by mcqTestDataSuccessfull with one "Test N:..." entry per test,
     * then sent to ChapterFeaturesActivity as the "chapterFeaturekey" list.
     */
    private ArrayList<String> chapterFeaturesList = new ArrayList<>();
    private ProgressBar progressBar;
    private TextbookData textbookData;
    /**
     * Stays null until a test list response arrives. The N in each "Test N" entry is an index into
     * this list plus one, and handleTestClicks relies on that.
     */
    private ArrayList<TestListingData> mcqTestsList;
    private String mHideInAskAns;
    private SearchView mSearchView;
    private ChapterData mChapterData;
    private String mChapterId;

    public void setCurrentChapterData(ChapterData chapterData) {
        this.mChapterData = chapterData;
    }

    /**
     * setData puts these labels into the feature list, so the receiving screen sees the same
     * strings.
     */
    public interface ChapterFeatureType {
        String TESTS = "TESTS";
        String JEE_NEET_QUES = "JEE/NEET Questions";
        String BOARD_PAPER_QUES = "Board Paper Questions";
        String SOLUTION = "Solutions";
        String POPULER_QUESTIONS = "Popular Questions";
        String STUDY_MATERIAL = "Study Material";
        String BOOKMARK = "Bookmark";
        String ONLINE_TUITION = "Online Tuition";
        String REVISION_NOTES = "Revision Notes";
    }

    /**
     * These values match the state parts of the test entries built in mcqTestDataSuccessfull, for
     * example ":REPORT:RETAKE_". handleTestClicks handles only REPORT, RESUME, START, RETAKE and
     * SOLUTION.
     */
    public interface TestType {
        String START = "START";
        String REPORT = "REPORT";
        String START_SOLUTION = "SOLUTION:START";
        String RETAKE = "RETAKE";
        String REPORT_RETAKE = "REPORT:RETAKE";
        String REPORT_RESUME = "REPORT:RESUME";
        String SOLUTION = "SOLUTION";
        String RESUME = "RESUME";
    }

    @Override
    public void onStudyMaterialClick() {
        startStudyMaterialActivity();
    }

    @Override
    public void onRevisionNotesClick() {
        startRevisionNotesActivity();
    }

    @Override
    public void onTextbookSolutionsClick() {
        startTextbookSolutionActivity();
    }

    @Override
    public void onPopularQuestionsClick() {
        startPopularQuestion();
    }

    /**
     * Never null once initUi has run, because getBundleExtras creates the bundle before it checks
     * for extras.
     */
    public DataBundle getDataBundle() {
        return mDataBundle;
    }

    private DataBundle mDataBundle;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance
                ("ncert_textbook_listing"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    @Override
    public void initUi() {

        // Must run before setupToolbar, which writes mTextbookName into the toolbar text.
        getBundleExtras();
        setContentView(R.layout.content_activity_chapter_list);
        setupToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stores the view in the shared static field that onClick and onBackPressed read.
        llChapterDetailFragmentContainer = (LinearLayout) findViewById(R.id.llChapterDetailFragmentContainer);
        findViewById(R.id.fab).setOnClickListener(this);
        setToolbarColor();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        TextView tvSearch = (TextView) findViewById(R.id.tvToolBar);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearchActivity();
            }
        });
        // Clicking the title opens search instead of editing it. In offline mode the toolbar is
        // then restyled with the same textbook name.
        tvSearch.setText(mTextbookName);

        if (CommonUtils.isUserOffline()) {
            CommonUtils.setToolbarOfflineMode(this, mTextbookName);
        }
    }

    private void getBundleExtras() {

        Bundle data = getIntent().getExtras();
        // Made before the null check, so a launch without extras still gets an empty bundle and
        // all the id fields stay null.
        mDataBundle = new DataBundle();
        if (data == null) {
            return;
        }

        // Only keys that are present are copied, and unknown keys are ignored. "passedSubject" is
        // kept in mSubject alone and never put into mDataBundle.
        for (String key : data.keySet()) {
            switch (key) {
                case "PASSED_POSITION":
                    this.mPassedPosition = data.getInt("PASSED_POSITION");
                    mDataBundle.setPassedPos(this.mPassedPosition);
                    break;
                case "boardId":
                    this.mBoardId = data.getString("boardId");
                    mDataBundle.setBoardId(mBoardId);
                    break;
                case "gradeId":
                    this.mGradeId = data.getString("gradeId");
                    mDataBundle.setGradeId(mGradeId);
                    break;
                case "textbookID":
                    this.mTextbookId = data.getString("textbookID");
                    mDataBundle.setTextbookId(mTextbookId);
                    break;
                case "subjectId":
                    this.mSubjectId = data.getString("subjectId");
                    mDataBundle.setSubjectId(mSubjectId);
                    break;
                case "hideInAskAns":
                    this.mHideInAskAns = data.getString("hideInAskAns");
                    mDataBundle.setHideInAskNAns(mHideInAskAns);
                    break;
                case "chapter1d":
                    this.mChapterId = data.getString("chapter1d");
                    mDataBundle.setChapterId(mChapterId);
                    break;
                case "PASSED_TEXTBOOK_NAME":
                    this.mTextbookName = data.getString("PASSED_TEXTBOOK_NAME");
                    mDataBundle.setmTextbookName(mTextbookName);
                    break;
                case "passedCurrentFeature":
                    this.mPassedCurrentFeature = data.getString("passedCurrentFeature");
                    mDataBundle.setmPassedCurrentFeature(mPassedCurrentFeature);
                    break;
                case "passedSubject":
                    this.mSubject = (SubjectData) data.getSerializable("passedSubject");
                    break;
                case "passedTextbook":
                    this.textbookData = (TextbookData) data.getSerializable("passedTextbook");
                    mDataBundle.setTextbookData(textbookData);
                    break;
                case "passed_from_search":
                    mDataBundle.setPassedFromSearch(data.getBoolean("passed_from_search", false));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Shows progress and builds the fixed features first, so the test entries always come after
     * them. mBoardId and mGradeId must hold numeric strings, because Integer.parseInt throws on
     * anything else, including null.
     */
    public void getData(ChapterData currentChapter) {
        showProgressBar(progressBar);
        setData();
        if (currentChapter.getHasChapterTest() != 0) {
            TestManager testManager = new TestManager(new TestParser(), this);
            String courseId = QuavodorApplication.getInstance().getCourseId();
            Bundle extras = getIntent().getExtras();
            boolean isSearchOperation = false;
            if (extras != null) {
                isSearchOperation = extras.getBoolean("passed_from_search", false);
            }
            // The response comes back through onAPIResponse with the tag "get_test_list_tag". The
            // chapter id goes in as a string.
            testManager.getTestList(
                    1, CommonUtils.isUserOffline(), isSearchOperation, String.valueOf(mTextbookId),
                    String.valueOf(mSubjectId), Integer.parseInt(mBoardId), Integer.parseInt(mGradeId),
                    courseId, "1", currentChapter.getChapterId() + "", false, "0","get_test_list_tag");

        } else {
            // A chapter with no tests skips every network call and launches at once with the
            // features from setData.
            launchChapterFeaturesActivity();
        }
    }

    /**
     * Rebuilds the list from scratch in a fixed order: study material, tests, popular questions,
     * solutions, revision notes. TESTS is added only when the test flag is exactly 1. Popular
     * questions need mHideInAskAns to be "0" and the user not to be a valid offline user, so
     * mHideInAskAns must be non-null here.
     */
    private void setData() {
        chapterFeaturesList.clear();
        if (mChapterData.getHasLp() != 0) {
            chapterFeaturesList.add(ChapterFeatureType.STUDY_MATERIAL);
        }
        if (mChapterData.getHasChapterTest() == 1) {
            chapterFeaturesList.add(ChapterFeatureType.TESTS);
        }
        if (mHideInAskAns.equals("0") && !OfflineUtils.isValidOfflineUser) {
            chapterFeaturesList.add(ChapterFeatureType.POPULER_QUESTIONS);
        }
        if (mChapterData.getHasCurr() != 0) {
            chapterFeaturesList.add(ChapterFeatureType.SOLUTION);
        }
        if (mChapterData.getHasRevisionNotes() != 0) {
            chapterFeaturesList.add(ChapterFeatureType.REVISION_NOTES);
        }
    }

    /**
     * A null appData is dropped. A failed response goes to handleCommonErrors whatever its tag,
     * and a success with an unknown tag is ignored.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (null != appData) {
            if (appData.isSucceeded()) {
                switch (tag) {
                    case "get_test_list_tag":
                        handleTestListResponse(appData);
                        break;
                    case "get_test_stats_tag":
                        handleTestStatsResponse(appData);
                        break;
                    default:
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleTestStatsResponse(AppData appData) {
        // The map is keyed by test id. A test missing from it keeps whatever attempts list it
        // already had, which mcqTestDataSuccessfull reads as null.
        HashMap<String, List<AttemptHistoryData>> map = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        for (int i = 0; i < mcqTestsList.size(); i++) {
            String testid = mcqTestsList.get(i).getTestid();
            if (map.containsKey(testid)) {
                mcqTestsList.get(i).setAttemptsList(map.get(testid));
            }
        }
        mcqTestDataSuccessfull();
    }

    @SuppressWarnings("unchecked")
    private void handleTestListResponse(AppData appData) {
        mcqTestsList = (ArrayList<TestListingData>) appData.getData();
        // Stats are requested only when the list is non-empty and its first item has no error
        // message. Otherwise the progress bar is hidden and the features are rebuilt and launched
        // with no test entries.
        if (!(mcqTestsList.isEmpty()) && mcqTestsList.get(0).getErrorMessage() == null) {
            getTestUserStats();
        } else {
            hideProgressBar(progressBar);
            setData();
            launchChapterFeaturesActivity();
        }
    }

    /**
     * Stats are asked for only for MCQ and written tests. When none are found, the joined id
     * string is empty, the request is skipped, and the entries are built straight away.
     */
    private void getTestUserStats() {
        ArrayList<String> testids = new ArrayList<>();
        for (int i = 0; i < mcqTestsList.size(); i++) {
            if (mcqTestsList.get(i).getType().equals(TestConstants.TEST_TYPE.MCQ) || mcqTestsList.get(i).getType().equals(TestConstants.TEST_TYPE.WRITTEN)) {
                testids.add(mcqTestsList.get(i).getTestid());
            }
        }
        String testidString = CommonUtils.mn_implode(testids);
        if (testidString.equals("")) {
            mcqTestDataSuccessfull();
        } else {
            getTestStats(testidString);
        }
    }

    private void getTestStats(String testidString) {
        // Valid offline users get past this check with no network. Anyone else without a
        // connection just sees a toast, so no entries are built and no screen is launched.
        if (!NetworkUtils.isConnected(this) && !OfflineUtils.isValidOfflineUser) {
            Toast.makeText(ChapterListActivity.this, "Sorry! Something went wrong. Please try again later.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String userid = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";

        TestManager testManager = new TestManager(new TestParser(), this);
        // The reply comes back through onAPIResponse with the tag "get_test_stats_tag" and is
        // handled by handleTestStatsResponse.
        testManager.getTestUserStats(userid, testidString, "get_test_stats_tag");
    }

    /**
     * Builds entries of the form "Test N:STATE_hasAccess", where N is the test's index plus one,
     * even for skipped types, so the numbers can have gaps. For example, a type "1" test at index
     * 1 whose first attempt has status 2, with 1 attempt of a max "3", gives "Test
     * 2:REPORT:RETAKE_1". A type "2" test always gives "SOLUTION:START". Other types, and a status
     * other than 1 or 2, add nothing.
     */
    private void mcqTestDataSuccessfull() {
        for (int i = 0; i < mcqTestsList.size(); i++) {
            TestListingData test = mcqTestsList.get(i);
            String hasAccess = test.getHasAccess();
            String testName = "Test " + (i + 1);
            switch (test.getType()) {
                case "1":
                    // status of the latest attempt: 1 = unfinished, 2 = completed
                    if (test.getAttemptsList() == null) {
                        chapterFeaturesList.add(testName + ":START_" + hasAccess);
                    } else if (((AttemptHistoryData) test.getAttemptsList().get(0)).getStatus() == 1 && test.getAttemptsList().size() > 1) {
                        chapterFeaturesList.add(testName + ":REPORT:RESUME_" + hasAccess);
                    } else if (((AttemptHistoryData) test.getAttemptsList().get(0)).getStatus() == 1 && test.getAttemptsList().size() == 1) {
                        chapterFeaturesList.add(testName + ":RESUME_" + hasAccess);
                    } else if (((AttemptHistoryData) test.getAttemptsList().get(0)).getStatus() == 2
                            && test.getAttemptsList().size() < Integer.parseInt(test.getTestmaxAttempts())) {
                        chapterFeaturesList.add(testName + ":REPORT:RETAKE_" + hasAccess);
                    } else if (((AttemptHistoryData) test.getAttemptsList().get(0)).getStatus() == 2) {
                        chapterFeaturesList.add(testName + ":REPORT_" + hasAccess);
                    }

                    break;
                case "2":
                    chapterFeaturesList.add(testName + ":SOLUTION:START_" + hasAccess);
                    break;
                default:
                    break;
            }
        }
        launchChapterFeaturesActivity();
    }

    /**
     * Sends the chapter the user picked (mChapterData), not the chapter id this screen was opened
     * with. hasAccess is always 1 here.
     */
    private void launchChapterFeaturesActivity() {
        Bundle b = new Bundle();
        b.putStringArrayList("chapterFeaturekey", chapterFeaturesList);
        b.putString("chapterNameKey", mChapterData.getChapterName());
        b.putString("chapterImageUrlKey", mChapterData.getImageUrl());
        b.putString("subjectId", mSubjectId);
        b.putString("textbookID", mTextbookId);
        // The chapter id goes in as a string here, while the other screens get it as an int, so
        // each receiver must read the matching type. It is the chapter picked, not this screen's extra.
        b.putString("chapter1d", mChapterData.getChapterId() + "");
        b.putString("boardId", mBoardId);
        b.putString("gradeId", mGradeId);
        b.putInt("hasAccess", 1);
        b.putBoolean("passed_from_search", mDataBundle.isPassedFromSearch());
        openActivity(ChapterFeaturesActivity.class, b);
    }

    @Override
    public void onInternalServerError(String error, String errorTag) {
        // Upper-cases only the first letter, so the message must be non-empty for charAt(0).
        showShortToast(Character.toUpperCase(error.charAt(0)) + error.substring(1));
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String errorTag) {
        // Same capitalisation, applied to the exception's full toString text.
        showShortToast(Character.toUpperCase(exception.toString().charAt(0)) + exception.toString().substring(1));
        hideProgressBar(progressBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Shows the container first, then asks the detail fragment to run its animation.
                llChapterDetailFragmentContainer.setVisibility(View.VISIBLE);
                getChapterDetailFragment().animateChapterDetailSlidedown();
                break;
            default:
        }
    }

    /**
     * Looked up each time from the support fragment manager, so callers rely on the layout having
     * a fragment with this id.
     */
    private FragmentChapterDetail getChapterDetailFragment() {
        return (FragmentChapterDetail) getSupportFragmentManager().findFragmentById(R.id.fragChapterDetail);
    }

    public FragmentChapterList getChapterListFragment() {
        return (FragmentChapterList) getSupportFragmentManager().findFragmentById(R.id.fragChapterList);
    }

    /**
     * Unlike launchChapterFeaturesActivity, this sends the ids as ints, parsed from the string
     * fields. Each one must be numeric.
     */
    public void startStudyMaterialActivity() {
        getChapterDetailFragment().animateChapterDetailSlidedown();
        Bundle b = new Bundle();
        b.putInt("chapter1d", mChapterData.getChapterId());
        b.putInt("textbookID", Integer.parseInt(mTextbookId));
        b.putInt("subjectId", Integer.parseInt(mSubjectId));
        b.putString("passedChapterName", mChapterData.getChapterName());
        b.putInt("gradeId", Integer.parseInt(mGradeId));
        b.putInt("boardId", Integer.parseInt(mBoardId));
        openActivity(StudyMaterialActivity.class, b);
    }

    @Override
    public void handleTestClicks(String feature, String testType, int currentClickPos) {
        // Maps a click in the features list back to a test through the number in its entry,
        // which is the test's index in mcqTestsList plus one. For example, "Test 2:REPORT_1"
        // gives 1, the second test.
        int testPosition = Integer.parseInt(feature.substring("Test ".length(), feature.indexOf(':'))) - 1;
        // Composite values such as REPORT:RETAKE fall to default and open nothing here, but they
        // still reach onBackPressed below.
        switch (testType) {
            case TestType.REPORT:
                startTestReportActivity(mcqTestsList.get(testPosition));
                break;
            case TestType.RESUME:
            case TestType.START:
            case TestType.RETAKE:
                startInstructionActivity(mcqTestsList.get(testPosition));
                break;
            case TestType.SOLUTION:
                startTestSolutionActivity(mcqTestsList.get(testPosition));
                break;
            default:
                break;
        }
        // Hides the detail panel if it is visible. Otherwise the press goes to the base back
        // handling.
        onBackPressed();
    }


    private void startTestReportActivity(TestListingData test) {
        Intent intent = new Intent(ChapterListActivity.this, AttemptHistoryActivity.class);
        // The test id is sent as an int, with 0 when it cannot be parsed. startInstructionActivity
        // sends the raw string instead.
        intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_CHAPTER_TEST);
        intent.putExtra("subjectId", mSubjectId);
        openActivity(intent);
    }

    private void startTestSolutionActivity(TestListingData test) {
        // Only a hasAccess value of "1", in any case, opens the solutions. Any other value shows
        // the paid alert.
        if(!test.getHasAccess().equalsIgnoreCase("1")){
            CommonUtils.paidAlert(getSupportFragmentManager());
        }else {
            Intent intent = new Intent(ChapterListActivity.this, ViewSolutionsReportActivityNew.class);
            intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
            intent.putExtra("ViewSolutions", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openActivity(intent);
        }
    }

    private void startInstructionActivity(TestListingData test) {
        if(!test.getHasAccess().equalsIgnoreCase("1")){
            CommonUtils.paidAlert(getSupportFragmentManager());
        }else {
            getChapterDetailFragment().animateChapterDetailSlidedown();
            Intent intent = new Intent(ChapterListActivity.this, TestInstructionActivity.class);
            intent.putExtra("testType", test.getType());
            intent.putExtra("testId", test.getTestid());
            // Integer.valueOf throws if mSubjectId is not numeric.
            intent.putExtra("subjectId", Integer.valueOf(mSubjectId));
            intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_CHAPTER_TEST);
            // current_attempt is the number of attempts so far, as a string. For example, 2 past
            // attempts give "2", and no attempts give "1".
            if (test.getAttemptsList() != null && test.getAttemptsList().size() > 0) {
                intent.putExtra("current_attempt", (test.getAttemptsList().size()) + "");
            }else{
                intent.putExtra("current_attempt","1");
            }


            intent.putExtra("max_attempt", test.getTestmaxAttempts());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openActivity(intent);
        }
    }

    /**
     * Here the ids are sent as strings, matching launchChapterFeaturesActivity.
     */
    public void startPopularQuestion() {
        getChapterDetailFragment().animateChapterDetailSlidedown();
        Bundle b = new Bundle();
        b.putString("chapter1d", mChapterData.getChapterId() + "");
        b.putString("textbookID", mTextbookId);
        b.putString("subjectId", mSubjectId);
        openActivity(PopularQuestionActivity.class, b);
    }

    public void startRevisionNotesActivity() {
        getChapterDetailFragment().animateChapterDetailSlidedown();
        // Loads every chapter of the textbook so the notes screen gets the whole list. The cast to
        // Serializable requires the returned list to be serializable at runtime, or the cast
        // throws.
        List<ChapterData> chaptersList = new StudyModuleManager().getChapters(Integer.parseInt(mTextbookId));
        Bundle b = new Bundle();
        b.putInt("chapter1d", mChapterData.getChapterId());
        b.putInt("textbookID", Integer.parseInt(mTextbookId));
        b.putInt("subjectId", Integer.parseInt(mSubjectId));
        b.putInt("gradeId", Integer.parseInt(mGradeId));
        b.putInt("boardId", Integer.parseInt(mBoardId));
        b.putSerializable("passedPosition_list", (Serializable) chaptersList);
        openActivity(RevisionNoteActivity.class, b);
    }

    public void startTextbookSolutionActivity() {
        //Textbook Tap GA Event
        GAAnalytics gaAnalytics = new GAAnalytics();
        GAEvent gaEvent = new GAEvent("Subject Screen", "Textbook Tap", "Textbook Solutions");
        AnalyticsHelper.trackGAEvent(gaAnalytics, gaEvent, ChapterListActivity.this);

        getChapterDetailFragment().animateChapterDetailSlidedown();
        Bundle b = new Bundle();
        b.putBoolean("passed_from_search", false);
        b.putString("passedChapterName", mChapterData.getChapterName());
        b.putInt("subjectId", Integer.parseInt(mSubjectId));
        b.putInt("chapter1d", mChapterData.getChapterId());
        b.putInt("gradeId", Integer.parseInt(mGradeId));
        b.putInt("boardId", Integer.parseInt(mBoardId));
        // The board id is sent twice, as boardId and as curriculumId.
        b.putInt("curriculumId", Integer.parseInt(mBoardId));
        b.putInt("textbookID", Integer.parseInt(mTextbookId));
        // Passes the numeric ids to OfflineUtils before the next screen opens.
        OfflineUtils.putOfflineData(Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId), mChapterData.getChapterId(), Integer.parseInt(mBoardId), Integer.parseInt(mGradeId), "", -1, -1);
        b.putString("title", mChapterData.getChapterName());
        b.putString("imageUrl", mChapterData.getImageUrl());


        // The generic textbook solution screen is used only when the textbook has no curriculum
        // flag (or is missing) and the chapter has no learning path, revision notes or tests. Any
        // one of these being positive picks the NCERT screen instead.
        if ((textbookData == null || textbookData.getHasCurr() <= 0) && mChapterData.getHasLp() <= 0
                && mChapterData.getHasRevisionNotes() <= 0 &&
                mChapterData.getHasChapterTest() <= 0) {
            b.putString("subTitle", "Textbook Solutions");
            openActivity(TextBookSolutionActivity.class, b);
        } else {
            b.putString("subTitle", "NCERT Solutions");
            openActivity(NcertSolutionActivity.class, b);

        }


        //Webengage
        Map<String, Object> webEngageData = new HashMap<>();
        webEngageData.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        webEngageData.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        webEngageData.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        webEngageData.put("SubjectId", mSubjectId);
        webEngageData.put("Textbook", mTextbookId);
        webEngageData.put("Chapter", mChapterData.getChapterId());
        webEngageData.put("Chapter Name", mChapterData.getChapterName());
        Utils.trackWebEngageEvent("View Textbook/NCERT Solution", webEngageData);
    }

    @Override
    public void onBackPressed() {
        // Reads the static container, so it must have been bound by initUi or onResume.
        if (llChapterDetailFragmentContainer.getVisibility() == View.VISIBLE) {
            getChapterDetailFragment().animateChapterDetailSlidedown();
        } else {
            super.onBackPressed();
        }
    }

    private void startSearchActivity() {
        Intent intent = new Intent(ChapterListActivity.this, AppSearchActivity.class);
        // A navigation source of 0 is sent with no other context.
        intent.putExtra("navigation_from", 0);
        openActivity(intent);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the static field to this instance's view, since another instance may have
        // overwritten or cleared it.
        llChapterDetailFragmentContainer = (LinearLayout) findViewById(R.id.llChapterDetailFragmentContainer);
    }

    @Override
    protected void onDestroy() {
        // The reference check makes sure a destroyed instance does not clear the view of an
        // instance that is still alive.
        if (llChapterDetailFragmentContainer != null
                && llChapterDetailFragmentContainer == findViewById(R.id.llChapterDetailFragmentContainer)) {
            llChapterDetailFragmentContainer = null;
        }
        super.onDestroy();
    }

}
