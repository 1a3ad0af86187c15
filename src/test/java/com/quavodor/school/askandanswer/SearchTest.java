/*
 * Tests of the search screen: typed text shows matching questions, text that matches nothing shows
 * the empty view, and a tapped match opens that question; the keyboard's search key instead opens
 * the standalone list screen on the full result. The type helper sets the text and then moves the
 * main looper's clock 400 ms before settling, so work that the screen posts with a delay of up to
 * that long can run. Checks wait for the list's adapter to exist, because it may be set only once
 * results arrive.
 */
package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Job: matches show while typing; a tapped match opens that question. */
	@Test
	public void instantSearchShowsMatchesWhileTyping() {
		Activity main = Aa.openTab();
		Activity search = openSearch(main, "polynomial");
		ListView results = search.findViewById(R.id.aaSearchList);
		assertTrue(AppDriver.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 2));
		assertTrue(AppDriver.texts(search).toString(), AppDriver.texts(search).contains("What is the degree of the zero polynomial?"));

		// In these cases an extra word narrows the match: an unmatched word gives the empty view,
		// and "degree polynomial" cuts two or more matches down to one.
		type(search, "polynomial nothing-like-this");
		assertTrue(AppDriver.waitFor(() -> search.findViewById(R.id.aaSearchEmpty).isShown()));

		type(search, "degree polynomial");
		assertTrue(AppDriver.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
		results.getAdapter().getView(0, null, results).findViewById(R.id.questionViewId).performClick();
		Activity question = AppDriver.follow(search);
		assertEquals(QuestionScreenActivity.class, question.getClass());
		// The question screen gets the id as a String extra named "questionId".
		assertEquals("7003", question.getIntent().getStringExtra("questionId"));
	}

	/** Job: the keyboard's search key opens the standalone list screen on the full result. */
	@Test
	public void theSearchKeyOpensTheStandaloneListOnTheResult() {
		Activity main = Aa.openTab();
		Activity search = openSearch(main, "respiration");
		((EditText) search.findViewById(R.id.aaSearchEdit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity list = AppDriver.follow(search);
		assertEquals(AskandAnswerActivity.class, list.getClass());
		assertTrue(AppDriver.waitFor(() -> Aa.questions(list).contains("Why is respiration called an exothermic reaction?")));
		assertEquals("[Why is respiration called an exothermic reaction?]", Aa.questions(list).toString());
		// The search result is listed under the Expert answers view name.
		assertEquals("Expert answers", ((TextView) list.findViewById(R.id.tvSpinnerText)).getText().toString());

		// no list before the search: "Clear filter" loads the recommended one
		ListView rows = list.findViewById(R.id.expertanswerlist);
		// The adapter's last position is a footer that holds Clear filter.
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).findViewById(R.id.aaClearFilter).performClick();
		assertTrue(AppDriver.waitFor(() -> Aa.questions(list).contains("How do I find the zeroes of a quadratic polynomial?")));
		assertEquals("Recommended", ((TextView) list.findViewById(R.id.tvSpinnerText)).getText().toString());
	}

	/**
	 * Taps the search field on the main screen, checks that SearchActivity opened, and types the
	 * text into it.
	 */
	private static Activity openSearch(Activity main, String text) {
		main.findViewById(R.id.askeditSearch).performClick();
		Activity search = AppDriver.follow(main);
		assertEquals(SearchActivity.class, search.getClass());
		type(search, text);
		return search;
	}

	/**
	 * Sets the field, then moves the clock 400 ms so that any delayed query runs, then settles.
	 */
	private static void type(Activity search, String text) {
		((TextView) search.findViewById(R.id.aaSearchEdit)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		AppDriver.settle();
	}
}
