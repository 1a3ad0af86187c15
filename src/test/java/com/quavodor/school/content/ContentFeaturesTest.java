/*
 * Drives the app through Robolectric from the seed student's sign-in to a chapter's bookmarks,
 * solutions, board paper, topic tests and lesson progress, and checks what each screen shows and
 * what the test server's store records. Navigation reuses the helpers of ContentScreensTest. After
 * a tap starts a screen, AppDriver.follow on the old screen gives the new one, so each assertion
 * reads the activity returned by the latest follow. Text checks read visible TextViews, and page
 * checks read the HTML given to WebViews. Reads of the server log lock AppDriver.server().store(),
 * as done and ContentScreensTest.seen do, so a record is never read while it is half written.
 */
package com.quavodor.school.content;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.intentervices.ConnectionService;
import com.quavodor.school.modules.content.controller.activities.BoardpaperSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.content.controller.adapters.ChapterFeaturePagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterConcepts;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import backend.BackgroundRoutes;
import backend.ContentRoutes;

import static com.quavodor.school.content.ContentScreensTest.openChapter;
import static com.quavodor.school.content.ContentScreensTest.openFeatures;
import static com.quavodor.school.content.ContentScreensTest.openMathematics;
import static com.quavodor.school.content.ContentScreensTest.pages;
import static com.quavodor.school.content.ContentScreensTest.shadowNext;
import static com.quavodor.school.content.ContentScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chapter's questions and solutions, board papers and lesson progress. */
@RunWith(RobolectricTestRunner.class)
public class ContentFeaturesTest {

