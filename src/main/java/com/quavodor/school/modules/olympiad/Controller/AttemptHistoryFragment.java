/*
 * Shows the result summary for one test attempt and links to three detail reports. The static
 * factory packs the test settings, the attempt record and the question list into the fragment
 * arguments. onCreate unpacks them into fields, and onCreateView fills in the score, the question
 * counts and a circular progress gauge from those fields. The gauge and headline show the supplied
 * percentile when there is one, and otherwise marks secured as a percentage of maximum marks. Each
 * report button checks connectivity, then starts a report activity carrying the test id and the
 * subject color.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleProgressBar;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class AttemptHistoryFragment extends Fragment {
    private int testCategory;
    private int testId;
    private int totalNoOfQues;
    private float maxMarks;
    /**
     * Never reassigned in this class, so the gauge and every report opened from here use the
     * primary color.
     */
    private int subjectColorId=R.color.color_primary;
    /**
     * Kept as text; onCreateView treats null, empty or the literal "null" as having no percentile.
     */
    private String percentile;
    private AttemptHistoryData attemptHistoryData;
    private ArrayList<TestQuestionData> testQuestionDataList;
    /**
     * Values are stored under string keys that onCreate reads back by the same names, so renaming
     * a key here means renaming it there too; the attempt record and the list travel as
     * Serializable values.
     */
    public static AttemptHistoryFragment create(int testId, int testCategory, int totalNoOfQues,float maxMarks, String percentile,ArrayList<TestQuestionData> testQuestionDataList, AttemptHistoryData attemptHistoryData) {
        AttemptHistoryFragment attemptHistoryFragment = new AttemptHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("testId",testId);
        args.putInt("testCategory",testCategory);
        args.putInt("totalQues",totalNoOfQues);
        args.putFloat("maxMarks",maxMarks);
        args.putString("percentile", percentile);
        args.putSerializable("AttemptHistoryData", attemptHistoryData);
        args.putSerializable("TestQuestionlist", testQuestionDataList);
        attemptHistoryFragment.setArguments(args);
        return attemptHistoryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through create: without arguments, getArguments() returns
        // null and these reads throw.
        testId = getArguments().getInt("testId");
        testCategory = getArguments().getInt("testCategory");
        totalNoOfQues = getArguments().getInt("totalQues");
        maxMarks = getArguments().getFloat("maxMarks");
        percentile = getArguments().getString("percentile");
        attemptHistoryData = (AttemptHistoryData) getArguments().getSerializable("AttemptHistoryData");
        testQuestionDataList = (ArrayList<TestQuestionData>) getArguments().getSerializable("TestQuestionlist");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_attempt_histoty_fragment, container, false);

        TextView tvttestDate = (TextView) rootView.findViewById(R.id.tvtestDate);
        CircleProgressBar textView = (CircleProgressBar) rootView.findViewById(R.id.progressPercent);
        textView.setColor(getResources().getColor(subjectColorId));
        TextView tvPercentage = (TextView) rootView.findViewById(R.id.tvPercentage);
        TextView tvTotalQues = (TextView) rootView.findViewById(R.id.tvTotalQues);
        TextView tvCorrect = (TextView) rootView.findViewById(R.id.tvCorrect);
        TextView tvIncorrect = (TextView) rootView.findViewById(R.id.tvIncorrect);
        TextView tvScore = (TextView) rootView.findViewById(R.id.tvScore);
        TextView tvTopperScore = (TextView) rootView.findViewById(R.id.tvTopperScore);
        TextView tvPercentile = (TextView) rootView.findViewById(R.id.tvPercentile);
        TextView tvpercentileHeading = (TextView) rootView.findViewById(R.id.tvpercentileHeading);
        tvttestDate.setText(CommonUtils.getDate(attemptHistoryData.getAttempDate(),"dd MMM yyyy"));
        tvTotalQues.setText(totalNoOfQues+"");

        // Rounds the score to two decimals and then trims trailing zeros, e.g. 7.456 becomes 746
        // hundredths, 7.46, then "7.46", and 5.0 becomes "5.00" and then "5".
        float specifiedDecimalValue = (Math.round((attemptHistoryData.getMarksSecured()) * 100))/(float)100;
        String sRating = (new BigDecimal(specifiedDecimalValue)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

        // A zero score is shown as "0" rather than "0.00".
        tvScore.setText(sRating .equals("0.00")?"0":sRating);
        tvIncorrect.setText(attemptHistoryData.getIncorrectQues()+"");
        // Category 4 counts correct answers against all questions, and other categories count them
        // against attempted questions. For example, with 20 questions, 3 incorrect and 2 skipped,
        // category 4 shows 15.
        tvCorrect.setText((testCategory==4 ? (totalNoOfQues - (attemptHistoryData.getIncorrectQues()+attemptHistoryData.getSkippedQues()))
                : (attemptHistoryData.getTotalQuesAttempt() - (attemptHistoryData.getIncorrectQues()+attemptHistoryData.getSkippedQues())))+ "");

        // A supplied percentile fills both labels and the gauge; otherwise the same places show
        // the computed percentage.
        if(percentile!=null && !percentile.equals("null") && !percentile.equals("")){
            tvpercentileHeading.setText("Percentile");
            tvPercentile.setText(percentile+"%");
            tvPercentage.setText(percentile+"%");
            // The percentile text must parse as a number here, because Float.valueOf throws on
            // anything else.
            textView.setProgressWithAnimation(Float.valueOf(percentile));
        }else{
            tvpercentileHeading.setText("Percentage");
            tvPercentile.setText(getUserPreviousPerformancePercentageText(maxMarks, attemptHistoryData.getMarksSecured())+"%");
            tvPercentage.setText(getUserPreviousPerformancePercentageText(maxMarks, attemptHistoryData.getMarksSecured())+"%");
            textView.setProgressWithAnimation(getUserPreviousPerformancePercentage(maxMarks, attemptHistoryData.getMarksSecured()));
        }
        View tvtimeTaken = (TextView) rootView.findViewById(R.id.tvTimeTaken);

        // While the button is gone it cannot be tapped, even though its listener is still attached
        // below.
        if(OfflineUtils.validateUser()){
            tvtimeTaken.setVisibility(View.GONE);
        }

        tvtimeTaken.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The report opens when the device is online or when validateUser() is
                        // true; only when both are false does a toast appear and the click stop.
                        if (!Utils.isInternetConnected(getActivity())&& !OfflineUtils.validateUser()){
                            ((BaseActivity)getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                            return;
                        }
                        Intent intent = new Intent(getActivity(),TimeTakenReportActivity.class);
                        intent.putExtra("testUserId", attemptHistoryData.getTestUserId());
                        intent.putExtra("subjectColorId", subjectColorId);
                        intent.putExtra("testId", testId);
                        startActivity(intent);
                    }
                }
        );

        View tvTopicWiseReport = (TextView) rootView.findViewById(R.id.tvTopicWiseReport);

        tvTopicWiseReport.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isInternetConnected(getActivity())&& !OfflineUtils.validateUser()){
                            ((BaseActivity)getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                            return;
                        }
                        // This report gets the same three extras as the time-taken report.
                        Intent intent = new Intent(getActivity(),TopicWiseReportActivity.class);
                        intent.putExtra("testUserId", attemptHistoryData.getTestUserId());
                        intent.putExtra("subjectColorId", subjectColorId);
                        intent.putExtra("testId", testId);

                        startActivity(intent);
                    }
                }
        );

        View tvViewSolutions = (TextView) rootView.findViewById(R.id.tvViewSolutions);
        tvViewSolutions.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isInternetConnected(getActivity())&& !OfflineUtils.validateUser()){
                            ((BaseActivity)getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                            return;
                        }

                        // Unlike the other two reports, this one receives the test category and
                        // the whole attempt record instead of the test user id.
                        Intent intent = new Intent(getActivity(),ViewSolutionsReportActivityNew.class);
                        intent.putExtra("testId", testId);
                        intent.putExtra("subjectColorId", subjectColorId);
                        intent.putExtra("test_category", testCategory);
                        Bundle args = new Bundle();
                        args.putSerializable("AttemptHistoryData", attemptHistoryData);
                        intent.putExtras(args);
                        startActivity(intent);
                    }
                }
        );
        return rootView;
    }

    /**
     * Returns marks as a percentage of maxMarks, rounded to two decimals, e.g. 30 of 40 gives
     * 75.0. Zero or negative marks return 0 without dividing.
     */
    private float getUserPreviousPerformancePercentage(float maxMarks,float userMarks) {
        float percentage = 0;
        if(userMarks>0) {
            percentage = (userMarks * 100) / (maxMarks);
            float userPercent = (Math.round(percentage * 100)) / (float) 100;
            percentage = userPercent;
        }
        return  percentage;
    }

    /**
     * Text form of the same percentage: 1 of 3 gives 33.333…, rounded to 33.33, shown as "33.33";
     * 30 of 40 gives "75". Zero or negative marks give "0".
     */
    private String getUserPreviousPerformancePercentageText(float maxMarks,float userMarks) {
        float percentage = 0;
        String sRating = "0";
        if(userMarks>0) {
            percentage = (userMarks * 100) / (maxMarks);
            MLog.e("Rating", percentage + "");
            float specifiedDecimalValue = (Math.round((percentage) * 100)) / (float) 100;
             sRating = (new BigDecimal(specifiedDecimalValue)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        }
        return  sRating .equals("0.00")?"0":sRating;
    }
}
