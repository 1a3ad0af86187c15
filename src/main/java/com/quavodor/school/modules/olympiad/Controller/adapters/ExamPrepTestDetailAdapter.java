/*
 * Feeds a RecyclerView with a test-pack detail screen made of section headers, a revision card, a
 * take-test card, an exam-analysis card and a doubt-session (live class) card. The kind of each
 * row comes from the item at that position, but the revision and take-test cards take their
 * content from the single passedTestData and the doubt-session card from onlineTutionData. Binding
 * sets each button's label, tag, visibility and click listener, and the click handlers later read
 * those tags and the session times to open the instruction, report, refresher, recording, web view
 * or external live-class screen. Countdown values pushed in through setTimerValues and the server
 * time captured in the constructor are shared state read during binding.
 */
package com.quavodor.school.modules.olympiad.Controller.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestRefresherActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestPackItem;
import com.quavodor.school.modules.olympiad.utils.TimeUtils;
import com.quavodor.school.modules.onlinetution.controller.SessionVideoActivity;
import com.quavodor.school.modules.onlinetution.controller.WebViewActivity;
import com.quavodor.school.modules.onlinetution.model.data.LiveClassControl;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamPrepTestDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = ExamPrepTestDetailAdapter.class.getSimpleName();
    /**
     * Shared application image loader, used by the teacher photo on the doubt-session card.
     */
    ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    /**
     * Value to store the sever time
     */
    private long severTimeInMillis = System.currentTimeMillis();
    private Context mContext;
    /**
     * Backing rows; only each row's card type is read from it, to pick the view type.
     */
    private ArrayList<TestListingData> testDetailItemArrayList = new ArrayList<>();
    /**
     * Test shown by every take-test and revision card and opened by their click handlers, whatever
     * the row position.
     */
    private TestListingData passedTestData;
    /**
     * Teacher and session data behind the doubt-session card; a null value leaves that card
     * unbound.
     */
    private OnlineTutionData onlineTutionData;

    /**
     * Countdown parts stored by setTimerValues and shown on the take-test card the next time it is
     * bound.
     */
    private long secondsemaining;
    private long minuteRemaining;
    private long houRemaining;

    public ExamPrepTestDetailAdapter(Context mContext, ArrayList<TestListingData> testDetailItemArrayList, TestListingData passedTestData, OnlineTutionData onlineTutionData) {
        this.mContext = mContext;
        this.testDetailItemArrayList = testDetailItemArrayList;
        this.passedTestData = passedTestData;
        this.onlineTutionData = onlineTutionData;
        // Captured once here, so a test whose start passes while the adapter lives keeps its
        // button hidden until a new adapter is built.
        this.severTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type must be a TestPackItem; its item type (0 to 7) selects both the layout in
        // onCreateViewHolder and the binding in onBindViewHolder.
        return ((TestPackItem) testDetailItemArrayList.get(position).getTestCardType()).getTestPackDataItemType();
    }

    /**
     * Returns null for a null or empty list; on a non-empty list an index outside the range still
     * throws from ArrayList.get.
     */
    public TestListingData getItem(int position) {
        if (testDetailItemArrayList != null && testDetailItemArrayList.size() > 0) {
            return testDetailItemArrayList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Assumes the list passed to the constructor is not null.
        return testDetailItemArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Even types 0, 2, 4 and 6 share the header layout and holder and differ only in the title
        // text set at bind time.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View rowHeaderRevision = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(rowHeaderRevision);
                break;
            case 2:
                View rowHeaderTimedTest = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(rowHeaderTimedTest);
                break;
            case 4:
                View rowHeaderExamAnalysis = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(rowHeaderExamAnalysis);
                break;
            case 1:
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_revision_test_layout, parent, false);
                viewHolder = new RevisionTestViewHolder(view);
                break;
            case 3:
                View viewDashboardFirst = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_take_test_layout, parent, false);
                viewHolder = new TakeTesViewHolder(viewDashboardFirst);
                break;
            case 5:
                View viewExamAnalysis = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_exam_analysis_layout, parent, false);
                viewHolder = new ExamAnalysisViewHolder(viewExamAnalysis);
                break;
            case 6:
                View doubtSessionHeader = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(doubtSessionHeader);
                break;
            case 7:
                View doubtSessionView = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_doubt_session_layout, parent, false);
                viewHolder = new DoubtSessionViewHolder(doubtSessionView);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each case casts the holder to the class that onCreateViewHolder built for the same type,
        // so both switches must keep the same type numbers.
        switch (getItemViewType(position)) {
            case 0:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.revision_tests));
                break;
            case 2:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.take_tests));
                break;
            case 4:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.exam_analysis_tests));
                break;
            case 1:
                setRevisionTestData(holder);
                break;
            case 3:
                setTestData(holder);
                break;
            // The exam-analysis card is shown with its layout as inflated; nothing is bound to it.
            case 5:

                break;
            case 6:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.doubt_session));
                break;
            case 7:
                setLiveClassData(holder);
                break;
        }
    }

    private void setTestData(RecyclerView.ViewHolder holder) {
        // Without a test the card keeps whatever text and listeners a recycled view last held.
        if (passedTestData == null) {
            return;
        }
        TakeTesViewHolder takeTesViewHolder = (TakeTesViewHolder) holder;
        // Shows the countdown last stored by setTimerValues; each part is formatted on its own by
        // TimeUtils.
        takeTesViewHolder.tvSeconds.setText(TimeUtils.getFormattedTimeUnit(secondsemaining));
        takeTesViewHolder.tvMinute.setText(TimeUtils.getFormattedTimeUnit(minuteRemaining));
        takeTesViewHolder.tvhours.setText(TimeUtils.getFormattedTimeUnit(houRemaining));

        takeTesViewHolder.tvTestName.setText(passedTestData.getTestname());
        takeTesViewHolder.tvTestStartDate.setText("Date: " + TimeUtils.getFormattedDate(passedTestData.getTestStartDate()));
        // Start and end strings are both passed so TimeUtils can build the displayed time range.
        String time = TimeUtils.getTestTime(passedTestData.getTestStartDate(), passedTestData.getTestEndDate());
        takeTesViewHolder.tvTestStartTime.setText("Time: " + time);
        List<AttemptHistoryData> attemptsList = passedTestData.getAttemptsList();
        // The type must be non-null; trimming lets padded values still match the constants in
        // setTakeTestView.
        String type = passedTestData.getType().trim();
        passedTestData.getHasAccess().trim();
        setTakeTestView(passedTestData, type, attemptsList, holder, takeTesViewHolder.btnTakeTestUpper);
    }

    /**
     * Chooses the button label and the matching tag on both the button and the card;
     * handleTestCardClick later reads that tag to choose the action. Written tests are always
     * "Take Test". For MCQ tests, no attempts gives "Take Test", a first attempt with status 1
     * gives "Resume" and status 2 gives "View Report". Any other status, or any other test type,
     * leaves the label and tags a recycled view already had.
     */
    private void setTakeTestView(TestListingData item, String testType, List<AttemptHistoryData> attemptsList, RecyclerView.ViewHolder holder, Button btnTakeTestUpper) {
        TakeTesViewHolder vh = (TakeTesViewHolder) holder;
        if (testType.equals(TestConstants.TEST_TYPE.WRITTEN)) {
            btnTakeTestUpper.setText("Take Test");
            btnTakeTestUpper.setTag("Take Test");
            // The card carries the same tag as the button so a tap on either one takes the same
            // path.
            vh.cardView.setTag("Take Test");
        } else if (testType.equals(TestConstants.TEST_TYPE.MCQ)) {
            if (attemptsList == null || attemptsList.size() == 0) {
                btnTakeTestUpper.setText("Take Test");
                btnTakeTestUpper.setTag("Take Test");
                vh.cardView.setTag("Take Test");
            } else if (attemptsList.size() > 0) {
                if (attemptsList.get(0).getStatus() == 1) {
                    btnTakeTestUpper.setText("Resume");
                    btnTakeTestUpper.setTag("Resume");
                    vh.cardView.setTag("Resume");
                } else if (attemptsList.get(0).getStatus() == 2) {
                    btnTakeTestUpper.setText("View Report");
                    btnTakeTestUpper.setTag("View Report");
                    vh.cardView.setTag("View Report");
                }
            }

        }
        // Runs for every test type, so visibility and listeners are refreshed even when no label
        // was set above.
        setButtonVisility(item, btnTakeTestUpper, vh.cardView);
    }

    /**
     * Parses the test start as "yyyy-MM-dd HH:mm:ss" and compares it with the captured server
     * time. Example: if the server time is 1,000 ms past the parsed start, the button shows and
     * both views get the click handler; if it is 1,000 ms before, the button is gone and both
     * listeners are cleared. A null or unparseable start throws into the empty catch, leaving
     * visibility and listeners as they were.
     */
    private void setButtonVisility(TestListingData item, Button button, View cardView) {
        try {
            String serverTime = item.getTestStartDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date discountLastDate = (Date) sdf.parse(serverTime);
            Date currentDate = new Date(severTimeInMillis);
            // Equality is checked as well so the button appears at exactly the start instant.
            if (currentDate.equals(discountLastDate) || currentDate.after(discountLastDate)) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(handleTestCardClick(item));
                cardView.setOnClickListener(handleTestCardClick(item));
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
                cardView.setOnClickListener(null);
            }
        } catch (Exception e) {
        }
    }

    private void setViewDisabled(Button view, boolean isLive) {
        if (isLive) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * Binds the teacher details, then picks one of three states from the session times: coming
     * soon, joinable now, or finished with a recording.
     */
    private void setLiveClassData(RecyclerView.ViewHolder holder) {
        if (onlineTutionData == null) {
            return;
        }
        DoubtSessionViewHolder dashBoardViewHolder = (DoubtSessionViewHolder) holder;

        dashBoardViewHolder.userImgv.setImageUrl(onlineTutionData.getTeacherProfileImage(), imageLoader);
        dashBoardViewHolder.tvProfileName.setText(onlineTutionData.getTeacherName());
        dashBoardViewHolder.tvTeacherQualification.setText(onlineTutionData.getTeacherQualification());
        // With no session data only the teacher details are set; buttons and listeners keep their
        // previous state.
        SessionData mLiveSession = onlineTutionData.getSessionData();

        if (mLiveSession != null) {

            // This start time marks a session that is not scheduled yet
            if (mLiveSession.getStartTime() == 2524663800000L) {
                dashBoardViewHolder.tvTimeLabel.setVisibility(View.INVISIBLE);
                dashBoardViewHolder.tvTime.setText("Coming soon");

                dashBoardViewHolder.btnStartClass.setVisibility(View.INVISIBLE);
                dashBoardViewHolder.llLiveClass.setVisibility(View.VISIBLE);
                dashBoardViewHolder.btnWatchRecording.setVisibility(View.INVISIBLE);

                dashBoardViewHolder.btnStartClass.setOnClickListener(null);
                dashBoardViewHolder.cardView.setOnClickListener(null);
                dashBoardViewHolder.btnWatchRecording.setOnClickListener(null);
            } else {
                // The times below come from SharedPrefUtils, not from the server time captured in
                // the constructor.
                dashBoardViewHolder.tvTime.setText(TimeUtils.getTestTime(mLiveSession.getStartTime()));

                long currentTimeInMilis = SharedPrefUtils.getCurrentTime();
                // Example with start 1000, finish 5000: a paid session at 3000 takes this branch;
                // at 6000 the recording branch; at 500, at exactly 5000, or for a free session at
                // 3000, the final waiting branch. Every value is compared by its absolute value.
                if (!mLiveSession.getIsFreeClass() && Math.abs(currentTimeInMilis) >= Math.abs(mLiveSession.getStartTime())
                        && Math.abs(currentTimeInMilis) < Math.abs(mLiveSession.getSessionFinishTimeInMilies())) {
                    dashBoardViewHolder.btnStartClass.setOnClickListener(handleStartClassClick(mLiveSession));
                    dashBoardViewHolder.cardView.setOnClickListener(handleStartClassClick(mLiveSession));
                    dashBoardViewHolder.btnStartClass.setVisibility(View.VISIBLE);
                    dashBoardViewHolder.llLiveClass.setVisibility(View.INVISIBLE);
                    dashBoardViewHolder.btnWatchRecording.setVisibility(View.GONE);
                    dashBoardViewHolder.btnWatchRecording.setOnClickListener(null);
                } else if (Math.abs(currentTimeInMilis) > Math.abs(mLiveSession.getSessionFinishTimeInMilies())) {
                    dashBoardViewHolder.btnStartClass.setVisibility(View.GONE);
                    dashBoardViewHolder.llLiveClass.setVisibility(View.INVISIBLE);
                    dashBoardViewHolder.btnWatchRecording.setVisibility(View.VISIBLE);
                    dashBoardViewHolder.llLiveClass.setVisibility(View.INVISIBLE);
                    dashBoardViewHolder.btnStartClass.setOnClickListener(null);
                    dashBoardViewHolder.btnWatchRecording.setOnClickListener(onClickWatchRecroding(mLiveSession));
                    dashBoardViewHolder.cardView.setOnClickListener(onClickWatchRecroding(mLiveSession));
                } else {
                    dashBoardViewHolder.btnStartClass.setVisibility(View.INVISIBLE);
                    dashBoardViewHolder.llLiveClass.setVisibility(View.VISIBLE);
                    dashBoardViewHolder.btnWatchRecording.setVisibility(View.INVISIBLE);
                    dashBoardViewHolder.btnStartClass.setOnClickListener(null);
                    dashBoardViewHolder.cardView.setOnClickListener(null);
                    dashBoardViewHolder.btnWatchRecording.setOnClickListener(null);
                }
            }


        }
    }

    /**
     * Builds the handler for the recording button and the finished card; both views share its
     * logic.
     */
    private View.OnClickListener onClickWatchRecroding(SessionData mSessionData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveClassControl liveClassControl = SharedPrefUtils.getLiveClassControl();
                // Attendee URLs on either live host open in the web view whenever the control's
                // package for that host is empty, even if a recording exists.
                if ((mSessionData.getSmapAttendeeUrl().contains("live.learntron.net") && liveClassControl.getLiveLearntronNet().isEmpty())
                        || (mSessionData.getSmapAttendeeUrl().contains("live.quavodor.com") && liveClassControl.getLiveQuavodorCom().isEmpty())) {
                    goToWebViewActivity(mSessionData);
                    return;
                }

                // A missing recording can arrive as null, as the literal text "null" or as an
                // empty string, and all three lead to the toast.
                if (mSessionData.getMnRecordingUrl() != null && !mSessionData.getMnRecordingUrl().equalsIgnoreCase("null") && !mSessionData.getMnRecordingUrl().isEmpty()) {

                    Intent intent = new Intent(mContext, SessionVideoActivity.class);
                    intent.putExtra("videoUrl", mSessionData.getMnRecordingUrl());
                    // The class id is passed as the session id to the video screen.
                    intent.putExtra("sessionId", mSessionData.getClassId());
                    mContext.startActivity(intent);

                } else

                    Toast.makeText(mContext, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
            }
        };
    }

    private boolean showPaidAlert(SessionData sessionData) {
        if (!sessionData.getIsFreeClass()) {
            CommonUtils.paidAlert(((BaseActivity) mContext).getSupportFragmentManager());
        }
        return true;
    }

    /**
     * Binds the revision card from passedTestData; the same card text appears whichever row holds
     * it.
     */
    private void setRevisionTestData(RecyclerView.ViewHolder holder) {
        if (passedTestData == null) {
            return;
        }
        RevisionTestViewHolder dbViewHolder = (RevisionTestViewHolder) holder;
        dbViewHolder.tvStartDate.setText("Revision Notes for the syllabus covered in " + passedTestData.getTestname());
        dbViewHolder.tvStartTime.setText("Solved Questions");
        dbViewHolder.cardView.setOnClickListener(handleRefresherCardClick());
    }

    /**
     * Opens the refresher screen with the whole passed test serialized under "testData"; the
     * Context must be a BaseActivity.
     */
    private View.OnClickListener handleRefresherCardClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("testData", passedTestData);
                ((BaseActivity) mContext).openActivity(TestRefresherActivity.class, args);
            }
        };
    }

    /**
     * The session state is recomputed at click time, so a card bound while the class was live but
     * tapped after it ended shows the not-started toast instead of joining.
     */
    private View.OnClickListener handleStartClassClick(SessionData mLiveSession) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLiveSession != null) {
                    // Sessions that are not free go through the status check; free sessions go
                    // straight to the paid alert.
                    if (!mLiveSession.getIsFreeClass()) {
                        int liveSessionStatus = SessionUtil.isUpcomingOrActiveSession(mLiveSession.getStartTime(),
                                mLiveSession.getSessionFinishTimeInMilies());
                        // 2 means the session is active now
                        if (liveSessionStatus == 2) {
                            startClass(mLiveSession);
                        } else {
                            Toast.makeText(mContext, "This class is yet to start!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        CommonUtils.paidAlert(((BaseActivity) mContext).getSupportFragmentManager());
                    }
                }
            }
        };
    }

    /**
     * Starting the Smap or Wiziq Live Sessions.
     *
     * @param mLiveSession Live session Data.
     */
    private void startClass(SessionData mLiveSession) {

        // Read at click time, so the latest stored control decides whether live classes may open
        // and which external app is expected.
        LiveClassControl liveClassControl = SharedPrefUtils.getLiveClassControl();
        // The attend event is tracked before any check, so it is sent even when the class then
        // fails to open.
        trackWebEngageAttendEvent(mLiveSession);
        if (liveClassControl.isShowLiveClass()) {
            PackageManager pm = mContext.getPackageManager();

            boolean appInstalled = false;
            // Computed before the URL checks, though only the WizIQ path uses it.
            String packageName = getPackageName(liveClassControl);

            // An attendee URL that is empty or the literal "null" means no link yet and shows the
            // centred toast.
            if (mLiveSession != null && !mLiveSession.getSmapAttendeeUrl().isEmpty() &&
                    !mLiveSession.getSmapAttendeeUrl().equalsIgnoreCase("null")) {
                // Only WizIQ links go to the external app; links on any other host open in the
                // in-app web view.
                if (mLiveSession.getSmapAttendeeUrl().contains("live.wiziq.com")) {
                    goToWiziqClass(mLiveSession, liveClassControl, appInstalled, pm, packageName);
                } else {
                    goToWebViewActivity(mLiveSession);
                }
            } else {
                Toast toast = Toast.makeText(mContext, "Class link not generated.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast.makeText(mContext, liveClassControl.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Going to the next page of smap class.
     *
     * @param mLiveSession Live session Data.
     */
    private void goToWebViewActivity(SessionData mLiveSession) {
        // Opens the attendee URL in the in-app web view, or shows a long toast when there is no
        // connection.
        if (Utils.isInternetConnected(mContext)) {
            Intent intent = new Intent((BaseActivity) mContext, WebViewActivity.class);
            intent.putExtra("webUrl", mLiveSession.getSmapAttendeeUrl());
            ((BaseActivity) mContext).openActivity(intent);
        } else {
            ((BaseActivity) mContext).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Going to the Wiziq class external activity.
     *
     * @param mLiveSession     Live session Data.
     * @param liveClassControl Live session Control Data.
     * @param appInstalled     if app installed or not.
     * @param pm               Package manager instance.
     * @param packageName      app package name.
     */
    private void goToWiziqClass(SessionData mLiveSession, LiveClassControl liveClassControl, boolean appInstalled, PackageManager pm, String packageName) {
        // Scans every installed application for the expected package; a null package name never
        // matches, which leads to the store page.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (packageName != null && packageInfo.packageName.equals(packageName)) {
                // The flag passed in is only ever set to true here, so a false argument relies on
                // this loop alone.
                appInstalled = true;
                break;
            }
        }
        if (appInstalled) {
            String attendee = mLiveSession.getSmapAttendeeUrl();
            // The deep link is the control's URL scheme with the full attendee URL appended
            // unchanged.
            String url = liveClassControl.getDeepLinkURLScheme() + attendee;
            Intent rhintent = new Intent(Intent.ACTION_VIEW);
            rhintent.setData(Uri.parse(url));
            ((BaseActivity) mContext).openActivity(rhintent);

        } else {
            goToMarketPlace(liveClassControl);
        }
    }

    /**
     * Going to the market place for app install and download.
     *
     * @param liveClassControl Live session Control Data.
     */
    private void goToMarketPlace(LiveClassControl liveClassControl) {

        // Opens the store page for the control's package id, first through the market scheme and
        // then, if an ActivityNotFoundException reaches this method, through the web store URL.
        String appPackageName = mContext.getPackageName();
        try {
            ((BaseActivity) mContext).openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + liveClassControl.getPackageId())));
        } catch (ActivityNotFoundException anfe) {
            ((BaseActivity) mContext).openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + liveClassControl.getPackageId())));
        }
    }

    /**
     * Returning the package name of LMS app.
     *
     * @param liveClassControl Live session Control Data.
     * @return package name.
     */
    private String getPackageName(LiveClassControl liveClassControl) {
        // Returns the package used by the WizIQ install check.
        String packageName = null;
        // The first non-empty package wins in this order: learntron, then quavodor, then wiziq.
        // The result is null when all three are empty.
        if (liveClassControl.getLiveLearntronNet() != null && !liveClassControl.getLiveLearntronNet().isEmpty()) {
            packageName = liveClassControl.getLiveLearntronNet();
        } else if (liveClassControl.getLiveQuavodorCom() != null && !liveClassControl.getLiveQuavodorCom().isEmpty()) {
            packageName = liveClassControl.getLiveQuavodorCom();
        } else if (liveClassControl.getLiveWiziqCom() != null && !liveClassControl.getLiveWiziqCom().isEmpty()) {
            packageName = liveClassControl.getLiveWiziqCom();
        }
        return packageName;
    }

    /**
     * Webengage tracking event of attend smap class.
     *
     * @param mLiveSession Live session Data.
     */
    private void trackWebEngageAttendEvent(SessionData mLiveSession) {
        // Gathers course, grade and session ids for the "Attend Live Class" event; the session ids
        // are concatenated onto "" so they are sent as strings.
        Map<String, Object> attribute = new HashMap<>();
        attribute.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        attribute.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        // Assumes profile data has already been loaded in the application, or this call throws.
        attribute.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        attribute.put("SubjectId", "" + mLiveSession.getSubjectId());
        attribute.put("Chapter", "" + mLiveSession.getChapterId());
        attribute.put("Class ID", "" + mLiveSession.getClassId());
        Utils.trackWebEngageEvent("Attend Live Class", attribute);
    }

    /**
     * Reads the tag on whichever view was tapped, set by setTakeTestView: "View Report" in any
     * case opens the report and every other tag opens the instruction screen. A view without a tag
     * does nothing.
     */
    private View.OnClickListener handleTestCardClick(TestListingData item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String tag = (String) v.getTag();
                    if (tag != null && tag.equalsIgnoreCase("View Report")) {
                        showReport(item, item.getAttemptsList());
                    } else {
                        startInstructionActivity();
                    }
                }
            }
        };
    }

    /**
     * Long toast helper shared by the report checks below.
     */
    public static void showToast(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens attempt history for the test id parsed to an int, falling back to 0 when it is not a
     * number.
     */
    private void showTestReport(TestListingData item, int test_category, boolean isTestEdit) {
        Intent intent = new Intent(mContext, AttemptHistoryActivity.class);
        intent.putExtra("testId", Utils.parseInt(item.getTestid(), 0));
        intent.putExtra("test_category", test_category);
        ((BaseActivity) mContext).openActivity(intent);
    }

    /**
     * Acts only when the trimmed access flag is "1"; otherwise the tap does nothing. Example: one
     * attempt with status 1 shows the not-attempted toast, while two attempts whose first has
     * status 1 open the report.
     */
    private void showReport(TestListingData item, List<AttemptHistoryData> attemptsList) {
        if (item.getHasAccess().trim().equals("1")) {
            if (attemptsList == null || attemptsList.size() == 0) {
                showToast(mContext, "None of the tests attempted yet");

            } else if (attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                showToast(mContext, "None of the tests attempted yet");
            } else {
                showTestReport(item, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS, false);
            }
        }
    }

    /**
     * Always uses passedTestData, not the tapped item. With attempts, the intent carries test id,
     * test type and category, plus the first attempt as "attemptHistory" when its status is 1, so
     * the test can resume. Without attempts only the test id and category are sent.
     */
    private void startInstructionActivity() {
        Intent intent2 = new Intent(mContext, TestInstructionActivity.class);
        if (passedTestData.getAttemptsList() != null && passedTestData.getAttemptsList().size() > 0) {
            Intent intent = new Intent(mContext, TestInstructionActivity.class);
            intent.putExtra("testId", passedTestData.getTestid());
            intent.putExtra("testType", passedTestData.getType());
            intent.putExtra("test_category", TestConstants.TEST_CATEGORY.TEST_PREP_TESTS);
            if (passedTestData.getAttemptsList().get(0).getStatus() == 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("attemptHistory", passedTestData.getAttemptsList().get(0));
                intent.putExtras(bundle);
            }
            // Started straight on the Context rather than through BaseActivity.openActivity.
            mContext.startActivity(intent);
        } else {
            intent2.putExtra("testId", passedTestData.getTestid());
            intent2.putExtra("test_category", TestConstants.TEST_CATEGORY.TEST_PREP_TESTS);
            mContext.startActivity(intent2);
        }
    }

    /**
     * Holds the doubt-session card views that setLiveClassData toggles between coming soon, start
     * class and watch recording.
     */
    public class DoubtSessionViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private final TextView tvTime;
        private final TextView tvTimeLabel;
        private final Button btnWatchRecording;
        private NetworkImageView userImgv;
        private final TextView tvProfileName;
        private final TextView tvTeacherQualification;
        private final Button btnStartClass;
        private final LinearLayout llLiveClass;

        public DoubtSessionViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            tvTime = (TextView) cardView.findViewById(R.id.tvTime);
            tvTimeLabel = (TextView) cardView.findViewById(R.id.tvTimeLabel);
            userImgv = (NetworkImageView) cardView.findViewById(R.id.userImgv);
            tvProfileName = (TextView) cardView.findViewById(R.id.tvProfileName);
            tvTeacherQualification = (TextView) cardView.findViewById(R.id.tvTeacherQualification);
            btnStartClass = (Button) cardView.findViewById(R.id.btnStartClass);
            btnWatchRecording = (Button) cardView.findViewById(R.id.btnWatchRecording);
            llLiveClass = (LinearLayout) cardView.findViewById(R.id.llLiveClass);

        }
    }


    public class ExamAnalysisViewHolder extends RecyclerView.ViewHolder {
        private View cardView;

        public ExamAnalysisViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    /**
     * Holds the take-test card views, including the countdown fields filled from setTimerValues.
     */
    public class TakeTesViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTestName;
        private View cardView;
        private final TextView tvTestStartDate;
        private final TextView tvTestStartTime;
        private final Button btnTakeTestUpper;
        private final Button btnTakeTestLower;
        private final TextView tvhours;
        private final TextView tvMinute;
        private final TextView tvSeconds;

        public TakeTesViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            tvTestName = (TextView) cardView.findViewById(R.id.tvTestName);
            tvTestStartDate = (TextView) cardView.findViewById(R.id.tvTestStartDate);
            tvTestStartTime = (TextView) cardView.findViewById(R.id.tvTestStartTime);
            btnTakeTestUpper = (Button) cardView.findViewById(R.id.btnTakeTestUpper);
            btnTakeTestLower = (Button) cardView.findViewById(R.id.btnTakeTestLower);
            // itemView is the same view as cardView once the super constructor has run.
            tvhours = (TextView) itemView.findViewById(R.id.tvhours);
            tvMinute = (TextView) itemView.findViewById(R.id.tvMinute);
            tvSeconds = (TextView) itemView.findViewById(R.id.tvSeconds);
        }
    }

    /**
     * Shared by all four header types; only the title text differs.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View itemView) {
            super(itemView);
            rowHeaderTv = (TextView) itemView.findViewById(R.id.rowHeaderTv);
        }
    }


    /**
     * Holds the revision card views; the title and subtitle are filled from passedTestData.
     */
    public class RevisionTestViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTestName;
        private View cardView;
        private final TextView tvStartDate;
        private final TextView tvStartTime;

        public RevisionTestViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            tvTestName = (TextView) cardView.findViewById(R.id.tvTestName);
            tvStartDate = (TextView) cardView.findViewById(R.id.tvStartDate);
            tvStartTime = (TextView) cardView.findViewById(R.id.tvStartTime);
        }
    }


    /**
     * Stores the countdown parts for the take-test card; they appear only when that card is bound
     * again.
     */
    public void setTimerValues(long secondsemaining, long minuteRemaining, long houRemaining, long currentTimeMillis) {
        this.secondsemaining = secondsemaining;
        this.minuteRemaining = minuteRemaining;
        this.houRemaining = houRemaining;
    }
}
