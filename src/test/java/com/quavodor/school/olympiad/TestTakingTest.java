/*
 * Robolectric tests of taking a test, plus helpers that ReportTest also uses. packs starts
 * ExamPrepActivity directly; instructions taps an optional tab and a test card and follows to
 * TestInstructionActivity; start taps a button there and waits until the test screen has a
 * question fragment. option finds an answer CheckBox by its text on the current page only, and
 * tapId and tapInDialog click a view and then settle the looper. The tests pause, resume and
 * recreate an attempt, and take a timed test through the question drawer to a report scored by the
 * server.
 */
package com.quavodor.school.olympiad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestTakingTest {

	/** The exam-prep packs of the signed-in student, with the AITS test series tab. */
	static Activity packs() {
		// The pack screen is opened with these extras instead of being reached from the dashboard.
		return AppDriver.start(ExamPrepActivity.class, new Intent().putExtra("passed_is_aits_tab", true).putExtra("courseName", "CBSE X"));
	}

	/** Taps the named test's card in the packs (on the given tab, if any) and follows to its instructions. */
	static Activity instructions(String tab, String testName) {
		Activity packs = packs();
		// A null tab keeps whichever tab the packs open on.
		if (tab != null) {
			Screens.tap(packs, tab);
		}
		Screens.tap(packs, testName);
		Activity instructions = AppDriver.follow(packs);
		assertEquals(TestInstructionActivity.class, instructions.getClass());
		return instructions;
	}

	static TestScreenActivity start(Activity instructions, String button) {
		Screens.tap(instructions, button);
		Activity screen = AppDriver.follow(instructions);
		assertEquals(TestScreenActivity.class, screen.getClass());
		// A resumed attempt may open on a later question, so a fragment at index 0 or 1 is enough.
		assertTrue(AppDriver.waitFor(() -> ((TestScreenActivity) screen).getFragment(0) != null
				|| ((TestScreenActivity) screen).getFragment(1) != null));
		return (TestScreenActivity) screen;
	}

	static int page(TestScreenActivity screen) {
		return ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem();
	}

	/** The option of the question on screen. */
	static CheckBox option(TestScreenActivity screen, String text) {
		// The search covers only the current page's fragment view, so the same option text on
		// neighbouring pages is not matched; a missing option returns null.
		return (CheckBox) Screens.text(screen.getFragment(page(screen)).getView(), text);
	}

	static void tapId(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.settle();
	}

	static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// If the text is not in the latest dialog, text returns null and the click throws.
		Screens.text(dialog.getWindow().getDecorView(), text).performClick();
		AppDriver.settle();
	}

	@Test
	public void instructionsStartATestThatIsPausedAndResumedWithItsAnswers() {
		AppDriver.signIn("student@example.com", "secret123");
		Activity instructions = instructions(null, "Sample Paper 1");
		assertTrue(Screens.shows(instructions, "20 min"));
		// The instructions show a question count of 3 alongside the 20-minute duration.
		assertTrue(AppDriver.texts(instructions).contains("3"));
		TestScreenActivity screen = start(instructions, "Start");
		option(screen, "6").performClick();
		tapId(screen, R.id.imNext);
		assertEquals(1, page(screen));
		tapId(screen, R.id.ivPauseTest);
		// Three questions with one answered leave 2 unattempted.
		assertEquals("You have 2 unattempted questions", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvUnattemptedQues)).getText().toString());
		tapInDialog("Pause");
		assertTrue(AppDriver.waitFor(screen::isFinishing));

		Activity again = instructions(null, "Sample Paper 1");
		assertTrue(Screens.shows(again, "Resume"));
		TestScreenActivity resumed = start(again, "Resume");
		// The attempt resumes on the page where it was paused.
		assertEquals(1, page(resumed));
		tapId(resumed, R.id.imPre);
		assertTrue(option(resumed, "6").isChecked());
		// turning the device keeps the last question on screen
		tapId(resumed, R.id.imNext);
		tapId(resumed, R.id.imNext);
		// The shadow's ActivityController is read by reflection, and recreate() rebuilds the
		// activity as a configuration change would, returning the new instance.
		TestScreenActivity turned = (TestScreenActivity) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(resumed), "controller")).recreate().get();
		// Page 2 is the last of three questions, so the Finish button shows there.
		assertTrue(AppDriver.waitFor(() -> turned.getFragment(2) != null && turned.findViewById(R.id.btnFinish).getVisibility() == View.VISIBLE));
		assertEquals(2, page(turned));
	}

	@Test
	public void aTimedTestIsAnsweredThroughTheDrawerEndedAndScoredByTheServer() {
		AppDriver.signIn("student@example.com", "secret123");
		TestScreenActivity screen = start(instructions(null, "AITS Mock Test 1"), "Start");
		// Idling the main looper for three seconds advances the countdown; the prefix allows for
		// any second from 50 to 59.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(((TextView) screen.findViewById(R.id.tvTimer)).getText().toString().startsWith("00:14:5"));
		option(screen, "6").performClick();
		tapId(screen, R.id.imNext);
		option(screen, "1 and 6").performClick();
		// Opening the question drawer hides the toolbar.
		tapId(screen, R.id.ivQuestion);
		GridView drawer = (GridView) screen.findViewById(R.id.gvQuestions);
		assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
		AppDriver.settle();
		// Clicking the third grid cell (position 2) jumps the pager straight to question 3.
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		AppDriver.settle();
		assertEquals(2, page(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFinish).getVisibility());
		tapId(screen, R.id.ivPauseTest);
		tapInDialog("End Test");
		Activity report = AppDriver.followUntil(screen, AttemptHistoryActivity.class);
		assertEquals(AttemptHistoryActivity.class, report.getClass());
		assertTrue(Screens.shows(report, "Attempt 1"));
		// The first answer is right, the second wrong and the third left blank, so the server
		// reports 1 correct, 1 incorrect and a score of 1.
		assertEquals("1", ((TextView) report.findViewById(R.id.tvScore)).getText().toString());
		assertEquals("1", ((TextView) report.findViewById(R.id.tvCorrect)).getText().toString());
		assertEquals("1", ((TextView) report.findViewById(R.id.tvIncorrect)).getText().toString());
	}
}
