package com.quavodor.school.modules.content.controller.activities;

import android.support.v4.app.Fragment;

import com.quavodor.school.modules.content.controller.fragments.FragmentTextbookSolutions;

/**
 * Solutions of a chapter of a solutions-only textbook (int extras subjectId, textbookID,
 * chapter1d, gradeId, boardId; String title, subTitle).
 */
public class TextBookSolutionActivity extends ContentHostActivity {

    @Override
    protected Fragment createContent() {
        return FragmentTextbookSolutions.newInstance();
    }

    @Override
    protected String getScreenTitle() {
        return getIntent().getStringExtra("subTitle") + ": " + getIntent().getStringExtra("title");
    }
}
