/*
 * Robolectric tests of the exam-preparation packs reached from the dashboard. packs signs in,
 * waits for the dashboard, scrolls its lists to the entrance-exam item, taps it and checks that
 * ExamPrepActivity shows the TESTS tab. The tests then tap sample papers, upcoming tests and
 * detail rows through Screens. Where a tap leaves for another screen, they read the started Intent
 * from the Robolectric shadow and check its class and extras (test id, category, class or video
 * address) instead of opening that screen.
 */
package com.quavodor.school.olympiad;

import android.app.Activity;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.Controller.TestRefresherActivity;
import com.quavodor.school.modules.onlinetution.controller.SessionVideoActivity;
import com.quavodor.school.modules.onlinetution.controller.WebViewActivity;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamPrepTest {

	/** The dashboard's exam card: the packs, with the TESTS tab of the JEE and NEET test series in the catalogue. */
	static Activity packs() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		// The result is not asserted; if the dashboard never loads, the Screens.tap below fails
		// with an AssertionError that lists the texts on screen.
		AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics"));
		// RecyclerView only creates views for laid-out positions, so the list is scrolled to the
		// exam item before its text can be found.
		Screens.scrollTo(main.getWindow().getDecorView(), DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS);
		Screens.tap(main, "Entrance Exam Preparation");
		Activity packs = AppDriver.follow(main);
		assertEquals(ExamPrepActivity.class, packs.getClass());
		assertTrue(Screens.shows(packs, "TESTS"));
		return packs;
	}

	@Test
	public void examCardOpensThePacksAndASamplePaperOpensItsInstructions() {
		Activity packs = packs();
		Screens.tap(packs, "SAMPLE PAPERS");
		assertTrue(Screens.shows(packs, "Sample Paper 1"));
		Screens.tap(packs, "Sample Paper 1");
		// getNextStartedActivity removes the Intent from the shadow's queue; getIntExtra falls
		// back to 0, so a missing category fails the assertion below.
		Intent next = shadowOf(packs).getNextStartedActivity();
		assertEquals(TestInstructionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9201", next.getStringExtra("testId"));
		assertEquals(6, next.getIntExtra("test_category", 0));
	}

	@Test
	public void anUpcomingTestShowsItsDetailRevisionAndDoubtSession() {
		Activity packs = packs();
		assertTrue(Screens.shows(packs, "Upcoming tests"));
		// a doubt session that is live now, before the last upcoming test
		View list = Screens.text(packs.getWindow().getDecorView(), "Upcoming tests");
		while (!(list instanceof RecyclerView)) list = (View) list.getParent();
		((RecyclerView) list).scrollToPosition(3);
		// Position 3 was scrolled into view above so this card is laid out and can be tapped.
		Screens.tap(packs, "AITS Mock Test 3");
		Activity next = AppDriver.follow(packs);
		// The detail list is scrolled to its first doubt-session row so the Start Class button
		// exists in the view tree.
		Screens.scrollTo(next.getWindow().getDecorView(), ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION);
		Screens.tap(next, "Start Class");
		Intent web = shadowOf(next).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://classes.example/attend/8102", web.getStringExtra("webUrl"));

		// one whose recording is there
		Screens.tap(packs, "AITS Mock Test 2");
		Activity detail = AppDriver.follow(packs);
		assertEquals(ExamPrepTestDetailActivity.class, detail.getClass());
		Screens.scrollTo(detail.getWindow().getDecorView(), ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION);
		// The recorded session shows its host's name on the doubt-session row.
		assertTrue(Screens.shows(detail, "Dr. Meera Iyer"));
		Screens.tap(detail, "Watch Recording");
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(SessionVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://media.example/recordings/8101.mp4", video.getStringExtra("videoUrl"));

		Screens.scrollTo(detail.getWindow().getDecorView(), ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_TEST);
		Screens.tap(detail, "Revision Notes for the syllabus covered in AITS Mock Test 2");
		Activity revision = AppDriver.follow(detail);
		assertEquals(TestRefresherActivity.class, revision.getClass());
		// Polls until the solutions WebView has been given HTML that contains the revision
		// question.
		assertTrue(AppDriver.waitFor(() -> String.valueOf(shadowOf((WebView) revision.findViewById(R.id.wvSolutions))
				.getLastLoadDataWithBaseURL()).length() > 0 && shadowOf((WebView) revision.findViewById(R.id.wvSolutions))
				.getLastLoadDataWithBaseURL().data.contains("Which of these is irrational?")));
	}
}
