/*
 * Shows a test's instructions, question count and duration, then starts the test when the user
 * taps the start button. onCreate reads the test parameters from the launching intent and requests
 * the instructions. Category 4 tests first resolve SLO ids from the selected chapters, while other
 * categories use the olympiad TestManager. Every server reply arrives in onAPIResponse, dispatched
 * by request tag, and each branch either fills the screen or hands off to the next screen and
 * finishes this one. The start button picks the next step by category: board papers fetch
 * questions, category 4 opens the test screen directly, and others ask the server to start or
 * resume an attempt.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.activities.BoardpaperSolutionActivity;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestInstructionsData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInstructionActivity extends BaseActivity implements OnAPIResponseListener{
    private String sloIds;
    int subjectId;
    private String textBookId;
    /**
     * Defaults to "1" and is passed on unchanged to the test screen.
     */
    private String testType="1";
    private WebView wvInstructions;
    private LinearLayout llInstructions;
    TextView tvNoOfQues;
    TextView tvTime;
    private TestInstructionsData testInstructions;
    private HashMap<String, Integer> chapter_selected;
    /**
     * Read from a string extra and parsed with 0 as the fallback; for category 4 it is replaced by
     * the test user id from the instructions reply.
     */
    private int testId;
    private int testExpirationId;
    private int testCategory;
    private Button fab;
    /**
     * Present when an earlier attempt exists; it turns the button label into Resume when its
     * status is 1 and supplies the remaining time shown.
     */
    private AttemptHistoryData attemptHistoryData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_instructions);

        testType = Utils.parseString(getIntent().getStringExtra("testType"), "1");
        subjectId = getIntent().getIntExtra("subjectId",-1);
        testCategory = this.getIntent().getIntExtra("test_category", -1);
        testId = Utils.parseInt(getIntent().getStringExtra("testId"), 0);
        testExpirationId = this.getIntent().getIntExtra("testExpirationId", 0);
        // getExtras() is dereferenced directly, so the launching intent needs to carry at least
        // one extra.
        attemptHistoryData = (AttemptHistoryData) getIntent().getExtras().getSerializable("attemptHistory");
        setupToolbar();
        inizializeView();
        // The dialog shown here is hidden by whichever reply or error ends the loading; category 4
        // keeps it up across the SLO id request until the instructions arrive.
        showProgressDialog(this);
        sendScreenView("TestInstructionActivity");
        TestManager testManager = new TestManager(new TestParser(), this);
        // Category 4 needs SLO ids before its instructions can be requested: with ids already
        // known it asks directly, otherwise it fetches them and handleSloIdResponse continues the
        // chain.
        if (testCategory == 4) {
            chapter_selected = (HashMap<String, Integer>) getIntent().getSerializableExtra("testId_key");
            textBookId = getIntent().getIntExtra("textbookID", 0) + "";
            putOfflineData();
            if (sloIds != null && !sloIds.trim().equals("")) {
                testManager.getTGInstructions(sloIds, textBookId, String.valueOf(subjectId), chapter_selected);
            } else {
                getSloIdsForChapters(testManager);
            }
        } else {
            new com.quavodor.school.modules.olympiad.TestManager(new TestParser(), this).getInstructions("request_tag_get_o_test_instructions", testId, testCategory);
        }
    }

    private void inizializeView() {
        this.llInstructions = (LinearLayout) this.findViewById(R.id.llInstructions);
        wvInstructions = (WebView) this.findViewById(R.id.wvInstructions);
        tvNoOfQues = (TextView) this.findViewById(R.id.tvNoOfQues);
        tvTime = (TextView) this.findViewById(R.id.tvTime);
        // The label changes only for an attempt with status 1; otherwise the layout's label stays.
        fab = (Button) this.findViewById(R.id.fab);
        if(attemptHistoryData!=null){
            if(attemptHistoryData.getStatus()==1){
                fab.setText("Resume");
            }
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Instructions", "Start");
                putOfflineData();
                // Category 0 loads board paper questions, 4 opens the test screen from the loaded
                // instructions, and every other category asks the server to start the attempt,
                // answered under request_tag_start_o_test.
                if(testCategory == 0) {
                    startBoardPaper();}
                else if(testCategory == 4){
                    startTGTests();
                }
                else {
                    showProgressDialog(null);
                    new com.quavodor.school.modules.olympiad.TestManager(new TestParser(), TestInstructionActivity.this).startTest("request_tag_start_o_test",testId,testExpirationId);
                }
            }
        });
    }

    private void startTGTests() {
        // Until the instructions reply has arrived there is no duration to pass, so a tap does
        // nothing.
        if (testInstructions == null) {
            return;
        }
        Intent intent = new Intent(this,TestScreenActivity.class);
        intent.putExtra("testId", testId);
        // For category 4 the duration is passed as given, the same value the category 4 branch of
        // onAPIResponse shows as seconds, and the test always opens at question 1.
        intent.putExtra("Test_Duration", testInstructions.getDuration());
        intent.putExtra("CurrentQuestion", 1);
        intent.putExtra("test_category",testCategory);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("testType", testType);
        startActivity(intent);
        finish();

    }

    private void startBoardPaper() {
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTestQuestions(String.valueOf(testId), testCategory, "board_paper_data");
        showProgressDialog(null);
        if (OfflineUtils.isValidOfflineUser)
            putOfflineData();
    }

    private void handleBoardPaperResponse(AppData appData) {
        // The reply is saved with SharedPrefUtils even when it is not a board paper solution; only
        // a BoardPaperSolution becomes the app's current content and opens the solution screen,
        // otherwise the user stays here.
        QuavodorContent focusContent = (QuavodorContent) appData;
        SharedPrefUtils.writeObject(focusContent, this);
        if (focusContent != null && focusContent instanceof BoardPaperSolution) {
            QuavodorApplication.getInstance().setContent(focusContent);
            Intent i = new Intent(this, BoardpaperSolutionActivity.class);
            i.putExtra("subjectId",subjectId);
            openActivity(i);
            this.finish();
        }
    }

    private void putOfflineData() {
        // Copies the current test id and category into the app-wide OfflineData and stores it back
        // on the application; the object from getOfflineData is assumed to be non-null.
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        offlineData.setTestId(testId);
        offlineData.setTestCategory(testCategory);
        QuavodorApplication.getInstance().setOfflineData(offlineData);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void sendInternalPageView() {

    }

    public void sendInternalTracking() {
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The primary color is set first and replaced by the offline theme color when the switch
        // mode flag is on.
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        if (SharedPrefUtils.getSwitchMode())
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow logs a Close event and finishes; returning true marks the item as
            // handled, while other items go to the base class.
            case android.R.id.home:
                sendGAEvents("Test", "Instructions", "Close");
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        // A null reply only hides the dialog and leaves the screen open; a failed reply hides it,
        // lets the base class handle the error and closes the screen.
        if (response != null) {
            if (response.isSucceeded()) {
                switch (requestTag) {
                    case "request_tag_get_o_test_instructions":
                    case "get_tg_instructions_tag":
                        hideProgressDialog();
                        testInstructions = (TestInstructionsData) response.getData();
                        // Time source in seconds: the saved attempt's remaining time comes first,
                        // category 4 durations are already in seconds, and other durations are
                        // minutes, so 90 becomes 5400 seconds.
                        if(attemptHistoryData!=null){
                            calculateTime(attemptHistoryData.getTime_left());
                        } else if (testCategory == 4) {
                            calculateTime(testInstructions.getDuration());
                        } else {
                            calculateTime(testInstructions.getDuration() * 60);
                        }
                        tvNoOfQues.setText("" + testInstructions.getNoOfQuestions());
                        // With empty instruction text the plain layout stays visible and the web
                        // view is not loaded.
                        if (!testInstructions.getInstructions().equals("")) {
                            llInstructions.setVisibility(View.GONE);
                            wvInstructions.setVisibility(View.VISIBLE);
                            try {
                                // URLEncoder turns spaces into '+', which loadData would show
                                // literally, so they are turned back into spaces while other
                                // characters stay percent-encoded.
                                wvInstructions.loadData(URLEncoder.encode(testInstructions.getInstructions(), "utf-8").replaceAll("\\+", " "), "text/html; charset=UTF-8", null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The TG instructions reply carries the test user id, which from here on
                        // is the testId that startTGTests passes on.
                        if(requestTag.equalsIgnoreCase("get_tg_instructions_tag")){
                            testId = testInstructions.getTestUserId();
                        }
                        break;
                    case "request_tag_start_o_test":
                        hideProgressDialog();
                        try {
                            // A JSONException from parsing is routed to onAPIParsingException,
                            // which closes the screen.
                            parseStartTestRespone(response.getData().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAPIParsingException(e, requestTag);
                        }
                        break;
                    case "board_paper_data":
                        hideProgressDialog();
                        handleBoardPaperResponse(response);
                        break;
                    case "get_slo_id_tag":
                        handleSloIdResponse(response);
                        break;
                }
            } else {
                hideProgressDialog();
                handleCommonErrors(response);
                finish();
            }
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds and leaves out any zero part; 5400 gives
     * hours 1, minutes 30 and seconds 0, so the text is "01 hour 30 min ". A total of zero seconds
     * leaves the text empty.
     */
    private void calculateTime(int seconds) {
        int secs = seconds % 60;
        int totalMinutes = seconds / 60;
        int minutes = totalMinutes % 60;
        int hours = seconds / 60 / 60;
        StringBuilder timeBuilder = new StringBuilder();
        if (hours > 0) {
            timeBuilder.append(getPaddedString(hours, " hour "));
        }
        timeBuilder.append(getPaddedString(minutes, " min "));
        timeBuilder.append(getPaddedString(secs, " secs "));
        tvTime.setText(timeBuilder.toString());
    }

    /**
     * Numbers 1 to 9 get a leading zero, so 5 with " min " gives "05 min "; zero or negative
     * numbers give an empty string, which drops that part.
     */
    private synchronized String getPaddedString(int number, String string) {
        if (number > 0) {
            if(number<10)
                return "0"+number + string;
            return number + string;
        }
        return "";
    }

    private void handleSloIdResponse(AppData response) {
        TestManager testManager = new TestManager(new TestParser(), this);
        // TestUtility joins the reply's list into a comma-separated id string, which is kept in
        // the field for the instructions request below.
        sloIds = TestUtility.getCommaSeparatedSloIds((ArrayList) response.getData());
        putOfflineData();
        // When the list yields no SLO ids, the progress dialog is hidden and the screen closes.
        if (sloIds != null && !sloIds.trim().equals("")) {
            testManager.getTGInstructions(sloIds, textBookId, String.valueOf(subjectId), chapter_selected);
        } else {
            hideProgressDialog();
            finish();
        }
    }

    private void getSloIdsForChapters(TestManager testManager) {
        // The reply comes back to onAPIResponse under get_slo_id_tag and continues in
        // handleSloIdResponse.
        testManager.getSloIdForChapters(chapter_selected, "get_slo_id_tag");
    }

    private void parseStartTestRespone(String jsonObj) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonObj);
        AppData appData = new AppData();
        // Status 1 means the server started or resumed the attempt; any other status shows the
        // server's message and keeps this screen open.
        if (jsonObject.getInt("status") == 1) { // Success
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonResult = jsonData.getJSONObject("TestUser");
            // Unparsable values fall back to 0, 0 and question 1, but a missing key throws a
            // JSONException from getString.
            int TestUserId = Utils.parseInt(jsonResult.getString("id"), 0);
            int timeLeft = Utils.parseInt(jsonResult.getString("timeLeft"), 0);
            int currentQuestion = Utils.parseInt(jsonResult.getString("currentQuestion"), 1);
            Intent intent = new Intent(this, TestScreenActivity.class);
            intent.putExtra("testId", testId);
            // Unlike the category 4 path, the duration here is the server's remaining time, so a
            // resumed attempt continues with its remaining time and current question.
            intent.putExtra("Test_Duration", timeLeft);
            intent.putExtra("CurrentQuestion", currentQuestion);
            intent.putExtra("testUserId",TestUserId);
            intent.putExtra("test_category", testCategory);
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("testType", testType);
            intent.putExtra("testExpirationId", testExpirationId);
            if(attemptHistoryData!=null){
                Bundle bundle  = new Bundle();
                bundle.putSerializable("attemptHistory", attemptHistoryData);
                intent.putExtras(bundle);
            }
            // Category 8 also forwards the textbook and chapter ids from the launching intent,
            // read with 0 as the default.
            if(testCategory == 8){
                intent.putExtra("textbookId", getIntent().getIntExtra("textbookId",0));
                intent.putExtra("chapterId", getIntent().getIntExtra("chapterId",0));
            }
            startActivity(intent);
            finish();
        } else {
            showShortToast(jsonObject.optString("message"));
        }

    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        // Server errors hide the dialog, show the message and close the screen.
        hideProgressDialog();
        showShortToast(message);
        this.finish();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        // Parsing failures close the screen without a message.
        hideProgressDialog();
        this.finish();
    }
}
