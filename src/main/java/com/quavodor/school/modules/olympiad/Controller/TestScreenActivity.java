/*
 * Runs a timed test screen. It reads the test's identity and timing from the launching intent and
 * requests the question list through TestManager. Once the list arrives (and, for category 8,
 * after a bookmark-status lookup through ContentManager), it merges earlier attempt answers and
 * fills a non-swipeable pager with one fragment per question. When testType is "1", each page
 * change, pause or finish first posts the question being left through saveCurrentQuestion, and
 * onAPIResponse then chains that save reply into a pause (broadcast and close) or a finish (finish
 * request, then the attempt-history screen). A CountDownTimer shares timeLeft and timeTaken with
 * the save step, which copies both onto the question. Category 8 runs without a timer and shows a
 * per-question result sheet in place of the question drawer.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestDrawerData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Hosts the test pager and receives three kinds of callback: API replies keyed by request tag, the
 * drawer's request to hide the toolbar, and the drawer's question selection.
 */
public class TestScreenActivity extends BaseActivity implements OnAPIResponseListener, TestQuestionDrawerFragment.HideToolBar, TestQuestionDrawerFragment.QuestionSelectionHandler {
    /**
     * Replaced by the server's list in onAPIResponse; setdata hands this same list to the pager
     * adapter, so edits made through either reference are seen by both.
     */
    private ArrayList< TestQuestionData> testQuestionDataList = new ArrayList<>();
    private CountDownTimer countDownTimer;
    private TextView tvTimer;
    private ImageButton imNext,imPre;
    private Button btnFinish;
    RelativeLayout toolbar;
    private NonSwipeableViewPager viewPager;
    ImageView ivpauseTest,ivQuestion;
    private int subjectColorId = R.color.color_primary;
    /**
     * currentQues is the 1-based question to open (pager index plus one); timeLeft is the seconds
     * remaining and drives the countdown length; warningTime is compared against whole seconds
     * remaining on each tick.
     */
    private int currentQues = 0,totalTime = 0,timeLeft = 0,warningTime = 0;
    /**
     * Seconds spent since the last save; saveCurrentQuestion stores it on the question it posts
     * and resets it to 0, so it measures time on one question at a time.
     */
    public int timeTaken = 0;

    private int testId;
    private int testExpirationId;
    public int subjectId;
    public int chapterId;
    /**
     * pauseTest and finishTest tell the save-reply branch of onAPIResponse what to do next;
     * finishTest also stops a second Finish tap from starting another finish.
     */
    private boolean pauseTest,finishTest;
    /**
     * Keeps onResume from starting the timer before the questions load; setdata starts it on the
     * first load and clears this flag.
     */
    private boolean first_time = true;
    /**
     * Pager index of the question on screen, or -1 before the first selection; saveCurrentQuestion
     * ignores -1, so nothing is posted for the initial page.
     */
    int currentPosition = -1;
    private int testUserId ,sessionId = -1;
    public int testCategory;
    private AttemptHistoryData attemptHistoryData;


    /**
     * Result sheet for category 8, built on first use by openBottomSheetNew and reused afterwards.
     */
    private Dialog mBottomSheetDialog;


    private Button btn_view_solution,btn_next_questions,btn_show_report;
    private ImageView iv_answer_type;
    private LinearLayout ll_answer_view;
    private TextView tv_answer;
    private Bundle savedInstanceState;
    /**
     * Overwritten from the intent in onCreate; only "1" saves answers to the server before pausing
     * or finishing, while other values close the screen directly.
     */
    public String testType = "1";
    public int textbookId;

