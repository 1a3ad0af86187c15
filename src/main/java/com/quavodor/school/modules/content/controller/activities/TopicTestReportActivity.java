/*
 * Unpacks the questions from the intent, counts how many were answered right, shows that score,
 * and lists every question through an inline adapter whose rows use ViewHolderQuestionWiseReport.
 * The public showWebView list gets one false flag per question, in the same order as the rows.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.content.controller.adapters.ViewHolderQuestionWiseReport;
import com.quavodor.school.modules.content.model.data.McQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Report of a lesson's topic test: the score, then each question with the answer given, the
 * right answer and the solution. Extras: "questions" (ArrayList of McQuestion), "title".
 */
public class TopicTestReportActivity extends BaseActivity {

    /** Per row: whether its full solution is shown. */
    public List<Boolean> showWebView = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_test_report);
        final ArrayList<McQuestion> questions = (ArrayList<McQuestion>) getIntent().getSerializableExtra("questions");
        // A missing extra yields an empty list, so the score reads 0 of 0 and the list stays
        // blank.
        final List<McQuestion> list = questions == null ? new ArrayList<McQuestion>() : questions;
        int correct = 0;
        for (McQuestion question : list) {
            // Flags are added in list order, so index i of showWebView matches row i.
            showWebView.add(false);
            // A question counts as right when choosenOption equals answer - 1; for answer 3 only
            // choosenOption 2 scores.
            if (question.getChoosenOption() == question.getAnswer() - 1) {
                correct++;
            }
        }
        setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvTopicTestScore)).setText(getString(R.string.topic_test_score, correct, list.size()));
        // The screen width is read once and handed to every holder.
        final int width = getResources().getDisplayMetrics().widthPixels;
        ((ListView) findViewById(R.id.lvQuestionReport)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                ViewHolderQuestionWiseReport holder;
                // Rows are recycled: a holder is created and tagged only for a new row, and a
                // reused row's holder is refilled below.
                if (row == null) {
                    row = LayoutInflater.from(TopicTestReportActivity.this).inflate(R.layout.question_wise_report_row, parent, false);
                    holder = new ViewHolderQuestionWiseReport(row, TopicTestReportActivity.this, width);
                    row.setTag(holder);
                } else {
                    holder = (ViewHolderQuestionWiseReport) row.getTag();
                }
                holder.getQuestionWiseReport(holder, position, list.get(position));
                // Runs on every bind, so a recycled row is refreshed for its current position.
                holder.showHideSolutionView(holder, position);
                return row;
            }
        });
    }

    @Override
    public void sendInternalPageView() {
    }
}
