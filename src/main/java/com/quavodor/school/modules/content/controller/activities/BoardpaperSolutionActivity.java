/*
 * Reads a board paper from the application's shared content slot, builds one HTML page of its
 * numbered questions and solutions, and shows that page in a WebView under a toolbar titled with
 * the paper's name. If the slot holds anything else, including null, the screen closes at once.
 * The up arrow also finishes the activity.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

/**
 * A board paper with each question's solution, from the content the test instructions screen
 * handed to the application.
 */
public class BoardpaperSolutionActivity extends com.quavodor.school.application.controller.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object content = QuavodorApplication.getInstance().getContent();
        // instanceof is false for null, so an empty slot closes the screen as well; this runs
        // before setContentView, and the return keeps onCreate from going on after finish().
        if (!(content instanceof BoardPaperSolution)) {
            finish();
            return;
        }
        BoardPaperSolution paper = (BoardPaperSolution) content;
        setContentView(R.layout.activity_boardpaper_solution);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(paper.getTitle());
        }
        StringBuilder html = new StringBuilder("<html><body>");
        // Numbering starts at 1 and rises by one per question, so a paper of three questions shows
        // Q1., Q2. and Q3.
        int number = 1;
        for (TestQuestionData question : paper.getQuestions()) {
            // Question and solution text is appended as raw HTML, so any markup in it is rendered
            // rather than shown as text.
            html.append("<p><b>Q").append(number++).append(".</b> ").append(question.getQuestion()).append("</p>")
                    .append("<div style='color:#2e7d32'><b>").append(getString(R.string.solution_label)).append("</b> ")
                    .append(question.getSolution()).append("</div><hr/>");
        }
        html.append("</body></html>");
        WebView webView = (WebView) findViewById(R.id.wvBoardPaper);
        webView.getSettings().setJavaScriptEnabled(true);
        // The asset base URL lets relative references in the HTML, such as images, resolve against
        // the app's bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendInternalPageView() {
    }
}
