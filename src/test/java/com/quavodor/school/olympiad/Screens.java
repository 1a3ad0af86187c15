package com.quavodor.school.olympiad;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.AppDriver;

/** What a person does on these screens: find a shown text, tap it (or the card holding it), scroll a list. */
final class Screens {
	private Screens() {
	}

	/** The shown view whose text is the given one, or null. */
	static TextView text(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the text, then taps the nearest view holding it that reacts to a tap. */
	static void tap(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		if (!AppDriver.waitFor(() -> text(root, text) != null)) {
			throw new AssertionError("\"" + text + "\" not shown on " + activity.getClass().getSimpleName() + ": " + AppDriver.texts(activity));
		}
		View view = text(root, text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppDriver.settle();
	}

	/** Scrolls the lists on screen, as a swipe would, to their first item of the given view type. */
	static void scrollTo(View root, int viewType) {
		if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
			RecyclerView list = (RecyclerView) root;
			for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
				if (list.getAdapter().getItemViewType(i) == viewType) {
					list.scrollToPosition(i);
					list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
					list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
					break;
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				scrollTo(((ViewGroup) root).getChildAt(i), viewType);
			}
		}
	}

	static boolean shows(Activity activity, String text) {
		return AppDriver.waitFor(() -> AppDriver.texts(activity).contains(text), 5000);
	}
}
