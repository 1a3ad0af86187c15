package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the ask-and-answer list; it opens the search screen and can drop its focus
 * and cursor when the list takes over.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearEdittextFocus() {
		clearFocus();
		setCursorVisible(false);
	}
}
