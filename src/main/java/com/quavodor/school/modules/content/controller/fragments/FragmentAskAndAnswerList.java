/*
 * A fragment that lists popular questions for a subject and chapter, loading them ten at a time.
 * newInstance stores the ids as arguments, and onCreate reads them back, defaulting a missing
 * chapter or textbook to "0". onCreateView builds the RecyclerView and its scroll listener and
 * fetches at once if a subject id is known; otherwise the host calls fetchChapterPopularQuestions
 * later. Replies arrive in onAPIResponse, which appends each page to mTotalQuesList and updates
 * the adapter. The flags mIsFromPagination and mIsDataDownloading are shared by the scroll
 * listener, setAskAndAnswerAdapter and handleFailure. A button opens AskQuestionActivity for the
 * current subject.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.adapters.AskAndAnswerListAdapter;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.utils.CommonUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class FragmentAskAndAnswerList extends Fragment implements OnAPIResponseListener {
    private String mSubjectId;
    private String mChapterId;
    private String mTextbookId;
    private ProgressBar mProgressBarAsknAns;
    private RecyclerView questionRecyclerView;
    private TextView tvNoQuestions;
    /**
     * Holds every page loaded so far and is handed to the adapter. Its size is also the offset for
     * the next page.
     */
    private List<PopularQuesUserFilterData> mTotalQuesList = new ArrayList<>();
    private AskAndAnswerListAdapter askAnsListAdapter;
    private LinearLayoutManager quesitonLayoutManager;
    /**
     * When true, a fetch goes to the network even if the list has items, and the adapter is told
     * the data changed rather than being recreated.
     */
    private boolean mIsFromPagination = false;
    private boolean mIsDataDownloading = false;
    /**
     * The total number of questions reported by the server. Loading stops once the list reaches
     * this count.
     */
    private int mQuesTotalCount;
    private int limit = 10;
    private int mOffSet = 0;

    /**
     * These keys must match the ones read in onCreate and the "chapter1d" key passed on from the
     * ask button.
     */
    public static FragmentAskAndAnswerList newInstance(String subjectId, String textBookId, String chapterId) {
        FragmentAskAndAnswerList fragment = new FragmentAskAndAnswerList();
        Bundle args = new Bundle();
        args.putString("subjectId", subjectId);
        args.putString("textbookID", textBookId);
        args.putString("chapter1d", chapterId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentAskAndAnswerList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString("subjectId");
            mChapterId = getArguments().getString("chapter1d");
            mTextbookId = getArguments().getString("textbookID");

            if (mChapterId == null) {
                mChapterId = "0";
            }
            if (mTextbookId == null) {
                mTextbookId = "0";
            }
        }
    }

    /**
     * Replaces the ids but keeps the loaded list. If the list already has items and no page is
     * loading, it only rebinds the adapter and does not refetch. It needs onCreateView to have
     * run, because it uses the progress bar and the RecyclerView.
     */
    public void fetchChapterPopularQuestions(String subjectId, String textbookId, String chapterId) {
        mSubjectId = subjectId;
        mChapterId = chapterId;
        mTextbookId = textbookId;
        fetchPopularQuestions(false);
    }

    /**
     * Goes to the network when the list is empty or a page is wanted; otherwise it rebinds the
     * adapter. isFromCreate reattaches an existing adapter to a newly built RecyclerView.
     */
    private void fetchPopularQuestions(boolean isFromCreate) {
        if (mTotalQuesList == null || mTotalQuesList.size() <= 0 || mIsFromPagination) {
            mProgressBarAsknAns.setVisibility(View.VISIBLE);
            // This fragment is the listener, so the reply arrives in onAPIResponse with the tag
            // "popular_questions".
            new DashboardManager(new DashboardParser(), this).fetchPopularQues(mSubjectId, mChapterId, limit, mOffSet,
                    "popular_questions");
        } else {
            setAskAndAnswerAdapter(isFromCreate);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        questionRecyclerView = (RecyclerView) view.findViewById(R.id.rvQuestionsTab);
        tvNoQuestions = (TextView) view.findViewById(R.id.tvNoQuestions);

        mProgressBarAsknAns = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBarAsknAns);

        quesitonLayoutManager = new LinearLayoutManager(getActivity());
        questionRecyclerView.setLayoutManager(quesitonLayoutManager);
        questionRecyclerView.addItemDecoration(new HeaderDecoration(getActivity(), questionRecyclerView, R.layout.subject_detail_views_header));
        addScrollListener();

        // With no subject id yet, nothing loads until fetchChapterPopularQuestions supplies one.
        if (mSubjectId != null) {
            fetchPopularQuestions(true);
        }
        final Button buttonAddQuestion = (Button) view.findViewById(R.id.fabButton);
        buttonAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Ask Fab", "Ask And Answer"), getActivity());
                Bundle params = new Bundle();
                params.putString("subjectId", mSubjectId);

                // The chapter id is added only when the host is not the subject detail screen.
                if (getActivity() instanceof ActivitySubjectDetail) {
                    ((ActivitySubjectDetail) getActivity()).openActivity(AskQuestionActivity.class, params);
                } else {
                    params.putString("chapter1d", mChapterId);
                    ((BaseActivity) getActivity()).openActivity(AskQuestionActivity.class, params);
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a page view named after the host screen; other hosts report nothing.
        if (isVisibleToUser) {
            if (getActivity() instanceof ActivitySubjectDetail) {
                WebEngage.get().analytics().screenNavigated("Subject_Popular_Questions");
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("subject_popular_questions"));
            } else if (getActivity() instanceof ChapterFeaturesActivity) {
                WebEngage.get().analytics().screenNavigated("Chapter_Popular_Question");
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("chapter_popular_questions"));
            }
        }
    }

    private void addScrollListener() {
        questionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount;
                int itemCount;
                int visibleItemCount;
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    childCount = quesitonLayoutManager.getChildCount();
                    itemCount = quesitonLayoutManager.getItemCount();
                    // The first visible index plus the child count is the index just past the last
                    // visible row. For example, with 10 items, first visible at 6 and 4 children,
                    // the sum is 10, so the end has been reached.
                    visibleItemCount = childCount + quesitonLayoutManager.findFirstVisibleItemPosition();

                    if (isDataDownloadReq(visibleItemCount, itemCount)) {
                        // Both flags are set before the request so that further scroll events do
                        // not start a second load. setAskAndAnswerAdapter, or a failed reply, clears them.
                        mIsDataDownloading = true;
                        mIsFromPagination = true;
                        // The offset equals the number of items loaded. After the first page of 10
                        // it is 10, so the next request starts there.
                        mOffSet = mTotalQuesList.size();
                        fetchPopularQuestions(false);
                    }
                }
            }
        });
    }

    /**
     * True only when an adapter exists, the last item is visible, no load is running, and the
     * server has more. For example, 20 loaded of 25 returns true; 25 of 25 returns false.
     */
    private boolean isDataDownloadReq(int visibleItemCount, int totalItemCount) {
        if (askAnsListAdapter != null) {
            if (visibleItemCount == totalItemCount && !mIsDataDownloading && totalItemCount < mQuesTotalCount) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (null != appData && appData.isSucceeded()) {

            // A successful reply with no data changes nothing.
            if (appData.getData() == null)
                return;

            switch (tag) {
                case "popular_questions":
                    PopularQuesData popularQuesData = (PopularQuesData) appData.getData();
                    List<PopularQuesUserFilterData> quesUserFilterDataList = popularQuesData.getQuesUserFilterDataList();
                    // Each page is sorted on its own before being appended, so the order holds
                    // within a page but not across pages.
                    Collections.sort(quesUserFilterDataList);

                    mTotalQuesList.addAll(quesUserFilterDataList);
                    mQuesTotalCount = popularQuesData.getTotalNoOfQuestions();

                    setAskAndAnswerAdapter(false);
                    mProgressBarAsknAns.setVisibility(View.GONE);

                    // The empty message shows only when no question has been loaded at all.
                    if (mTotalQuesList.size() == 0) {
                        tvNoQuestions.setVisibility(View.VISIBLE);
                    } else {
                        tvNoQuestions.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            // Error paths hide the spinner and let a later scroll ask for the page again; the list
            // and the no-questions text are left unchanged.
            handleErrors();
        }
    }

    /**
     * The first load creates the adapter. A paged load refreshes the existing adapter, and a
     * rebuilt view reattaches it. Whenever an adapter already exists, both flags are cleared so
     * scrolling can request again.
     */
    private void setAskAndAnswerAdapter(boolean isFromCreate) {
        if (askAnsListAdapter == null && !mIsFromPagination) {
            askAnsListAdapter = new AskAndAnswerListAdapter(getActivity(), mTotalQuesList);
            questionRecyclerView.setAdapter(askAnsListAdapter);
        } else if (askAnsListAdapter != null && mTotalQuesList != null) {
            if (mIsFromPagination) {
                askAnsListAdapter.updatePopQuesDataList(mTotalQuesList);
                askAnsListAdapter.notifyDataSetChanged();
            } else if (isFromCreate)
                questionRecyclerView.setAdapter(askAnsListAdapter);

            mIsDataDownloading = false;
            mIsFromPagination = false;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        handleFailure();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        handleFailure();
    }

    /**
     * The offset is recomputed from the list size on the next scroll, so a failed page is
     * requested again at the same offset.
     */
    private void handleFailure() {
        mProgressBarAsknAns.setVisibility(View.GONE);
        mIsDataDownloading = false;
        mIsFromPagination = false;
    }

    private void handleErrors() {
        handleFailure();
    }
}
