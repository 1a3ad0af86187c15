package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

/**
 * Toolbar of the ask-and-answer list layout. The standalone screen shows it; inside the bottom-tab
 * screen, whose own app bar carries the same spinner and Ask views, it empties and hides itself so
 * those views exist once.
 */
public class AskandAnswerToolbar extends Toolbar {

	public AskandAnswerToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		while (context instanceof ContextWrapper && !(context instanceof BottomTabParentActivity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof BottomTabParentActivity) {
			removeAllViews();
			setVisibility(GONE);
		}
	}
}
