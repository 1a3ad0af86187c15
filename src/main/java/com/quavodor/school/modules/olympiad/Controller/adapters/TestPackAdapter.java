/*
 * Feeds a RecyclerView with test entries in three row kinds: a today's-test card with a countdown
 * and progress bar, a header row, and an upcoming-test card. Each item's row kind comes from its
 * card type object. On a today's card, a button label and matching view tags are set from the test
 * type and its first attempt. The card then compares the test start with the server time captured
 * when the adapter was built, and shows either the action button or the countdown. Clicks on a
 * today's card are routed by tag to the attempt-history report or the instruction screen, while
 * clicks on an upcoming card go to the CallBackListener. setTimerValues feeds the progress
 * percentage.
 */
package com.quavodor.school.modules.olympiad.Controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.dashboard.CountDownTimerHelper;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestPackItem;
import com.quavodor.school.modules.olympiad.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TestPackAdapter";
    private Context mContext;
    private ArrayList<TestListingData> mDashboardItemArrayList = new ArrayList<>();
    /**
     * Starts as device time, but the constructor replaces it with server time. It is never
     * refreshed, so setButtonVisility judges whether a test has started against the moment the
     * adapter was created, not the moment of binding.
     */
    private long severTimeInMillis = System.currentTimeMillis();
    private CallBackListener callBackListener;
    /**
     * Written by setTimerValues; of these timer fields, only timeLeft and totalTime are read, by
     * getProgress.
     */
    private long secondsemaining, minuteRemaining, houRemaining;
    private long timeLeft;
    private long totalTime;

    public TestPackAdapter(Context mContext, ArrayList<TestListingData> mDashboardItemArrayList, CallBackListener callBackListener) {
        this.mContext = mContext;
        // The caller's list reference is kept as is, so later changes to that list show up only
        // after the RecyclerView is notified.
        this.mDashboardItemArrayList = mDashboardItemArrayList;
        this.callBackListener = callBackListener;
        this.severTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        
    }

    @Override
    public int getItemViewType(int pos) {
        // Every item's getTestCardType() must be a TestPackItem, or this cast throws
        // ClassCastException. The returned values 1, 2 and 3 select the layouts in
        // onCreateViewHolder and the branches in onBindViewHolder.
        return ((TestPackItem) mDashboardItemArrayList.get(pos).getTestCardType()).getTestPackDataItemType();
    }

    public TestListingData getItem(int pos) {
        // Returns null only when the list is empty. Otherwise the position is used without a
        // bounds check.
        if (mDashboardItemArrayList != null && mDashboardItemArrayList.size() > 0) {
            return mDashboardItemArrayList.get(pos);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDashboardItemArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Row kind 1 is today's test card, 2 is the header, and 3 is an upcoming test card.
        switch (viewType) {
            case 1:
                // create a new view
                View testCardLayoutView = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_todays_test_layout, parent, false);
                viewHolder = new TodaysTestViewHolder(testCardLayoutView);
                break;

            case 2:
                // create a new view
                View rowHeaderLayoutView = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(rowHeaderLayoutView);
                break;
            case 3:
                // create a new view
                View upcommingCardLayoutView = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_upcomming_test_layout, parent, false);
                viewHolder = new UpComingTesViewHolder(upcommingCardLayoutView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 1:
                TodaysTestViewHolder todaysHoldr = (TodaysTestViewHolder) holder;

                // The bar is scaled to 100 because getProgress returns a whole percentage.
                todaysHoldr.progressBar.setMax(100);
                int progress = getProgress();
                todaysHoldr.progressBar.setProgress(progress);
                TestListingData e = getItem(position);

                todaysHoldr.tvTestTime.setText(e.getTestname());

                // Sets the button label and tags first, because setButtonVisility, called at its
                // end, wires click handlers that read those tags.
                setTakeTestView(position, todaysHoldr, e);
                // Holders are recycled, so a timer left from an earlier bind would keep writing
                // into these reused text switchers unless it is cancelled before the new one
                // starts.
                if (todaysHoldr.countDownTimer != null) {
                    todaysHoldr.countDownTimer.cancel();
                }

                // The countdown length is the start time minus the current server time. For
                // example, a start of 10:00:00 with server time 09:58:00 gives 120000 ms.
                long longDate = TimeUtils.dateToMilli(e.getTestStartDate());
                CountDownTimerHelper mCountDownTimerHelper = new CountDownTimerHelper((BaseActivity) mContext);
                mCountDownTimerHelper.setColor(Color.WHITE);
                // The returned timer is kept on the holder so the next bind of this holder can
                // cancel it.
                todaysHoldr.countDownTimer = mCountDownTimerHelper.setTimer(longDate - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), todaysHoldr.tvSeconds, todaysHoldr.tvMinute, todaysHoldr.tvhours);
                break;
            case 2:
                RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
                rowHeaderViewHolder.rowHeaderTv.setText(mContext.getResources().getString(R.string.upcoming_tests));
                break;
            case 3:
                TestListingData item = getItem(position);
                UpComingTesViewHolder holder2 = (UpComingTesViewHolder) holder;

                holder2.tvTestName.setText(item.getTestname());
                holder2.tvTestDate.setText("Date: " + TimeUtils.getFormattedDate(item.getTestStartDate()));
                String time = TimeUtils.getTestTime(item.getTestStartDate(), item.getTestEndDate());
                holder2.tvTestTime.setText("Time: " + time);
                // Upcoming cards do not open screens themselves; they hand the item to the
                // listener.
                holder2.cardView.setOnClickListener(handleTestCardClick(position));
                break;
        }
    }


    /**
     * Type "2" always shows Take Test. For type "1", the first attempt decides: no attempts gives
     * Take Test, status 1 gives Resume and status 2 gives View Report. Any other type or status
     * leaves the label and tags from the holder's previous bind. The same string goes on the
     * button and the card because the click handler reads the tag of whichever view was tapped.
     */
    private void setTakeTestView(int position, TodaysTestViewHolder testPackHolder, TestListingData listingData) {
        List<AttemptHistoryData> attemptHistoryData = listingData.getAttemptsList();

        // getType() and getHasAccess() must be non-null, since trim is called on them directly.
        String type = listingData.getType().trim();
        String hasAccess = listingData.getHasAccess().trim();

        if (type.equals("2")) {
            testPackHolder.testStatusBtn.setText("Take Test");
            testPackHolder.testStatusBtn.setTag("Take Test");
            testPackHolder.cardView.setTag("Take Test");

        } else if (type.equals("1")) {
            if (attemptHistoryData == null || attemptHistoryData.size() == 0) {
                testPackHolder.testStatusBtn.setText("Take Test");
                testPackHolder.testStatusBtn.setTag("Take Test");
                testPackHolder.cardView.setTag("Take Test");
            } else if (attemptHistoryData.size() > 0) {
                if (attemptHistoryData.get(0).getStatus() == 1) {
                    testPackHolder.testStatusBtn.setText("Resume");
                    testPackHolder.testStatusBtn.setTag("Resume");
                    testPackHolder.cardView.setTag("Resume");

                } else if (attemptHistoryData.get(0).getStatus() == 2) {
                    testPackHolder.testStatusBtn.setText("View Report");
                    testPackHolder.testStatusBtn.setTag("View Report");
                    testPackHolder.cardView.setTag("View Report");
                }
            }

        }
        setButtonVisility(position, testPackHolder);

    }

    private void setViewDisabled(Button testActionBtn, boolean flag) {
        if (flag) {
            testActionBtn.setEnabled(false);
        } else {
            testActionBtn.setEnabled(true);
        }
    }

    /**
     * The start date must match yyyy-MM-dd HH:mm:ss and is parsed in the device's default time
     * zone. Once the stored server time reaches the start, the button shows, the timer hides and
     * both views get click handlers. Before the start, the handlers are cleared so the card cannot
     * be tapped. Any exception, such as a parse failure or a null date, leaves visibility and
     * handlers as they were.
     */
    private void setButtonVisility(int position, TodaysTestViewHolder testPackHolder) {
        try {
            String actualDateString = getItem(position).getTestStartDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mTestDate = sdf.parse(actualDateString);
            Date mCurrentDate = new Date(severTimeInMillis);

            // Equality is counted as started. For example, a start of 10:00:00 and a server time
            // of exactly 10:00:00 shows the button.
            if (mCurrentDate.equals(mTestDate) || mCurrentDate.after(mTestDate)) {
                testPackHolder.testStatusBtn.setVisibility(View.VISIBLE);
                testPackHolder.llTimer.setVisibility(View.GONE);
                testPackHolder.testStatusBtn.setOnClickListener(handleTodaysTestCardClick(position));
                testPackHolder.cardView.setOnClickListener(handleTodaysTestCardClick(position));
            } else {
                testPackHolder.testStatusBtn.setVisibility(View.GONE);
                testPackHolder.llTimer.setVisibility(View.VISIBLE);
                testPackHolder.testStatusBtn.setOnClickListener(null);
                testPackHolder.cardView.setOnClickListener(null);
            }

        } catch (Exception e) {

        }
    }

    /**
     * A tag of "View Report", in any letter case, opens the report; any other tag opens the
     * instruction screen. A view with no tag does nothing.
     */
    private View.OnClickListener handleTodaysTestCardClick(final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String tag = (String) v.getTag();
                    if (tag != null && tag.equalsIgnoreCase("View Report")) {
                        // View Report
                        TestListingData itemData = getItem(position);
                        showReport(itemData, itemData.getAttemptsList());
                    } else {
                        // Take Test
                        startInstructionActivity(position);
                    }
                }
            }
        };
    }

    private void startInstructionActivity(int position) {
        Intent openInstructionPage = new Intent(mContext, TestInstructionActivity.class);

        // When attempts exist, the intent also carries the test type. When the first attempt has
        // status 1, the intent additionally carries that attempt as "attemptHistory" so the
        // instruction screen can resume it.
        TestListingData itemData = getItem(position);
        if (itemData.getAttemptsList() != null) {
            if (itemData.getAttemptsList().size() > 0) {
                Intent instantIntent = new Intent(mContext, TestInstructionActivity.class);
                instantIntent.putExtra("testId", itemData.getTestid());
                instantIntent.putExtra("testType", itemData.getType());
                instantIntent.putExtra("test_category", TestConstants.TEST_CATEGORY.TEST_PREP_TESTS);
                    if (itemData.getAttemptsList().get(0).getStatus() == 1) {
                        AttemptHistoryData attemptHistory = itemData.getAttemptsList().get(0);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("attemptHistory", attemptHistory);
                        instantIntent.putExtras(bundle);

                    }
                mContext.startActivity(instantIntent);
                return;
            }
        }

        // A null or empty attempt list reaches this point, and the intent then carries only the
        // test id and category, with no test type.
        openInstructionPage.putExtra("testId", itemData.getTestid());
        openInstructionPage.putExtra("test_category", TestConstants.TEST_CATEGORY.TEST_PREP_TESTS);

        mContext.startActivity(openInstructionPage);
    }

    public class TodaysTestViewHolder extends RecyclerView.ViewHolder {

        private final TextSwitcher tvhours;
        private final TextSwitcher tvMinute;
        private final TextSwitcher tvSeconds;
        private final TextView tvTestTime;
        private ProgressBar progressBar;
        private View cardView;
        private LinearLayout llTimer;
        /**
         * Public so onBindViewHolder can cancel and replace the timer when the holder is reused.
         */
        public CountDownTimer countDownTimer;
        private Button testStatusBtn;

        public TodaysTestViewHolder(View cardView1) {
            super(cardView1);
            cardView = cardView1;
            tvhours = (TextSwitcher) cardView1.findViewById(R.id.tvhours);
            tvMinute = (TextSwitcher) cardView1.findViewById(R.id.tvMinute);
            tvSeconds = (TextSwitcher) cardView1.findViewById(R.id.tvSeconds);

            tvTestTime = (TextView) cardView1.findViewById(R.id.tvTestTime);
            progressBar = (ProgressBar) cardView1.findViewById(R.id.progressBar);
            llTimer = (LinearLayout) cardView1.findViewById(R.id.llTimer);
            testStatusBtn = (Button) cardView1.findViewById(R.id.testStatusBtn);
        }
    }

    public class UpComingTesViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTestName;
        private final TextView tvTestDate;
        private final TextView tvTestTime;
        private View cardView;

        public UpComingTesViewHolder(View cardView1) {
            super(cardView1);
            cardView = cardView1;
            tvTestName = (TextView) cardView1.findViewById(R.id.tvTestName);
            tvTestDate = (TextView) cardView1.findViewById(R.id.tvTestDate);
            tvTestTime = (TextView) cardView1.findViewById(R.id.tvTestTime);
        }
    }

    private View.OnClickListener handleTestCardClick(final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by the position captured at bind time, not by the holder's
                // current position.
                callBackListener.onclickTestCard(getItem(position));
            }
        };

    }

    public interface CallBackListener {
        void onclickTestCard(TestListingData itemData);
    }

    /**
     * Static helper that shows a long-duration toast.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


    private void showReport(TestListingData itemData, List<AttemptHistoryData> attemptsList) {
        String hasAccess = itemData.getHasAccess().trim();
        // Without access "1" the tap does nothing.
        if (hasAccess.equals("1")) {
            if (attemptsList == null || attemptsList.size() == 0) {
                showToast(mContext,
                        "None of the tests attempted yet");
            } else {
                // A single attempt with status 1 (the status that shows Resume) has nothing
                // finished to report, so a toast is shown instead of opening the history.
                if (attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                    showToast(mContext,
                            "None of the tests attempted yet");
                    return;
                }
                showTestReport(itemData, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS, false);

            }
        }
    }

    /**
     * The test id is converted with Utils.parseInt using 0 as the fallback. Like the timer helper
     * in onBindViewHolder, this cast requires the adapter's context to be a BaseActivity.
     */
    private void showTestReport(TestListingData listingData, int category, boolean isPassageTest) {
        Intent attemptHistoryIntent = new Intent(mContext, AttemptHistoryActivity.class);
        attemptHistoryIntent.putExtra("testId", Utils.parseInt(listingData.getTestid(), 0));
        attemptHistoryIntent.putExtra("test_category", category);
        ((BaseActivity) mContext).openActivity(attemptHistoryIntent);
    }


    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View headerLayoutView) {
            super(headerLayoutView);
            rowHeaderTv = (TextView) headerLayoutView.findViewById(R.id.rowHeaderTv);

        }
    }

    /**
     * Only stores the values; rows pick up the new progress the next time they are bound.
     */
    public void setTimerValues(long secodsRemaining, long minutesRemaining, long hourRemaining, long timeLeft, long totalTime) {
        this.secondsemaining = secodsRemaining;
        this.minuteRemaining = minutesRemaining;
        this.houRemaining = hourRemaining;
        this.timeLeft = timeLeft;
        this.totalTime = totalTime;

    }

    /**
     * Returns timeLeft as a whole percentage of totalTime, and 0 when either is not positive. For
     * example, timeLeft 30 and totalTime 120 gives 3000 / 120 = 25. The multiplication by 100 is
     * done in long before the int cast.
     */
    public int getProgress() {
        int prog = 0;
        if (timeLeft > 0 && totalTime > 0)
            prog = (int) ((timeLeft * 100) / totalTime);

        return prog;
    }
}
