package com.quavodor.school.modules.content.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavodor.school.modules.content.model.data.McQuestion;

/**
 * A text view that ends with "…" once its text runs past the maximum number of lines, and that
 * re-renders an HTML text with an image getter (a topic-test solution).
 */
public class EllipsizingTextView extends TextView {

    public EllipsizingTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Shows html (the solution of question, row position) with its images fetched by imageGetter. */
    public void setImageGetter(Html.ImageGetter imageGetter, int position, String html, McQuestion question) {
        setTag(position);
        setText(Html.fromHtml(html == null ? question.getSolution() : html, imageGetter, null));
    }
}
