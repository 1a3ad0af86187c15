/*
 * Binds a RecyclerView of chapter tests, one row per TestListingData, and routes each row's two
 * buttons either to starting a test or to opening a report or solution. onBindViewHolder first
 * resets the row's optional views, then fills in the title, duration, button states and click
 * listeners from the item. Type "1" items are MCQ tests. Their button labels and enabled state
 * come from the attempt history, where the first attempt's status decides: 1 is handled as resume
 * and 2 as finished. Type "2" items are written tests with a solution button. Clicks look up the
 * item by the position stored in the button's tag, and items without access open an unlock or
 * purchase bottom sheet instead.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class ChapterTestListAdapter extends RecyclerView.Adapter<ChapterTestListAdapter.ChapterTestViewHolder> {

    /**
     * These two values tell handleTestBtnClick which of the row's two buttons was tapped.
     */
    private static final int RETAKE = 1;
    private static final int VIEW_REPORT = 2;
    /**
     * The context is cast to BaseActivity for bottom sheets and openActivity, and to Activity for
     * starting tests, so it has to be such an activity.
     */
    private Context mContext;
    private List<TestListingData> mTestList;
    private String mCurrentSubjectId;
    private int mTextbookId;
    /**
     * Only its "hasLp" int is read, when choosing between the purchase sheet and the unlock sheet.
     */
    Bundle bundle;

    public ChapterTestListAdapter(Context context, List<TestListingData> testList, String mCurrentSubjectId, String textbookId, Bundle bundle) {
        this.mContext = context;
        this.mTestList = testList;
        this.mCurrentSubjectId = mCurrentSubjectId;
        // textbookId must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        this.mTextbookId = Integer.parseInt(textbookId);
        this.bundle = bundle;
    }

    /**
     * Swaps the list without notifying the adapter, so rows already bound keep their old content
     * until a notify call.
     */
    public void setListData(List<TestListingData> testList) {
        this.mTestList = testList;
    }

    @Override
    public ChapterTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_paper_test_list_item, null, false);
        return new ChapterTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterTestViewHolder holder, int position) {

        if (!(mTestList == null || mTestList.size() == 0)) {
            // Rows are recycled, so the duration, progress and lock views are hidden and the
            // duration text is cleared before this item's data decides what to show again.
            hideAllViews(holder);
            setChapterTestData(holder, position);
        }
    }

    private void hideAllViews(ChapterTestViewHolder holder) {
        showView(holder.llDuration, false);
        showView(holder.rlProgress, false);
        showView(holder.rlLockReport, false);
        showView(holder.rlLockReport, false);
        holder.mTvDurationValue.setText("");
    }

    /**
     * Listeners are set last because setClickListeners may disable the report button that
     * setButtonViews has just made visible.
     */
    private void setChapterTestData(ChapterTestViewHolder holder, int position) {

        TestListingData data = mTestList.get(position);
        setTestName(holder, position, data);
        setTestDuration(holder, data);
        setButtonViews(holder, data);
        setClickListeners(holder, position);
    }

    private void setClickListeners(ChapterTestViewHolder holder, int position) {

        // Re-enabling first keeps a recycled row from carrying over a disabled report button from
        // an earlier item.
        setViewDisabled(holder.mTvViewReport, false);
        TestListingData data = mTestList.get(position);
        List<AttemptHistoryData> attemptsList = data.getAttemptsList();
        String hasAccess = data.getHasAccess().trim();
        String type = data.getType().trim();
        // The position stored in the tag is read back in handleTestBtnClick to find the tapped
        // item.
        holder.mTvRetake.setTag(position);
        if (type.equals("1")) {
            holder.mTvViewReport.setText("View Report");
            // For MCQ tests the report is disabled when access is missing or there are no
            // attempts, and also when the only attempt has status 1, the resume case.
            if (hasAccess.equals("0") || attemptsList == null || attemptsList.size() == 0) {
                setViewDisabled(holder.mTvViewReport, true);
            } else if (attemptsList.size() > 0 && attemptsList.size() == 1) {
                if (attemptsList.get(0).getStatus() == 1) {
                    setViewDisabled(holder.mTvViewReport, true);
                }
            }
        }

        holder.mTvRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestBtnClick(view, RETAKE);
            }
        });
        holder.mTvViewReport.setTag(position);
        holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestBtnClick(view, VIEW_REPORT);
            }
        });

    }

    private void setButtonViews(ChapterTestViewHolder holder, TestListingData data) {
        switch (data.getType().trim()) {
            case "2":
                setSolutionViews(holder, data);
                break;
            case "1":
                setRetakeStartReportCases(holder, data);
                break;
            default:
                break;
        }

    }

    /**
     * Reads the row position from the tapped view's tag and sets the application's offline data
     * feature to "1" before either action, then dispatches on the button.
     */
    private void handleTestBtnClick(View view, int whichClick) {
        int position = (int) view.getTag();
        TestListingData sampleQuestionPaperData = mTestList.get(position);
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        offlineData.setFeature("1");
        QuavodorApplication.getInstance().setOfflineData(offlineData);
        switch (whichClick) {
            case RETAKE:
                handleTakeTestClick(sampleQuestionPaperData);
                break;
            case VIEW_REPORT:
                handleViewReportOrSolutionClick(sampleQuestionPaperData);
                break;
            default:
                break;
        }

    }

    private void handleViewReportOrSolutionClick(TestListingData sampleQuestionPaperData) {

        // Any trimmed hasAccess other than "1" shows the unlock or purchase sheet instead of
        // opening anything.
        if (!sampleQuestionPaperData.getHasAccess().trim().equals("1")) {
            showBecomePaidAlert();
            return;
        }
        switch (sampleQuestionPaperData.getType().trim()) {
            case "2":
                viewSolution(sampleQuestionPaperData);
                break;
            case "1":
                viewReport(sampleQuestionPaperData);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order. A positive unlock count always gives the unlock sheet. Otherwise
     * the purchase sheet appears only for a for-sale subject whose bundle has hasLp 1, and every
     * other case gets the unlock sheet.
     */
    private void showBecomePaidAlert() {
        if(SharedPrefUtils.getChapterUnlockCount()>0){
            CommonUtils.showUnlockChapterBottomSheet(((BaseActivity) mContext).getSupportFragmentManager());
        }else{
            if (Utils.isSubjectForSale(mCurrentSubjectId)) {
                if (bundle.getInt("hasLp") == 1)
                    CommonUtils.showPurchaseChapterBottomSheet(((BaseActivity) mContext).getSupportFragmentManager());
                else
                    CommonUtils.showUnlockChapterBottomSheet(((BaseActivity) mContext).getSupportFragmentManager());
            } else {
                CommonUtils.showUnlockChapterBottomSheet(((BaseActivity) mContext).getSupportFragmentManager());
            }
        }
    }

    private void viewReport(TestListingData sampleQuestionPaperData) {
        // Tracking View Report
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Tests", "View Report"), mContext);
        // Reads the first attempt, so the attempts list must be non-empty here; setClickListeners
        // disables this button for MCQ tests when the list is null or empty.
        AttemptHistoryData attemptHistoryData = sampleQuestionPaperData.getAttemptsList().get(0);
        int status = attemptHistoryData.getStatus();
        Intent intent = new Intent(mContext, AttemptHistoryActivity.class);
        intent.putExtra("testId", Utils.parseInt(sampleQuestionPaperData.getTestid(), 0));
        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_CHAPTER_TEST);
        intent.putExtra("subjectId", mCurrentSubjectId);
        ((BaseActivity) mContext).openActivity(intent);
    }

    private void viewSolution(TestListingData sampleQuestionPaperData) {
        Intent intent = new Intent(mContext, ViewSolutionsReportActivityNew.class);
        intent.putExtra("testId", Utils.parseInt(sampleQuestionPaperData.getTestid(), 0));
        intent.putExtra("ViewSolutions", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BaseActivity) mContext).openActivity(intent);
    }

    private void handleTakeTestClick(TestListingData testData) {

        startTest(testData);
    }

    private void startTest(TestListingData testData) {
        List<AttemptHistoryData> attemptsList = testData.getAttemptsList();

        // When the attempt count equals the maximum and the first attempt is finished (status 2),
        // nothing is started. For example, a max of "3" with three attempts, the first at status
        // 2, shows the toast. testmaxAttempts must parse as an integer.
        if (attemptsList != null && attemptsList.size() == Integer.parseInt(testData.getTestmaxAttempts())) {
            if (attemptsList.get(0).getStatus() == 2) {
                CommonUtils.showToast(mContext, "All tests attempted");
                return;
            }

        }

        // Tracking TakeTest
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Tests", "Take Test"), mContext);

        // The Take Test event above is logged before this access check, so taps on locked tests
        // are counted too.
        if (!testData.getHasAccess().trim().equals("1")) {
            showBecomePaidAlert();
            return;
        }
        // No attempts starts a fresh test, status 1 resumes, and status 2 retakes only while the
        // attempts are below the maximum, e.g. 2 of 3; any other status starts nothing.
        if (attemptsList == null || attemptsList.isEmpty()) {
            startChapterTest(testData);
        } else {
            String status = String.valueOf(attemptsList.get(0).getStatus());
            if (status.equals("1") && attemptsList.size() >= 1) { //resume
                startChapterTest(testData);
            } else if (status.equals("2") && attemptsList.size() < Integer.parseInt(testData.getTestmaxAttempts())) { //retake
                startChapterTest(testData);
            }
        }
    }

    private void startChapterTest(TestListingData data) {

        // Start, resume and retake all reach this call with the same fixed arguments, so the three
        // cases are not told apart here.
        TestUtility.startTest((Activity) mContext, data, 1,
                ContentConstants.TEST_ACTION.RETAKE, mTextbookId, mCurrentSubjectId);


    }

    private void setRetakeStartReportCases(ChapterTestViewHolder holder, TestListingData data) {
        List<AttemptHistoryData> attemptHistoryData = data.getAttemptsList();
        boolean hasAccess = data.getHasAccess().trim().equals("1");

        setViewDisabled(holder.mTvRetake, false);
        showView(holder.mTvTestType, true);
        holder.mTvTestType.setText("MCQ");
        setTestProgress(holder, data);

        // With no attempts the row offers Take Test, and the lock overlay is shown when access is
        // missing.
        if (attemptHistoryData == null || attemptHistoryData.isEmpty()) {
            holder.mTvRetake.setVisibility(View.VISIBLE);
            holder.mTvRetake.setVisibility(View.VISIBLE);
            holder.mTvRetake.setText("Take Test");
            if (!hasAccess) {
                showView(holder.rlLockReport, true);
            }
        } else {
            String status = String.valueOf(attemptHistoryData.get(0).getStatus());

            // Branches: status 1 with more than one attempt gives Resume plus the report; status 1
            // with exactly one gives Resume only; status 2 below the maximum gives the report plus
            // Re-take; status 2 otherwise gives the report only. In that last case the retake is
            // disabled when the count equals the maximum, e.g. 3 of 3.
            if (status.equals("1") && attemptHistoryData.size() > 1) { //resume, report
                setResumeAndReportData(holder, data);
            } else if (status.equals("1") && attemptHistoryData.size() == 1) { //have to resume
                setResumeData(holder);
            } else if (status.equals("2") && attemptHistoryData.size() < Integer.parseInt(data.getTestmaxAttempts())) {

                setReportAndRetakeData(holder);
            } else if (status.equals("2")) {// no need to retake
                boolean allAttemptsCompleted = false;
                if (attemptHistoryData.size() == Integer.parseInt(data.getTestmaxAttempts())) {
                    allAttemptsCompleted = true;
                }
                if (allAttemptsCompleted) {
                    setViewDisabled(holder.mTvRetake, true);
                }
                setReportData(holder);
            }
        }
    }

    /**
     * Only toggles the enabled state; visibility is handled separately by showView.
     */
    private void setViewDisabled(TextView button, boolean disable) {
        if (disable) {
            button.setEnabled(false);
            return;
        }
        button.setEnabled(true);
    }

    private void setReportAndRetakeData(ChapterTestViewHolder holder) {
        setReportData(holder);
        setRetakeData(holder);
    }

    private void setRetakeData(ChapterTestViewHolder holder) {
        showView(holder.mTvRetake, true);
        holder.mTvRetake.setText("Re-take");
    }

    private void setReportData(ChapterTestViewHolder holder) {
        showView(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("View Report");
    }

    private void setResumeAndReportData(ChapterTestViewHolder holder, TestListingData data) {
        setReportData(holder);
        setResumeData(holder);
    }

    /**
     * Uses the first attempt's marks when it is finished (status 2). Otherwise it uses the second
     * attempt's marks if there is one, and it hides the progress when there is a single unfinished
     * attempt.
     */
    private void setTestProgress(ChapterTestViewHolder holder, TestListingData data) {
        List<AttemptHistoryData> attemptHistoryData = data.getAttemptsList();
        if (attemptHistoryData == null || attemptHistoryData.size() == 0) {
            showView(holder.rlProgress, false);
            return;
        }
        showView(holder.rlProgress, true);
        float exemptMarks;
        if (attemptHistoryData.get(0).getStatus() == 2) {
            exemptMarks = data.getAttemptsList().get(0).getMarksSecured();
        } else if(attemptHistoryData.size()>1){

            exemptMarks = attemptHistoryData.get(1).getMarksSecured();
        }else {
            showView(holder.rlProgress, false);
            return;
        }
        // The secured marks are divided by testmarks; e.g. testmarks "20" with 15 secured gives 15
        // / 20 * 100 = 75.0, which shows as "75%" with a progress of 75. Non-numeric testmarks
        // makes Float.valueOf throw.
        float userPerformance = Float.valueOf(data.getTestmarks().trim());
        float userPreviousPerformanceRating = getUserPreviousPerformanceRating(userPerformance, exemptMarks);
        holder.mTvPercent.setText(truncateZerosAndAppendWithPercent(CommonUtils.formatUpToTwoDecimalPlaces(userPreviousPerformanceRating)));
        // The (int) cast truncates, so a rating of 66.67 gives a progress of 66.
        holder.pbTest.setProgress((int) userPreviousPerformanceRating);

    }

    /**
     * "75.00" becomes "75%" and ".00" becomes "0%". Other strings lose any ".00" and gain a
     * trailing "%".
     */
    private String truncateZerosAndAppendWithPercent(String formatUpToTwoDecimalPlaces) {
        if (formatUpToTwoDecimalPlaces.equalsIgnoreCase(".00")) {
            return formatUpToTwoDecimalPlaces.replace(".00", "0%");
        }
        return formatUpToTwoDecimalPlaces.replace(".00", "") + "%";
    }

    private void setResumeData(ChapterTestViewHolder holder) {
        showView(holder.mTvRetake, true);
        holder.mTvRetake.setText("Resume");
    }

    private void setSolutionViews(ChapterTestViewHolder holder, TestListingData data) {
        showView(holder.mTvRetake, true);
        showView(holder.mTvViewReport, true);
        showView(holder.mTvViewReport, true);
        showView(holder.mTvTestType, true);
        holder.mTvTestType.setText("Written");
        setViewDisabled(holder.mTvRetake, false);
        holder.mTvRetake.setText("Take Test");
        holder.mTvViewReport.setText("View Solution");
        if (data.getHasAccess().trim().equals("0")) {
            showView(holder.rlLockReport, true);
            showView(holder.rlLockReport, true);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so hidden views keep their space in the row layout.
     */
    private void showView(View view, boolean visibility) {
        if (visibility) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        view.setVisibility(View.INVISIBLE);
    }

    private void setTestDuration(ChapterTestViewHolder holder, TestListingData testData) {
        // A duration of "0" leaves the duration row hidden from hideAllViews; "30" shows as "30
        // mins".
        if (!testData.getDuration().equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
            String text = testData.getDuration() + " mins";
            holder.mTvDurationValue.setText(text);
        }
    }

    private void setTestName(ChapterTestViewHolder holder, int position, TestListingData testData) {
        // Titles are positional, so position 0 gives "Test-1", and the title is also written into
        // the item as its display name.
        String testTitile = "Test-" + (position + 1);
        holder.mTvTestTitle.setText(testTitile);
        testData.setTestDisplayName(testTitile);
    }

    @Override
    public int getItemCount() {
        if (mTestList == null || mTestList.size() == 0) return 0;
        return mTestList.size();
    }


    /**
     * Looks up each row view once, when the holder is created, so binding only sets values.
     */
    class ChapterTestViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvRetake;
        private final TextView mTvViewReport;
        private final TextView mTvPercent;
        private final TextView mTvDurationValue;
        private final View rlProgress;
        private final View llDuration;
        private final RelativeLayout rlLockReport;
        private final ProgressBar pbTest;


        private ChapterTestViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            mTvTestTitle = (TextView) itemView.findViewById(R.id.tv_test_title);
            mTvTestType = (TextView) itemView.findViewById(R.id.tv_test_type);
            mTvDurationValue = (TextView) itemView.findViewById(R.id.tv_duration_value);
            mTvRetake = (TextView) itemView.findViewById(R.id.btn_retake);
            mTvViewReport = (TextView) itemView.findViewById(R.id.btn_view_report);
            rlProgress = itemView.findViewById(R.id.rl_progress_bar);
            llDuration = itemView.findViewById(R.id.ll_duration);
            rlLockReport = (RelativeLayout) itemView.findViewById(R.id.rl_lock_report);
            mTvPercent = (TextView) itemView.findViewById(R.id.tv_percent);
            pbTest = (ProgressBar) itemView.findViewById(R.id.pb_test);
        }
    }

    /**
     * Returns the second argument as a percentage of the first; e.g. (20, 15) gives 75.0. A zero
     * first argument gives Infinity or NaN under float division instead of throwing.
     */
    private float getUserPreviousPerformanceRating(float totalMarks, float userPerformance) {
        return userPerformance / totalMarks * 100.0F;
    }

}
