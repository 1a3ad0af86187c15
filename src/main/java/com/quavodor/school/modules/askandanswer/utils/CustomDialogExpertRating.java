/*
 * Works like CustomDialog, but inflates the expert rating-down layout, uses the expert hint text,
 * and calls expertRadioButtonClicked on submit instead of radioButtonClicked. The widgets exist
 * only after onCreate, and setRadioButtonListener must be called before a submit click. Radio
 * clicks keep the three options exclusive and enable the reason field only for the third. Its only
 * panel switch is the expert rating one: 0 shows the form, and 1 or 2 shows the thanks or error
 * message.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavodor.school.R;

public class CustomDialogExpertRating extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Stays null until setRadioButtonListener is called; a submit click before that throws.
	 */
	private RadioButtonClickListener listener;
	/**
	 * Not used in this class; it is only handed to the listener on submit.
	 */
	private InitListener initListenerSecond;

	private EditText editText;
	private RadioButton radioOne;
	private RadioButton radioTwo;
	private RadioButton radioThree;
	private LinearLayout topLayout;
	private LinearLayout backLayout;
	private TextView titleView;
	private TextView centretextView;
	private Context context;
	private String isQuestion;

	public CustomDialogExpertRating (Context context,String isQuestion) {
		super(context);
		this.context = context;
		this.isQuestion=isQuestion;
	}

	/**
	 * used to initialize the RadioButtonClickListener and InitListener
	 * @param listener
	 * @param initListener
	 */
	public void setRadioButtonListener(RadioButtonClickListener listener, InitListener initListener){
		this.listener = listener;
		this.initListenerSecond = initListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ask_expertratingdown);

		//initializing widgets
		editText = (EditText) findViewById(R.id.editFlagId);
		radioOne = (RadioButton) findViewById(R.id.radioOne);
		radioTwo = (RadioButton) findViewById(R.id.radioTwo);
		radioThree = (RadioButton) findViewById(R.id.radioThree);

		//setting up click listeners
		radioOne.setOnClickListener(this);
		radioTwo.setOnClickListener(this);
		radioThree.setOnClickListener(this);

		Button cancel = (Button) findViewById(R.id.flagCancel);
		Button submit = (Button) findViewById(R.id.flagSubmit);
		Button ok = (Button) findViewById(R.id.flagOk);

		cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		ok.setOnClickListener(this);

		backLayout = (LinearLayout) findViewById(R.id.flagLayout_back);
		topLayout = (LinearLayout) findViewById(R.id.flagLayout_top);

		titleView = (TextView) findViewById(R.id.flagTitleViewId);
		centretextView = (TextView) findViewById(R.id.flagmainViewId);
	}

	/**
	 * switches between the expert rating form (0), the thanks message (1) and the error message (2)
	 * @param position
	 */
	public void setExpertRatingDownReason(int position){
		// Any position other than 0, 1 or 2 leaves the dialog unchanged. States 1 and 2 set the
		// form to INVISIBLE, so it keeps its space.
		if (position == 0) {
			titleView.setText(context.getResources().getString(R.string.EXPERT_RATING_TITLE));
			backLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
		} else if (position == 1) {
			titleView.setText(context.getResources().getString(R.string.FLAG_TITLE_THANKS));
			centretextView.setText(context.getResources().getString(R.string.FLAG_THANKS));
			backLayout.setVisibility(View.INVISIBLE);
			topLayout.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			titleView.setText(context.getResources().getString(R.string.FLAG_ERROR));
			centretextView.setText(context.getResources().getString(R.string.FLAG_ERROR_MESSAGE));
			backLayout.setVisibility(View.INVISIBLE);
			topLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * checks the radio button at the given position and unchecks the others
	 * @param position
	 */
	public void setRadioCheckState(int position){
		// An out-of-range position changes no check but still reaches setEDitTextFocus, which then
		// enables the text field.
		if (position == 0) {
			radioOne.setChecked(true);
			radioTwo.setChecked(false);
			radioThree.setChecked(false);
		} else if (position == 1) {
			radioTwo.setChecked(true);
			radioOne.setChecked(false);
			radioThree.setChecked(false);
		} else if (position == 2) {
			radioThree.setChecked(true);
			radioOne.setChecked(false);
			radioTwo.setChecked(false);
		}
		setEDitTextFocus(position);
	}

	/**
	 * enables the edit text only for the "other reason" option
	 * @param position
	 */
	public void setEDitTextFocus(int position){
		// Positions 0 and 1 clear and disable the field and reset the expert hint. Position 2, or
		// any other value, enables the field and keeps the typed text.
		if (position == 0 || position == 1) {
			editText.setText("");
			editText.setHint(context.getResources().getString(R.string.EXPERT_FLAG_OTHER_REASONS));
			editText.setEnabled(false);
		} else {
			editText.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.radioOne) {
			setRadioCheckState(0);
		} else if ( v.getId() == R.id.radioTwo) {
			setRadioCheckState(1);
		} else if ( v.getId() == R.id.radioThree) {
			setRadioCheckState(2);
		} else if ( v.getId() == R.id.flagCancel) {
			// Cancel and ok both only cancel the dialog.
			CustomDialogExpertRating.this.cancel();
		} else if ( v.getId() == R.id.flagSubmit) {
			// Passes 0 and the live widgets, so the listener reads the chosen reason and any typed
			// text itself.
			listener.expertRadioButtonClicked(0, editText,radioOne,radioTwo,radioThree,initListenerSecond,isQuestion);
		} else if ( v.getId() == R.id.flagOk) {
			CustomDialogExpertRating.this.cancel();
		}
	}
}
