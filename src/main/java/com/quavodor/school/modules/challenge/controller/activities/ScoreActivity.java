/*
 * Shows the outcome of a played set and offers the next challenges. onCreate reads the score, set
 * and optional notification from the intent and starts up to three requests with this activity as
 * the listener. Taps start more: publishing the score and reminding a friend. Every reply comes
 * back to onAPIResponse, which switches on the request tag to fill the record line or the friend
 * rows, or to show the match result or a toast. mTestStcMapId and mUserId, both set in onCreate,
 * key all of these requests.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.ChallengeSearchModel;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.SearchFriendsDataModel;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationManager;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.challenge.model.parser.NotificationParser;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The result of a challenge set: the score, the player's record on the set, and who to challenge
 * next: a random player (the score is published) or a friend (a friend who has not played yet
 * can be reminded). A set played from a challenge notification is reported back to the
 * challenger, and the result of that match is shown.
 */
public class ScoreActivity extends BaseActivity implements OnAPIResponseListener {

    private String mTestStcMapId;
    private int mUserId;
    private TextView mResultTv, mRecordTv;
    private LinearLayout mFriendsLl;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("challenger_score"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        // The same key that the notification screen writes for the set ID.
        mTestStcMapId = getIntent().getStringExtra("testStcMapId");
        mUserId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        ((TextView) findViewById(R.id.txt_score_value)).setText(String.valueOf(getIntent().getIntExtra("score", 0)));
        String setName = getIntent().getStringExtra("set_name");
        String topic = getIntent().getStringExtra("slo_title");
        ((TextView) findViewById(R.id.txt_set_name)).setText(TextUtils.isEmpty(topic) ? setName : topic + " - " + setName);
        mResultTv = (TextView) findViewById(R.id.txt_challenge_result);
        mRecordTv = (TextView) findViewById(R.id.txt_challenge_record);
        mFriendsLl = (LinearLayout) findViewById(R.id.ll_friends);
        findViewById(R.id.btn_challenge_random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply only ends in a toast under "publish_score_tag".
                new ChallengeNotificationManager(new NotificationParser(), ScoreActivity.this)
                        .publishScore("" + mUserId, mTestStcMapId, "publish_score_tag");
            }
        });
        findViewById(R.id.btn_score_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Present only when the intent carries a notification; its absence means the set was not
        // played as an answer to a challenge.
        NotificationData challenge = getIntent().getParcelableExtra(NotificationData.class.getSimpleName());
        if (challenge != null) {
            // Reports the score to the user who sent the notification; the reply text becomes the
            // result line.
            new TopicManager(new TopicParser(), this).shareChallengePlayedScore(mTestStcMapId,
                    challenge.getNotifiedByUserId(), "" + mUserId, "share_challenge_played_score_tag");
            // The challenge is answered, so its notifications for this set go.
            new ChallengeNotificationDaoManager().deletePlayedNotifications(new String[]{mTestStcMapId});
        } else {
            // Without a challenge no result will arrive, so the result line is hidden rather than
            // left empty.
            mResultTv.setVisibility(View.GONE);
        }
        // Both requests below run in parallel and may reply in either order, since each is handled
        // by its own tag.
        LeaderBoardChallengerManager manager = new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this);
        manager.getUserChallengesDataFromNw(mTestStcMapId, mUserId, "user_challenge_topic_data_tag");
        new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this)
                .fetchSearchFriendsData(mTestStcMapId, mUserId, 0, "search_data_tag");
    }

    private void showFriends(ChallengeSearchModel search) {
        // Cleared first so that a repeated reply replaces the rows instead of adding them twice.
        mFriendsLl.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final SearchFriendsDataModel friend : search.getSearchFriendsDataModelList()) {
            View row = inflater.inflate(R.layout.challenge_friend_item, mFriendsLl, false);
            ((TextView) row.findViewById(R.id.txt_friend_name)).setText(friend.getName());
            TextView action = (TextView) row.findViewById(R.id.txt_friend_action);
            // A friend who has played shows a score and gets no click handler; only friends who
            // have not played can be reminded.
            if (friend.getTestAttempted() != 0) {
                action.setText("Scored " + friend.getUserScore());
            } else {
                action.setText("Remind");
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before the request so repeated taps do not send several
                        // reminders; it stays disabled for as long as the row exists.
                        v.setEnabled(false);
                        new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), ScoreActivity.this)
                                .sendRemindMeReq(mTestStcMapId, friend.getUserId(), mUserId, "remind_challenge_tag");
                    }
                });
            }
            mFriendsLl.addView(row);
        }
        // Driven by the list just shown, so it flips back if a later reply has friends.
        findViewById(R.id.txt_no_friends).setVisibility(search.getSearchFriendsDataModelList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPIResponse(AppData data, String tag) {
        // One failure path for every tag: the reply's error message, or a generic one, is shown as
        // a toast.
        if (data == null || !data.isSucceeded()) {
            ChallengeUtility.handleChallengeModuleCommonErrors("", data, this);
            return;
        }
        switch (tag) {
            case "user_challenge_topic_data_tag":
                ArrayList<UserChallengesData> records = (ArrayList<UserChallengesData>) data.getData();
                if (records != null && !records.isEmpty()) {
                    // Only the first record is used, e.g. "Won 3 • Lost 1 • Tied 0".
                    UserChallengesData record = records.get(0);
                    mRecordTv.setText("Won " + record.getTotalWin() + "  \u2022  Lost " + record.getTotalLoss()
                            + "  \u2022  Tied " + record.getmTotalTie());
                }
                break;
            case "search_data_tag":
                if (data.getData() != null) {
                    showFriends((ChallengeSearchModel) data.getData());
                }
                break;
            case "share_challenge_played_score_tag":
                // The reply data is shown as is, via String.valueOf, so a null shows as the text
                // "null".
                mResultTv.setText(String.valueOf(data.getData()));
                break;
            case "remind_challenge_tag":
            case "publish_score_tag":
                // The server's text is used as the toast; showToast shows nothing if it is empty.
                ChallengeUtility.showToast(this, String.valueOf(data.getData()));
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        ChallengeUtility.handleChallengeModuleCommonErrors(message, null, this);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        ChallengeUtility.handleChallengeModuleCommonErrors("", null, this);
    }
}
