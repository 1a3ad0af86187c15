package com.quavodor.school.challenge;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a player does on the Challenge tab; the pages' scripts (which don't run here) are stood in for by their own callbacks. */
final class ChallengeDriver {

	private ChallengeDriver() {
	}

	/** Signs the student in and taps the Challenge tab (index 3). */
	static BottomTabParentActivity challengeTab() {
		BottomTabParentActivity main = (BottomTabParentActivity) AppDriver.signIn("student@example.com", "secret123");
		main.getBottomNavTab().setCurrentItem(3);
		AppDriver.settle();
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Real Numbers")));
		return main;
	}

	static List<String> texts(Activity a) {
		return AppDriver.texts(a);
	}

	/** Taps the list row whose text starts with the given text. */
	static void tapRow(Activity a, String start) {
		ListView list = (ListView) a.findViewById(R.id.lv_challenge);
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).startsWith(start)) {
				list.performItemClick(list.getChildAt(i), i, i);
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError("no row " + start + " in " + texts(a));
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppDriver.settle();
	}

	/** The question page and its four option pages report loaded, as their scripts would. */
	static void questionShows(QuestionnaireActivity q) {
		q.questionLoaded();
		later(3000);
		for (int i = 0; i < 4; i++) {
			q.optionLoaded(i);
		}
	}

	/** Taps option 1..4. */
	static void tapOption(Activity q, int option) {
		int[] ids = {R.id.wv_option_one, R.id.wv_option_two, R.id.wv_option_three, R.id.wv_option_four};
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		q.findViewById(ids[option - 1]).dispatchTouchEvent(down);
	}
}
