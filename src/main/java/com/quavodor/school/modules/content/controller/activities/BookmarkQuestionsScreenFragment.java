/*
 * Shows one bookmarked question page, with the question, its four options and its solution each
 * rendered as HTML in its own WebView. create packs the question data and page number into the
 * fragment arguments. onCreate reads them back, takes the hosting activity as the solution click
 * handler and loads the MathJax page from assets once. onCreateView then configures the six
 * WebViews, loads each text (wrapped in that page when it contains MathML) and picks which option
 * layouts to show from the question type. Arguments must therefore be set through create before
 * onCreate runs.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.List;

public class BookmarkQuestionsScreenFragment extends Fragment {

    /**
     * Filled only from the fragment arguments in onCreate. onCreateView reads every text from it,
     * so the question, all four options and the solution must be non-null or the contains checks
     * throw.
     */
    TestQuestionData testQuestionData;
    int pageNumber;
    Float y1 = 0F;
    Float y2 = 0F;
    int minDiff = 50;
    private List<Integer> videoIdsFromContent;
    /**
     * Contents of the index.html asset, read once in onCreate and reused as the prefix for every
     * MathML text in onCreateView.
     */
    private String mathJx;

    private OnSolutionClickHandler onSolutionClickHandler;

    /**
     * Builds a fragment whose arguments hold the page number under PageNumber and the question
     * under QuestionData. onCreate reads these exact keys, so renaming one here means renaming it
     * there. The question goes into the bundle as a Serializable, so the argument bundle can carry
     * it when the system recreates the fragment.
     */
    public static BookmarkQuestionsScreenFragment create(TestQuestionData testQuestionData, int pageNumber) {
        BookmarkQuestionsScreenFragment fragment = new BookmarkQuestionsScreenFragment();
        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        args.putSerializable("QuestionData", testQuestionData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was made without create(), and then these
        // reads throw.
        testQuestionData = (TestQuestionData) getArguments().getSerializable("QuestionData");
        pageNumber = getArguments().getInt("PageNumber");
        // The host must be a ChapterQuestionDetailScreenActivity; under any other activity this
        // cast throws ClassCastException.
        onSolutionClickHandler = (ChapterQuestionDetailScreenActivity) getActivity();
        mathJx = Utils.getAssetFileAsString(getActivity(), "index.html");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_viewsolutions_viewpager_fragment, container, false);

        TextView questionNumberTextView = (TextView) rootView.findViewById(R.id.tvQuestionNumber);
        questionNumberTextView.setText("Question");

        TextView solutionTv = (TextView) rootView.findViewById(R.id.tvSolution);
        // Forced visible whatever the layout's default, so the solution shows together with the
        // question.
        solutionTv.setVisibility(View.VISIBLE);
        WebView questionWebView = (WebView) rootView.findViewById(R.id.wvQuestion);
        WebView answer1WebView = (WebView) rootView.findViewById(R.id.wvOption1);
        WebView answer2WebView = (WebView) rootView.findViewById(R.id.wvOption2);
        WebView answer3WebView = (WebView) rootView.findViewById(R.id.wvOption3);
        WebView answer4WebView = (WebView) rootView.findViewById(R.id.wvOption4);
        WebView solutionWebView = (WebView) rootView.findViewById(R.id.wvSolution);

        // The same four settings are applied to each of the six WebViews. JavaScript is on, which
        // the MathJax page needs to typeset. UTF-8 is the default text encoding, render priority
        // is high, and caching is off so each load renders the given string afresh.
        questionWebView.getSettings().setJavaScriptEnabled(true);
        questionWebView.getSettings().setDefaultTextEncodingName("utf-8");
        questionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        questionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        answer1WebView.getSettings().setJavaScriptEnabled(true);
        answer1WebView.getSettings().setDefaultTextEncodingName("utf-8");
        answer1WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        answer1WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        answer2WebView.getSettings().setJavaScriptEnabled(true);
        answer2WebView.getSettings().setDefaultTextEncodingName("utf-8");
        answer2WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        answer2WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        answer3WebView.getSettings().setJavaScriptEnabled(true);
        answer3WebView.getSettings().setDefaultTextEncodingName("utf-8");
        answer3WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        answer3WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        answer4WebView.getSettings().setJavaScriptEnabled(true);
        answer4WebView.getSettings().setDefaultTextEncodingName("utf-8");
        answer4WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        answer4WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        solutionWebView.getSettings().setJavaScriptEnabled(true);
        solutionWebView.getSettings().setDefaultTextEncodingName("utf-8");
        solutionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        solutionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Content with MathML is prefixed with the MathJax page
        if (testQuestionData.getQuestion().contains("<math")) {
            // The closing div, body and html tags are appended to the MathJax page before the
            // question is added, so the question text follows those tags. Every text is passed
            // through HtmlparsingUtil.manipulateHtml and loaded with a null base URL as UTF-8
            // HTML.
            String coreHtml = mathJx;
            coreHtml += "</div></body></html>";
            questionWebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(coreHtml +
                    testQuestionData.getQuestion()), "text/html", "UTF-8", null);
        } else {
            // Without MathML the question is passed on its own. Concatenating with the empty
            // string leaves it unchanged, so the raw text goes to manipulateHtml.
            questionWebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" +
                    testQuestionData.getQuestion()), "text/html", "UTF-8", null);
        }
        // Each option repeats the question's check independently, so one page can mix
        // MathJax-wrapped and plain options.
        if (testQuestionData.getOption1().contains("<math")) {
            String coreHtml = mathJx;
            coreHtml += "</div></body></html>";
            answer1WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(coreHtml +
                    testQuestionData.getOption1()), "text/html", "UTF-8", null);
        } else {
            answer1WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" +
                    testQuestionData.getOption1()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption2().contains("<math")) {
            String coreHtml = mathJx;
            coreHtml += "</div></body></html>";
            answer2WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(coreHtml +
                    testQuestionData.getOption2()), "text/html", "UTF-8", null);
        } else {
            answer2WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" +
                    testQuestionData.getOption2()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption3().contains("<math")) {
            String coreHtml = mathJx;
            coreHtml += "</div></body></html>";
            answer3WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(coreHtml +
                    testQuestionData.getOption3()), "text/html", "UTF-8", null);
        } else {
            answer3WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" +
                    testQuestionData.getOption3()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption4().contains("<math")) {
            String coreHtml = mathJx;
            coreHtml += "</div></body></html>";
            answer4WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(coreHtml +
                    testQuestionData.getOption4()), "text/html", "UTF-8", null);
        } else {
            answer4WebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" +
                   testQuestionData.getOption4()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getSolution().contains("<math")) {
            String coreHtml = mathJx;
            // Unlike the question and options, the solution goes between the MathJax page and the
            // appended closing tags, so those tags come after the solution text.
            solutionWebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(coreHtml +
                    testQuestionData.getSolution() + "</div></body></html>"), "text/html", "UTF-8", null);
        } else {
            solutionWebView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml( "" +
                   testQuestionData.getSolution()), "text/html", "UTF-8", null);
        }


        final LinearLayout radioOptionsLLayout = (LinearLayout) rootView.findViewById(R.id.llRadioOptions);
        final ListView decimalRadioOptionsListView = (ListView) rootView.findViewById(R.id.rvDecimalRadioOptions);
        final LinearLayout matrixMatchLinearLayout = (LinearLayout) rootView.findViewById(R.id.llMatrixMatch);


        // Type 1 or 2 shows the radio option row and hides the decimal list and the matrix layout.
        // Types 3, 4 and 5 hide all three. Any other type leaves each view as the layout inflated
        // it. Example: a question of type 4 shows only the WebViews, with no option controls.
        if (testQuestionData.getType() == 1 || testQuestionData.getType() == 2) {
            radioOptionsLLayout.setVisibility(View.VISIBLE);
            decimalRadioOptionsListView.setVisibility(View.GONE);
            matrixMatchLinearLayout.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == 3) {

            radioOptionsLLayout.setVisibility(View.GONE);
            decimalRadioOptionsListView.setVisibility(View.GONE);
            matrixMatchLinearLayout.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == 4) {
            radioOptionsLLayout.setVisibility(View.GONE);
            decimalRadioOptionsListView.setVisibility(View.GONE);
            matrixMatchLinearLayout.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == 5) {
            radioOptionsLLayout.setVisibility(View.GONE);
            decimalRadioOptionsListView.setVisibility(View.GONE);
            matrixMatchLinearLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * An interface to be implemented by hosting activity
     * to handle solution clicks.
     */
    public interface OnSolutionClickHandler {
        public void onSolutionClicked(TestQuestionData sloDetailsData);
    }
}
