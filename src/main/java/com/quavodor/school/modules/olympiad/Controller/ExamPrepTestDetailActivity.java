/*
 * Shows the detail screen for one exam-prep test: a difficulty bar, a list of test cards and, for
 * today's test, a live countdown. onCreate reads the intent extras, then getData either builds the
 * card list at once or first fetches the live class and the teacher profile, rebuilding the list
 * after each successful reply. The shared onlineTutionData field carries those replies into
 * setAdapter, which hands it to the adapter. onResume and onPause start and stop a CountDownTimer
 * that pushes hours, minutes and seconds into the adapter through notifyAdapter.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.Controller.adapters.ExamPrepTestDetailAdapter;
import com.quavodor.school.modules.olympiad.model.DoubtSessionCard;
import com.quavodor.school.modules.olympiad.model.RevisionTestCard;
import com.quavodor.school.modules.olympiad.model.TakeTestCard;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ExamPrepTestDetailActivity extends BaseActivity implements OnAPIResponseListener {
    private RecyclerView rcv;
    private ExamPrepTestDetailAdapter testListAdapter;
    private ProgressBar progressbar;
    private ArrayList<TestListingData> testList = new ArrayList<>();
    private TestListingData passedTestData;
    /**
     * Starts as device time and is replaced by server time in onCreate; it is read only once, by
     * isStartTimer, to decide whether the test falls on today's date.
     */
    private long severTimeInMillis = System.currentTimeMillis();

    private CountDownTimer countDownTimer;
    /**
     * Milliseconds until the test starts, taken from the intent and counted down by the timer in
     * steps of 1000.
     */
    private long timeLeft;
    private boolean isTodaysTestCard;
    private OnlineTutionData onlineTutionData = new OnlineTutionData();

    /**
     * Integer row codes for the test list, in header and item pairs, so each section's header code
     * is one less than its item code.
     */
    public interface TestPackDetailItemType {
        int REVISION_HEADER = 0;
        int REVISION_TEST = 1;
        int TAKE_TEST_HEADER = 2;
        int TAKE_TEST = 3;
        int EXAM_ANALYSIS_HEADER = 4;
        int EXAM_ANALYSIS = 5;
        int DOUBT_SESSION_HEADER = 6;
        int DOUBT_SESSION = 7;
    }

    public interface TestPackDetailItemFlow {
        int REVISION_HEADER_FLOW = 0;
        int REVISION_TEST_FLOW = 1;
        int TAKE_TEST_HEADER_FLOW = 2;
        int TAKE_TEST_FLOW = 3;
        int EXAM_ANALYSIS_HEADER_FLOW = 4;
        int EXAM_ANALYSIS_FLOW = 5;
        int DOUBT_SESSION_HEADER_FLOW = 6;
        int DOUBT_SESSION_FLOW = 7;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUi must run first because it calls setContentView and assigns rcv, and getIntentData
        // must run before the toolbar, difficulty bar and data load, since all three read
        // passedTestData.
        super.onCreate(savedInstanceState);

        severTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        initUi();
        getIntentData();
        setupToolbar();
        setHotnessStyleProgressbar();
        setLayoutManager();
        getData();

    }

    /**
     * Clears and rebuilds the list and a new adapter on every call, so calling it after each API
     * reply does not duplicate cards.
     */
    private void setAdapter() {
        testList.clear();

        // Each section adds two cards, told apart by the boolean given to the card type.
        TestListingData revisionTest = new TestListingData();
        revisionTest.setTestCardType(new RevisionTestCard(true));
        TestListingData revisionTerminologyTest = new TestListingData();
        revisionTerminologyTest.setTestCardType(new RevisionTestCard(false));
        testList.add(revisionTest);
        testList.add(revisionTerminologyTest);

        TestListingData standardTest = new TestListingData();
        standardTest.setTestCardType(new TakeTestCard(true));
        TestListingData omrTest = new TestListingData();
        omrTest.setTestCardType(new TakeTestCard(false));
        testList.add(standardTest);
        testList.add(omrTest);

        // Doubt session cards appear only when live class session data has arrived and test data
        // was passed, giving six cards instead of four.
        if (!(onlineTutionData == null || onlineTutionData.getSessionData() == null || passedTestData == null)) {
            TestListingData doubtSession = new TestListingData();
            doubtSession.setTestCardType(new DoubtSessionCard(true));
            TestListingData doubtSessionMaterial = new TestListingData();
            doubtSessionMaterial.setTestCardType(new DoubtSessionCard(false));

            testList.add(doubtSession);
            testList.add(doubtSessionMaterial);
        }
        testListAdapter = new ExamPrepTestDetailAdapter(this, testList, passedTestData, onlineTutionData);
        rcv.setAdapter(testListAdapter);
    }

    private void setLayoutManager() {
        rcv.setNestedScrollingEnabled(true);
        rcv.setHasFixedSize(true);
        rcv.setItemAnimator(null);
    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_exam_prep_test_detail);
        rcv = (RecyclerView) findViewById(R.id.rcv);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this, progressbar);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // Only the three known keys are read; a missing key leaves its default of null, 0 or
        // false, and a null bundle leaves all three at these defaults.
        for (String key : bundle.keySet()) {
            switch (key) {
                case "testData":
                    passedTestData = (TestListingData) bundle.getSerializable("testData");
                    break;
                case "timeLeft":
                    timeLeft = bundle.getLong("timeLeft");
                    break;
                case "isTodaysTestCard":
                    isTodaysTestCard = bundle.getBoolean("isTodaysTestCard");
                    break;
            }
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle((passedTestData != null) ? passedTestData.getTestname() : "");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // In switch mode the toolbar takes the offline theme color.
        if (SharedPrefUtils.getSwitchMode()) {
            if (toolbar != null)
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
    }

    private void setHotnessStyleProgressbar() {
        ProgressBar rate = (ProgressBar) findViewById(R.id.progress);

        // Background and secondary layers use the same solid grey, so only the clipped layer shows
        // as filled progress.
        Drawable backDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#FFBEBEBE"), Color.parseColor("#FFBEBEBE")});


        Drawable secondaryProgressDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#FFBEBEBE"), Color.parseColor("#FFBEBEBE")});

        Drawable progressDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}
        );
        // Clipping from the start edge reveals the blue-to-red gradient only up to the current
        // progress, so higher difficulty shows more of the warm colors.
        ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable d[] = new Drawable[3];
        d[0] = backDrawable;
        d[1] = secondaryProgressDrawable;
        d[2] = progress;

        LayerDrawable layerDrawable = new LayerDrawable(d);

        // These ids tell the ProgressBar which layer to treat as background, secondary progress
        // and progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        rate.setProgressDrawable(layerDrawable);

        int level = 0;
        if (passedTestData != null) {
            level = passedTestData.getDifficultyLevel();
        }
        // Difficulty maps onto a 0 to 100 scale in fifths, for example level 3 gives 3 * 100 / 5 =
        // 60; a missing or non-positive level shows 80.
        if (level <= 0) {
            rate.setProgress(80);
        } else {
            int progress1 = (level * 100) / 5;
            rate.setProgress(progress1);
        }
    }

    private void showProgressbar() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressbar() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hidden on every reply, even though a later request may show it again.
        hideProgressbar();
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "req_tag_get_live_class":
                    // The reply object replaces the shared field, so the session data checked
                    // below is the server's.
                    onlineTutionData = (OnlineTutionData) appData.getData();
                    if (onlineTutionData == null || onlineTutionData.getSessionData() == null) {
                        break;
                    }
                    // The teacher profile is requested only when session data exists; otherwise
                    // the list is built without doubt session cards.
                    getTeacherProfile();
                    break;
                case "req_tag_get_live_class_teacher_profile":
                    OnlineTutionData onlineTutionDataResponse = (OnlineTutionData) appData.getData();
                    // Only the teacher fields are copied onto the existing object, keeping the
                    // session data from the first reply.
                    onlineTutionData.setTeacherName(onlineTutionDataResponse.getTeacherName());
                    onlineTutionData.setTeacherQualification(onlineTutionDataResponse.getTeacherQualification());
                    onlineTutionData.setTeacherProfileImage(onlineTutionDataResponse.getTeacherProfileImage());
                    break;
            }
            // Runs after either successful reply, so the list appears first with session data and
            // again once teacher details arrive.
            setAdapter();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String messageInEnglish) {
        showLongToast(message);
        hideProgressbar();
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        showLongToast(ex.getMessage());
        hideProgressbar();
    }

    @Override
    public void sendInternalPageView() {

    }

    private void getData() {
        // A missing, empty or "0" class id means there is no live class to fetch, so the list is
        // built straight away.
        if(passedTestData==null || TextUtils.isEmpty(passedTestData.getClassId()) || passedTestData.getClassId().equalsIgnoreCase("0")){
            setAdapter();
        }else{
            getLiveClassData();
        }
    }

    private void getLiveClassData() {
        showProgressbar();
        ContentParser parser = new ContentParser(onlineTutionData);
        ContentManager manager = new ContentManager(parser, this);
        manager.getLiveClassData(passedTestData.getClassId(), "req_tag_get_live_class");
    }

    private void getTeacherProfile() {
        if(onlineTutionData == null || onlineTutionData.getSessionData() == null) return;
        showProgressbar();
        // The professor id is turned into a string by appending an empty string.
        String teacherId = onlineTutionData.getSessionData().getProfessorId() + "";
        ContentManager manager = new ContentManager(new ContentParser(), this);
        manager.getLiveClassTeacherProfile(teacherId, "req_tag_get_live_class_teacher_profile");
    }

    public void startTodaysTestTimer() {
        // Pushes the current time left to the adapter once even when no countdown is started.
        calculateTime();
        if (!isStartTimer())
            return;
        // Counts down from timeLeft with one tick per second; each tick lowers the field by 1000
        // and recomputes, so the display and field stay in step.
        countDownTimer = new CountDownTimer(timeLeft, 1000) {

            public void onTick(long millisUntilFinished) {
                timeLeft -= 1000;
                calculateTime();
            }

            public void onFinish() {
                // When the countdown ends the timer is dropped and zeros are pushed, so the card
                // shows 0:0:0.
                stopTimer();
                notifyAdapter(0, 0, 0, 0);

            }
        };
        countDownTimer.start();
    }

    private void calculateTime() {
        // Splits milliseconds into whole units, for example 3,725,000 ms gives 3725 seconds, so
        // seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2 and hours = 1.
        long seconds = (timeLeft / 1000) % 60;
        long minutes = ((timeLeft / (1000 * 60)) % 60);
        long hours = (timeLeft / (1000 * 60 * 60));

        notifyAdapter(seconds, minutes, hours, timeLeft);
    }

    private boolean isStartTimer() {
        if (passedTestData == null)
            return false;
        try {
            String testDate = passedTestData.getTestStartDate();
            // Any parse failure, including a null start date, is caught and means no timer is
            // started. The check compares calendar days, so it holds when the server time falls
            // on the same day as the parsed start time.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(testDate);
            // Uses the server time taken in onCreate, so the day compared is the server's, not the
            // device's.
            Date today = new Date(severTimeInMillis);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

            if (dayFormat.format(today).equals(dayFormat.format(date)))
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown runs only for today's test card and only while the screen is in the
        // foreground.
        if (isTodaysTestCard)
            startTodaysTestTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps the timer from ticking while the screen is paused; onResume starts
        // a new one from the remaining timeLeft.
        stopTimer();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the field lets stopTimer be called more than once, as it is from onFinish
            // and onPause.
            countDownTimer = null;
        }
    }

    private void notifyAdapter(long seconds, long minutes, long hours, long totalMillis) {
        if (testListAdapter != null) {
            // The total passed is read from the timeLeft field; the adapter refreshes only row 0,
            // where today's card is expected, and only for today's test.
            testListAdapter.setTimerValues(seconds, minutes, hours, timeLeft);
            if (isTodaysTestCard)
                testListAdapter.notifyItemChanged(0);
        }
    }
}
