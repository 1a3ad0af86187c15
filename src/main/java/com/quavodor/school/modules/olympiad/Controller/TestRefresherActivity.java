package com.quavodor.school.modules.olympiad.Controller;

/** Revision before a test (bundle "testData"): its solved questions with their solutions. */
public class TestRefresherActivity extends ViewSolutionsReportActivityNew {

    @Override
    protected String getScreenTitle() {
        return "Solved Questions";
    }
}
