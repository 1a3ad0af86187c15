/*
 * Shows each test with its name, kind and length, and wires two buttons. A row's state comes from
 * the test's attempts. With no attempts the main button takes the test, and a first attempt with
 * status 1 makes it resume. Any other first attempt makes it retake and also shows the report
 * button. The main button needs hasAccess "1", or else it shows a paid prompt; the report button
 * opens the attempt history.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

/**
 * A subject's tests of one category (0 board papers, 2 sample papers, 3 live test series). A row
 * starts, resumes or retakes its test; "View Report" opens the attempts.
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.ViewHolder> {

    private final Context mContext;
    private List<TestListingData> mTests;
    private final SubjectData mSubject;
    private int mTestCategory;

    public TestListAdapter(Context context, List<TestListingData> tests, SubjectData subject, int testCategory) {
        this.mContext = context;
        this.mTests = tests;
        this.mSubject = subject;
        this.mTestCategory = testCategory;
    }

    /**
     * The category is read when a button is tapped, so a new value applies to later taps even on
     * rows already on screen.
     */
    public void setTestCategory(int testCategory) {
        this.mTestCategory = testCategory;
    }

    public void setListData(List<TestListingData> tests) {
        this.mTests = tests;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_paper_test_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TestListingData test = mTests.get(position);
        holder.title.setText(test.getTestname());
        // Type "2" shows as written; any other value, null included, shows as MCQ.
        holder.type.setText("2".equals(test.getType()) ? R.string.test_type_written : R.string.test_type_mcq);
        holder.duration.setText(mContext.getString(R.string.test_duration_minutes, test.getDuration()));
        List<AttemptHistoryData> attempts = test.getAttemptsList();
        // Only the first attempt decides the state. Attempts [status 1, status 2] resume, [status
        // 2] retakes, and null or empty takes the test.
        final boolean started = attempts != null && !attempts.isEmpty();
        final boolean inProgress = started && attempts.get(0).getStatus() == 1;
        holder.start.setText(!started ? R.string.test_take : inProgress ? R.string.test_resume : R.string.test_retake);
        // The report is offered only for a started test that is not in progress.
        holder.report.setVisibility(started && !inProgress ? View.VISIBLE : View.GONE);
        holder.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any hasAccess other than "1", null included, shows the paid prompt; the Context
                // must be a FragmentActivity for this cast.
                if (!"1".equals(test.getHasAccess())) {
                    CommonUtils.paidAlert(((android.support.v4.app.FragmentActivity) mContext).getSupportFragmentManager());
                    return;
                }
                // The action follows the same choice as the label, using started and inProgress
                // captured at bind time; the Context must be an Activity.
                TestUtility.startTest((Activity) mContext, test, mTestCategory,
                        !started ? ContentConstants.TEST_ACTION.START : inProgress ? ContentConstants.TEST_ACTION.RESUME
                                : ContentConstants.TEST_ACTION.RETAKE, 0, "" + mSubject.getSubjectId());
            }
        });
        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AttemptHistoryActivity.class);
                // A test id that does not parse is sent as 0.
                intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
                intent.putExtra("test_category", mTestCategory);
                intent.putExtra("subjectId", mSubject.getSubjectId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTests == null ? 0 : mTests.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, type, duration, start, report;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_test_title);
            type = (TextView) view.findViewById(R.id.tv_test_type);
            duration = (TextView) view.findViewById(R.id.tv_duration_value);
            start = (TextView) view.findViewById(R.id.btn_retake);
            report = (TextView) view.findViewById(R.id.btn_view_report);
        }
    }
}
