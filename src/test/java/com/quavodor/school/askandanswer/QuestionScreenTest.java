/*
 * Tests of the question screen opened from the list tab: liking an answer and rating it down with
 * a reason, reporting a question, and adding an answer. Each action is checked on screen and then
 * in the thread JSON string returned for a question id, matched as a raw substring, so the key
 * order, the spacing and the order of entries in the server's reply all matter.
 */
package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {

	private static final String ROOT2 = "How do I prove that the square root of 2 is irrational?";

	/** Jobs: like an answer, then rate the expert answer down with a reason. */
	@Test
	public void likeAnAnswerAndRateTheExpertAnswerDown() {
		Activity main = Aa.openTab();
		Aa.pickView(main, 3);
		Activity question = Aa.openQuestion(main, ROOT2);
		assertEquals(QuestionScreenActivity.class, question.getClass());
		assertTrue(AppDriver.texts(question).toString(), AppDriver.texts(question).contains("Meera Iyer"));

		// Row 1 is treated as the answer; flagAQuestion uses row 0 for the question's own flag
		// control.
		View answer = Aa.row(question, 1);
		answer.findViewById(R.id.likeView_rowitem).performClick();
		AppDriver.settle();
		assertEquals("2", ((TextView) answer.findViewById(R.id.likeCountViewadapter)).getText().toString());
		// The liked list must read "1002" then "1001" in that order, since the match is on the raw
		// text.
		assertTrue(Aa.thread("7001").contains("\"likedList\":[\"1002\",\"1001\"]"));

		// Rating down opens a reason dialog rather than acting at once; after submit, that same
		// dialog's title changes, so the dialog is reused and not replaced.
		answer.findViewById(R.id.unlikeView_rowitem).performClick();
		AppDriver.settle();
		Dialog reason = ShadowDialog.getLatestDialog();
		assertEquals("Why was this answer not helpful?", ((TextView) reason.findViewById(R.id.flagTitleViewId)).getText().toString());
		reason.findViewById(R.id.radioOne).performClick();
		reason.findViewById(R.id.flagSubmit).performClick();
		AppDriver.settle();
		assertEquals("Thank you", ((TextView) reason.findViewById(R.id.flagTitleViewId)).getText().toString());
		assertTrue(Aa.thread("7001"), Aa.thread("7001").contains("\"unLikedList\":[\"1001\"]"));
	}

	/** Job: report a question with a reason. */
	@Test
	public void flagAQuestion() {
		Activity main = Aa.openTab();
		Activity question = Aa.openQuestion(main, "Why is respiration called an exothermic reaction?");
		Aa.row(question, 0).findViewById(R.id.llFlag).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals("Report this post", ((TextView) report.findViewById(R.id.flagTitleViewId)).getText().toString());
		report.findViewById(R.id.radioTwo).performClick();
		report.findViewById(R.id.flagSubmit).performClick();
		AppDriver.settle();
		// After submit, the report dialog's main view shows the thank-you text in place of the
		// reasons.
		assertEquals("Thanks for letting us know. We will look into it.",
				((TextView) report.findViewById(R.id.flagmainViewId)).getText().toString());
		assertTrue(Aa.thread("7002").contains("\"noOfInappAttempt\":\"1001\""));
	}

	/** Job: add an answer; the question screen then shows it. */
	@Test
	public void addAnAnswer() {
		Activity main = Aa.openTab();
		Activity question = Aa.openQuestion(main, "How do I find the zeroes of a quadratic polynomial?");
		// Adding an answer reuses AskQuestionActivity; here Next posts directly and finishes,
		// without the subject and chapter screen that a question needs.
		question.findViewById(R.id.addanswerButtonId_question).performClick();
		Activity add = AppDriver.follow(question);
		assertEquals(AskQuestionActivity.class, add.getClass());
		((EditText) add.findViewById(R.id.aaAskEdit)).setText("Split the middle term and factorise.");
		add.findViewById(R.id.aaAskNext).performClick();
		AppDriver.settle();
		assertEquals("Your answer has been posted.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The new answer is looked for only after the editor's result has been delivered to the
		// question screen.
		shadowOf(question).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		AppDriver.settle();
		assertTrue(AppDriver.texts(question).toString(), AppDriver.texts(question).contains("Split the middle term and factorise."));
	}
}
