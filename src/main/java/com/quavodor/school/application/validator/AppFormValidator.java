package com.quavodor.school.application.validator;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

/** Checks form fields; a failed check shows its message on the field and focuses it. */
public class AppFormValidator {

	private final Context context;

	AppFormValidator(Context context) {
		this.context = context;
	}

	/** Whether the field holds text other than spaces; else errorMsg shows on the text input layout. */
	public boolean isNotBlank(EditText editText, String errorMsg, TextInputLayout textInputLayout) {
		boolean filled = editText.getText().toString().trim().length() > 0;
		if (textInputLayout == null) {
			editText.setError(filled ? null : errorMsg);
		} else {
			textInputLayout.setError(filled ? null : errorMsg);
			textInputLayout.setErrorEnabled(!filled);
		}
		if (!filled) {
			editText.requestFocus();
		}
		return filled;
	}

	/** Whether the field holds text other than spaces; else errorMsg shows on the field. */
	public boolean isNotBlank(EditText editText, String errorMsg) {
		return isNotBlank(editText, errorMsg, null);
	}
}
