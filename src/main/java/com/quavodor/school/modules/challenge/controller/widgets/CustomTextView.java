package com.quavodor.school.modules.challenge.controller.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view, with a font chosen by asset path (e.g. "fonts/Roboto-Regular.ttf").
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Uses the bundled font at fontPath; without it the text keeps the current typeface. */
    public void setTypeFace(Context context, String fontPath) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        } catch (RuntimeException e) {
            // The font is not bundled.
        }
    }
}