	@Test
	public void bookmarkedQuestionsShowOnTheSubjectsPageAndThoseOfAChapterOpenOneByOneInTheQuestionPager() {
		// the seed student's bookmarks: two questions of Real Numbers and one of the board paper
		Activity subject = openMathematics();
		// The subject pager's pages follow the tab order that ContentScreensTest checks, so index
		// 4 is the "Bookmark" tab.
		ViewPager pages = (ViewPager) subject.findViewById(R.id.vpSubjectDetail);
		pages.setCurrentItem(4);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(subject).containsAll(Arrays.asList("Prove that \u221a2 is irrational.", "What is the HCF of 135 and 225?"))));
		// The pager goes back to page 0, the chapter list, because find skips views that are not
		// shown and "Real Numbers" could not be tapped from page 4.
		pages.setCurrentItem(0);
		AppDriver.settle();
		tap(subject, "Real Numbers");
		Activity list = AppDriver.follow(subject);
		Activity features = openFeatures(list);
		selectTab(features, "BOOKMARKS");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(features).contains("Which is the prime factorisation of 140?")));
		assertTrue(AppDriver.texts(features).contains("What is the HCF of 135 and 225?"));
		// The chapter's BOOKMARKS tab leaves out the root-of-2 question, which is listed on the
		// subject page, so only this chapter's two bookmarks are shown.
		assertTrue(!AppDriver.texts(features).contains("Prove that \u221a2 is irrational."));

		tap(features, "Which is the prime factorisation of 140?");
		Activity pager = AppDriver.follow(features);
		// Tapping a bookmark opens a question pager positioned on that question, with its source
		// label ("JEE Main 2018") among the texts.
		assertEquals(ChapterQuestionDetailScreenActivity.class, pager.getClass());
		assertTrue(AppDriver.texts(pager).contains("JEE Main 2018"));
		assertTrue(pages(pager.getWindow().getDecorView()).contains("prime factorisation of 140"));
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(0);
		AppDriver.settle();
		assertTrue(AppDriver.texts(pager).contains("CBSE Board 2019"));
		assertTrue(pages(pager.getWindow().getDecorView()).contains("HCF of 135 and 225"));
	}

	@Test
	public void aChaptersSolutionsOpenFromItsFeaturePanel() {
		Activity list = openChapter("Real Numbers");
		tap(list, "Solutions");
		Activity solutions = AppDriver.follow(list);
		assertEquals(NcertSolutionActivity.class, solutions.getClass());
		// waitFor polls until the solution HTML reaches a WebView, because the content arrives
		// after the screen starts.
		assertTrue(AppDriver.waitFor(() -> pages(solutions.getWindow().getDecorView()).contains("So HCF = 45.")));
	}

	/** A chapter with nothing but solutions, in a textbook without NCERT questions (hasCurr 0). */
	@Test
	public void aSolutionsOnlyChapterOpensTheTextbookSolutions() {
		// signIn returns the main screen, which scienceChapter takes as its starting point.
		Activity list = scienceChapter(AppDriver.signIn("student@example.com", "secret123"), "Acids, Bases and Salts");
		tap(list, "Solutions");
		Activity solutions = AppDriver.follow(list);
		// This chapter's "Solutions" opens TextBookSolutionActivity, while the Real Numbers
		// chapter in the test above opens NcertSolutionActivity.
		assertEquals(TextBookSolutionActivity.class, solutions.getClass());
		assertTrue(AppDriver.waitFor(() -> pages(solutions.getWindow().getDecorView()).contains("poisonous salts")));
	}

	/**
	 * Taps the Science tile and then the named chapter, and returns the screen that tap starts.
	 * Unlike openChapter, it does not assert the class of that screen.
	 */
	static Activity scienceChapter(Activity main, String chapter) {
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("Science")));
		tap(main, "Science");
		Activity subject = AppDriver.follow(main);
		tap(subject, chapter);
		return AppDriver.follow(subject);
	}

	@Test
	public void aBoardPaperOpensWithTheSolutionOfEveryQuestion() {
		Activity subject = openMathematics();
		((ViewPager) subject.findViewById(R.id.vpSubjectDetail)).setCurrentItem(1);
		AppDriver.settle();
		((View) ContentScreensTest.find(subject.getWindow().getDecorView(), "CBSE Board Paper 2019").getParent()).findViewById(R.id.btn_retake).performClick();
		AppDriver.settle();
		Activity instructions = AppDriver.follow(subject);
		assertEquals(TestInstructionActivity.class, instructions.getClass());
		instructions.findViewById(R.id.fab).performClick();
		// The FAB starts the next screen asynchronously, so the test waits until Robolectric
		// records an activity start before it follows.
		assertTrue(AppDriver.waitFor(() -> shadowNext(instructions) != null));
		Activity paper = AppDriver.follow(instructions);
		assertEquals(BoardpaperSolutionActivity.class, paper.getClass());
		String html = pages(paper.getWindow().getDecorView());
		assertTrue(html, html.contains("Prove that &radic;2 is irrational.") && html.contains("Find the LCM of 6 and 20"));
	}

	@Test
	public void theOnlyLessonOfAChapterIsRecordedAsStudiedThenDoneInStudyMaterialAndReadBackInTheTopicList() throws Exception {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		// The deep link names chapter 5021, the chapter whose progress done() looks up.
		Activity link = AppDriver.start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("quavodor://chapter_detail_l3_screen?boardId=1&gradeId=10&subjectId=1002&textbookId=502&chapterId=5021")));
		assertTrue(AppDriver.waitFor(() -> shadowNext(link) != null));
		Activity features = AppDriver.follow(link);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(features).contains("Chemical Equations")));
		// one lesson: the reader cannot page away and back, yet it is recorded as studied (0)
		assertTrue(AppDriver.waitFor(() -> Integer.valueOf(0).equals(done(70211))));
		Activity list = scienceChapter(main, "Chemical Reactions and Equations");
		tap(list, "Study Material");
		AppDriver.follow(list);
		assertTrue(AppDriver.waitFor(() -> Integer.valueOf(1).equals(done(70211))));

		// the work QuavodorServices.reqLessonsProgressStatus(1, 10) enqueues (the job scheduler does not run here)
		Method work = ConnectionService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		// The "action" extra selects the lesson-progress work. The "url" extra names user 1001,
		// the same uid that done() filters on.
		work.invoke(Robolectric.buildService(ConnectionService.class).create().get(), new Intent()
				.putExtra("action", "com.meritnaton.ACTION_LESSION_PROGRESS")
				.putExtra("url", "https://www.study-portal.example/contentapi/v1/progress/1001?filters[boardId]=1&filters[gradeId]=10"));
		// The test waits for the flag in SharedPrefUtils before opening topics, so the dialog
		// reads the progress that was just fetched.
		assertTrue(AppDriver.waitFor(SharedPrefUtils::getIsUpdatedLession));
		tap(features, features.getString(R.string.topics));
		// The topics dialog shows R.string.topic_done filled with the lesson title, which is the
		// only sign of the progress read back from the server.
		assertTrue(ContentScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(features.getString(R.string.topic_done, "Chemical Equations")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parsersTurnServerErrorsAndEmptyListsIntoFailuresOrNothingAndALockedChapterHidesItsLessons() throws Exception {
		// error has status 0 with a code and a message, and empty has status 1 with an empty data
		// array. Each parser below is given a request tag that selects how the response is read.
		String error = "{\"status\":0,\"error\":{\"code\":11055,\"message\":\"No access\"}}", empty = "{\"status\":1,\"data\":[]}";
		AppData slos = new StudyModuleParser().parseApiResponse(error, "fetch_slos");
		assertTrue(!slos.isSucceeded() && "No access".equals(slos.getErrorMessage()));
		AppData material = new StudyModuleParser().parseApiResponse(error, "study_material_content_request");
		assertTrue(!material.isSucceeded() && material.getErrorCode() == 11055);
		assertTrue(!new ContentParser().parseApiResponse(error, "req_tag_get_bookmark_content").isSucceeded());
		assertEquals(0, ((List<?>) new ContentParser().parseApiResponse(empty, "req_tag_get_bookmark_content").getData()).size());
		assertEquals(0, ((List<?>) new StudyModuleParser().parseApiResponse(empty, "fetch_slos").getData()).size());
		// a chapter whose SLOs have no study material: no lessons, not a failure
		StudyModuleParser parser = new StudyModuleParser(null, 1002, 5021, 502);
		// The parsed SLO list, one SLO with id 70299, is set on the same parser before the
		// study-material response is parsed.
		parser.setSloDataList((List<ChapterSlosData>) parser.parseApiResponse("{\"status\":1,\"data\":[{\"id\":70299}]}", "fetch_slos").getData());
		ChapterStudyMaterial none = (ChapterStudyMaterial) parser.parseApiResponse(empty, "study_material_content_request");
		assertTrue(none.isSucceeded() && none.getLessons().isEmpty());

		// With hasLp 1 and hasAccess 1, the adapter's first two items are the concepts and
		// revision-notes fragments.
		DataBundle chapter = new DataBundle();
		chapter.setSubjectId("1001");
		chapter.setHasLp(1);
		chapter.setHasAccess(1);
		ChapterFeaturePagerAdapter pages = new ChapterFeaturePagerAdapter(null, chapter);
		pages.updateTabTitleList(Arrays.asList("CONCEPTS", "REVISION"));
		assertTrue(pages.getItem(0) instanceof FragmentChapterConcepts && pages.getItem(1) instanceof FragmentChapterRevisionNotes);
		// Setting hasAccess to 0 and building a new adapter gives neither fragment at the same
		// positions, which is how a locked chapter hides its lessons.
		chapter.setHasAccess(0);
		pages = new ChapterFeaturePagerAdapter(null, chapter);
		pages.updateTabTitleList(Arrays.asList("CONCEPTS", "REVISION"));
		assertTrue(!(pages.getItem(0) instanceof FragmentChapterConcepts) && !(pages.getItem(1) instanceof FragmentChapterRevisionNotes));
	}

	@Test
	public void aLessonsTopicTestButtonAsksForTheTopicTestOnlyWhenTheLessonHasTooFewQuestions() throws Exception {
		Activity list = openChapter("Real Numbers");
		Activity features = openFeatures(list);
		// The search waits until lesson 0's WebView has received HTML that calls
		// TopicTest.startTopicTest(0).
		assertTrue(AppDriver.waitFor(() -> topicTestButton(features.getWindow().getDecorView(), 0) != null));
		// the page's button: TopicTest.startTopicTest(index); lesson 70111 counts 3 + 2 questions, enough
		press(topicTestButton(features.getWindow().getDecorView(), 0), 0);
		// topicTestsAsked lists the lesson ids the server was asked for a topic test, so an empty
		// list means lesson 70111 made no request.
		assertTrue(ContentRoutes.topicTestsAsked(AppDriver.server().store()).isEmpty());
		// lesson 70112 counts 1 + 1: its topic test is fetched
		((fr.castorflex.android.verticalviewpager.VerticalViewPager) features.findViewById(R.id.chapter_content_view_pager)).setCurrentItem(1);
		AppDriver.settle();
		press(topicTestButton(features.getWindow().getDecorView(), 1), 1);
		assertTrue(AppDriver.waitFor(() -> !ContentRoutes.topicTestsAsked(AppDriver.server().store()).isEmpty()));
		// The list holds exactly one id, 70112, so each press asked at most once and only for its
		// own lesson.
		assertEquals(Arrays.asList(70112), ContentRoutes.topicTestsAsked(AppDriver.server().store()));
		AppDriver.settle();
		// After the fetch, the app shows no toast and starts no screen.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowNext(features));
	}

	/**
	 * Calls startTopicTest(index) on the object registered as the page's TopicTest interface, the
	 * call a tap on the page's button makes, and then lets the main thread settle. getMethod finds
	 * only public methods.
	 */
	private static void press(Object topicTest, int index) throws Exception {
		Method start = topicTest.getClass().getMethod("startTopicTest", int.class);
		start.setAccessible(true);
		start.invoke(topicTest, index);
		AppDriver.settle();
	}

	/** The TopicTest object the web view of the lesson at index gives its page. */
	private static Object topicTestButton(View view, int index) {
		// Searches depth first, without checking isShown, so it also finds the WebViews of lessons
		// off screen. It returns the first WebView whose last loaded HTML calls startTopicTest
		// with this index, or null when none does.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
				&& shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.contains("TopicTest.startTopicTest(" + index + ")"))
			return shadowOf((WebView) view).getJavascriptInterface("TopicTest");
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			Object found = topicTestButton(((ViewGroup) view).getChildAt(i), index);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Returns the isDone of the first progress record for user 1001, this lesson and chapter 5021,
	 * or null when none exists. The lock on the store keeps the server from writing the log during
	 * the loop.
	 */
	private static Integer done(int lessonId) {
		synchronized (AppDriver.server().store()) {
			for (BackgroundRoutes.Progress p : BackgroundRoutes.log(AppDriver.server().store()).progress)
				if (p.uid == 1001 && p.lessonId == lessonId && p.chapterId == 5021) return p.isDone;
		}
		return null;
	}

	/**
	 * Selects every tab whose text equals the title exactly, and then settles. If no tab matches,
	 * nothing is selected and no error is raised.
	 */
	static void selectTab(Activity activity, String title) {
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout_chap_features);
		for (int i = 0; i < tabs.getTabCount(); i++)
			if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
		AppDriver.settle();
	}
}
