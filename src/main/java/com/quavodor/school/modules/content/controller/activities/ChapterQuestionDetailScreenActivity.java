/*
 * Shows a list of question records, passed in the launching intent, as one page each in a pager.
 * It starts at a chosen position and puts the current record's exam name, type and year in the
 * toolbar text. onCreate takes the start position from the intent or, after recreation, from the
 * saved state. inizializeUI then builds the pager with an adapter that makes one
 * BookmarkQuestionsScreenFragment per record. A page-change listener keeps currentPosition and the
 * title in step, and onSaveInstanceState stores the pager's item so the position survives
 * recreation.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;
import java.util.List;

public class ChapterQuestionDetailScreenActivity extends BaseActivity implements
        BookmarkQuestionsScreenFragment.OnSolutionClickHandler {

    private NonSwipeableViewPager viewPager;
    private TextView tvTimer;
    private ImageButton imNext;
    ImageView ivPauseTest, ivQuestion;
    DisplayMetrics metrics;
    int width, height;
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<TestQuestionData>();
    /**
     * Index of the shown question; it is -1 only until onCreate reads the start position.
     */
    int currentPosition = -1;
    Float y1 = 0.0f, y2 = 0.0f;
    int minDiff = 50;
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_screen);
        this.savedInstanceState = savedInstanceState;

        metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;


        currentPosition = getIntent().getIntExtra("CurrentQuestionPosition",
                0);
        // Saved state wins over the intent extra, so after recreation the pager position stored in
        // onSaveInstanceState replaces the launch position; both default to 0.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(
                    "CurrentQuestionPostion", 0);
        }
        inizializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pager's live item rather than currentPosition, under the same key onCreate
        // reads back.
        outState.putInt("CurrentQuestionPostion", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);

    }

    private void inizializeUI() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);

        tvTimer = (TextView) findViewById(R.id.tvTimer);
        ivPauseTest = (ImageView) findViewById(R.id.ivPauseTest);
        ivPauseTest.setVisibility(View.GONE);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        ivQuestion.setVisibility(View.GONE);

        imNext = (ImageButton) findViewById(R.id.imNext);
        imNext.setVisibility(View.GONE);
        // A nonzero subjectid extra recolours the toolbar with the primary colour; zero or an
        // absent extra keeps the layout's colour.
        if (getIntent().getIntExtra("subjectid", 0) != 0)
            ((RelativeLayout) findViewById(R.id.toolbar))
                    .setBackgroundColor(getResources().getColor(
                            R.color.color_primary));

        // The list arrives serialized under QuestionList and is cast to ArrayList, so getExtras
        // must be non-null and the extra must hold such a list.
        testQuestionDataList = (ArrayList<TestQuestionData>) getIntent().getExtras().getSerializable(
                "QuestionList");
        final TestScreenViewPagerAdapter adapter = new TestScreenViewPagerAdapter(
                getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(adapter);
        // The pager shows item 0 by default, so only a nonzero position needs setCurrentItem.
        if (currentPosition != 0)
            viewPager.setCurrentItem(currentPosition);
        else
            currentPosition = 0;

        // The position must index the list; an empty list or an out-of-range saved position makes
        // get throw.
        TestQuestionData testQuestionData = adapter.getTestQuestionDataList()
                .get(currentPosition);
        // Parts are joined by single spaces, e.g. name A, type B and year C give "A B C".
        String chapterName = (testQuestionData.getExamName() + " "
                + testQuestionData.getExamType() + " " + testQuestionData
                .getExamYear());
        tvTimer.setText(chapterName);
        // When all three parts are empty strings the text is just two spaces, which trims to empty
        // and falls back to a fixed label.
        if (chapterName.trim().equalsIgnoreCase("") || chapterName.equalsIgnoreCase("null"))
            tvTimer.setText("Bookmarked Questions");
        // On each page change the title is rebuilt the same way as above, but without the fallback
        // check.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                TestQuestionData testQuestionData = adapter
                        .getTestQuestionDataList().get(currentPosition);
                String chapterName = (testQuestionData.getExamName() + " "
                        + testQuestionData.getExamType() + " " + testQuestionData
                        .getExamYear());
                tvTimer.setText(chapterName);


            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });



        ivPauseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

    }

    @Override
    public void onBackPressed() {
        finish();
        return;
    }

    @Override
    public void onSolutionClicked(TestQuestionData testQuestionData) {

    }


    @Override
    public void sendInternalPageView() {

    }


    /**
     * FragmentStatePagerAdapter creates page fragments on demand and may destroy off-screen ones
     * while keeping their saved state. Each page is therefore a fresh fragment built from the
     * record at its index.
     */
    public class TestScreenViewPagerAdapter extends FragmentStatePagerAdapter {

        List<TestQuestionData> testQuestionDataList;

        public TestScreenViewPagerAdapter(FragmentManager fm,
                                          List<TestQuestionData> testQuestionDataList) {
            super(fm);
            this.testQuestionDataList = testQuestionDataList;

        }

        /**
         * Returns the same list reference the pager pages through, so a position looks up the
         * record actually shown.
         */
        public List<TestQuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            return BookmarkQuestionsScreenFragment.create(
                    testQuestionDataList.get(position), position);

        }


        @Override
        public int getCount() {
            return testQuestionDataList.size();
        }

    }
}
