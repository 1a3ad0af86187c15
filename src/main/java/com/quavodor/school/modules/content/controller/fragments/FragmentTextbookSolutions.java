/*
 * Runs in one of two modes chosen by the host activity. Under ActivitySubjectDetail it lists the
 * subject's solution textbooks, and a tap opens ChapterListActivity with the feature value "TS";
 * no request is made and the web widgets stay null. Under any other host it requests solution
 * content from SolutionManager, turns the string reply into a page with ContentHtml and passes the
 * page or a message to FragmentChapterRevisionNotes.show. The ids for that request come from
 * ChapterFeaturesActivity's DataBundle, or otherwise from the activity's intent extras.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.adapters.TextbookListRecyclerViewAdapter;
import com.quavodor.school.modules.content.controller.utils.ContentHtml;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.SolutionManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Solutions. In a subject: its solution books, each opening its chapters. In a chapter (or a
 * solution screen given "chapter1d"): that chapter's solutions.
 */
public class FragmentTextbookSolutions extends Fragment implements OnAPIResponseListener, TextbookListRecyclerViewAdapter.OnRowClick {

    /**
     * Set only in web-content mode; in textbook-list mode these three stay null.
     */
    private WebView mWebView;
    private TextView mEmpty;
    private ProgressBar mProgress;

    public static FragmentTextbookSolutions newInstance() {
        return new FragmentTextbookSolutions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // List mode returns here, so nothing below runs on a subject screen.
        if (activity instanceof ActivitySubjectDetail) {
            View view = inflater.inflate(R.layout.fragment_textbooks, container, false);
            ArrayList<TextbookData> books = ((ActivitySubjectDetail) activity).getTextbookSolutionsOfSubject();
            RecyclerView list = (RecyclerView) view.findViewById(R.id.rvTextbooks);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(new TextbookListRecyclerViewAdapter(books, activity, this));
            return view;
        }
        View view = inflater.inflate(R.layout.fragment_web_content, container, false);
        mWebView = (WebView) view.findViewById(R.id.wvContent);
        mEmpty = (TextView) view.findViewById(R.id.tvNoContent);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        int subjectId, textbookId, chapterId, gradeId, boardId;
        if (activity instanceof ChapterFeaturesActivity) {
            DataBundle b = ((ChapterFeaturesActivity) activity).getDataBundle();
            // The bundle holds the ids as strings; each is parsed with 0 given as the fallback.
            subjectId = Utils.parseInt(b.getSubjectId(), 0);
            textbookId = Utils.parseInt(b.getTextbookId(), 0);
            chapterId = Utils.parseInt(b.getChapterId(), 0);
            gradeId = Utils.parseInt(b.getGradeId(), 0);
            boardId = Utils.parseInt(b.getBoardId(), 0);
        } else {
            // The host's intent must carry extras, since getExtras() gives null when there are
            // none; a missing key reads as 0 through Bundle.getInt.
            Bundle e = activity.getIntent().getExtras();
            subjectId = e.getInt("subjectId");
            textbookId = e.getInt("textbookID");
            chapterId = e.getInt("chapter1d");
            gradeId = e.getInt("gradeId");
            boardId = e.getInt("boardId");
        }
        // The reply comes back through the OnAPIResponseListener methods below under this request
        // tag.
        new SolutionManager(new StudyModuleParser(), this).loadSolutionModuleContent(this, activity,
                "ncert_solutions_content_request", subjectId, textbookId, chapterId, gradeId, boardId);
        return view;
    }

    @Override
    public void onRowItemClick(TextbookData textbookData, int pos) {
        Bundle bundle = ((ActivitySubjectDetail) getActivity()).getChapterBundleForTextbook(textbookData);
        // The "TS" feature value is the only difference from FragmentTextbooks, which opens the
        // same activity with the same kind of bundle.
        bundle.putString("passedCurrentFeature", "TS");
        startActivity(new Intent(getActivity(), ChapterListActivity.class).putExtras(bundle));
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Guards against a reply that arrives after the view is destroyed; replies only come in
        // web mode, where the widgets are set.
        if (getView() == null) {
            return;
        }
        // The data is read as the raw reply string.
        String reply = appData == null ? null : (String) appData.getData();
        // fromReply gives null unless status is 1 and data is a non-empty array, and errorOf then
        // supplies the reply's error.message or the no-content text. E.g.
        // {"status":0,"error":{"message":"Not found"}} shows "Not found".
        FragmentChapterRevisionNotes.show(mWebView, mEmpty, mProgress, reply == null ? null : ContentHtml.fromReply(reply),
                ContentHtml.errorOf(reply, getString(R.string.no_content_found)));
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        if (getView() != null) {
            // A server error shows only the message, with no page.
            FragmentChapterRevisionNotes.show(mWebView, mEmpty, mProgress, null, message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        onInternalServerError(getString(R.string.no_content_found), tag);
    }
}
