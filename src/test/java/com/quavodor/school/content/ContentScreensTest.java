/*
 * Drives the subject, chapter and study screens from the Mathematics tile, and holds the
 * navigation helpers that ContentFeaturesTest reuses. openMathematics signs in and opens the
 * subject, openChapter taps a chapter on it, and openFeatures taps TESTS in the chapter panel.
 * Each step follows the screen that was started and asserts its class. find searches the shown
 * views depth first for a TextView with the exact text, and tap climbs from that view to a
 * clickable ancestor. texts and pages collect visible texts and WebView HTML for assertions.
 * shadowNext peeks at the next started activity without consuming it, so a test can check both
 * that nothing started and that something did.
 */
package com.quavodor.school.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.askandanswer.Aa;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.activities.PopularQuestionActivity;
import com.quavodor.school.modules.content.controller.activities.RevisionNoteActivity;
import com.quavodor.school.modules.content.controller.activities.StudyMaterialActivity;

import com.google.gson.Gson;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestScreenActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.TestListingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackgroundRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subject, chapter and study screens, reached from a subject tile on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	@Test
	public void aSubjectTileOpensItsTabsAndALockedChapterAsksToBeBought() {
		Activity subject = openMathematics();
		List<String> tabs = new ArrayList<>();
		TabLayout tabLayout = (TabLayout) subject.findViewById(R.id.tabs);
		for (int i = 0; i < tabLayout.getTabCount(); i++) tabs.add(tabLayout.getTabAt(i).getText().toString());
		// Other tests pick subject pages by these positions: 1 is Test, 2 is Online Tuition, 4 is
		// Bookmark and 5 is Popular Questions.
		assertEquals(Arrays.asList("Mathematics for Class X", "Test", "Online Tuition", "Pre Board", "Bookmark", "Popular Questions"), tabs);
		assertTrue(AppDriver.texts(subject).containsAll(Arrays.asList("Real Numbers", "Polynomials", "CBSE Board Paper 2019")));
		((ViewPager) subject.findViewById(R.id.vpSubjectDetail)).setCurrentItem(2);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(subject).contains("Sample Paper 1")));

		((ViewPager) subject.findViewById(R.id.vpSubjectDetail)).setCurrentItem(0);
		AppDriver.settle();
		// Tapping a locked chapter shows a sheet asking the student to buy it and starts no
		// activity, which the null from shadowNext confirms.
		tap(subject, "Polynomials");
		AppDriver.settle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet != null && sheet.isShowing());
		assertEquals(null, shadowNext(subject));
	}

	@Test
	public void anOpenChapterShowsItsFeaturesWhichOpenStudyMaterialRevisionNotesAndPopularQuestions() {
		Activity list = openChapter("Real Numbers");
		// Tapping a chapter opens its feature panel over the chapter list, so the panel's rows are
		// among the list's texts.
		assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("Mathematics for Class X", "Study Material", "Revision Notes", "Popular Questions", "TESTS")));
		// the panel's close button closes it, and no other button is left on the list
		list.findViewById(R.id.fab).performClick();
		// The main looper is advanced one second so that work posted by the close click runs
		// before the container's visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, list.findViewById(R.id.llChapterDetailFragmentContainer).getVisibility());
		assertTrue(AppDriver.texts(list).toString(), !AppDriver.texts(list).contains("Chapter features"));
		// Tapping the chapter title reopens the panel, and the same tap comes before each feature
		// that follows.
		tap(list, "Real Numbers");

		tap(list, "Study Material");
		Activity study = AppDriver.follow(list);
		assertEquals(StudyMaterialActivity.class, study.getClass());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(study).contains("Euclid's Division Lemma")));

		tap(list, "Real Numbers");
		tap(list, "Revision Notes");
		Activity notes = AppDriver.follow(list);
		assertEquals(RevisionNoteActivity.class, notes.getClass());
		assertTrue(AppDriver.waitFor(() -> pages(notes.getWindow().getDecorView()).contains("Real Numbers in brief")));

		tap(list, "Real Numbers");
		tap(list, "Popular Questions");
		Activity popular = AppDriver.follow(list);
		assertEquals(PopularQuestionActivity.class, popular.getClass());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(popular).contains("How do I prove that the square root of 2 is irrational?")));
		// A question from another chapter is missing from the popular questions, so the list is
		// filtered to the opened chapter. The texts form the failure message.
		assertTrue(AppDriver.texts(popular).toString(), !AppDriver.texts(popular).contains("What is the degree of the zero polynomial?"));
	}

	@Test
	public void aChaptersFeatureScreenPagesLessonsListsTestsAndNotesAndRecordsTheLessonSeen() {
		Activity list = openChapter("Real Numbers");
		Activity features = openFeatures(list);
		assertEquals(ChapterFeaturesActivity.class, features.getClass());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(features).contains("The Fundamental Theorem of Arithmetic")));
		TabLayout tabLayout = (TabLayout) features.findViewById(R.id.tab_layout_chap_features);
		List<String> tabs = new ArrayList<>();
		for (int i = 0; i < tabLayout.getTabCount(); i++) tabs.add(tabLayout.getTabAt(i).getText().toString());
		// the reader pages to the second lesson and back: each lesson seen is recorded
		fr.castorflex.android.verticalviewpager.VerticalViewPager lessons = (fr.castorflex.android.verticalviewpager.VerticalViewPager) features.findViewById(R.id.chapter_content_view_pager);
		lessons.setCurrentItem(1);
		// seen polls the server log, so each page change must produce its own record for lesson
		// 70112 and then for lesson 70111.
		assertTrue(AppDriver.waitFor(() -> seen(1001, 70112)));
		lessons.setCurrentItem(0);
		assertTrue(AppDriver.waitFor(() -> seen(1001, 70111)));

		// Tabs are chosen by their titles' positions in the list gathered above, so the order of
		// the tabs does not matter.
		tabLayout.getTabAt(tabs.indexOf("TESTS")).select();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(features).containsAll(Arrays.asList("MCQ", "Take Test", "Written", "View Solution"))));
		tabLayout.getTabAt(tabs.indexOf("REVISION")).select();
		assertTrue(AppDriver.waitFor(() -> pages(features.getWindow().getDecorView()).contains("Real Numbers in brief")));
	}

	/** The subject's popular questions come ten at a time as the list is scrolled to its end; a page that timed out is asked for again. */
	@Test
	public void popularQuestionsPageOnScrollAndAPageThatTimedOutIsAskedAgain() {
		// Adds ten questions to subject 1001 on top of the three it already holds, so the subject
		// has 13, enough for two pages of ten.
		for (int i = 1; i <= 10; i++)
			Aa.post("/mn_ask_answer/api/putQuestion", "userId", "1002", "curriculumId", "1", "gradeId", "10", "subjectId", "1001",
					"textbookId", "501", "chapterId", "5011", "html", "<p>Asked question " + i + "</p>", "referer", "forceAsk");
		Activity subject = openMathematics();
		((ViewPager) subject.findViewById(R.id.vpSubjectDetail)).setCurrentItem(5);
		RecyclerView list = subject.findViewById(R.id.rvQuestionsTab);
		View spinner = ((View) list.getParent()).findViewById(R.id.progressBar);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10));
		synchronized (AppDriver.server().store()) { // the stand-in answers only after this block, too late
			// Scrolling far past the end asks for the next page, and its spinner must show. The
			// spinner hides after the request times out, and the 20000 argument lets the wait run
			// longer than the usual limit.
			list.scrollBy(0, 100000);
			assertEquals(View.VISIBLE, spinner.getVisibility());
			assertTrue(AppDriver.waitFor(() -> spinner.getVisibility() == View.GONE, 20000));
		}
		// The timed-out page added nothing to the list.
		assertEquals(10, list.getAdapter().getItemCount());
		// The list is scrolled up a little and then to the end again, because only a fresh scroll
		// to the end asks for the page again.
		list.scrollBy(0, -50);
		list.scrollBy(0, 100000);
		// the second page starts at the eleventh of the subject's 13 questions
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 13));
	}

	@Test
	public void aChaptersWrittenTestShowsItsSolutionsAndIsTaken() {
		Activity list = openChapter("Real Numbers");
		Activity features = openFeatures(list);
		ContentFeaturesTest.selectTab(features, "TESTS");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(features).contains("View Solution")));
		tap(features, "View Solution");
		Activity solutions = AppDriver.follow(features);
		assertEquals(ViewSolutionsReportActivityNew.class, solutions.getClass());
		assertTrue(AppDriver.waitFor(() -> pages(solutions.getWindow().getDecorView()).contains("So the HCF is 51.")));

		// The test climbs from the "Written" label until an ancestor contains btn_retake, which is
		// the row of the written test.
		View row = find(features.getWindow().getDecorView(), "Written");
		while (row.findViewById(R.id.btn_retake) == null) row = (View) row.getParent();
		row.findViewById(R.id.btn_retake).performClick();
		AppDriver.settle();
		Activity instructions = AppDriver.follow(features);
		instructions.findViewById(R.id.fab).performClick();
		assertTrue(AppDriver.waitFor(() -> shadowNext(instructions) != null));
		Activity test = AppDriver.follow(instructions);
		assertEquals(TestScreenActivity.class, test.getClass());
		assertTrue(AppDriver.waitFor(() -> pages(test.getWindow().getDecorView()).contains("HCF of 867 and 255")));
	}

	/**
	 * Reports whether the server log holds a progress record for this user and lesson in chapter
	 * 5011 of subject 1001 and textbook 501, reading the log under the store's lock.
	 */
	private static boolean seen(int uid, int lessonId) {
		synchronized (AppDriver.server().store()) {
			for (BackgroundRoutes.Progress p : BackgroundRoutes.log(AppDriver.server().store()).progress)
				if (p.uid == uid && p.lessonId == lessonId && p.chapterId == 5011 && p.subjectId == 1001 && p.textbookId == 501) return true;
		}
		return false;
	}

	@Test
	public void longPressedChaptersMakeAGeneratedTestFromTheirLessons() {
		Activity subject = openMathematics();
		View row = find(subject.getWindow().getDecorView(), "Real Numbers");
		while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
		row.performLongClick();
		AppDriver.settle();
		// picking a second chapter and unpicking it leaves the first picked: "Create test" stays
		tap(subject, "Polynomials");
		tap(subject, "Polynomials");
		tap(subject, "Create test");
		Activity instructions = AppDriver.follow(subject);
		assertEquals(TestInstructionActivity.class, instructions.getClass());
		// the MCQs of the chapter's two lessons: one minute each
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(instructions).containsAll(Arrays.asList("3", "03 min"))));
		// taken like any test: one right answer of three, ended, scored by the server
		tap(instructions, "Start");
		TestScreenActivity screen = (TestScreenActivity) AppDriver.follow(instructions);
		assertTrue(AppDriver.waitFor(() -> screen.getFragment(0) != null));
		// "45" is an option of the first question, and choosing it gives one right answer.
		find(screen.getFragment(0).getView(), "45").performClick();
		// The pause button opens a dialog, and its "End Test" ends the attempt.
		screen.findViewById(R.id.ivPauseTest).performClick();
		AppDriver.settle();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "End Test").performClick();
		AppDriver.settle();
		// followUntil keeps following started screens from the test screen until it reaches
		// AttemptHistoryActivity.
		Activity report = AppDriver.followUntil(screen, AttemptHistoryActivity.class);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(report).contains("Attempt 1")));
		// With one right answer, the score and the correct count both read "1".
		assertEquals("1", ((TextView) report.findViewById(R.id.tvScore)).getText().toString());
		assertEquals("1", ((TextView) report.findViewById(R.id.tvCorrect)).getText().toString());
		tap(report, "View Solutions");
		WebView solutions = (WebView) AppDriver.follow(report).findViewById(R.id.wvSolutions);
		assertTrue(AppDriver.waitFor(() -> shadowOf(solutions).getLastLoadDataWithBaseURL().data.contains("HCF of 135 and 225")));
	}

	@Test
	public void aTestWithALiveClassShowsTheClassAndItsTeacher() {
		AppDriver.signIn("student@example.com", "secret123");
		TestListingData test = new Gson().fromJson("{\"testid\":\"7001\",\"testname\":\"Mock Test 1\",\"type\":\"1\",\"classId\":\"8001\","
				+ "\"testStartDate\":\"2030-01-01 10:00:00\",\"testEndDate\":\"2030-01-01 12:00:00\",\"testmaxAttempts\":\"3\",\"hasAccess\":\"1\"}", TestListingData.class);
		// timeLeft is 3600000 ms, one hour before the test starts.
		Activity detail = AppDriver.start(ExamPrepTestDetailActivity.class,
				new Intent().putExtra(TestConstants.PASSED_TEST, test).putExtra("timeLeft", 3600000L));
		RecyclerView cards = (RecyclerView) detail.findViewById(R.id.rcv);
		assertTrue(AppDriver.waitFor(() -> cards.getAdapter().getItemCount() == 6));
		// The sixth card is scrolled into view so it is bound and its texts are shown. The card
		// shows the class's teacher and the teacher's qualification.
		cards.scrollToPosition(5);
		AppDriver.settle();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains("Meera Iyer")));
		assertTrue(AppDriver.texts(detail).contains("M.Sc. Mathematics, 12 years of teaching"));
	}

	/**
	 * Signs in the seed student, waits for the Mathematics tile, opens it, and checks that the
	 * subject screen appears.
	 */
	static Activity openMathematics() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics")));
		tap(main, "Mathematics");
		Activity subject = AppDriver.follow(main);
		assertEquals(ActivitySubjectDetail.class, subject.getClass());
		return subject;
	}

	/**
	 * Opens Mathematics and then the named chapter, which must be unlocked because the chapter
	 * list has to open.
	 */
	static Activity openChapter(String chapter) {
		Activity subject = openMathematics();
		tap(subject, chapter);
		Activity list = AppDriver.follow(subject);
		assertEquals(ChapterListActivity.class, list.getClass());
		return list;
	}

	/** Opens the chapter's feature screen from the panel's TESTS row. */
	static Activity openFeatures(Activity list) {
		// Waits for the start before following, because the TESTS row starts the feature screen
		// asynchronously.
		tap(list, "TESTS");
		assertTrue(AppDriver.waitFor(() -> shadowNext(list) != null));
		return AppDriver.follow(list);
	}

	/**
	 * Returns the intent of the next started activity without removing it, or null when none has
	 * started.
	 */
	static Object shadowNext(Activity a) {
		return org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
	}

	/** Taps the row or button that shows the text. */
	static void tap(Activity activity, String text) {
		// The first shown TextView whose text equals the argument is the starting point, and the
		// test fails with the screen's texts if there is none.
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " not on screen: " + AppDriver.texts(activity), view);
		View target = view;
		// The loop climbs until the view is a row of a RecyclerView, has a click listener, or has
		// no parent view. For example, a label inside a list row climbs to the row itself.
		while (!(target.getParent() instanceof RecyclerView) && !target.hasOnClickListeners() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		AppDriver.settle();
	}

	static View find(View view, String text) {
		// A view that is not shown is skipped together with all of its children, so text on hidden
		// pages or panels is never matched.
		if (!view.isShown()) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The HTML the web views on screen were given. */
	static String pages(View view) {
		StringBuilder out = new StringBuilder();
		// Only HTML loaded through loadDataWithBaseURL into a shown WebView is collected. The HTML
		// of all such views is joined in depth-first order.
		if (view.isShown() && view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			out.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(pages(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// Only shown TextViews with non-empty text are collected, in depth-first order.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
