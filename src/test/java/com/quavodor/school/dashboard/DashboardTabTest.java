/*
 * Robolectric tests of the signed-in dashboard: what it lists, what each tap starts, how the
 * drawer's course menu reloads it, and how DashboardParser turns server replies into AppData. Most
 * tests sign in through AppDriver, tap by visible text with Screen, and read the intent the main
 * activity started through opened. A list only lays out the rows it has drawn, so scrollTo and the
 * header loop scroll one step at a time and collect texts after each draw. Two tests first change
 * stored state (phone permission and device id plus a course tag, or a purchase). They then switch
 * tabs away and back, so the dashboard is shown again with that state.
 */
package com.quavodor.school.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SubMenu;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.modules.nuu_mobile.controller.NuuOfferActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.search.controller.AppSearchActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTabTest {

	/**
	 * Gives the intent of the next activity the main screen started, as Robolectric recorded it;
	 * that activity is not created.
	 */
	private static Intent opened(Activity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Scrolls the dashboard one position at a time and draws after each step, stopping once the
	 * text is on screen. If the text never appears the loop simply ends, and the caller's next
	 * Screen.tap fails with the texts it saw.
	 */
	private static void scrollTo(Activity main, String text) {
		RecyclerView rv = main.findViewById(R.id.rvDashboard);
		for (int i = 0; i < rv.getAdapter().getItemCount() && !AppDriver.texts(main).contains(text); i++) {
			rv.scrollToPosition(i);
			Screen.drawn(main);
		}
	}

	@Test
	public void dashboardShowsTheCourseAndOpensWhatIsTapped() {
		final Activity main = AppDriver.signIn("student@example.com", "secret123");
		AppDriver.waitFor(() -> Screen.drawn(main).contains("BOARD EXAM PREP"));
		List<String> texts = AppDriver.texts(main);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("CBSE X", "BOARD EXAM PREP", "Mathematics", "Science", "Social Science", "English")));
		// the header strip also offers the JEE and NEET test series of the catalogue
		RecyclerView header = main.findViewById(R.id.rvHorizontal);
		// A set is used because the same card is drawn at several scroll positions; only cards
		// laid out at some step are collected.
		java.util.Set<String> cards = new java.util.HashSet<>();
		for (int i = 0; i < header.getAdapter().getItemCount(); i++) {
			header.scrollToPosition(i);
			cards.addAll(Screen.drawn(main));
		}
		// Each card's text is two lines joined by a newline, so the expected strings must include
		// it.
		assertTrue(cards.toString(), cards.containsAll(java.util.Arrays.asList("JEE\nPOWER PREP", "NEET\nCATALYST")));

		Screen.tap(main, "Science");
		Intent subject = opened(main);
		assertEquals(ActivitySubjectDetail.class.getName(), subject.getComponent().getClassName());
		// The subject arrives as a serialized SubjectData, and 1002 is the id this test expects
		// for the subject it tapped.
		assertEquals(1002, ((SubjectData) subject.getSerializableExtra("passedSubject")).getSubjectId());

		// four top videos: two are videos of the day, two are popular videos below the subjects
		scrollTo(main, "Why is respiration called an exothermic reaction?");
		texts = AppDriver.texts(main);
		assertTrue(texts.toString(), texts.contains("Popular Questions"));
		assertFalse("a user's own questions are not recommended to him", texts.contains("What is the degree of the zero polynomial?"));
		Screen.tap(main, "Why is respiration called an exothermic reaction?");
		Activity question = AppDriver.follow(main);
		assertEquals(QuestionScreenActivity.class, question.getClass());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(question).contains("Glucose combines with oxygen in our cells and the reaction gives out energy, so it is exothermic.")));

		// Counts every adapter row of view type 7, drawn or not; there must be exactly two.
		RecyclerView rv = main.findViewById(R.id.rvDashboard);
		int videos = 0;
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			videos += rv.getAdapter().getItemViewType(i) == 7 ? 1 : 0;
		}
		assertEquals(2, videos);

		main.findViewById(R.id.searchIconIv).performClick();
		Intent search = opened(main);
		assertEquals(AppSearchActivity.class.getName(), search.getComponent().getClassName());
		// -1 is only the default for a missing extra, so this check also proves that the extra was
		// set to 0.
		assertEquals(0, search.getIntExtra("navigation_from", -1));
	}

	@Test
	public void drawerCourseLoadsUpcomingClassesThroughServerTime() {
		final Activity main = AppDriver.signIn("student@example.com", "secret123");
		main.findViewById(R.id.tvSpinnerText).performClick();
		NavigationView nav = main.findViewById(R.id.nav_view);
		SubMenu courses = nav.getMenu().getItem(0).getSubMenu();
		assertEquals(2, courses.size());
		assertEquals("CBSE X", courses.getItem(0).getTitle().toString());
		// Acts as a tap on the drawer menu item with id 101. The waits below then look for that
		// course's upcoming classes, and a class that has already begun must be left out.
		nav.getMenu().performIdentifierAction(101, 0);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("Real Numbers: live revision")));
		List<String> texts = AppDriver.texts(main);
		assertTrue(texts.contains("Polynomials: doubt clearing"));
		assertFalse("a class that has begun is not upcoming", texts.contains("Board exam strategy"));
		assertTrue(texts.contains("Mathematics"));

		// a class's card opens its subject on the online tuition tab
		Screen.tap(main, "Real Numbers: live revision");
		Activity subject = AppDriver.follow(main);
		assertEquals(ActivitySubjectDetail.class, subject.getClass());
		ViewPager pager = subject.findViewById(R.id.vpSubjectDetail);
		// The class card must open the subject with the pager's current page titled Online
		// Tuition.
		assertEquals("Online Tuition", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(subject).contains(subject.getString(R.string.online_tuition_info))));
	}

	@Test
	public void switchingTheCourseInTheDrawerReloadsTheSubjects() {
		final Activity main = AppDriver.signIn("student@example.com", "secret123");
		main.findViewById(R.id.tvSpinnerText).performClick();
		NavigationView nav = main.findViewById(R.id.nav_view);
		// Menu id 103 selects another course: its subjects replace the old ones, and the
		// application's course id becomes the string form of that id.
		nav.getMenu().performIdentifierAction(103, 0);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("Physics")));
		List<String> texts = AppDriver.texts(main);
		assertTrue(texts.contains("CBSE X Foundation"));
		assertTrue(texts.contains("Chemistry"));
		assertFalse(texts.contains("Mathematics"));
		assertEquals("103", QuavodorApplication.getInstance().getCourseId());
	}

	@Test
	public void offerAndExamCardsOpenTheirScreens() {
		// a phone that the offer is for: the dashboard asks about it and shows the card
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService("phone")).setDeviceId("490154203237518");
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		// Appends the tag #22# to the first stored course and writes the list back, so course data
		// read after this step carries the tag.
		AccountManager accounts = new AccountManager();
		List<CourseData> stored = accounts.getCourseIdList();
		stored.get(0).setCourseTags(stored.get(0).getCourseTags() + ",#22#");
		accounts.createUpdateCourseData(stored);
		AHBottomNavigation tabs = main.findViewById(R.id.bottomNavTabs);
		// Switching to tab 2 and back to tab 0 shows the dashboard again after the stored course
		// has changed; the offer card is only expected after this.
		tabs.getViewAtPosition(2).performClick();
		tabs.getViewAtPosition(0).performClick();
		AppDriver.settle();

		Screen.tap(main, "NUU phone offer");
		Activity offer = AppDriver.follow(main);
		assertEquals(NuuOfferActivity.class, offer.getClass());
		assertTrue(AppDriver.waitFor(() -> offer.findViewById(R.id.btnNuuActivate).getVisibility() == android.view.View.VISIBLE));
		scrollTo(main, "Entrance Exam Preparation");
		Screen.tap(main, "Entrance Exam Preparation");
		Intent exam = opened(main);
		assertEquals(ExamPrepActivity.class.getName(), exam.getComponent().getClassName());
		// The exam card passes the course's name, and starting ExamPrepActivity with that same
		// intent checks that the screen can be built from it.
		assertEquals("CBSE X", exam.getStringExtra("courseName"));
		assertEquals(ExamPrepActivity.class, AppDriver.start(ExamPrepActivity.class, exam).getClass());
	}

	/** Job: a subscriber of Board Exam Prep gets today's daily dose card, which opens that test. */
	@Test
	public void theDailyDoseCardOpensTodaysTest() {
		AppDriver.signIn("student@example.com", "secret123");
		// Product 18 is bought before the main screen starts, and the wait below confirms the
		// purchase is stored before the tabs are switched.
		AppDriver.payFor(18, "pay_daily_dose");
		Activity main = AppDriver.start(BottomTabParentActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> new PurchaseManager().getMicroProductById(18).getIsPurchased() == 1));
		AHBottomNavigation tabs = main.findViewById(R.id.bottomNavTabs);
		tabs.getViewAtPosition(2).performClick();
		tabs.getViewAtPosition(0).performClick();
		assertTrue(AppDriver.waitFor(() -> Screen.drawn(main).contains("Daily Dose \nDaily Dose: Numbers")));
		assertFalse(AppDriver.texts(main).contains("BOARD EXAM PREP"));
		Screen.tap(main, "Daily Dose \nDaily Dose: Numbers");
		Activity test = AppDriver.follow(main);
		assertEquals(TestInstructionActivity.class, test.getClass());
		// The test id travels as a string extra, and the instruction screen must then show a
		// question count of 2.
		assertEquals("9401", test.getIntent().getStringExtra("testId"));
		assertTrue(AppDriver.waitFor(() -> ((TextView) test.findViewById(R.id.tvNoOfQues)).getText().toString().equals("2")));
	}

	@Test
	public void parserKeepsServerErrorsAndTimes() throws Exception {
		DashboardParser parser = new DashboardParser();
		// Status 0 with an error object gives a failed AppData that keeps the server's message and
		// holds no data.
		AppData failed = parser.parseApiResponse("{\"status\":0,\"error\":{\"code\":503,\"message\":\"Videos are resting\"}}", "popular_videos");
		assertFalse(failed.isSucceeded());
		assertEquals("Videos are resting", failed.getErrorMessage());
		assertNull(failed.getData());
		// The second argument chooses how data is read: for this tag the time becomes a
		// ServerTimeData holding seconds as a long.
		AppData time = parser.parseApiResponse("{\"status\":1,\"data\":{\"time\":1700000000}}", "get_server_time");
		assertEquals(1700000000L, ((ServerTimeData) time.getData()).getTimeInseconds());
		// An empty data array still gives an empty list, not null.
		AppData empty = parser.parseApiResponse("{\"status\":1,\"data\":[]}", "upcoming_class");
		assertTrue(((List<?>) empty.getData()).isEmpty());
	}
}
