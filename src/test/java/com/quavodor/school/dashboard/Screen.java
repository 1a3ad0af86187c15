/*
 * Test helpers for the dashboard tests: they find a view by its visible text, tap it, and read the
 * texts of screens and dialogs.
 */
package com.quavodor.school.dashboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.quavodor.school.AppDriver;

/** Taps what a person sees: the nearest clickable view holding the given text. */
final class Screen {

	private Screen() {
	}

	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on screen: " + AppDriver.texts(activity));
		}
		// Climbs to the nearest ancestor that has a click listener. If none has one, the climb
		// stops at the root view, and the root is clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			ViewParent parent = view.getParent();
			view = (View) parent;
		}
		view.performClick();
		AppDriver.settle();
	}

	/** Lets the screen draw a few frames (lists lay out their rows then) and returns its texts. */
	static java.util.List<String> drawn(Activity activity) {
		AppDriver.settle();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		return AppDriver.texts(activity);
	}

	/** The texts of a dialog, top to bottom. */
	static java.util.List<String> texts(android.app.Dialog dialog) {
		java.util.List<String> out = new java.util.ArrayList<>();
		collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	/**
	 * Unlike find, this also collects hidden views; it skips empty texts and trims the rest.
	 */
	private static void collect(View view, java.util.List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Depth-first search: a view that is not shown returns null for its whole subtree, and the
	 * first shown TextView whose trimmed text equals the given text wins.
	 */
	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
