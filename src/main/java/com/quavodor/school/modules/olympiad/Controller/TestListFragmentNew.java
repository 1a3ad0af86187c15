/*
 * Keeps the course id, test feature, category and split flag in the arguments bundle built by
 * withArgs, so subclasses such as ExamPrepTestFragment share the same loading and listing.
 * onResume asks TestManager for the pack. onAPIResponse then sorts the tests into card rows and an
 * upcoming section and hands them to TestPackAdapter, which calls back onclickTestCard.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.Controller.adapters.TestPackAdapter;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestPackListItem;
import com.quavodor.school.modules.olympiad.utils.TimeUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests of one pack of a course (feature "5" sample papers, "3" solved papers, ...) as cards
 * that open the instructions (Take Test / Resume) or the report. With "split", tests that have
 * not started yet are listed under "Upcoming tests" and open the test's detail screen.
 */
public class TestListFragmentNew extends Fragment implements OnAPIResponseListener, TestPackAdapter.CallBackListener {
    private View root;

    /**
     * The extras bundle is not read, and this plain list never splits.
     */
    public static TestListFragmentNew newInstance(int courseId, String testFeature, int testCategory, Bundle extras) {
        return withArgs(new TestListFragmentNew(), courseId, testFeature, testCategory, false);
    }

    /**
     * Generic so that a subclass factory gets its own type back with the same arguments.
     */
    static <T extends TestListFragmentNew> T withArgs(T fragment, int courseId, String testFeature, int testCategory, boolean split) {
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putString(TestConstants.PASSED_TEST_FEATURE, testFeature);
        args.putInt(TestConstants.CONST_TEST_CATEGORY, testCategory);
        args.putBoolean("split", split);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_test_list, container, false);
        ((RecyclerView) root.findViewById(R.id.rvTests)).setLayoutManager(new LinearLayoutManager(getActivity()));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return so that a test just taken shows Resume or View Report.
        root.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        new TestManager(new TestParser(), this).getTestPackList(TestConstants.GET_O_TEST_LIST_TAG, getArguments().getInt("courseId"),
                getArguments().getString(TestConstants.PASSED_TEST_FEATURE), getArguments().getInt(TestConstants.CONST_TEST_CATEGORY));
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // A reply that arrives after the fragment has left its activity is dropped, because
        // getActivity and the views can no longer be used.
        if (getActivity() == null) {
            return;
        }
        root.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // A failed or missing reply is treated as an empty list, so an error ends with the empty
        // text rather than an old list.
        List<TestListingData> tests = data != null && data.isSucceeded() ? (List<TestListingData>) data.getData() : new ArrayList<TestListingData>();
        ArrayList<TestListingData> rows = new ArrayList<>(), upcoming = new ArrayList<>();
        long now = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        for (TestListingData test : tests) {
            // A test counts as upcoming only when split is on and it starts after the server's
            // current time; without split every test is a today card.
            boolean notStarted = getArguments().getBoolean("split") && TimeUtils.dateToMilli(test.getTestStartDate()) > now;
            test.setTestCardType(new TestPackListItem(notStarted ? TestPackListItem.UPCOMING : TestPackListItem.TODAY));
            (notStarted ? upcoming : rows).add(test);
        }
        // The header is added only when something is upcoming, and it sits between the open tests
        // and the upcoming ones: open tests A and B with C starting later give the rows A, B,
        // header, C.
        if (!upcoming.isEmpty()) {
            TestListingData header = new TestListingData();
            header.setTestCardType(new TestPackListItem(TestPackListItem.HEADER));
            rows.add(header);
            rows.addAll(upcoming);
        }
        ((TextView) root.findViewById(R.id.tvEmpty)).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((RecyclerView) root.findViewById(R.id.rvTests)).setAdapter(new TestPackAdapter(getActivity(), rows, this));
    }

    @Override
    public void onclickTestCard(TestListingData itemData) {
        Intent intent = new Intent(getActivity(), ExamPrepTestDetailActivity.class);
        intent.putExtra(TestConstants.PASSED_TEST, itemData);
        // Milliseconds from now, by server time, to the test's start; a test that starts in 90
        // seconds gives 90000.
        intent.putExtra("timeLeft", TimeUtils.dateToMilli(itemData.getTestStartDate()) - ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        intent.putExtra("isTodaysTestCard", false);
        startActivity(intent);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Both error callbacks reuse the null-reply path of onAPIResponse.
        onAPIResponse(null, tag);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        onAPIResponse(null, tag);
    }
}
