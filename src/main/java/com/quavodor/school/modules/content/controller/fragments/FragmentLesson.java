/*
 * Pages through the lessons of the chapter study material held by the application, one at a time,
 * showing the title, an "n / total" position and the HTML. Every lesson shown goes through
 * markStudied, which looks up its status in LessonProgressDao and asks StudyModuleManager to
 * record it as 1 unless it already is. The host activity must implement FragmentCallBackHandler:
 * it is cast in onAttach and used to leave past the last lesson, and the drawer's
 * FragmentLessonList routes taps through the same handler. mIndex holds the lesson shown, and the
 * previous and next buttons step from it.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.StudyMaterialActivity;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.utils.CommonUtils;

import org.json.JSONException;

import java.util.List;

/**
 * Study material: one lesson at a time, with previous/next. Each lesson read is marked studied
 * (sent to the server, or stored while offline).
 */
public class FragmentLesson extends Fragment implements View.OnClickListener, OnAPIResponseListener {

    /**
     * Implemented by the host activity; both this fragment and FragmentLessonList cast their
     * context to it, so a host without it fails with a ClassCastException on attach.
     */
    public interface FragmentCallBackHandler {
        void sendBackReturnIntent();

        List<String> getLessonNameList();

        void slideContent(int index);

        SubjectData getCurrSubject();

        int getSubjectId();

        TextbookData getCurrentBook();
    }

    private FragmentCallBackHandler mHandler;
    private LinearLayout mParent;
    private TextView mTitle;
    private TextView mPosition;
    private WebView mWebView;
    /**
     * Stays null when the application content is not ChapterStudyMaterial, and every lesson step
     * then does nothing.
     */
    private List<Lesson> mLessons;
    /**
     * Index of the lesson shown; it stays 0 until slideLessonHtml accepts a lesson.
     */
    private int mIndex;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHandler = (FragmentCallBackHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);
        mParent = (LinearLayout) view.findViewById(R.id.llStudyMaterialParent);
        mTitle = (TextView) view.findViewById(R.id.tvLessonTitle);
        mPosition = (TextView) view.findViewById(R.id.tvLessonPosition);
        mWebView = (WebView) view.findViewById(R.id.wvLesson);
        mWebView.getSettings().setJavaScriptEnabled(true);
        CommonUtils.setWebViewContentFontSize(mWebView.getSettings(), getActivity());
        view.findViewById(R.id.btnPrevLesson).setOnClickListener(this);
        view.findViewById(R.id.btnNextLesson).setOnClickListener(this);
        Object content = QuavodorApplication.getInstance().getContent();
        if (content instanceof ChapterStudyMaterial) {
            mLessons = ((ChapterStudyMaterial) content).getLessons();
        }
        int start = 0;
        Bundle args = getArguments();
        // When opened from search, the pager starts at the lesson whose id matches "passedSloId".
        // With no match it stays at 0, and if several lessons match, the last one wins because the
        // loop does not stop early.
        if (args != null && args.getBoolean("passed_from_search", false) && mLessons != null) {
            for (int i = 0; i < mLessons.size(); i++) {
                if (mLessons.get(i).getLessonId() == args.getInt("passedSloId")) {
                    start = i;
                }
            }
        }
        // This call must come after the views above are bound, because slideLessonHtml writes to
        // them.
        slideLessonHtml(start, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer is set up only under StudyMaterialActivity, once the view hierarchy exists.
        if (getActivity() instanceof StudyMaterialActivity) {
            ((StudyMaterialActivity) getActivity()).setUpDrawer();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public LinearLayout getStudyMaterialParent() {
        return mParent;
    }

    /** Shows lesson index and marks it studied. */
    public void slideLessonHtml(int index, boolean fromList) {
        // An out-of-range index is dropped without changing mIndex, so pressing previous at lesson
        // 0 asks for -1 and nothing moves.
        if (mLessons == null || index < 0 || index >= mLessons.size()) {
            return;
        }
        mIndex = index;
        Lesson lesson = mLessons.get(index);
        mTitle.setText(lesson.getLessonTitle());
        // E.g. index 2 of 5 lessons reads "3 / 5".
        mPosition.setText((index + 1) + " / " + mLessons.size());
        mWebView.loadDataWithBaseURL("file:///android_asset/", lesson.getLessonHtml(), "text/html", "UTF-8", null);
        markStudied(lesson);
    }

    private void markStudied(Lesson lesson) {
        Bundle args = getArguments();
        // Without arguments there are no ids to record progress under.
        if (args == null) {
            return;
        }
        int subjectId = args.getInt("subjectId"), textbookId = args.getInt("textbookID"), chapterId = args.getInt("chapter1d");
        // Status 1 means studied; any other value the DAO returns triggers a send with status 1
        // and the total lesson count, so showing a studied lesson again sends nothing.
        if (new LessonProgressDao().getLessonStatus(chapterId, subjectId, textbookId, lesson.getLessonId()) != 1) {
            new StudyModuleManager(new StudyModuleParser(), this).sendLessonProgressDataToServer(getActivity(), subjectId, textbookId, chapterId,
                    lesson.getLessonId(), 1, mLessons.size());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPrevLesson) {
            slideLessonHtml(mIndex - 1, false);
        } else if (v.getId() == R.id.btnNextLesson) {
            // Next on the last lesson leaves the screen: with 5 lessons, mIndex 4 calls
            // sendBackReturnIntent instead of asking for index 5.
            if (mLessons != null && mIndex == mLessons.size() - 1) {
                mHandler.sendBackReturnIntent();
            } else {
                slideLessonHtml(mIndex + 1, false);
            }
        }
    }

    /** The progress reply is not shown. */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
    }

    /**
     * Failed progress requests are ignored as well, and nothing is retried here.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
    }
}
