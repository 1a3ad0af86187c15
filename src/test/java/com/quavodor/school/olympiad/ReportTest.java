/*
 * Robolectric tests of the reports that follow a test attempt. The first ends a solved-paper
 * attempt after one answer, then walks from the packs to the attempt history and the topic-wise,
 * time-taken and solutions reports. The second fetches today's daily dose test through
 * TestManager, shows it in a TopHeaderCardsAdapter list, and answers its questions, with a
 * feedback dialog after each one. Both reuse TestTakingTest's helpers to start the attempt and tap
 * buttons and dialogs, and list reads a report's ListView rows as text.
 */
package com.quavodor.school.olympiad;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.dashboard.controller.fragments.TopHeaderCardsAdapter;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestScreenActivity;
import com.quavodor.school.modules.olympiad.Controller.TimeTakenReportActivity;
import com.quavodor.school.modules.olympiad.Controller.TopicWiseReportActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Each adapter item's toString becomes one line, so assertions can match across rows, as in
	 * "(correct)\nQuestion 2: ".
	 */
	static String list(Activity report) {
		// The wait result is ignored; if the adapter never arrives, getCount below throws instead.
		AppDriver.waitFor(() -> ((ListView) report.findViewById(R.id.lvReport)).getAdapter() != null);
		ListView list = (ListView) report.findViewById(R.id.lvReport);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(list.getAdapter().getItem(i)).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void anEndedAttemptShowsItsReportTimesTopicsAndSolutions() {
		AppDriver.signIn("student@example.com", "secret123");
		TestScreenActivity screen = TestTakingTest.start(TestTakingTest.instructions("SOLVED PAPERS", "Solved Paper 2019"), "Start");
		// One answer is given on the first question, then the test moves on and ends the attempt
		// from the pause dialog.
		TestTakingTest.option(screen, "55").performClick();
		TestTakingTest.tapId(screen, R.id.imNext);
		TestTakingTest.tapId(screen, R.id.ivPauseTest);
		TestTakingTest.tapInDialog("End Test");
		assertTrue(AppDriver.waitFor(screen::isFinishing));

		// After the attempt ends, the packs show View Report for this paper.
		Activity packs = TestTakingTest.packs();
		Screens.tap(packs, "SOLVED PAPERS");
		assertTrue(Screens.shows(packs, "View Report"));
		Screens.tap(packs, "Solved Paper 2019");
		Activity history = AppDriver.follow(packs);
		assertEquals(AttemptHistoryActivity.class, history.getClass());
		assertTrue(Screens.shows(history, "Attempt 1"));
		assertEquals("Percentage", ((TextView) history.findViewById(R.id.tvpercentileHeading)).getText().toString());
		// 33.33% is one third rounded to two decimals.
		assertEquals("33.33%", ((TextView) history.findViewById(R.id.tvPercentile)).getText().toString());

		Screens.tap(history, "Topic-wise Report");
		Activity topics = AppDriver.follow(history);
		assertEquals(TopicWiseReportActivity.class, topics.getClass());
		assertTrue(list(topics).contains("Arithmetic Progressions\n1 questions: 1 correct, 0 incorrect"));
		// The history screen is still behind each report, so each report is opened by tapping it
		// again.
		Screens.tap(history, "Time Taken");
		Activity times = AppDriver.follow(history);
		assertEquals(TimeTakenReportActivity.class, times.getClass());
		assertTrue(list(times).contains("Question 1: ") && list(times).contains("(correct)\nQuestion 2: "));
		Screens.tap(history, "View Solutions");
		Activity solutions = AppDriver.follow(history);
		assertEquals(ViewSolutionsReportActivityNew.class, solutions.getClass());
		WebView web = (WebView) solutions.findViewById(R.id.wvSolutions);
		// Questions left blank are marked "Not attempted" in the solutions HTML.
		assertTrue(AppDriver.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Not attempted")));
	}

	@Test
	public void theDailyDoseCardsTestShowsEachAnswersResult() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		// A one-element array lets the anonymous listener hand the parsed result back to the test.
		final DailyDoseTestData[] dose = new DailyDoseTestData[1];
		// The error callbacks do nothing, so a failed request shows up as the waitFor timeout
		// below.
		new TestManager(new TestParser(), new OnAPIResponseListener() {
			@Override public void onAPIResponse(AppData data, String tag) { dose[0] = (DailyDoseTestData) data; }
			@Override public void onInternalServerError(String message, String tag) { }
			@Override public void onAPIParsingException(JSONException e, String tag) { }
		}).getTodayDailyDoseTest("GET_TODAY_DAILY_DOSE", 101);
		assertTrue(AppDriver.waitFor(() -> dose[0] != null));
		// A horizontal RecyclerView holding only the daily dose card is added to main with a
		// height of 600 so it lays out and binds the card.
		RecyclerView cards = new RecyclerView(main);
		cards.setLayoutManager(new LinearLayoutManager(main, LinearLayoutManager.HORIZONTAL, false));
		cards.setAdapter(new TopHeaderCardsAdapter(main, new ArrayList<DashboardTopHeaderItem>(Collections.singletonList(dose[0]))));
		main.addContentView(cards, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		AppDriver.settle();
		cards.findViewById(R.id.ivGo).performClick();
		Activity instructions = AppDriver.follow(main);
		assertEquals(TestInstructionActivity.class, instructions.getClass());
		TestScreenActivity screen = TestTakingTest.start(instructions, "Start");
		// This test's timer label reads "Test" and not a countdown.
		assertEquals("Test", ((TextView) screen.findViewById(R.id.tvTimer)).getText().toString());

		TestTakingTest.option(screen, "6").performClick();
		TestTakingTest.tapId(screen, R.id.imNext);
		// After each answer a dialog reports whether it was right before the test moves on.
		assertEquals("Correct Answer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer)).getText().toString());
		TestTakingTest.tapInDialog("Next Question");
		// Next Question moves the pager to index 1, the second question.
		assertEquals(1, TestTakingTest.page(screen));
		TestTakingTest.option(screen, "0.25").performClick();
		TestTakingTest.tapId(screen, R.id.imNext);
		assertEquals("Wrong Answer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer)).getText().toString());
		TestTakingTest.tapInDialog("View Solution");
		WebView solution = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wvSolution);
		assertTrue(shadowOf(solution).getLastLoadDataWithBaseURL().data.contains("2"));
		// The solution dialog is dismissed by hand before moving to the last question and
		// finishing.
		ShadowDialog.getLatestDialog().dismiss();
		TestTakingTest.tapId(screen, R.id.imNext);
		TestTakingTest.tapInDialog("Finish");
		// followUntil keeps following started activities until it reaches the attempt history.
		Activity report = AppDriver.followUntil(screen, AttemptHistoryActivity.class);
		assertEquals(AttemptHistoryActivity.class, report.getClass());
		assertTrue(Screens.shows(report, "Attempt 1"));
		// One answer was right and one wrong, giving a score of 1.
		assertEquals("1", ((TextView) report.findViewById(R.id.tvScore)).getText().toString());
	}
}
