/*
 * Uses one ListView for two levels of the play view: it shows topics while mSelectedTopic is null
 * and the chosen topic's sets otherwise, and a click is routed by that field. Each server call
 * goes through TopicManager with this fragment as listener and a tag, and onAPIResponse dispatches
 * on that tag. Topics lead to a topic list; sets lead to a set list plus a stats request; stats
 * are merged into mTestStatsArray and redraw the sets; questions launch QuestionnaireActivity for
 * mSetToPlay. A local receiver requests the stats again when a test finishes or an activity
 * resumes, so scores update after play, and the leaderboard view swaps in one LeaderBoardFragment
 * per board.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.challenge.controller.fragments.HelpDialogFragment;
import com.quavodor.school.modules.challenge.controller.fragments.LeaderBoardFragment;
import com.quavodor.school.modules.challenge.controller.fragments.NewNotificationDialogFragment;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.data.SLOModel;
import com.quavodor.school.modules.challenge.model.data.SetsModel;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The Challenge tab. "Play": pick a topic, then a set, and play it against the clock
 * (QuestionnaireActivity); played sets show their score. "Leaderboard": school, city and country
 * boards. The bell opens the challenge notifications, and new ones are announced on arrival.
 */
public class FragmentChallenge extends Fragment implements OnAPIResponseListener {

    /**
     * Titles of the leaderboard tabs; a tab's position also serves as the board index passed to
     * LeaderBoardFragment.
     */
    private static final String[] BOARDS = {"School", "City", "Country"};

    private ListView mListView;
    private TextView mTitleTv, mBackTv, mNotificationCountTv;
    private View mPlayView, mLeaderBoardView, mProgress;
    /**
     * Null until the first topic response arrives.
     */
    private ArrayList<SLOModel> mTopics;
    private SLOModel mSelectedTopic;
    /**
     * Sets of the open topic; null until they arrive, and cleared when another topic is opened.
     */
    private ArrayList<SetsModel> mSets;
    /**
     * Stats merged across topics, one per testStcMapId; it becomes non-null on the first topic
     * response, and openNotifications waits for that.
     */
    private ArrayList<TestStatsModel> mTestStatsArray;
    private SetsModel mSetToPlay;
    /**
     * Limits the new-notification dialog to once per fragment instance.
     */
    private boolean mNotificationDialogShown;

