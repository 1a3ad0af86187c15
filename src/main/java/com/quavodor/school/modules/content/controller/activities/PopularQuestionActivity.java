/*
 * Hosts a question-list fragment declared in its layout and asks it to load the popular questions
 * for one chapter. initUi, run from onCreate, sets the layout and toolbar, reads the subject,
 * textbook and chapter ids from the intent extras, then passes them to the fragment. The order
 * matters: the toolbar and fragment exist only after setContentView, and the ids must be read
 * before the fetch. The toolbar's up arrow finishes the screen.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.content.controller.fragments.FragmentAskAndAnswerList;

public class PopularQuestionActivity extends BaseActivity {

    /**
     * Each id stays null when its extra is absent and is passed on to the fetch as null.
     */
    private String mSubjectId,mTextbookId,mChapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    @Override
    public void initUi() {
        setContentView(R.layout.content_populer_questions_list);
        setupToolbar();
        getBundleExtras();
        setData();
    }

    @Override
    public void sendInternalPageView() {

    }

    @Override
    protected void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Zero insets let the toolbar content start at its edges.
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.popular_ques_text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home; finishing returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getBundleExtras() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            return;
        }
        // Walks the keys that are present; only the three keys below are read and any others are
        // ignored. Values are read with getString, so a non-string value under one of these keys
        // yields null.
        for (String key : extra.keySet()) {
            switch (key) {
                case "textbookID":
                    mTextbookId = extra.getString("textbookID");
                    break;
                case "subjectId":
                    mSubjectId = extra.getString("subjectId");
                    break;
                case "chapter1d":
                    mChapterId = extra.getString("chapter1d");
                    break;
                default:
            }
        }
    }

    private void setData() {
        // The fragment is declared in the layout under this id. The cast assumes it is a
        // FragmentAskAndAnswerList, and findFragmentById returns null if no fragment has that id.
        FragmentAskAndAnswerList fragmentAskAndAnswerList = (FragmentAskAndAnswerList) getSupportFragmentManager()
                .findFragmentById(R.id.fragPopulerQuestionList);
        fragmentAskAndAnswerList.fetchChapterPopularQuestions(mSubjectId,mTextbookId,mChapterId);
    }
}
