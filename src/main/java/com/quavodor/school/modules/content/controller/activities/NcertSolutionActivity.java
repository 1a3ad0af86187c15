/*
 * Hosts FragmentTextbookSolutions and titles the screen as "subTitle: title" from the intent, so
 * "Maths" and "Algebra" give "Maths: Algebra"; a missing extra shows as the text null.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.support.v4.app.Fragment;

import com.quavodor.school.modules.content.controller.fragments.FragmentTextbookSolutions;

/** NCERT solutions of a chapter (extras as TextBookSolutionActivity). */
public class NcertSolutionActivity extends ContentHostActivity {

    @Override
    protected Fragment createContent() {
        return FragmentTextbookSolutions.newInstance();
    }

    @Override
    protected String getScreenTitle() {
        return getIntent().getStringExtra("subTitle") + ": " + getIntent().getStringExtra("title");
    }
}