    private final BroadcastReceiver mTestFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the stats are fetched again; the set list stays as it was loaded.
            if (mSets != null && !mSets.isEmpty()) {
                requestStats(mSets);
            }
        }
    };

    public ArrayList<TestStatsModel> getTestStatsArray() {
        return mTestStatsArray;
    }

    /** Plays the set straight away, e.g. from a challenge that names it. */
    public void startTestFromChallenge(String testId) {
        // A bare SetsModel that carries only the id and a fixed name; it is never the object at
        // the end of mSets, so is_last_set is sent as 0.
        SetsModel set = new SetsModel();
        set.setTestStcMapId(testId);
        set.setName("Challenge");
        playSet(set);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_challenge);
        mTitleTv = (TextView) view.findViewById(R.id.txt_challenge_title);
        mBackTv = (TextView) view.findViewById(R.id.txt_back_to_topics);
        mNotificationCountTv = (TextView) view.findViewById(R.id.txt_notification_count);
        mPlayView = view.findViewById(R.id.ll_play);
        mLeaderBoardView = view.findViewById(R.id.ll_leaderboard);
        mProgress = view.findViewById(R.id.pb_challenge);
        // position indexes mTopics or mSets, which matches the rows because showTopics and
        // showSets both build them in list order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mSelectedTopic == null) {
                    openTopic(mTopics.get(position));
                } else {
                    onSetClicked(position);
                }
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopics();
            }
        });
        view.findViewById(R.id.img_challenge_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialogFragment.newInstance("", "").show(getChildFragmentManager(), HelpDialogFragment.class.getSimpleName());
            }
        });
        view.findViewById(R.id.rl_challenge_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotifications();
            }
        });
        view.findViewById(R.id.btn_tab_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayView.setVisibility(View.VISIBLE);
                mLeaderBoardView.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.btn_tab_leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayView.setVisibility(View.GONE);
                mLeaderBoardView.setVisibility(View.VISIBLE);
                // The school board is loaded only the first time; after that, the fragment already
                // in the container is shown again.
                if (getChildFragmentManager().findFragmentById(R.id.fl_leaderboard_container) == null) {
                    showLeaderBoard(0);
                }
            }
        });
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tab_leaderboard);
        for (String board : BOARDS) {
            tabs.addTab(tabs.newTab().setText(board));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showLeaderBoard(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Registered for each view and unregistered in onDestroyView, so these broadcasts arrive
        // only while the view exists.
        IntentFilter filter = new IntentFilter("test_finished");
        filter.addAction("activity_resuming");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTestFinishedReceiver, filter);
        // Topics are kept in fields across view recreation, so a returning view redraws them
        // instead of fetching them again.
        if (mTopics == null) {
            loadTopics();
        } else {
            showTopics();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume; the badge is hidden at zero.
        int unread = new ChallengeNotificationDaoManager().getUnReadNotificationsCount();
        mNotificationCountTv.setText(String.valueOf(unread));
        mNotificationCountTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The dialog is shown at most once per fragment instance, however often the tab resumes
        // with unread notifications.
        if (unread > 0 && !mNotificationDialogShown) {
            mNotificationDialogShown = true;
            NewNotificationDialogFragment.newInstance(unread).show(getChildFragmentManager(),
                    NewNotificationDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTestFinishedReceiver);
        super.onDestroyView();
    }

    private int textbookId() {
        // The textbook is derived from the cached profile's grade id; loadTopics and openTopic
        // both send it as a string.
        return ChallengeUtility.getUserTextBookId(QuavodorApplication.getInstance().getNewProfileData().getGradeId());
    }

    private void loadTopics() {
        mProgress.setVisibility(View.VISIBLE);
        new TopicManager(new TopicParser(), this).getTopics("" + textbookId(), "get_topic_list_tag");
    }

    private void showTopics() {
        // Clearing the topic puts the list back in topic mode and makes a sets response that
        // arrives later be ignored.
        mSelectedTopic = null;
        mTitleTv.setText("Pick a topic");
        mBackTv.setVisibility(View.GONE);
        ArrayList<String> titles = new ArrayList<>();
        if (mTopics != null) {
            for (SLOModel topic : mTopics) {
                titles.add(topic.getTitle());
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.challenge_list_item, titles));
    }

    private void openTopic(SLOModel topic) {
        mSelectedTopic = topic;
        // Sets of the previous topic are dropped so a stats refresh from the receiver cannot
        // redraw them under this topic's title.
        mSets = null;
        mTitleTv.setText(topic.getTitle());
        mBackTv.setVisibility(View.VISIBLE);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.challenge_list_item, new ArrayList<String>()));
        mProgress.setVisibility(View.VISIBLE);
        new TopicManager(new TopicParser(), this).getAllTheSetsData(topic.getSloId(), "" + textbookId(), "get_topics_sets_tag");
    }

    private void requestStats(ArrayList<SetsModel> sets) {
        StringBuilder ids = new StringBuilder();
        for (SetsModel set : sets) {
            // Ids are joined with commas and no trailing comma: sets with ids 12, 15 and 20 give
            // "12,15,20".
            ids.append(ids.length() == 0 ? "" : ",").append(set.getTestStcMapId());
        }
        new TopicManager(new TopicParser(), this).getTestStatsForSets(ids.toString(), "get_topics_test_stats_tag");
    }

    /**
     * Linear search by testStcMapId; returns null when no stats have arrived for that id.
     */
    private TestStatsModel statsFor(String testStcMapId) {
        if (mTestStatsArray != null) {
            for (TestStatsModel stats : mTestStatsArray) {
                if (testStcMapId.equals(stats.getTestStcMapId())) {
                    return stats;
                }
            }
        }
        return null;
    }

    private void showSets() {
        ArrayList<String> rows = new ArrayList<>();
        for (SetsModel set : mSets) {
            TestStatsModel stats = statsFor(set.getTestStcMapId());
            // Only isAttempted equal to 1 counts as played; an entry with any other value still
            // shows Play. Example row: "Set 1  •  Played, score 8".
            boolean played = stats != null && stats.getIsAttempted() == 1;
            rows.add(set.getName() + (played ? "  \u2022  Played, score " + stats.getMarksSecured() : "  \u2022  Play"));
        }
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.challenge_list_item, rows));
    }

    private void onSetClicked(int position) {
        // Guards against a click on a position that mSets does not hold, including while it is
        // still null.
        if (mSets == null || position >= mSets.size()) {
            return;
        }
        SetsModel set = mSets.get(position);
        TestStatsModel stats = statsFor(set.getTestStcMapId());
        if (stats != null && stats.getIsAttempted() == 1) {
            ChallengeUtility.showToast(getActivity(), "You have played this set. Your score: " + stats.getMarksSecured());
            return;
        }
        playSet(set);
    }

    private void playSet(SetsModel set) {
        // Kept because startQuestionnaire, run from the questions response, needs the set's id and
        // name.
        mSetToPlay = set;
        mProgress.setVisibility(View.VISIBLE);
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        new TopicManager(new TopicParser(), this).getQuestions(set.getTestStcMapId(), profile.getUserId(), "get_test_questions_tag");
    }

    private void startQuestionnaire(ArrayList<QuestionModel> questions) {
        // A missing or empty question list ends here with a message instead of opening an empty
        // test.
        if (questions == null || questions.isEmpty() || getActivity() == null) {
            ChallengeUtility.showToast(getActivity(), "No questions in this set yet.");
            return;
        }
        String testStcMapId = mSetToPlay.getTestStcMapId();
        TestStatsModel stats = statsFor(testStcMapId);
        Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
        intent.putParcelableArrayListExtra(QuestionModel.class.getSimpleName(), questions);
        intent.putExtra("testStcMapId", testStcMapId);
        intent.putExtra("test_id", testStcMapId);
        if (stats != null) {
            // An unfinished attempt is resumed rather than started again.
            intent.putExtra("testUserId", stats.getTestUserId());
        }
        intent.putExtra("slo_title", mSelectedTopic == null ? "" : mSelectedTopic.getTitle());
        intent.putExtra("set_name", mSetToPlay.getName());
        // Compared by reference, so only the very object at the end of mSets counts as last.
        boolean lastSet = mSets != null && !mSets.isEmpty() && mSets.get(mSets.size() - 1) == mSetToPlay;
        intent.putExtra("is_last_set", lastSet ? 1 : 0);
        startActivity(intent);
    }

    private void showLeaderBoard(int position) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        // position 0, 1 or 2 picks both the board index and its title from BOARDS.
        fragment.setArgs(position, BOARDS[position]);
        // replace drops the previous board's fragment; commitAllowingStateLoss lets this run even
        // after the state was saved, and the change may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_leaderboard_container, fragment).commitAllowingStateLoss();
    }

    private void openNotifications() {
        // Stats become non-null with the first topic response, and the notification screen is not
        // opened before then.
        if (mTestStatsArray == null) {
            ChallengeUtility.showToast(getActivity(), "please wait while the info loads...");
            return;
        }
        Intent intent = new Intent(getActivity(), ChallengeNotificationActivity.class);
        intent.putParcelableArrayListExtra(TestStatsModel.class.getSimpleName(), mTestStatsArray);
        startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPIResponse(AppData data, String tag) {
        // A response after detach is dropped, since every branch below needs the activity.
        if (getActivity() == null) {
            return;
        }
        // The spinner is hidden for every tag, on success and on failure.
        mProgress.setVisibility(View.GONE);
        if (data == null || !data.isSucceeded()) {
            ChallengeUtility.handleChallengeModuleCommonErrors("", data, getActivity());
            return;
        }
        switch (tag) {
            case "get_topic_list_tag":
                mTopics = (ArrayList<SLOModel>) data.getData();
                if (mTestStatsArray == null) {
                    mTestStatsArray = new ArrayList<>();
                }
                showTopics();
                break;
            case "get_topics_sets_tag":
                // The user went back to the topics before the sets arrived, so the sets are not
                // shown.
                if (mSelectedTopic == null) {
                    break;
                }
                mSets = (ArrayList<SetsModel>) data.getData();
                showSets();
                // An empty set list needs no stats request.
                if (!mSets.isEmpty()) {
                    requestStats(mSets);
                }
                break;
            case "get_topics_test_stats_tag":
                // Each new entry replaces the one with the same testStcMapId, so the list holds
                // one entry per set across topics and refreshes.
                for (TestStatsModel stats : (ArrayList<TestStatsModel>) data.getData()) {
                    TestStatsModel old = statsFor(stats.getTestStcMapId());
                    if (old != null) {
                        mTestStatsArray.remove(old);
                    }
                    mTestStatsArray.add(stats);
                }
                // Stats that arrive while the topic list is on screen are stored but not drawn.
                if (mSelectedTopic != null && mSets != null) {
                    showSets();
                }
                break;
            case "get_test_questions_tag":
                startQuestionnaire((ArrayList<QuestionModel>) data.getData());
                break;
        }
    }

    /**
     * Server and parsing failures both hide the spinner and go to the module's common error
     * handler, and are skipped once the fragment is detached.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        if (getActivity() != null) {
            mProgress.setVisibility(View.GONE);
            ChallengeUtility.handleChallengeModuleCommonErrors(message, null, getActivity());
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getActivity() != null) {
            mProgress.setVisibility(View.GONE);
            ChallengeUtility.handleChallengeModuleCommonErrors("", null, getActivity());
        }
    }
}