    // Moves the pager to the question whose id arrives in the result bundle
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Linear scan that stops at the first question whose id matches; with no match the
            // pager stays where it is.
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                if (testQuestionDataList.get(i).getTestQuestionId() == resultData.getInt("TestQuestionId")) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    @Override
    public void onQuestionSelect(int testQuestionId) {
        for (int i=0;i<testQuestionDataList.size();i++){
            if(testQuestionDataList.get(i).getTestQuestionId() == testQuestionId){
                viewPager.setCurrentItem(i);
                TestQuestionDrawerFragment testQuestionDrawerFragment = (TestQuestionDrawerFragment) getSupportFragmentManager().findFragmentByTag("FragmentAttached");
                if (testQuestionDrawerFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(testQuestionDrawerFragment).commit();
                    toolbar.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_screen);
        this.savedInstanceState = savedInstanceState;
        testType = getIntent().getStringExtra("testType");
        testId = getIntent().getIntExtra("testId", 0);
        testExpirationId = getIntent().getIntExtra("testExpirationId", 0);

        subjectId = getIntent().getIntExtra("subjectId", -1);
        textbookId = getIntent().getIntExtra("textbookId", 0);
        chapterId = getIntent().getIntExtra("chapterId", 0);

        totalTime = getIntent().getIntExtra("Test_Duration", 0);
        // Defaults to 1, the first question; setdata turns it into pager index currentQues - 1.
        currentQues = getIntent().getIntExtra("CurrentQuestion", 1);
        testUserId = getIntent().getIntExtra("testUserId", 0);
        testCategory = getIntent().getIntExtra("test_category", -1);
        timeLeft = totalTime;
        // A restored instance overrides the intent values; the saved position is a 0-based pager
        // index, so adding 1 keeps currentQues 1-based. Example: pager saved at item 4 gives
        // currentQues 5, and setdata reopens item 4.
        if (savedInstanceState != null) {
            timeLeft = savedInstanceState.getInt("TimeLeft", 0);
            currentQues = savedInstanceState.getInt("CurrentQuestionPostion", 0) + 1;
        }
        // For a validated offline user, a value below 1 is raised to 1 so that currentQues - 1
        // stays a usable pager index.
        if (OfflineUtils.validateUser() && currentQues < 1) {
            currentQues = 1;
        }
        // Previous answers for this attempt; setdata attaches them to matching questions.
        // getExtras() must not be null here.
        attemptHistoryData = (AttemptHistoryData) getIntent().getExtras().getSerializable("attemptHistory");
        inizializeUI();
        // The progress dialog stays up until setdata or one of the error paths hides it.
        showProgressDialog(null);
        putOfflineData();
        // Category 4 uses a different questions request but the same tag, so onAPIResponse handles
        // both replies the same way.
        if (testCategory == 4){
            new TestManager(new TestParser(), this).getTGTestQuestions("request_tag_get_o_test_questions", testId + "");
        } else {
            new TestManager(new TestParser(), this).getTestQuestions("request_tag_get_o_test_questions", testId + "");
        }

        sendInternalTracking();

    }

    /**
     * Records the current test id and category on the application-wide OfflineData and writes the
     * object back to the application.
     */
    private void putOfflineData() {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();

        offlineData.setTestId(testId);
        offlineData.setTestCategory(testCategory);

        QuavodorApplication.getInstance().setOfflineData(offlineData);
    }

    @Override
    protected void onResume() {
        // The first resume happens before the questions arrive, so only later resumes restart the
        // countdown from the remaining timeLeft.
        if (!first_time) {
            startTimer();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancelling keeps timeLeft at its last decremented value, so the next startTimer
        // continues from the seconds that were left.
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores remaining seconds and the 0-based pager index; onCreate reads both back and adds
        // 1 to the index.
        outState.putInt("TimeLeft", timeLeft);
        outState.putInt("CurrentQuestionPostion", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Category 8 gets no countdown. Otherwise it builds a new timer of timeLeft seconds that ticks
     * once a second; each tick adds one to timeTaken and removes one from timeLeft.
     */
    public void startTimer() {
        if (testCategory != 8) {
            countDownTimer = null;
            countDownTimer = new CountDownTimer(timeLeft * 1000, 1000) {
                @Override
                public void onTick(long millis) {
                    timeTaken++;
                    timeLeft--;
                    // Splits the remaining milliseconds into fields. Example: 3725000 ms gives
                    // 3725 s, so seconds 5, minutes 62 % 60 = 2, hours 1, shown as "01:02:05".
                    int seconds = (int) (millis / 1000) % 60;
                    int minutes = (int) ((millis / (1000 * 60)) % 60);
                    int hours = (int) (millis / (1000 * 60 * 60));
                    // Integer division truncates the tick's milliseconds, and the colour switches
                    // when the whole seconds remaining equal warningTime.
                    if ((millis / 1000) == warningTime) {
                        tvTimer.setTextColor(Color.parseColor("#ff6c00"));
                    }

                    tvTimer.setText((getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds)));
                }

                @Override
                public void onFinish() {
                    // When time runs out, the finish request goes out straight away with the
                    // adapter's whole question list, skipping the save step; the reply is handled
                    // under the finish tag in onAPIResponse.
                    sendGAEvents("Test", "Close_Popup", "End");
                    new TestManager(new TestParser(), TestScreenActivity.this).finish_mcq_test_request("request_tag_finish_o_mcq_test", ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList(), testUserId, testId, testExpirationId, testCategory);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * countDownTimer is null until the first startTimer call, and stays null for category 8.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Left-pads a single digit with a zero: 5 becomes "05" and 12 stays "12".
     */
    private synchronized String getPaddedString(int number) {
        if (number < 10) {
            return "0" + number;
        }
        return number + "";
    }

    /**
     * Binds the views, applies the toolbar colour, adjusts controls for category 8 and wires every
     * listener. It relies on testCategory and testType having already been read in onCreate.
     */
    private void inizializeUI() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        ivpauseTest = (ImageView) findViewById(R.id.ivPauseTest);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);


        imNext = (ImageButton) findViewById(R.id.imNext);
        imPre = (ImageButton) findViewById(R.id.imPre);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));
        // In switch mode the offline theme colour replaces the subject colour set just above.
        if(SharedPrefUtils.getSwitchMode() && toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
        // Category 8 hides the pause and drawer icons, shows the previous button and disables
        // swiping, so pages change only through buttons.
        if(testCategory==8){
            tvTimer.setText("Test");
            ivpauseTest.setVisibility(View.GONE);
            ivQuestion.setVisibility(View.GONE);
            imPre.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(false);
        }
        imNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In category 8 the next arrow opens the result sheet for the current question;
                // the sheet's own button then advances.
                if(testCategory == 8){
                    showQuestionStatusScreen();
                }
                else {
                    // Uses currentPosition, which onPageSelected keeps up to date, rather than
                    // reading the pager.
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
        });

        imPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(currentPosition - 1);

            }
        });
        ivQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posts the current question before opening the drawer, which also rewrites
                // multi-part and multi-select answers into sorted form.
                if(testType.equalsIgnoreCase("1")) {
                    saveCurrentQuestion(currentPosition);
                }



                // Builds one drawer entry per question. An entry is reviewed only when a history
                // exists and is flagged for review, and attempted only when a history exists with
                // a non-empty chosen option.
                ArrayList< TestDrawerData> testDrawerData = new ArrayList<>();
                for (int i=0;i<testQuestionDataList.size();i++){
                    TestDrawerData drawerData=new TestDrawerData();
                    drawerData.setTestQuestionId(testQuestionDataList.get(i).getTestQuestionId());
                    drawerData.setTestQuestionFlow(testQuestionDataList.get(i).getTestQuestionFlow());
                    if(testQuestionDataList.get(i).getLastresumedQuestionHistory()!=null&&testQuestionDataList.get(i).getLastresumedQuestionHistory().getIsReview())
                        drawerData.setIsReviewed(true);
                    else
                        drawerData.setIsReviewed(false);
                            if(testQuestionDataList.get(i).getLastresumedQuestionHistory()!=null) {
                                if (!(testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals("")))
                                    drawerData.setIsAttempted(true);
                                else
                                    drawerData.setIsAttempted(false);
                            }
                        else
                        drawerData.setIsAttempted(false);

                    drawerData.setTestSectionId(testQuestionDataList.get(i).getTestSectionId());
                    drawerData.setTestPartId(testQuestionDataList.get(i).getTestPartId());
                    drawerData.setTestPartName(testQuestionDataList.get(i).getTestPartName());

                    testDrawerData.add(drawerData);
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Passes the current question's part id so the drawer knows which section is
                // active; currentPosition must be a valid index, or get() throws.
                transaction.replace(R.id.frag_placeholder, TestQuestionDrawerFragment.newInstance(testDrawerData,subjectColorId,testDrawerData.get(currentPosition).getTestPartId()), "FragmentAttached");
                transaction.commit();

            }
        });
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside category 8 the finishTest guard allows one finish. With testType "1" the
                // save reply triggers the finish request; otherwise the screen just closes.
                if(testCategory!=8) {

                    if (!finishTest) {
                        showProgressDialog(null);
                        finishTest = true;
                        if (testType.equalsIgnoreCase("1")) {
                            saveCurrentQuestion(currentPosition);
                        } else {
                            finish();
                        }

                    }
                }else {
                    showQuestionStatusScreen();
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MLog.d("getposition", "  Position  " + position + "  PositionOffset    " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {


                // Saves the question being left: currentPosition still holds the old index here
                // and is updated further down.
                if(testType.equalsIgnoreCase("1")) {
                    saveCurrentQuestion(currentPosition);
                }
                // Comparing the old index with the new one decides whether the move counts as
                // previous or next.
                if (currentPosition > position) {
                    sendGAEvents("Test", "Test_Content", "Slide");
                    sendGAEvents("Test", "Test_Content", "Previous");
                } else {
                    sendGAEvents("Test", "Test_Content", "Slide");
                    sendGAEvents("Test", "Test_Content", "Next");
                }
                currentPosition = position;
                // On the last question the next arrow is replaced by the Finish button. Example:
                // with 10 questions, index 9 shows Finish.
                if (position == testQuestionDataList.size() - 1) {
                    imNext.setVisibility(View.GONE);
                    btnFinish.setVisibility(View.VISIBLE);
                    btnFinish.setText("Finish");

                } else {
                    imNext.setVisibility(View.VISIBLE);
                    btnFinish.setVisibility(View.GONE);

                }
                // Category 8 hides the previous button on the first question.
                if(testCategory ==8){
                    if(position == 0){
                        imPre.setVisibility(View.GONE);
                    }
                    else {
                        imPre.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pause icon opens the same leave dialog as the back button.
        ivpauseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Test_Header", "Close");

                showClosePopUp();
            }
        });

     }

    /**
     * Normalises the chosen option for answer types 4 and 2, copies the timer counters onto the
     * question, resets timeTaken and posts the question. The reply returns to onAPIResponse under
     * the save tag, where the pause or finish flags decide the next step.
     */
    private void saveCurrentQuestion(int currentPosition) {
        if (currentPosition != -1) {
            TestQuestionData questionData = ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition);
            // Type 4 answers are "part#index" pairs joined by "|". They are grouped by part,
            // sorted by part and by index, and rebuilt. Example: "3#2|1#5|3#0" gives
            // {3:[2,0],1:[5]}, which becomes "1#5|3#0,2".
            if (questionData.getType() == 4 && questionData.getLastresumedQuestionHistory() != null && !questionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
                Map<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
                // The pipe is escaped because split takes a regular expression.
                String mainArray[] = questionData.getLastresumedQuestionHistory().getChoosenOption().split("\\|");

                for (int i = 0; i < mainArray.length; i++) {

                    String item[] = mainArray[i].split("#");
                    // Each entry must have two numeric fields separated by '#'; a non-numeric
                    // field throws NumberFormatException.
                    Integer partID = Integer.parseInt(item[0]);
                    Integer sortIndex = Integer.parseInt(item[1]);
                    if (map.containsKey(partID)) {
                        ArrayList<Integer> tempList = map.get(partID);
                        tempList.add(sortIndex);
                        map.put(partID, tempList);
                    } else {
                        ArrayList<Integer> indexList = new ArrayList<Integer>();
                        indexList.add(sortIndex);
                        map.put(partID, indexList);
                    }
                }
                String choosenOptionString = "";
                // Sort map by key
                Map<Integer, ArrayList<Integer>> sortedMap = new TreeMap<Integer, ArrayList<Integer>>(map);
                for (Integer key : sortedMap.keySet()) {
                    ArrayList<Integer> sort = sortedMap.get(key);
                    // Sort OptionIndex for per PartID
                    Collections.sort(sort);
                    String sortIndex = "";
                    for (int i = 0; i < sort.size(); i++) {
                        sortIndex = sortIndex + sort.get(i) + ",";
                    }
                    // Each part has at least one index, so removing the trailing comma always
                    // leaves at least one number.
                    choosenOptionString = choosenOptionString + key + "#" + sortIndex.substring(0, sortIndex.length() - 1) + "|";
                }
                // A non-empty option yields at least one part, so removing the trailing "|" is in
                // range.
                questionData.getLastresumedQuestionHistory().setChoosenOption(choosenOptionString.substring(0, choosenOptionString.length() - 1));
                MLog.e("TestScreenActivity-----------PartMapSize", map.size() + "");
            }
            // Type 2 answers are comma-separated indices sorted numerically. Example: "4,1,3"
            // becomes "1,3,4".
            if (questionData.getType() == 2 && questionData.getLastresumedQuestionHistory() != null && !questionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
                String selectedIndex[] = questionData.getLastresumedQuestionHistory().getChoosenOption().split("\\,");
                ArrayList<Integer> intergerList = new ArrayList<>();
                for (int i = 0; i < selectedIndex.length; i++) {
                    intergerList.add(Integer.parseInt(selectedIndex[i]));
                }
                Collections.sort(intergerList);
                String sortedIndex = "";
                for (int i = 0; i < intergerList.size(); i++) {
                    sortedIndex = sortedIndex + intergerList.get(i) + ",";
                }
                questionData.getLastresumedQuestionHistory().setChoosenOption(sortedIndex.substring(0, sortedIndex.length() - 1));
            }
            // The question receives the seconds spent on it and the test-wide seconds remaining at
            // the moment it is left.
            questionData.setTimeTaken(timeTaken);
            questionData.setTimeLeft(timeLeft);
            timeTaken = 0;


            // Posts the adapter's entry at the same index, which is the same object just
            // normalised above.
            new TestManager(new TestParser(), this).postSaveQuestionResponse("request_tag_save_o_test_questions", ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition), testUserId, testId, testExpirationId, testCategory);
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer if it is showing; otherwise it asks whether to leave the test.
        TestQuestionDrawerFragment testQuestionDrawerFragment = (TestQuestionDrawerFragment) getSupportFragmentManager().findFragmentByTag("FragmentAttached");
        if (testQuestionDrawerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(testQuestionDrawerFragment).commit();
            toolbar.setVisibility(View.VISIBLE);
        } else {
            showClosePopUp();
        }
    }

