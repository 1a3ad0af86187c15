/*
 * Loads and lists the questions for one chapter tab, chosen by the tab title: bookmarks, JEE/NEET
 * questions or board paper questions. onCreateView starts one of two request chains, and every
 * reply comes back to onAPIResponse under a tag that picks the next step. Bookmarks with an empty
 * chapter id ask straight away for bookmarked question ids. Every other case first fetches the
 * chapter's SLOs, sorts them by flow and sends their joined ids to the request that matches the
 * tab. Bookmark ids then become a question request, whose result fills the RecyclerView. Each
 * failure hides the progress bar and shows "No Questions Found".
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.content.controller.adapters.FragmentChapterQuestionListAdapter;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass. Use the {@link FragmentChapterQuestions#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentChapterQuestions extends Fragment implements OnAPIResponseListener {
    private View mView;
    TextView tvNodata;
    private ProgressBar mProgressBar;
    String mSubjectId;
    String mTextbookId;
    String mChapterId;
    RecyclerView lvQuestionList;
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    private ArrayList<ChapterSlosData> mSlosDataList = new ArrayList<>();
    String tabTitle;

    /**
     * onCreate reads back all four strings under these same keys, including the capitalised
     * "chapterID".
     */
    public static FragmentChapterQuestions newInstance(String subjectId,String textbookId,String chapterId,String tabTitle) {
        FragmentChapterQuestions fragment = new FragmentChapterQuestions();
        Bundle args = new Bundle();
        args.putString("subjectId",subjectId);
        args.putString("textbookId",textbookId);
        args.putString("chapterID",chapterId);
        args.putString("tabTitle",tabTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentChapterQuestions() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was created through newInstance; without arguments,
        // getArguments returns null and these calls throw.
        mSubjectId = getArguments().getString("subjectId");
        mTextbookId=getArguments().getString("textbookId");
        mChapterId=getArguments().getString("chapterID");
        tabTitle =getArguments().getString("tabTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_fragment_bookmark, container, false);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBar);
        lvQuestionList = (RecyclerView) mView.findViewById(R.id.rvQuestion);
        tvNodata= (TextView) mView.findViewById(R.id.tvNodata);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        lvQuestionList.setLayoutManager(mLayoutManager);
        // Adds a 15-unit gap between rows and a header drawn from R.layout.view_header.
        lvQuestionList.addItemDecoration(new VerticalSpaceItemDecoration(15));
        lvQuestionList.addItemDecoration(new HeaderDecoration(getActivity(), lvQuestionList, R.layout.view_header));

        // The tab title is compared without regard to case; an empty chapter id skips the SLO
        // lookup and sends "" as the SLO filter.
        if(tabTitle.equalsIgnoreCase("BOOKMARKS") && mChapterId.equalsIgnoreCase("")){
            ((BaseActivity)getActivity()).showProgressBar(mProgressBar);
            ContentManager bookmarkContentManager = new ContentManager(new ContentParser(), this);
            bookmarkContentManager.getBookMarkedContent("req_tag_get_bookmark_content",
                    3,mSubjectId,mTextbookId,mChapterId,"");
        }else{
            fetchSloIds();
        }
        return mView;
    }
    /**
     * Subject, chapter and textbook ids must be integer strings, since Integer.parseInt throws on
     * anything else, including "". The reply arrives in onAPIResponse as "fetch_slos".
     */
    private void fetchSloIds(){
        ((BaseActivity)getActivity()).showProgressBar(mProgressBar);
        StudyModuleManager studyModuleManager=new StudyModuleManager(new StudyModuleParser(getContext(), Integer.parseInt(mSubjectId), Integer.parseInt(mChapterId), Integer.parseInt(mTextbookId)),this);
        studyModuleManager.fetchSlosData(Integer.parseInt(mChapterId), "fetch_slos");
    }

    /**
     * Routes each reply by its tag; a null or unsuccessful reply falls to the final else branch
     * whatever the tag.
     */
    @Override
    public void onAPIResponse(AppData vo, String tag) {
        if (vo != null && vo.isSucceeded()) {
            // Replies that arrive after detach are dropped, because every step below casts
            // getActivity to BaseActivity or uses it as a Context.
            if (getActivity() == null) {
                return;
            }
            switch (tag) {
                case "req_tag_get_bookmark_content":
                    ArrayList<?> questionIds = (ArrayList<?>) vo.getData();
                    String questionsId = "";
                    // Joins the ids with commas and no trailing comma, e.g. [12, 7, 30] gives
                    // "12,7,30"; an empty list gives "".
                    for (int i=0; i<questionIds.size(); i++) {
                        if(i != questionIds.size() -1){
                            questionsId = questionsId + questionIds.get(i) +",";
                        }else {
                            questionsId = questionsId + questionIds.get(i);
                        }
                    }
                    // With no ids no further request is made, so the progress bar must be hidden
                    // here or it would keep spinning.
                    if(! questionsId.equals("")) {
                        TestManager mTestManager = new TestManager(new TestParser(), this);
                        mTestManager.getTestQuestionsById("request_tag_get_questions", questionsId);
                    }else{
                        ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
                        tvNodata.setVisibility(View.VISIBLE);
                        tvNodata.setText("No Questions Found");
                    }
                    break;

                case "fetch_slos":
                    // Null data keeps the previous list, which starts out empty and then leads to
                    // the no-data branch.
                    if (vo.getData() != null) {
                        mSlosDataList = (ArrayList<ChapterSlosData>) vo.getData();
                    }
                    // Sorting before the join makes the SLO ids go out in flow order.
                    sortSlosAsPerFlow();
                    String sloIds = "";
                    for (int i = 0; i < mSlosDataList.size(); i++) {
                        if (i != mSlosDataList.size() - 1) {
                            sloIds = sloIds + mSlosDataList.get(i).getSloId() + ",";
                        } else {
                            sloIds = sloIds + mSlosDataList.get(i).getSloId();
                        }
                    }
                    if(! sloIds.equals("")) {
                        // The bookmark request comes back to the "req_tag_get_bookmark_content"
                        // case above, now filtered by these SLOs. The other two come back as
                        // "request_tag_get_questions".
                        if (tabTitle.equalsIgnoreCase("BOOKMARKS")){
                            ContentManager bookmarkContentManager = new ContentManager(new ContentParser(), this);
                            bookmarkContentManager.getBookMarkedContent("req_tag_get_bookmark_content",
                                    3,mSubjectId,mTextbookId,mChapterId,sloIds);
                        }else if (tabTitle.equalsIgnoreCase("JEE/NEET Questions")){
                            TestManager mTestManager = new TestManager(new TestParser(), this);
                            mTestManager.getPreviousyearQuestions("request_tag_get_questions",sloIds);
                        }else if (tabTitle.equalsIgnoreCase("Board Paper Questions")){
                            TestManager mTestManager = new TestManager(new TestParser(), this);
                            mTestManager.getBoardPaperQuestions("request_tag_get_questions",sloIds);
                        }
                    }else{
                        ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
                        tvNodata.setVisibility(View.VISIBLE);
                        tvNodata.setText("No Questions Found");
                    }
                    break;

                // This is the last step of both chains, so the progress bar is always hidden here.
                case "request_tag_get_questions":
                    ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
                    testQuestionDataList = (ArrayList<TestQuestionData>) vo.getData();
                        if(testQuestionDataList != null && testQuestionDataList.size() >0){

                            if (lvQuestionList != null) {
                                // An adapter left by an earlier reply is reused and refreshed; the
                                // first reply creates one, which needs mSubjectId to parse as an
                                // integer.
                                FragmentChapterQuestionListAdapter fragmentChapterQuestionListAdapter = (FragmentChapterQuestionListAdapter) lvQuestionList.getAdapter();
                                if(fragmentChapterQuestionListAdapter != null){
                                    fragmentChapterQuestionListAdapter.setJeeQuestionData(testQuestionDataList);
                                    fragmentChapterQuestionListAdapter.notifyDataSetChanged();
                                }else{
                                    FragmentChapterQuestionListAdapter fragmentChapterQuestionListAdapter1 = new FragmentChapterQuestionListAdapter(testQuestionDataList,getActivity(),Integer.valueOf(mSubjectId));
                                    lvQuestionList.setAdapter(fragmentChapterQuestionListAdapter1);
                                }
                            }

                        }else{
                            // A null or empty result shows the message but leaves any adapter from
                            // an earlier reply in place.
                            tvNodata.setVisibility(View.VISIBLE);
                            tvNodata.setText("No Questions Found");
                        }

                    break;
            }

        }else{
            // The progress bar is hidden only while attached, but the no-data text is still set
            // because the fragment keeps its view references.
            if(getActivity() != null){
                ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
            }
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("No Questions Found");
        }
    }

    /**
     * A server error ends the chain the same way as an unsuccessful reply.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        if(getActivity() != null){
            ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
        }
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Questions Found");
    }

    /**
     * A parsing failure also ends the chain with the no-data message.
     */
    @Override
    public void onAPIParsingException(JSONException message, String tag) {
        if(getActivity() != null){
            ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
        }
        tvNodata.setVisibility(View.VISIBLE);
        tvNodata.setText("No Questions Found");
    }
    /**
     * Orders SLOs by the flow of the first ChapterDetails entry of each, parsed as an Integer.
     * Flows "3" and "10" therefore sort 3 before 10, where a string comparison would put "10"
     * first. Each SLO needs at least one details entry with a numeric flow, or the sort throws.
     * Collections.sort is stable, so equal flows keep the order in which the server sent them.
     */
    private void sortSlosAsPerFlow() {

        Collections.sort(mSlosDataList, new Comparator<ChapterSlosData>() {
            @Override
            public int compare(ChapterSlosData lhs, ChapterSlosData rhs) {

                    List<?> lhsChapterDetails = lhs.getChapterDetails();
                    List<?> rhsChapterDetails = rhs.getChapterDetails();
                    Integer lhsFlow = Integer.valueOf(((ChapterDetails) lhsChapterDetails.get(0)).getFlow());
                    Integer rhsFlow = Integer.valueOf(((ChapterDetails) rhsChapterDetails.get(0)).getFlow());
                    return lhsFlow.compareTo(rhsFlow);

            }
        });


    }
}
