/*
 * Builds one row of a question-wise test report: a "Q<n>" heading, a smiley for a skipped, wrong
 * or right answer, an HTML table of the options in one WebView, and the solution shown either as
 * three ellipsized lines or in a second WebView. showHideSolutionView switches between the two
 * solution views and stores the choice per row in the showWebView list of the
 * TopicTestReportActivity that must be the context. Images in the solution HTML come from the
 * getter made by getImageHTML, which reads a static cache shared by every row. On a cache miss it
 * starts an ImageGetterAsyncTask that downloads and scales the image, stores it in the cache and
 * redraws the text view, but only if that view still carries the same position tag.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.controller.activities.TopicTestReportActivity;
import com.quavodor.school.modules.content.model.data.McQuestion;
import com.quavodor.school.modules.content.widgets.EllipsizingTextView;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ViewHolderQuestionWiseReport {
    /**
     * Appended to the solution text when it is redrawn after an image arrives, adding a "(more)"
     * marker in the link colour.
     */
    private static final String  ELLIPSIS2   = "...<font color = '#4476b1'>(more)</font>";
    public View questionView;
    public TextView textViewQuesHeading;
    public TextView textViewRightUserPercentage;
    public Context ctx;
    public int     deviceWidth;

    public WebView webViewForQuesAndAnswer;
    public WebView webViewForSolution;
    public ImageView imageViewSmily;
    public EllipsizingTextView ellipsizingTextView;
    /**
     * Keyed by the expanded image URL from fullImageSource, and guarded by the class lock because
     * download threads write to it. A failed download stores null, and get returns null for that
     * key just as for a missing one, so the getter starts a new download on the next lookup.
     */
    public static HashMap<String, Drawable> hashMapImages = new HashMap<>();

    /**
     * The percentage view is always hidden here. deviceWidth is kept as the widest size a solution
     * image may be drawn at.
     */
    public ViewHolderQuestionWiseReport(View questionView, Context context, int deviceWidth) {
        textViewQuesHeading = (TextView) questionView
                .findViewById(R.id.textViewQuesHeading);
        textViewRightUserPercentage = (TextView) questionView
                .findViewById(R.id.textViewRightUserPercentage);
        imageViewSmily = (ImageView) questionView
                .findViewById(R.id.imageViewSmily);
        webViewForQuesAndAnswer = (WebView) questionView
                .findViewById(R.id.webViewForQuesAndAnswer);
        webViewForSolution = (WebView) questionView
                .findViewById(R.id.webViewForSolution);
        ellipsizingTextView = (EllipsizingTextView)questionView.findViewById(R.id.textViewForSolution);
        ellipsizingTextView.setMaxLines(3);

        textViewRightUserPercentage.setVisibility(View.GONE);
        this.ctx = context;
        this.deviceWidth = deviceWidth;
        this.questionView = questionView;

        // This must run after ctx is assigned, because setWebViewSize passes ctx to the font-size
        // helper.
        setWebViewSize();
    }

    private void setWebViewSize() {
        CommonUtils.setWebViewContentFontSize(webViewForQuesAndAnswer.getSettings(), ctx);
        CommonUtils.setWebViewContentFontSize(webViewForSolution.getSettings(), ctx);
    }

    /**
     * Fills the holder that is passed in rather than this one, and returns that same holder.
     */
    public ViewHolderQuestionWiseReport getQuestionWiseReport(ViewHolderQuestionWiseReport viewHolderForQuesReport, int position,
                                                              McQuestion questionInstance) {
        // With this base URL, the relative right.png and wrong.png in the options table load from
        // the app's assets.
        String BASE_URL = "file:///android_asset/";
        // getAnswer is 1-based and getChoosenOption is 0-based, with -1 meaning skipped. For
        // example, an answer of 3 gives CORRECT_ANS 2, which matches a choice of 2, option (C).
        int quesNo = position + 1, CORRECT_ANS = questionInstance
                .getAnswer() - 1, choice = questionInstance.getChoosenOption();
        String                         options[] = { "(A) ", "(B) ", "(C) ", "(D) ", "(E) ", "(F) ", "(G) ", "(H) ", "(I) ", "(J) ", "(K) ", "(L) " };
        boolean                        mistake   = false;

        // A skipped question (choice -1) never equals an answer of 1 or more, so it also counts as
        // a mistake. Its options are drawn as for a wrong answer, but no row gets a cross because
        // no index is -1.
        if (CORRECT_ANS != choice) {
            mistake = true;
        }
        viewHolderForQuesReport.textViewQuesHeading.setText("Q" + quesNo);


        // Skipped is tested before mistake so that skipped questions get the skipped smiley
        // instead of the incorrect one.
        if (questionInstance.getChoosenOption() == -1) {
            viewHolderForQuesReport.imageViewSmily.setImageResource(R.drawable.smiley_skipped);
        } else if (mistake) {
            viewHolderForQuesReport.imageViewSmily.setImageResource(R.drawable.smiley_incorrect);
        } else if (!mistake) {
            viewHolderForQuesReport.imageViewSmily.setImageResource(R.drawable.smiley_correct);
        }

        StringBuilder str = new StringBuilder();
        str.append(questionInstance.getQuestionHtml());
        str.append("<table cellpadding='5'>");

        List<String> listQuesOptions = questionInstance.getOptionsHtml();
        int size = listQuesOptions.size();
        // options[j] supplies the labels (A) to (L), so a question can have at most twelve
        // options.
        for (int j = 0; j < size; j++) {
            String result1 = listQuesOptions.get(j);
            // For a wrong answer, the correct row gets a tick and bold text, the chosen row gets a
            // cross and bold text, and the rest are grey. For example, with answer index 1 and
            // choice 2, row (B) is ticked and row (C) is crossed.
            if (mistake) {
                if (CORRECT_ANS == j) {
                    str.append("<tr><td valign='top'><img height=\"15\" width=\"15\" src=\"right.png\"/></td><td valign='top'><b>").append(options[j]).append("</b></td>");
                    str.append("<td valign='top'><span style=\"font-weight:bold;\">").append(result1).append("</span></td></tr>");
                    MLog.e("DEBUG123-", "Options_String " + str.toString());
                } else if (choice == j) {
                    str.append("<tr><td valign='top'><img height=\"15\" width=\"15\" src=\"wrong.png\"/></td><td valign='top'><b>").append(options[j]).append("</b></td>");
                    str.append("<td valign='top'><span style=\"font-weight:bold;\">").append(result1).append("</span></td></tr>");
                } else {
                    str.append("<tr><td valign='top'></td><td valign='top'><p style=\"color:gray\">").append(options[j]).append("</p></td>");
                    str.append("<td valign='top'><span style=\"color:gray\">").append(result1).append("</span></td></tr>");
                }
            } else {
                // For a right answer only the correct row is marked; every other row is grey.
                if (CORRECT_ANS == j) {
                    str.append("<tr><td valign='top'><img height=\"15\" width=\"15\" src=\"right.png\"/></td><td valign='top'><b>").append(options[j]).append("</b></td>");
                    str.append("<td valign='top'><span style=\"font-weight:bold;\">").append(result1).append("</span></td></tr>");
                } else {
                    str.append("<tr><td valign='top'></td><td valign='top'><p style=\"color:gray\">").append(options[j]).append("</p></td>");
                    str.append("<td valign='top'><span style=\"color:gray\">").append(result1).append("</span></td></tr>");
                }
            }
        }
        str.append("</table>");

        viewHolderForQuesReport.webViewForQuesAndAnswer.loadDataWithBaseURL(BASE_URL, str.toString().trim(),
                "text/html", "utf-8", null);

        // Newlines become &nbsp; and the hint markers are removed. The result is written back to
        // the question, and running these steps again on the same text changes nothing.
        String questionHtml = questionInstance.getSolution().trim().replace("\n", "&nbsp;");
        questionHtml = questionHtml.replace("[[mn:hint]]", "");
        questionHtml = questionHtml.replace("[[/mn:hint]]", "");
        questionInstance.setSolution(questionHtml);

        // The position is stored under a key so that later downloads can check whether this
        // recycled view still shows the same question.
        viewHolderForQuesReport.ellipsizingTextView.setTag(R.id.textViewForSolution, position);
        Html.ImageGetter imgGetter = getImageHTML(questionInstance.getSolution(), position,
                viewHolderForQuesReport.ellipsizingTextView, new ProgressBar(ctx));
        // fromHtml calls the getter for each img tag while it parses. Cached images are drawn at
        // once; for the others a download starts and nothing is drawn until the task redraws the
        // text.
        Spanned text = Html.fromHtml(questionInstance.getSolution(), imgGetter, null);
        viewHolderForQuesReport.ellipsizingTextView.setText(text);
        if (!questionInstance.isImageContained()) {
            viewHolderForQuesReport.ellipsizingTextView.setImageGetter(imgGetter, position, questionInstance.getSolution(), questionInstance);
        }

        viewHolderForQuesReport.webViewForSolution.loadDataWithBaseURL(null, questionHtml, "text/html", "utf-8", null);


        MLog.e("DEBUG123-", "CorrectSolution" + questionInstance.getSolution().trim());
        return viewHolderForQuesReport;

    }

    /* this method handles show/hide solution view on click */
    public void showHideSolutionView(final ViewHolderQuestionWiseReport viewHolderForQuesReport, final int position) {

        // true shows the full solution WebView; false shows the three-line text.
        if (((TopicTestReportActivity) ctx).showWebView.get(position)) {
            viewHolderForQuesReport.webViewForSolution.setVisibility(View.VISIBLE);
            viewHolderForQuesReport.ellipsizingTextView.setVisibility(View.GONE);
        } else {
            viewHolderForQuesReport.webViewForSolution.setVisibility(View.GONE);
            viewHolderForQuesReport.ellipsizingTextView.setVisibility(View.VISIBLE);
        }

        // Both listeners are set again on every call, so each one captures the position currently
        // bound to this row.
        viewHolderForQuesReport.ellipsizingTextView.setOnClickListener(new View.OnClickListener() {
            // on click the web view replaces the ellipsized text view
            @Override
            public void onClick(View v) {
                viewHolderForQuesReport.webViewForSolution.setVisibility(View.VISIBLE);
                viewHolderForQuesReport.ellipsizingTextView.setVisibility(View.GONE);
                ((TopicTestReportActivity) ctx).showWebView.set(position, true);
            }
        });
        // Will be called when webview will be tapped
        viewHolderForQuesReport.webViewForSolution.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event switches back to the short text. Returning false leaves
                // the event unconsumed, so the WebView still gets the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    viewHolderForQuesReport.webViewForSolution.setVisibility(View.GONE);
                    viewHolderForQuesReport.ellipsizingTextView.setVisibility(View.VISIBLE);
                    ((TopicTestReportActivity) ctx).showWebView.set(position, false);
                }
                return false;
            }
        });
    }

    /**
     * Each cache miss starts its own task. An image that appears twice before it is cached is
     * therefore downloaded twice.
     */
    public Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView,
                                         final ProgressBar progressBar) {
        return new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // The source is expanded before the lookup so the key matches the one
                // doInBackground stores, since the task receives the expanded URL.
                source = fullImageSource(source);
                Drawable drawable;
                synchronized (ViewHolderQuestionWiseReport.class) {
                    drawable = hashMapImages.get(source);
                }
                if (drawable != null) {
                    return drawable;
                } else {
                    ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(position, data, textView, progressBar);
                    asyncTask.execute(source);
                    return null;
                }
            }
        };
    }

    private static String fullImageSource(String source) {
        if (!(source.contains("http"))) {
            if (!OfflineUtils.isValidOfflineUser) {
                source = "https://www.school-portal.example" + source;
            }
        }
        return source;
    }

    /**
     * An inner class, so it reads ctx and deviceWidth from the holder that created it.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        String        data;
        TextView      textView;
        int           position;
        ProgressBar progressBar;

        public ImageGetterAsyncTask(int position, String data, TextView textView, ProgressBar progressBar) {
            this.position = position;
            this.data = data;
            this.textView = textView;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Drawable doInBackground(String... source) {
            Drawable drawable = null;
            try {
                // Runs off the UI thread. Any exception, including a stream that yields no
                // drawable, lands in the catch block.
                URL url = new URL(source[0]);
                InputStream is = url.openStream();
                try {
                    drawable = Drawable.createFromStream(is, "src name");
                } finally {
                    is.close();
                }
                // The intrinsic size is scaled by screen density, then the width is capped. For
                // example, 300x200 at density 2 gives 600x400; with a deviceWidth of 500 it
                // becomes 490 wide and 400*490/600 = 326 high.
                float times = ctx.getResources().getDisplayMetrics().density;
                int width = (int) (drawable.getIntrinsicWidth() * times);
                int height = (int) (drawable.getIntrinsicHeight() * times);
                int widthAfter = width;
                if (width > deviceWidth) {
                    widthAfter = deviceWidth - 10;// 10 pixels of display have been reduced
                }
                int heightAfter = height * widthAfter / width;// height keeping the aspect ratio for the new width
                drawable.setBounds(0, 0, widthAfter, heightAfter);
                synchronized (ViewHolderQuestionWiseReport.class) {
                    hashMapImages.put(source[0], drawable);
                }
            } catch (Exception e) {
                synchronized (ViewHolderQuestionWiseReport.class) {
                    hashMapImages.put(source[0], null);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // The redraw is skipped when the view has been rebound to another position. An
            // untagged view is still redrawn.
            Object shownPosition = this.textView.getTag(R.id.textViewForSolution);
            if (result != null && (shownPosition == null || shownPosition.equals(position))) {

                // The text is rebuilt from the solution HTML captured when the getter was made,
                // plus the "(more)" marker.
                final String data1 = this.data + ELLIPSIS2;
                // This sets the plain tag, which is separate from the keyed position tag read
                // above, so the position check keeps working.
                this.textView.setTag("flagged");
                // The re-render uses a fresh getter that only looks images up in the cache, so
                // downloads still running are not started again.
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        synchronized (ViewHolderQuestionWiseReport.class) {
                            return hashMapImages.get(fullImageSource(source));
                        }
                    }
                };
                Spanned text = Html.fromHtml(data1, imageGetter, null);
                this.textView.setText(text);
            }
        }
    }

}
