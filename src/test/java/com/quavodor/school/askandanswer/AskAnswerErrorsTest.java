/*
 * Drives the ask-and-answer screens with bad input: an empty question, a question with no subject
 * picked, and a question id the backend does not know. Each case checks the toast it shows and
 * that the screen does not move on or send anything.
 */
package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.controller.AskquestionSelectActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskAnswerErrorsTest {

	/** Nothing typed, no subject chosen, or a question that is gone: each is told, nothing is sent. */
	@Test
	public void missingInputAndAMissingQuestionAreTold() {
		Activity main = Aa.openTab();
		main.findViewById(R.id.toolbarActionTv).performClick();
		Activity ask = AppDriver.follow(main);
		ask.findViewById(R.id.aaAskNext).performClick();
		assertEquals("Please type your question", ShadowToast.getTextOfLatestToast());
		// peek leaves any started intent queued, so the follow below still finds the next screen.
		assertNull("stays on the ask screen", shadowOf(ask).peekNextStartedActivity());

		((EditText) ask.findViewById(R.id.aaAskEdit)).setText("What is a prime number?");
		ask.findViewById(R.id.aaAskNext).performClick();
		Activity select = AppDriver.follow(ask);
		assertEquals(AskquestionSelectActivity.class, select.getClass());
		shadowOf(select).clickMenuItem(R.id.start_resume);
		assertEquals("Please Select a Subject", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		// The backend is queried directly to confirm the question was not stored: a search for its
		// words must not find it.
		assertFalse(Aa.post("/askanswerapi/v1/getSearchResult", "keyword", "prime number").contains("prime"));

		// Started directly with an id that the backend holds no question for.
		Activity gone = AppDriver.start(QuestionScreenActivity.class,
				new Intent().putExtra("questionId", "999999"));
		assertEquals("No result found", ShadowToast.getTextOfLatestToast());
		// The add-answer button may be missing from the layout or merely hidden; either case
		// passes.
		assertTrue(gone.findViewById(R.id.addanswerButtonId_question) == null
				|| !gone.findViewById(R.id.addanswerButtonId_question).isShown());
	}
}
