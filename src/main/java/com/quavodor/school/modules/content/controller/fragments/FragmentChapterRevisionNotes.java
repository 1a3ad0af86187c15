/*
 * Shows one chapter's revision notes in a WebView. newInstance turns the DataBundle's text ids
 * into int arguments, and onViewCreated records them as the offline target and starts the fetch.
 * The reply arrives in one of the three OnAPIResponseListener callbacks, each of which ends in
 * show. show hides the progress bar and then either loads the page or shows a message. Callbacks
 * after the view is gone change nothing.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.quavodor.school.modules.content.controller.utils.ContentHtml;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;

import org.json.JSONException;

/** A chapter's revision notes, fetched from the server (or the stored offline content) and shown as one page. */
public class FragmentChapterRevisionNotes extends Fragment implements OnAPIResponseListener {

    private WebView mWebView;
    private TextView mEmpty;
    private ProgressBar mProgress;

    public static FragmentChapterRevisionNotes newInstance(DataBundle dataBundle) {
        FragmentChapterRevisionNotes fragment = new FragmentChapterRevisionNotes();
        Bundle args = new Bundle();
        // Ids that are null or not numbers become 0.
        args.putInt("subjectId", Utils.parseInt(dataBundle.getSubjectId(), 0));
        args.putInt("textbookID", Utils.parseInt(dataBundle.getTextbookId(), 0));
        args.putInt("chapter1d", Utils.parseInt(dataBundle.getChapterId(), 0));
        args.putInt("gradeId", Utils.parseInt(dataBundle.getGradeId(), 0));
        args.putInt("boardId", Utils.parseInt(dataBundle.getBoardId(), 0));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in fields because the response callbacks use them.
        View view = inflater.inflate(R.layout.fragment_web_content, container, false);
        mWebView = (WebView) view.findViewById(R.id.wvContent);
        mEmpty = (TextView) view.findViewById(R.id.tvNoContent);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    /** Asked once the view exists: an error reported at once (no connection) must find it. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle a = getArguments();
        // the chapter whose stored notes answer the request when the offline content is in use
        OfflineUtils.putOfflineData(a.getInt("subjectId"), a.getInt("textbookID"), a.getInt("chapter1d"),
                a.getInt("gradeId"), a.getInt("boardId"), "", -1, -1);
        new StudyModuleManager(new StudyModuleParser(), this).fetchRevNotesContent(getActivity(), a.getInt("chapter1d"),
                a.getInt("subjectId"), a.getInt("gradeId"), a.getInt("boardId"), a.getInt("textbookID"), "fetch_rev_notes_data");
    }

    /**
     * Takes the views as arguments instead of reading fields. A null page means failure: the
     * message is shown and the WebView is left as it was.
     */
    static void show(WebView webView, TextView empty, ProgressBar progress, String page, String message) {
        progress.setVisibility(View.GONE);
        if (page == null) {
            empty.setText(message);
            empty.setVisibility(View.VISIBLE);
        } else {
            // The asset base URL makes relative links in the page resolve to files in the app's
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The reply can come after the view is destroyed; then nothing is shown.
        if (getView() == null) {
            return;
        }
        // A missing AppData or data counts as no page; the data must be a String for this cast.
        // ContentHtml.errorOf picks the message, with no_content_found as the fallback.
        String reply = appData == null ? null : (String) appData.getData();
        show(mWebView, mEmpty, mProgress, reply == null ? null : ContentHtml.fromReply(reply),
                ContentHtml.errorOf(reply, getString(R.string.no_content_found)));
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        if (getView() != null) {
            // The server's message is shown as it is.
            show(mWebView, mEmpty, mProgress, null, message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getView() != null) {
            // A parsing failure shows the generic no-content message.
            onInternalServerError(getString(R.string.no_content_found), tag);
        }
    }
}
