/*
 * Shows exam-preparation lists in a tabbed pager. onCreate must call initUi first, because it sets
 * the layout that the later view lookups rely on. It then reads the launch extras before building
 * the toolbar and tabs, since the title and the tab set depend on them. The extras decide whether
 * a leading "TESTS" tab appears and which tab opens first. The titles and the flag go to
 * ExamPrepPagerAdapter.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.olympiad.Controller.adapters.ExamPrepPagerAdapter;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExamPrepActivity extends BaseActivity{
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean isAitsTab;
    private String testFeature = "";
    private String courseName = "";
    /**
     * Default three-tab set, cut down to two in setUpTabs when the AITS flag is false.
     */
    private String[] tabTitles = new String[]{"TESTS", "SAMPLE PAPERS", "SOLVED PAPERS"};
    private List<String> tabList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
        getIntentData();
        setupToolbar();
        setUpTabs();
    }


    @Override
    public void sendInternalPageView() {
    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_exam_prep);
        viewPager = (ViewPager)findViewById(R.id.vpTests);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
    }

    private void getIntentData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            return;
        }
        // Only the three known keys are read; other keys are ignored, and missing keys keep the
        // field defaults.
        for(String key: bundle.keySet())
        {
            switch(key)
            {
                case "passed_is_aits_tab":
                    isAitsTab = bundle.getBoolean("passed_is_aits_tab");
                    break;
                case "testFeature":
                    testFeature = bundle.getString("testFeature");
                    break;
                case "courseName":
                    courseName = bundle.getString("courseName");
                    break;
            }

        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // In switch mode the toolbar takes the offline theme color.
        if (SharedPrefUtils.getSwitchMode()) {
            if (toolbar != null) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
            }
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is courseName, which stays empty when the extra was not passed.
            actionBar.setTitle(courseName);
        }
    }


    private void setUpTabs()
    {
        tabList = Arrays.asList(tabTitles);
        // Without the AITS flag, the "TESTS" tab is dropped, leaving two tabs.
        if (!isAitsTab)
        {
            tabTitles = new String[]{"SAMPLE PAPERS", "SOLVED PAPERS"};
            tabList = Arrays.asList(tabTitles);
        }
        ExamPrepPagerAdapter examPrepPagerAdapter = new ExamPrepPagerAdapter(getSupportFragmentManager(), tabList,isAitsTab);
        viewPager.setAdapter(examPrepPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after the adapter is set, so the chosen index exists in the pager.
        viewPager.setCurrentItem(getTabSelectionIndex());
    }

    private int getTabSelectionIndex()
    {
        // The tab index depends on whether "TESTS" leads the list: feature "5" opens index 1 with
        // the AITS flag and 0 without it, "3" opens 2 or 1, and any other value opens the first
        // tab.
        switch (testFeature)
        {
            case "5": //Sample Paper Tab
                return isAitsTab ? 1 : 0;
            case "3": //Solved Paper Tab
                return isAitsTab ? 2 : 1;
            default://first tab
                return 0;
        }
    }
}
