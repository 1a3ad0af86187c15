/*
 * Builds one HTML page of a test's questions and shows it in a WebView. onCreate resolves the test
 * id, shows a progress dialog and asks TestManager, with a TestParser, for the questions. It uses
 * the generated-test request when "test_category" equals CONST_TEST_GENERATOR. The reply comes
 * back through the listener callbacks, and each one hides the dialog first. onAPIResponse pairs
 * every question with the answer from the optional attempt extra and writes its options, correct
 * answer, given answer and solution. The intent extras are the only state read by both onCreate
 * and onAPIResponse.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A test's questions with the correct answer and the solution, and, for an attempt (extra
 * "AttemptHistoryData"), the answer given. The test is extra "testId" or the "testData" listing.
 */
public class ViewSolutionsReportActivityNew extends BaseActivity implements OnAPIResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_solutions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getScreenTitle());
        setSupportActionBar(toolbar);
        // The serialized listing takes precedence over the "testId" int extra. With neither
        // present, testId is 0 and the request is sent for "0".
        TestListingData test = (TestListingData) getIntent().getSerializableExtra(TestConstants.PASSED_TEST);
        int testId = test != null ? Utils.parseInt(test.getTestid(), 0) : getIntent().getIntExtra("testId", 0);
        // The dialog stays up until onAPIResponse, onInternalServerError or onAPIParsingException
        // calls hideProgressDialog.
        showProgressDialog(this);
        // The default of -1 sends an intent that lacks the extra down the ordinary test path.
        if (getIntent().getIntExtra("test_category", -1) == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            // a generated test's id is its test user id, as in AttemptHistoryActivity
            new TestManager(new TestParser(), this).getTGTestQuestions(TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS, "" + testId);
        } else {
            new TestManager(new TestParser(), this).getTestQuestions(TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS, "" + testId);
        }
    }

    /**
     * Read once in onCreate, before setSupportActionBar. Being protected, a subclass can override
     * it to change the toolbar title.
     */
    protected String getScreenTitle() {
        return "Solutions";
    }

    /**
     * Empty, so no page view is reported for this screen.
     */
    @Override
    public void sendInternalPageView() {
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // A null or failed reply goes to handleCommonErrors and nothing is loaded, so the WebView
        // stays empty.
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        // Read from the intent on each reply. When it is absent, the given map stays empty and no
        // "Your answer" lines are written.
        AttemptHistoryData attempt = (AttemptHistoryData) getIntent().getSerializableExtra("AttemptHistoryData");
        // Maps testQuestionId to the chosen option. If the history holds the same id twice, the
        // later entry wins, e.g. 12→"1" then 12→"3" leaves "3".
        Map<Integer, String> given = new HashMap<>();
        if (attempt != null && attempt.getQuestionHistory() != null) {
            for (QuestionHistoryData answer : attempt.getQuestionHistory()) {
                given.put(answer.getTestQuestionId(), answer.getChoosenOption());
            }
        }
        StringBuilder html = new StringBuilder();
        // The cast relies on TestParser returning ArrayList<TestQuestionData> for
        // REQUEST_TAG_GET_O_TEST_QUESTIONS.
        List<TestQuestionData> questions = (List<TestQuestionData>) data.getData();
        for (int i = 0; i < questions.size(); i++) {
            TestQuestionData q = questions.get(i);
            // Numbering follows list position starting at 1, so index 0 prints "Q1.".
            html.append("<div><b>Q").append(i + 1).append(".</b> ").append(q.getQuestion());
            String[] options = {q.getOption1(), q.getOption2(), q.getOption3(), q.getOption4()};
            for (int o = 0; o < options.length; o++) {
                // Empty options are skipped but keep their number. With option3 empty the list
                // reads (1), (2), (4).
                if (!TextUtils.isEmpty(options[o])) {
                    html.append("<br/>(").append(o + 1).append(") ").append(options[o]);
                }
            }
            html.append("<p><b>Correct answer:</b> ").append(q.getAnswer());
            if (attempt != null) {
                String mine = given.get(q.getTestQuestionId());
                // A question missing from the history, or saved with "", shows "Not attempted"
                // instead of an empty answer.
                html.append("<br/><b>Your answer:</b> ").append(TextUtils.isEmpty(mine) ? "Not attempted" : mine);
            }
            // getSolution never returns null, so "null" is never printed. Each question ends with
            // a horizontal rule.
            html.append("</p><p>").append(q.getSolution()).append("</p></div><hr/>");
        }
        ((WebView) findViewById(R.id.wvSolutions)).loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html.toString()),
                "text/html", "UTF-8", null);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        // Only the server message is shown; the page stays empty.
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parse failure only hides the dialog and leaves an empty screen with no message.
        hideProgressDialog();
    }
}
