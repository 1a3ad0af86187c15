/*
 * Loads a chapter's tests in two requests each time the fragment resumes: first the test list,
 * then the user's attempt stats for those ids. Both replies come to onAPIResponse, where their
 * tags tell them apart. The stats are merged into the list kept in mTests, so a stats reply must
 * follow its list reply. Once merged, ChapterTestListAdapter shows the tests. Every failure ends
 * in onInternalServerError, which hides the progress bar and shows a message.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.adapters.ChapterTestListAdapter;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A chapter's tests with the user's attempts (take, resume, retake, report). */
public class FragmentChapterTest extends Fragment implements OnAPIResponseListener {

    private DataBundle mDataBundle;
    private RecyclerView mList;
    private TextView mEmpty;
    private ProgressBar mProgress;
    /**
     * Filled by the list reply and read by the stats reply.
     */
    private ArrayList<TestListingData> mTests = new ArrayList<>();

    public static FragmentChapterTest newInstance(DataBundle dataBundle) {
        FragmentChapterTest fragment = new FragmentChapterTest();
        Bundle args = new Bundle();
        args.putSerializable("DataBundle", dataBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter_test, container, false);
        // The arguments must hold the DataBundle, as newInstance puts it.
        mDataBundle = (DataBundle) getArguments().getSerializable("DataBundle");
        mList = (RecyclerView) view.findViewById(R.id.rvChapterTests);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmpty = (TextView) view.findViewById(R.id.tvNoTests);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloaded on return, so finished attempts show
        mProgress.setVisibility(View.VISIBLE);
        // Each resume sends new requests; the current list stays until the stats reply sets a new
        // adapter.
        new TestManager(new TestParser(), this).getTestList(1, CommonUtils.isUserOffline(), mDataBundle.isPassedFromSearch(),
                mDataBundle.getTextbookId(), mDataBundle.getSubjectId(), Utils.parseInt(mDataBundle.getBoardId(), 0),
                Utils.parseInt(mDataBundle.getGradeId(), 0), QuavodorApplication.getInstance().getCourseId(), "1",
                mDataBundle.getChapterId(), false, "0", "get_test_list_tag");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPIResponse(AppData appData, String tag) {
        if (getView() == null) {
            return;
        }
        // A null reply shows no_tests_found; an unsuccessful one shows its own error message.
        if (appData == null || !appData.isSucceeded()) {
            onInternalServerError(appData == null ? getString(R.string.no_tests_found) : appData.getErrorMessage(), tag);
            return;
        }
        if ("get_test_list_tag".equals(tag)) {
            mTests = (ArrayList<TestListingData>) appData.getData();
            // An error message on the first item marks the whole list as failed.
            if (mTests == null || mTests.isEmpty() || mTests.get(0).getErrorMessage() != null) {
                onInternalServerError(getString(R.string.no_tests_found), tag);
                return;
            }
            // For example, tests with ids "12" and "15" are sent as "12,15" for the current user.
            ArrayList<String> ids = new ArrayList<>();
            for (TestListingData test : mTests) {
                ids.add(test.getTestid());
            }
            new TestManager(new TestParser(), this).getTestUserStats("" + QuavodorApplication.getInstance().getNewProfileData().getUserId(),
                    TextUtils.join(",", ids), "get_test_stats_tag");
        } else if ("get_test_stats_tag".equals(tag)) {
            HashMap<String, List<AttemptHistoryData>> stats = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
            for (TestListingData test : mTests) {
                // Tests missing from the stats map keep their attempts list as it was; a null map
                // changes none.
                if (stats != null && stats.containsKey(test.getTestid())) {
                    test.setAttemptsList(stats.get(test.getTestid()));
                }
            }
            // The progress bar and empty message are hidden only now, after both replies.
            mProgress.setVisibility(View.GONE);
            mEmpty.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            // The adapter gets the chapter's hasLp flag in a Bundle, along with the subject and
            // textbook ids.
            bundle.putInt("hasLp", mDataBundle.getHasLp());
            mList.setAdapter(new ChapterTestListAdapter(getActivity(), mTests, mDataBundle.getSubjectId(),
                    mDataBundle.getTextbookId(), bundle));
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Skipped once the view is gone.
        if (getView() != null) {
            mProgress.setVisibility(View.GONE);
            mEmpty.setText(message);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure shows the no-tests message.
        onInternalServerError(getString(R.string.no_tests_found), tag);
    }
}
