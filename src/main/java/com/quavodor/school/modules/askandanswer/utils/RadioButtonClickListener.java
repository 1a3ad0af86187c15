package com.quavodor.school.modules.askandanswer.utils;

import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Receives Submit from the flag dialog and from the expert-rating dialog, with the dialog's reason
 * widgets so the listener can read the choice.
 */
public interface RadioButtonClickListener {

	void radioButtonClicked(int postId, EditText editText, RadioButton radio1, RadioButton radio2,
			RadioButton radio3, InitListener list, String isQuestion);

	void expertRadioButtonClicked(int postId, EditText editText, RadioButton radio1, RadioButton radio2,
			RadioButton radio3, InitListener list, String isQuestion);
}
