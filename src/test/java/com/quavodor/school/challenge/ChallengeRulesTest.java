/*
 * Checks challenge rules that hold outside the normal play path. A set already played is blocked
 * in the list, and the server refuses it when a challenge opens it anyway. A two-option question
 * can be answered once both options report loaded. The parsers turn error bodies, empty bodies and
 * empty boards into the AppData the screens act on.
 */
package com.quavodor.school.challenge;

import android.content.Intent;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.quavodor.school.challenge.ChallengeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeRulesTest {

	/** Set 2 was played before (seed): the list says so and won't start it; a challenge naming it reaches the quiz, which the server refuses to start. */
	@Test
	public void aPlayedSetIsNotPlayedAgain() {
		BottomTabParentActivity main = challengeTab();
		tapRow(main, "Real Numbers");
		// The seed data holds a score of 42 for Set 2, shown in its row.
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Set 2  \u2022  Played, score 42")));
		tapRow(main, "Set 2");
		assertEquals("You have played this set. Your score: 42", ShadowToast.getTextOfLatestToast());
		// The refusal happens in the list, so no activity is started.
		assertNull(shadowOf(main).peekNextStartedActivity());

		// Starting from a challenge skips the list check. The quiz opens, gets the server's
		// refusal, shows its message, finishes and clears the current test id.
		main.startTestFromChallenge("9002");
		AppDriver.settle();
		QuestionnaireActivity quiz = (QuestionnaireActivity) AppDriver.followUntil(main, QuestionnaireActivity.class);
		assertTrue(AppDriver.waitFor(quiz::isFinishing));
		assertEquals("You have already played this set", ShadowToast.getTextOfLatestToast());
		assertEquals("", QuestionnaireActivity.getCurrentTestId());
	}

	/** A true/false question (two options): once both options report loaded, a tap on the right one scores. */
	@Test
	public void aTwoOptionQuestionCanBeAnswered() {
		AppDriver.signIn("student@example.com", "secret123");
		ArrayList<QuestionModel> questions = new ArrayList<>();
		for (String text : Arrays.asList("0 is even", "2 is prime")) {
			QuestionModel q = new QuestionModel();
			q.setQuestionId(text);
			q.setTestStcMapId("9001");
			q.setQuestion(text);
			q.setOptionOne("True");
			q.setOptionTwo("False");
			// Answer 1 is the first option, True, for both questions.
			q.setAnswer(1);
			questions.add(q);
		}
		ActivityController<QuestionnaireActivity> screen = Robolectric.buildActivity(QuestionnaireActivity.class,
				new Intent().putParcelableArrayListExtra("QuestionModel", questions).putExtra("testUserId", "1")).setup();
		QuestionnaireActivity quiz = screen.get();
		try {
			quiz.questionLoaded();
			later(3000);
			quiz.optionLoaded(0);
			// Only two options report loaded, and that is enough for a tap to count.
			quiz.optionLoaded(1);
			tapOption(quiz, 1);
			later(2000);
			// One right answer, tapped at once, scores 10.
			assertEquals("10", ((android.widget.TextView) quiz.findViewById(R.id.txt_score)).getText().toString());
		} finally {
			// The activity is destroyed even when an assertion fails, so it does not outlive the
			// test.
			screen.destroy();
		}
	}

	/** Server errors, empty bodies and an empty board as the challenge parsers hand them to the screens. */
	@Test
	public void parsersReportErrorsAndEmptyBoards() throws JSONException {
		// A status of 0 with an error object gives a failed result carrying the server's code and
		// message.
		String refused = "{\"status\":0,\"error\":{\"code\":409,\"message\":\"You have already played this set\"}}";
		AppData start = new TopicParser().parseApiResponse(refused, "start_test_tag");
		assertFalse(start.isSucceeded());
		assertEquals(409, start.getErrorCode());
		assertEquals("You have already played this set", start.getErrorMessage());
		// An empty body fails with the generic message instead of throwing.
		AppData noBody = new TopicParser().parseApiResponse("", "get_topic_list_tag");
		assertFalse(noBody.isSucceeded());
		assertEquals("Something went wrong, please try again later.", noBody.getErrorMessage());

		LeaderBoardChallengerParser boards = new LeaderBoardChallengerParser();
		// This status is the string "0", not a number, and still parses as a failure with the
		// given code and message.
		AppData remind = boards.parseApiResponse("{\"status\":\"0\",\"error\":{\"code\":404,\"message\":\"No such player\"}}", "remind_challenge_tag");
		assertEquals("No such player", remind.getErrorMessage());
		assertEquals(404, remind.getErrorCode());
		// A null response gives an error code of 0.
		assertEquals(0, boards.parseApiResponse(null, "city_tab_tag").getErrorCode());
		// an empty board succeeds without data: the tab shows its "no data" panel
		AppData empty = boards.parseApiResponse("{\"status\":\"1\",\"data\":{\"leaderboard\":[],\"total_count\":0}}", "city_tab_tag");
		assertTrue(empty.isSucceeded());
		// An empty board succeeds but carries no data.
		assertNull(empty.getData());
	}
}
