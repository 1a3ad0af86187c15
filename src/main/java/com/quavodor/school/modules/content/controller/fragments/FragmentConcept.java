/*
 * Shows one lesson of the chapter study material the application currently holds, chosen by the
 * pager position stored in the arguments. onCreateView reads that position straight from
 * getArguments(), so the fragment must be created through init. The lesson HTML runs in a WebView
 * with a JavaScript bridge named TopicTest. A call from the page is moved onto the UI thread and
 * handed to the parent FragmentChapterConcepts, which updates its lesson test lists.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.utils.CommonUtils;

/**
 * One lesson of a chapter's concepts pager: its title and HTML, read from the chapter study
 * material the application holds.
 */
public class FragmentConcept extends Fragment {

    private int mPosition;

    /**
     * The "textbookID" and "chapter1d" keys are spelled as FragmentLesson and
     * FragmentTopicsBottomSheet read them, so keep the spellings in step.
     */
    public static Fragment init(int position, int subjectId, int textbookId, int chapterId) {
        FragmentConcept fragment = new FragmentConcept();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("subjectId", subjectId);
        args.putInt("textbookID", textbookId);
        args.putInt("chapter1d", chapterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concept, container, false);
        mPosition = getArguments().getInt("position");
        Object content = QuavodorApplication.getInstance().getContent();
        // If either check fails, the inflated layout is returned with no title or page; e.g. with
        // 3 lessons, a position of 3 shows an empty lesson instead of throwing.
        if (content instanceof ChapterStudyMaterial && mPosition < ((ChapterStudyMaterial) content).getLessons().size()) {
            Lesson lesson = ((ChapterStudyMaterial) content).getLessons().get(mPosition);
            ((TextView) view.findViewById(R.id.tvLessonTitle)).setText(lesson.getLessonTitle());
            WebView webView = (WebView) view.findViewById(R.id.wvLesson);
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript must be on for the page to reach the TopicTest bridge added below.
            CommonUtils.setWebViewContentFontSize(webView.getSettings(), getActivity());
            // the lesson footer's "Take a topic test" button calls TopicTest.startTopicTest(<lesson index>)
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void startTopicTest(final int index) {
                    final Fragment parent = getParentFragment();
                    // Only a FragmentChapterConcepts parent is told; under any other parent the
                    // button in the page does nothing.
                    if (parent instanceof FragmentChapterConcepts && getActivity() != null) {
                        // JavaScript bridge methods are called on a WebView thread, not the main
                        // thread, so the parent's list update is posted to the UI thread; the null
                        // check skips it once the fragment has left its activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((FragmentChapterConcepts) parent).updateLessonTestLists(index);
                            }
                        });
                    }
                }
            }, "TopicTest");
            // The asset base URL lets relative links in the lesson HTML, such as scripts or
            // images, load from the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", lesson.getLessonHtml(), "text/html", "UTF-8", null);
        }
        return view;
    }
}