    /**
     * Builds the leave dialog, shows the count of unattempted questions and offers pause, end or
     * cancel. Both pause and end go through the save step first when testType is "1".
     */
    private void showClosePopUp() {

        final Dialog dialog = new Dialog(TestScreenActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_leave_test);

        LinearLayout llCloseButton = (LinearLayout) dialog.findViewById(R.id.llCloseButton);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnPause = (Button) dialog.findViewById(R.id.btnPause);
        // Category 4 tests cannot be paused from this dialog.
        if(testCategory == 4){
            btnPause.setVisibility(View.GONE);
        }

        Button btnEnd = (Button) dialog.findViewById(R.id.btnEnd);
        // A question counts as unattempted when it has no history or its chosen option is empty.
        int unattemtedQuestion = 0;
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (testQuestionDataList.get(i).getLastresumedQuestionHistory() == null)
                unattemtedQuestion = unattemtedQuestion + 1;
            else if (testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals(""))
                unattemtedQuestion = unattemtedQuestion + 1;
            }

        TextView tvUnattemptedQues = (TextView) dialog.findViewById(R.id.tvUnattemptedQues);
        // The layout text holds a "$" placeholder for the count. It is hidden when the count is 0,
        // and "questions" becomes "question" when the count is 1.
        tvUnattemptedQues.setText(tvUnattemptedQues.getText().toString().replace("$", ""+unattemtedQuestion));
        if(unattemtedQuestion == 0){
            tvUnattemptedQues.setVisibility(View.GONE);
        } else if (unattemtedQuestion == 1) {
            tvUnattemptedQues.setText(tvUnattemptedQues.getText().toString().replace("$", ""+unattemtedQuestion));
            tvUnattemptedQues.setText(tvUnattemptedQues.getText().toString().replace("questions", "question"));
        }
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Close_Popup", "Pause");
                showProgressDialog(null);
                // pauseTest makes the save reply broadcast a pause and close the screen, without
                // the finish request.
                pauseTest = true;
                if(testType.equalsIgnoreCase("1")) {
                    saveCurrentQuestion(currentPosition);
                }
                else {
                    finish();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Close_Popup", "Cancel");
                dialog.dismiss();
            }
        });
        llCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Close_Popup", "Cancel");
                dialog.dismiss();
            }
        });
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Close_Popup", "End");
                showProgressDialog(null);
                // finishTest makes the save reply send the finish request, which then opens the
                // attempt history.
                finishTest = true;
                if(testType.equalsIgnoreCase("1")) {
                    saveCurrentQuestion(currentPosition);
                }
                else {
                    finish();
                }

            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.show();
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
         if (appData != null && appData.isSucceeded()) {
            if (requestTag.equals("request_tag_get_o_test_questions")) {
                testQuestionDataList = (ArrayList< TestQuestionData>) appData.getData();
                // Category 8 needs each question's bookmark state before the pages are built, so
                // setdata runs from the bookmark reply instead.
                if(testCategory==8) {
                    getQuestionBookmarhedStatus();
                }
                else {
                    setdata();
                }
            } else if (requestTag.equals("req_tag_get_bookmark_content")) {

                setBookmarkedQuesStatus(appData);

            } else if (requestTag.equals("request_tag_save_o_test_questions")) {
                // Save replies from ordinary page changes, with neither flag set, need no further
                // action.
                if (pauseTest) {
                    hideProgressDialog();
                    notifyFinish(true);
                    finish();
                } else if (finishTest) {
                    // The flag is cleared before the finish request, whose reply is handled in the
                    // branch below.
                    finishTest = false;
                    new TestManager(new TestParser(), this).finish_mcq_test_request("request_tag_finish_o_mcq_test", ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList(), testUserId, testId, testExpirationId, testCategory);
                }
            } else if (requestTag.equals("request_tag_finish_o_mcq_test")) {
                hideProgressDialog();

                // With testType "1" it opens attempt history with the test ids and broadcasts a
                // finish. In every case the screen then closes.
                if(testType.equalsIgnoreCase("1")) {
                    Intent attemptIntent = new Intent(this, AttemptHistoryActivity.class);
                    attemptIntent.putExtra("testId", testId);
                    attemptIntent.putExtra("test_category", testCategory);

                    attemptIntent.putExtra("subjectId",subjectId);
                    attemptIntent.putExtra("sessionId", sessionId);
                    startActivity(attemptIntent);

                    notifyFinish(false);
                }

                    finish();
            }
        }
        else if (appData != null) {
            hideProgressDialog();
            showShortToast(appData.getErrorMessage());
            finish();
        } else {
            hideProgressDialog();
            finish();
        }
    }

    /**
     * Marks as bookmarked each question whose id is in the returned list, then builds the pages;
     * both branches end in setdata.
     */
    private void setBookmarkedQuesStatus(AppData appData) {
        ArrayList<String> result = (ArrayList<String>) appData.getData();

        if (result.size() > 0) {
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                if (result.contains(testQuestionDataList.get(i).getId()))
                    testQuestionDataList.get(i).setBookmark(true);
            }
            setdata();
        } else {
            setdata();
        }
    }


    /**
     * Joins all question ids with commas, for example ids a, b, c give "a,b,c", and requests their
     * bookmark state. With an empty list no request is sent, so setdata is not reached from this
     * path.
     */
    private void getQuestionBookmarhedStatus() {
        String str = "";
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (i != testQuestionDataList.size() - 1)
                str = str + testQuestionDataList.get(i).getId() + ",";
            else
                str = str + testQuestionDataList.get(i).getId();
        }
        if (!str.equals(""))
            new ContentManager(new ContentParser(), this).getBookMarkedQuestionsStatus("req_tag_get_bookmark_content", 3, subjectId + "", str);

    }

    /**
     * Indexes questions by test-question id, so a later duplicate id replaces an earlier one. It
     * attaches each matching history entry as the question's last answer, installs the adapter,
     * moves to the starting question and starts the timer once.
     */
    private void setdata() {
        Map<Integer, TestQuestionData> questionDataMap = new HashMap<Integer, TestQuestionData>();
        for (int i = 0; i < testQuestionDataList.size(); i++) {

            questionDataMap.put(testQuestionDataList.get(i).getTestQuestionId(), testQuestionDataList.get(i));
        }
        if (attemptHistoryData != null) {
            if (attemptHistoryData.getQuestionHistory() != null && attemptHistoryData.getQuestionHistory().size() > 0) {
                for (int i = 0; i < attemptHistoryData.getQuestionHistory().size(); i++) {
                    TestQuestionData data = questionDataMap.get(((QuestionHistoryData) attemptHistoryData.getQuestionHistory().get(i)).getTestQuestionId());
                    if (data != null)
                        data.setLastresumedQuestionHistory((QuestionHistoryData) attemptHistoryData.getQuestionHistory().get(i));
                }
            }
        }
        TestScreenViewPagerAdapter testScreenViewPagerAdapter = new TestScreenViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(testScreenViewPagerAdapter);
        // setCurrentItem fires onPageSelected, which sets currentPosition and the buttons. For
        // question 1 the pager is already on item 0, so no callback fires and the same state is
        // set by hand below.
        if (currentQues != 1) {
            viewPager.setCurrentItem(currentQues - 1);
        } else {
            currentPosition = currentQues - 1;
            String sectionName = ((TestQuestionData) ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition)).getTestPartName();
            String sectionLable = ((TestQuestionData) ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition)).getTestQuestionFlow();
            if (currentPosition == testQuestionDataList.size() - 1) {
                imNext.setVisibility(View.GONE);
                btnFinish.setVisibility(View.VISIBLE);
                btnFinish.setText("Finish");

            } else {
                imNext.setVisibility(View.VISIBLE);
                btnFinish.setVisibility(View.GONE);

            }
        }
        hideProgressDialog();
        // The timer starts only on the first data load; later starts come from onResume.
        if (first_time) {

            startTimer();
            first_time = false;
        }
    }




    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressDialog();
        showShortToast(message);
        finish();

    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressDialog();
        showShortToast(e.toString());
        finish();

    }

    /**
     * Finds the page view tagged "fragment:" + position and returns the fragment stored as its
     * parent's tag, or null when no view has that tag.
     */
    public Fragment getFragment(int position) {
        View view = viewPager.findViewWithTag("fragment:" + position);
        if (view == null) {
            return null;
        }
        return (Fragment) ((View) view.getParent()).getTag();
    }


    @Override
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void sendInternalPageView() {

    }

    public void sendInternalTracking() {

    }

    /**
     * Sends a local broadcast with message "pause_test" when flag is true and the finish tag
     * otherwise, together with the test category and the test id as a string.
     */
    private void notifyFinish(boolean flag) {
        Intent intent = new Intent();
        intent.setAction("finish_descriptive_test_tag");
        if(flag)
        intent.putExtra("message", "pause_test");
        else
        intent.putExtra("message", "finish_descriptive_test_tag");
        intent.putExtra("TestType", testCategory);
        intent.putExtra("testId_key", String.valueOf(testId));
        LocalBroadcastManager.getInstance(TestScreenActivity.this).sendBroadcast(intent);
    }

    /**
     * Supplies one TestScreenFragment per question, built from the question and its index; the
     * list is shared with the activity, not copied.
     */
    public class TestScreenViewPagerAdapter extends FragmentStatePagerAdapter {

        List< TestQuestionData> testQuestionDataList;

        public TestScreenViewPagerAdapter(FragmentManager fm, List< TestQuestionData> testQuestionDataList) {
            super(fm);

            this.testQuestionDataList = testQuestionDataList;
        }

        public List< TestQuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int i) {
            return TestScreenFragment.create(testQuestionDataList.get(i), i);
        }

        @Override
        public int getCount() {
            return testQuestionDataList.size();
        }


    }
    /**
     * Shows the result sheet for the current question, building it on first use or relabelling its
     * next button on reuse. Questions other than type 5 are graded: status 1 and the correct style
     * when the chosen option equals the answer ignoring case, status 0 and the wrong style
     * otherwise, and the skipped style when there is no history. Type 5 goes straight to the
     * solution style.
     */
    private void showQuestionStatusScreen() {
        if(mBottomSheetDialog!= null){
            if(viewPager.getCurrentItem() == testQuestionDataList.size() - 1){
                btn_next_questions.setText("Finish");
            }
            else {
                btn_next_questions.setText("Next Question");
            }

            mBottomSheetDialog.show();
        }
        else {

            openBottomSheetNew();

        }
        mBottomSheetDialog.show();
        TestQuestionData questionData = ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(viewPager.getCurrentItem());

        if(questionData.getType()!=5) {
            if (questionData.getLastresumedQuestionHistory() != null) {

                // The comparison is on the whole answer string, so multi-select answers must be in
                // the same order as the stored answer to count as correct.
                if (questionData.getLastresumedQuestionHistory().getChoosenOption().equalsIgnoreCase(questionData.getAnswer())) {
                    questionData.setQuesStatus(1);
                    correctAnswer();
                } else {
                    inCorrectANswer();
                    questionData.setQuesStatus(0);
                }
            } else {
                skip();
            }
        }
        else {
            viewSolution();
        }



    }
    /**
     * Styles the sheet as correct. The buttons' backgrounds must be GradientDrawable, or the casts
     * below throw.
     */
    private void correctAnswer(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.right_vector));
        tv_answer.setText("Correct Answer");
        btn_view_solution.setTextColor(getResources().getColor(R.color.correctanswer_tick));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.correctanswer_tick));
        GradientDrawable drawable = (GradientDrawable) btn_view_solution.getBackground();
        drawable.setStroke(4, getResources().getColor(R.color.correctanswer_tick));
        GradientDrawable drawable2 = (GradientDrawable) btn_next_questions.getBackground();
        drawable2.setStroke(4, getResources().getColor(R.color.black));
    }
    /**
     * Same styling as correctAnswer, using the wrong-answer icon, text and colour.
     */
    private void inCorrectANswer(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.wrong_vector));
        tv_answer.setText("Wrong Answer");
        btn_view_solution.setTextColor(getResources().getColor(R.color.wrongtanswer_tick));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.wrongtanswer_tick));
        GradientDrawable drawable = (GradientDrawable) btn_view_solution.getBackground();
        drawable.setStroke(4, getResources().getColor(R.color.wrongtanswer_tick));
        GradientDrawable drawable2 = (GradientDrawable) btn_next_questions.getBackground();
        drawable2.setStroke(4, getResources().getColor(R.color.black));
    }
    /**
     * Same styling for a question with no recorded answer.
     */
    private void skip(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.skip));
        tv_answer.setText("Question Skipped");
        btn_view_solution.setTextColor(getResources().getColor(R.color.skip_question));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.skip_question));
        GradientDrawable drawable = (GradientDrawable) btn_view_solution.getBackground();
        drawable.setStroke(4, getResources().getColor(R.color.skip_question));
        GradientDrawable drawable2 = (GradientDrawable) btn_next_questions.getBackground();
        drawable2.setStroke(4, getResources().getColor(R.color.black));
    }
    /**
     * Same styling for type 5 questions, which are not graded.
     */
    private void viewSolution(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.skip));
        tv_answer.setText("View Solution");
        btn_view_solution.setTextColor(getResources().getColor(R.color.view_solution));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.view_solution));
        GradientDrawable drawable = (GradientDrawable) btn_view_solution.getBackground();
        drawable.setStroke(4, getResources().getColor(R.color.view_solution));
        GradientDrawable drawable2 = (GradientDrawable) btn_next_questions.getBackground();
        drawable2.setStroke(4, getResources().getColor(R.color.black));
    }

    /**
     * Inflates the result sheet and stores its views in fields that the grading and styling
     * methods use, so it must run before any of them. The dialog fills the window and sits at the
     * bottom.
     */
    public void openBottomSheetNew() {
            View view = getLayoutInflater().inflate(R.layout.bottomsheet_testscreen,null);

            btn_view_solution = (Button) view.findViewById(R.id.btn_view_solution);
            btn_next_questions = (Button) view.findViewById(R.id.btn_next_questions);
            btn_show_report = (Button) view.findViewById(R.id.btn_show_report);
            ll_answer_view = (LinearLayout)view.findViewById(R.id.ll_answer_view);
            tv_answer =(TextView)view.findViewById(R.id.tv_answer);
            iv_answer_type = (ImageView) view.findViewById(R.id.iv_answer_type);
            mBottomSheetDialog = new Dialog(TestScreenActivity.this,
                    R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

            if(viewPager.getCurrentItem() == testQuestionDataList.size() - 1){
                btn_next_questions.setText("Show Report");
            }
            else {
                btn_next_questions.setText("Next Question");
            }


            btn_view_solution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestQuestionData questionData = testQuestionDataList.get(viewPager.getCurrentItem());

                    openBottomSheet(questionData);
                }
            });
            // On the last question this button acts as Finish, with the same finishTest guard;
            // otherwise it moves one page on with a smooth scroll, which fires onPageSelected.
            btn_next_questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    if(viewPager.getCurrentItem() == testQuestionDataList.size() - 1){
                        if (!finishTest) {
                            showProgressDialog(null);
                            finishTest = true;
                            if (testType.equalsIgnoreCase("1")) {
                                saveCurrentQuestion(currentPosition);
                            } else {
                                finish();
                            }
                        }
                    }
                    else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);

                }}
            });
            // The report button closes the screen directly.
            btn_show_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

    }
    /**
     * Shows the question's solution in a WebView inside a separate bottom dialog, a local one
     * rather than the result-sheet field. Solutions containing "<math" are wrapped in the
     * index.html asset plus closing tags before manipulateHtml runs; other solutions go through
     * manipulateHtml on their own.
     */
    public void openBottomSheet(TestQuestionData questionData) {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet,null);


        String htmlData = Utils.getAssetFileAsString(TestScreenActivity.this,"index.html");
        WebView wvSolution = (WebView)view.findViewById(R.id.wvSolution);

        wvSolution.getSettings().setJavaScriptEnabled(true);
        wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
        wvSolution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvSolution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        Dialog mBottomSheetDialog = new Dialog(TestScreenActivity.this,
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();


        if (questionData.getSolution().contains("<math")) {
            String HTML_DOCUMENT = htmlData;
            String lastHtml = "</div></body></html>";
            String bodyHTML = questionData.getSolution();
            HTML_DOCUMENT = HTML_DOCUMENT + bodyHTML;
            HTML_DOCUMENT = HTML_DOCUMENT + lastHtml;
            HTML_DOCUMENT = HtmlparsingUtil.manipulateHtml(HTML_DOCUMENT);
            wvSolution.loadDataWithBaseURL(null, HTML_DOCUMENT, "text/html", "UTF-8", null);
        } else {
            String bodyHTML = "" + questionData.getSolution();
            bodyHTML = HtmlparsingUtil.manipulateHtml(bodyHTML);
            wvSolution.loadDataWithBaseURL(null, bodyHTML, "text/html", "UTF-8", null);
        }
        // Both the sheet body and the web view get the swipe listener, so the dismiss gesture
        // works on either.
        view.setOnTouchListener(new MyTouchListener(wvSolution,mBottomSheetDialog));
        wvSolution.setOnTouchListener(new MyTouchListener(wvSolution,mBottomSheetDialog));
    }
    // Closes the solution sheet on a downward swipe while the web view is scrolled to the top
    public class MyTouchListener implements View.OnTouchListener
    {
        WebView wvSolution;
        Dialog mBottomSheetDialog;
        /**
         * Holds the y position of the last press between events.
         */
        Float startY=0f;
        public MyTouchListener(WebView wvSolution,Dialog mBottomSheetDialog)
        {
            this.wvSolution = wvSolution;
            this.mBottomSheetDialog = mBottomSheetDialog;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swipes count only when the web view is scrolled to the top; further down, touches
            // just scroll the content.
            if (wvSolution.getScrollY() == 0){
                Float endY=0f;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        endY = event.getY();

                        // A release more than 50 px below the press closes the sheet. Example:
                        // press at 100 and release at 180 gives 80 > 50, so it cancels.
                        if(startY < endY) {
                            if (Math.abs(startY - endY) > 50)
                                mBottomSheetDialog.cancel();
                        }
                        break;
                    }
                }
            }
            // Returning false leaves the event for the view's own handling, so the web view still
            // scrolls.
            return false;
        }
    }

}
