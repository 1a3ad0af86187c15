/*
 * Lists the user's stored challenge notifications a page at a time and lets a tap turn an unplayed
 * challenge into a game. onCreate wires the list and loads the first page. The scroll listener
 * pulls further pages from the local store until a short page sets mAllLoaded. A tap goes through
 * accept, which checks the type and the played sets, keeps the row in mAccepted and requests its
 * questions. onAPIResponse then reads mAccepted to start the questionnaire and closes this screen.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants.NOTIFICATION_READ_STATUS;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants.NOTIFICATION_TYPE;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The stored challenge notifications of the user's textbook, 20 at a time; showing them marks
 * them read. A challenge (PUBLISH) or reminder (REMIND) for a set not yet played can be accepted:
 * its questions are loaded and the set is played against the challenger.
 */
public class ChallengeNotificationActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Page size for the local store query; a page shorter than this marks the end of the list.
     */
    private static final int PAGE = 20;
    /**
     * Grows page by page in store order; its size is the offset of the next query, and list
     * positions index straight into it.
     */
    private final ArrayList<NotificationData> mNotifications = new ArrayList<>();
    /**
     * Per-set stats passed in by the launching intent; may be null, in which case no set counts as
     * played.
     */
    private ArrayList<TestStatsModel> mTestStats;
    private NotificationAdapter mAdapter;
    /**
     * Set once a page comes back short or null; it is never cleared, so after that scrolling to
     * the bottom stops querying.
     */
    private boolean mAllLoaded;
    /**
     * The notification whose questions are being fetched, kept so the asynchronous reply can tell
     * which set to start.
     */
    private NotificationData mAccepted;
    private final ChallengeNotificationDaoManager mDaoManager = new ChallengeNotificationDaoManager();

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("challenger_notifications"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_notification);
        setupToolbar();
        // Read by isPlayed both on tap and for every row's Play or Played label.
        mTestStats = getIntent().getParcelableArrayListExtra(TestStatsModel.class.getSimpleName());
        ListView listView = (ListView) findViewById(R.id.lv_notifications);
        mAdapter = new NotificationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accept(mNotifications.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires only when the last row is on screen (first + visible == total, e.g. 0 + 20
                // == 20). total > 0 keeps an empty list from looping on loads, and mAllLoaded
                // stops it once the store is exhausted.
                if (!mAllLoaded && total > 0 && first + visible == total) {
                    loadNextPage();
                }
            }
        });
        // First page; the scroll listener takes over from here.
        loadNextPage();
    }

    @Override
    protected void setupToolbar() {
        setupBackToolbar("Challenges");
    }

    private void loadNextPage() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Offset is the count already held, so pages follow on: 0, then 20, then 40. Results are
        // limited to the user's textbook, derived from the grade, and to the user's ID.
        List<NotificationData> page = mDaoManager.getNextnNotifications(mNotifications.size(), PAGE,
                ChallengeUtility.getUserTextBookId(profile.getGradeId()), profile.getUserId());
        // A short page means nothing is left. With exactly 40 stored rows the third query returns
        // 0 rows and only then ends the paging.
        if (page == null || page.size() < PAGE) {
            mAllLoaded = true;
        }
        if (page != null) {
            for (NotificationData notification : page) {
                // Showing a row counts as reading it: unread rows are flipped to read and written
                // back at once, so the store holds read status before the list redraws.
                if (notification.getNotificationReadStatus() == NOTIFICATION_READ_STATUS.UNREAD.ordinal()) {
                    notification.setNotificationReadStatus(NOTIFICATION_READ_STATUS.READ.ordinal());
                    mDaoManager.saveDataOrUpdate(notification);
                }
                mNotifications.add(notification);
            }
        }
        // The empty message depends on the whole list, not the page, so it hides once any row has
        // loaded.
        findViewById(R.id.txt_no_notifications).setVisibility(mNotifications.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private boolean isChallenge(NotificationData notification) {
        int type = notification.getNotificationType();
        // Types are stored as enum ordinals, so they are compared through ordinal() rather than
        // the constants.
        return type == NOTIFICATION_TYPE.PUBLISH.ordinal() || type == NOTIFICATION_TYPE.REMIND.ordinal();
    }

    /**
     * Matches on set ID and needs getIsAttempted() == 1; a stats entry for the same set that was
     * not attempted does not count.
     */
    private boolean isPlayed(String testStcMapId) {
        if (mTestStats != null) {
            for (TestStatsModel stats : mTestStats) {
                if (stats.getIsAttempted() == 1 && TextUtils.equals(stats.getTestStcMapId(), testStcMapId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void accept(NotificationData notification) {
        // Taps on result and leaderboard notifications do nothing.
        if (!isChallenge(notification)) {
            return;
        }
        if (isPlayed(notification.getTestStcMapId())) {
            ChallengeUtility.showToast(this, "You have already played this set.");
            return;
        }
        // Must be set before the request goes out, because onAPIResponse reads it when the reply
        // arrives.
        mAccepted = notification;
        showProgressDialog(this);
        // Uses this activity as the listener, so the questions come back through onAPIResponse.
        new TopicManager(new TopicParser(), this).getQuestions(notification.getTestStcMapId(),
                QuavodorApplication.getInstance().getNewProfileData().getUserId(), "get_test_questions_tag");
    }

    private static String describe(NotificationData notification) {
        // A stored message always wins; the fixed texts below are only fallbacks.
        if (!TextUtils.isEmpty(notification.getMessage())) {
            return notification.getMessage();
        }
        int type = notification.getNotificationType();
        // Guards the values() index below, so a type code outside the enum gets the generic line
        // instead of an exception.
        if (type < 0 || type >= NOTIFICATION_TYPE.values().length) {
            return "You have a new challenge update";
        }
        switch (NOTIFICATION_TYPE.values()[type]) {
            case PUBLISH: return "A player challenged you to beat their score";
            case REMIND: return "A friend reminds you to take up their challenge";
            case WIN: return "You won a challenge";
            case LOSS: return "You lost a challenge";
            case TIE: return "Your challenge ended in a tie";
            case TOP_IN: return "You made it to the top of the leaderboard";
            // Any in-range type not listed above gets the dropped-out text.
            default: return "You dropped out of the top of the leaderboard";
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data == null || !data.isSucceeded()) {
            ChallengeUtility.handleChallengeModuleCommonErrors("", data, this);
            return;
        }
        ArrayList<QuestionModel> questions = (ArrayList<QuestionModel>) data.getData();
        // A null mAccepted or an empty question list cannot start a game, so the user is told the
        // challenge is gone.
        if (questions == null || questions.isEmpty() || mAccepted == null) {
            ChallengeUtility.showToast(this, "This challenge is no longer available.");
            return;
        }
        Intent intent = new Intent(this, QuestionnaireActivity.class);
        intent.putParcelableArrayListExtra(QuestionModel.class.getSimpleName(), questions);
        // The set ID goes under two keys, and the notification itself is passed on as well.
        intent.putExtra("testStcMapId", mAccepted.getTestStcMapId());
        intent.putExtra("test_id", mAccepted.getTestStcMapId());
        intent.putExtra(NotificationData.class.getSimpleName(), mAccepted);
        intent.putExtra("is_from_notificaiton", true);
        intent.putExtra("set_name", "Challenge");
        startActivity(intent);
        // Finishing here means Back from the questionnaire does not land on this list again.
        finish();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        ChallengeUtility.handleChallengeModuleCommonErrors(message, null, this);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        ChallengeUtility.handleChallengeModuleCommonErrors("", null, this);
    }

    private class NotificationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public NotificationData getItem(int position) {
            return mNotifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the stored notification ID, not the position, as the row ID.
            return getItem(position).getNotificationId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view field below is set on each call, not only on
            // inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChallengeNotificationActivity.this)
                        .inflate(R.layout.challenge_notification_item, parent, false);
            }
            NotificationData notification = getItem(position);
            ((TextView) convertView.findViewById(R.id.txt_notification_message)).setText(describe(notification));
            TextView action = (TextView) convertView.findViewById(R.id.txt_notification_action);
            // Visibility is set in both branches because a recycled row may still show the action
            // of a challenge row.
            if (isChallenge(notification)) {
                action.setVisibility(View.VISIBLE);
                action.setText(isPlayed(notification.getTestStcMapId()) ? "Played" : "Play");
            } else {
                action.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
