/*
 * Loads a subject's pre-board tests through TestManager and lists them with TestListAdapter,
 * showing a progress bar until the reply and a message on failure. The host must be
 * ActivitySubjectDetail, which is cast for the subject both when requesting and when building the
 * adapter. The board, grade and course come from the application's profile. Each failure path
 * (empty or errored list, server error, parsing failure) ends in onInternalServerError.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.adapters.TestListAdapter;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;

import org.json.JSONException;

import java.util.ArrayList;

/** A subject's pre-board (sample) papers. */
public class FragmentPreBoard extends Fragment implements OnAPIResponseListener {

    private RecyclerView mList;
    private TextView mEmpty;
    private ProgressBar mProgress;

    public static FragmentPreBoard newInstance() {
        return new FragmentPreBoard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the chapter-test layout, so the view ids read below come from that layout.
        View view = inflater.inflate(R.layout.fragment_chapter_test, container, false);
        mList = (RecyclerView) view.findViewById(R.id.rvChapterTests);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmpty = (TextView) view.findViewById(R.id.tvNoTests);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        SubjectData subject = ((ActivitySubjectDetail) getActivity()).getSubjectData();
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // The literals, including category 2, are passed unchanged; the same 2 goes to
        // TestListAdapter below, so change the two together. The offline state is read when the
        // request is made.
        new TestManager(new TestParser(), this).getTestList(2, CommonUtils.isUserOffline(), false, "all", "" + subject.getSubjectId(),
                profile.getBoardId(), profile.getGradeId(), QuavodorApplication.getInstance().getCourseId(), "3,5", "", false, "0",
                "get_test_list_tag");
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPIResponse(AppData appData, String tag) {
        // The reply can arrive after the view is gone; this check keeps the widgets from being
        // touched then.
        if (getView() == null) {
            return;
        }
        // Only a succeeded reply is read, and its data is cast to a test list without a check.
        ArrayList<TestListingData> tests = appData != null && appData.isSucceeded() ? (ArrayList<TestListingData>) appData.getData() : null;
        // A list whose first entry carries an error message counts as no tests, as does an empty
        // or missing list.
        if (tests == null || tests.isEmpty() || tests.get(0).getErrorMessage() != null) {
            onInternalServerError(getString(R.string.no_tests_found), tag);
            return;
        }
        mProgress.setVisibility(View.GONE);
        mList.setAdapter(new TestListAdapter(getActivity(), tests, ((ActivitySubjectDetail) getActivity()).getSubjectData(), 2));
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Same view check as in onAPIResponse, since errors also arrive asynchronously.
        if (getView() != null) {
            mProgress.setVisibility(View.GONE);
            mEmpty.setText(message);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure shows the generic no-tests text, not the exception.
        onInternalServerError(getString(R.string.no_tests_found), tag);
    }
}
