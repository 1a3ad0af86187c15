/*
 * Robolectric tests of the question list tab: switching among its views, getting the first page
 * only once, paging when the list scrolls, and filtering by subject with a Clear filter footer.
 * Rows are compared against fixed question texts that the server is expected to hold, and copies
 * of the rows in a HashSet expose duplicates by a smaller size. The filter screen's result is
 * delivered to the main screen by hand with receiveResult.
 */
package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavodor.school.modules.askandanswer.controller.FilterActivity;

import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseQuestionsTest {

	/**
	 * Fixed question texts from the server's data; which of them show and which do not tells the
	 * test which view is being listed.
	 */
	private static final String ROOT2 = "How do I prove that the square root of 2 is irrational?";
	private static final String ZERO_POLY = "What is the degree of the zero polynomial?";
	private static final String QUADRATIC = "How do I find the zeroes of a quadratic polynomial?";

	/** Job: the view chooser switches between recommended, expert answers, latest and My Q&A. */
	@Test
	public void theViewChooserShowsEachList() {
		Activity main = Aa.openTab();
		List<String> recommended = Aa.questions(main);
		assertTrue(recommended.toString(), recommended.contains(QUADRATIC));
		assertFalse("own questions are not recommended", recommended.contains(ZERO_POLY));
		assertTrue(AppDriver.texts(main).contains(QUADRATIC));

		Aa.pickView(main, 3);
		assertTrue(AppDriver.texts(main).contains("Expert answers"));
		assertTrue(Aa.questions(main).contains(ROOT2));
		assertFalse(Aa.questions(main).contains(QUADRATIC));
		assertTrue(AppDriver.texts(main).contains("answered by Meera Iyer"));

		Aa.pickView(main, 1);
		List<String> latest = Aa.questions(main);
		assertTrue(latest.toString(), latest.contains(ZERO_POLY) && latest.contains(QUADRATIC));
		assertFalse("answered by an expert, so no longer open", latest.contains(ROOT2));

		// In view 2 the default list holds the student's own questions; myAnswersTab then switches
		// to questions the student answered.
		Aa.pickView(main, 2);
		assertTrue(Aa.questions(main).contains(ZERO_POLY));
		assertFalse("only the student's own", Aa.questions(main).contains(QUADRATIC));
		main.findViewById(R.id.myAnswersTab).performClick();
		AppDriver.settle();
		assertTrue(Aa.questions(main).contains("Why is respiration called an exothermic reaction?"));
		assertFalse("only those the student answered", Aa.questions(main).contains(ZERO_POLY));
	}

	/** The tab asks for its first page once: a reply that comes after the list is laid out is not listed twice. */
	@Test
	public void aSlowFirstPageIsListedOnce() {
		// The tab is opened by hand, not through Aa.openTab, so that the tab switch and its settle
		// run while the test holds the monitor of the server's store.
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics"));
		synchronized (AppDriver.server().store()) { // the stand-in answers only after this block
			((AHBottomNavigation) main.findViewById(R.id.bottomNavTabs)).setCurrentItem(1);
			AppDriver.settle();
		}
		assertTrue(AppDriver.waitFor(() -> !Aa.questions(main).isEmpty()));
		AppDriver.settle();
		List<String> rows = Aa.questions(main);
		assertTrue(rows.toString(), rows.contains(QUADRATIC));
		// The set is as large as the list only when no text repeats: rows [A, B, A] give a set of
		// 2 against 3 rows and fail.
		assertEquals(rows.toString(), new java.util.HashSet<>(rows).size(), rows.size());
	}

	/** Job: the list pages on scroll, ten questions a page, and stops at the total. */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		// Twelve filler questions, each numbered differently, give the list more than ten rows, so
		// a second page exists and distinct rows can be counted.
		for (int i = 1; i <= 12; i++) {
			Aa.post("/mn_ask_answer/api/putQuestion", "userId", "1002", "curriculumId", "1", "gradeId", "10",
					"subjectId", "1001", "textbookId", "501", "chapterId", "5011", "referer", "forceAsk",
					"html", "<p>Paging filler number " + i + "</p>");
		}
		Activity main = Aa.openTab();
		ListView list = main.findViewById(R.id.expertanswerlist);
		assertTrue(AppDriver.waitFor(() -> !Aa.questions(main).isEmpty()));
		// The first page must hold exactly ten different questions; repeated rows would not raise
		// the set size.
		assertEquals("one page of different questions", 10, new java.util.HashSet<>(Aa.questions(main)).size());
		scrollToEnd(list);
		// After the scroll, a distinct count above ten shows that new rows were appended, not the
		// first page listed again.
		int all = new java.util.HashSet<>(Aa.questions(main)).size();
		assertTrue("second page appended: " + all, all > 10);
	}

	/** Job: the subject filter narrows the list (one "Clear filter" after a second filter); "Clear filter" brings the earlier list back. */
	@Test
	public void theSubjectFilterNarrowsTheList() {
		Activity main = Aa.openTab();
		Aa.pickView(main, 1);
		for (int round = 0; round < 2; round++) { // the second filter over the first
			main.findViewById(R.id.filterViewId).performClick();
			Activity filter = AppDriver.follow(main);
			assertEquals(FilterActivity.class, filter.getClass());
			Spinner subject = filter.findViewById(R.id.aaFilterSubject);
			assertTrue(AppDriver.waitFor(() -> subject.getCount() > 1));
			// science keeps -1 if no row matches; the rows are compared as plain strings, so this
			// spinner's items are names and not SubjectData.
			int science = -1;
			for (int i = 0; i < subject.getCount(); i++) {
				if ("Science".equals(subject.getItemAtPosition(i))) {
					science = i;
				}
			}
			subject.setSelection(science);
			AppDriver.settle();
			filter.findViewById(R.id.aaFilterApply).performClick();
			// Apply must finish the filter screen; its result code and intent are then delivered
			// to the main screen by hand.
			assertTrue(filter.isFinishing());
			ShadowActivity shadowFilter = shadowOf(filter);
			shadowOf(main).receiveResult(filter.getIntent(),
					shadowFilter.getResultCode(), shadowFilter.getResultIntent());
			AppDriver.settle();
		}
		// After two Science filters, exactly one question is left in the list.
		assertEquals("[Why is respiration called an exothermic reaction?]", Aa.questions(main).toString());
		ListView list = main.findViewById(R.id.expertanswerlist);
		// The adapter's last position is a footer; getView builds it so the Clear filter text can
		// be reached.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		TextView clear = footer.findViewById(R.id.aaClearFilter);
		assertEquals("Clear filter", clear.getText().toString());
		// Two filter rounds still give only one Clear filter footer next to load-more, so applying
		// a second filter must not add a second footer.
		assertEquals("the load-more footer and one Clear filter", 2, list.getFooterViewsCount());

		clear.performClick();
		AppDriver.settle();
		assertTrue(Aa.questions(main).contains(ZERO_POLY));
		assertEquals("only the load-more footer is left", 1, list.getFooterViewsCount());
	}

	/** The user flings the list to its end. */
	private static void scrollToEnd(ListView list) {
		((android.widget.AbsListView.OnScrollListener) list).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// The list is cast to OnScrollListener, so the list class itself must implement it. A
		// FLING state is reported first, then the selection jumps to count-2, just before the last
		// position (a footer), and the main looper's clock moves 100 ms before the settle.
		list.setSelection(list.getCount() - 2);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		AppDriver.settle();
	}
}
