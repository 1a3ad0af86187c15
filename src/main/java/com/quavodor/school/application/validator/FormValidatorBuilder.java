package com.quavodor.school.application.validator;

import android.content.Context;

/** Builds the validators of the app's forms. */
public class FormValidatorBuilder {

	public static AppFormValidator buildAppFormValidator(Context context) {
		return new AppFormValidator(context);
	}
}
