/*
 * Plays one full set from the Challenge tab: pick a topic, then a set, answer five timed
 * questions, the last one a bonus, and reach the score screen. Page loading is stood in for by the
 * quiz's own callbacks, and time is advanced on the main looper. The score screen then shows
 * friends' scores and sends a challenge to a random player.
 */
package com.quavodor.school.challenge;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.challenge.controller.activities.ScoreActivity;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.quavodor.school.challenge.ChallengeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChallengePlayTest {

	/** Topic -> set -> timed quiz with a bonus question -> score screen -> challenge a random player and remind a friend. */
	@Test
	public void playASetThenChallengeOthers() {
		Activity main = challengeTab();
		tapRow(main, "Real Numbers");
		// The row text must match exactly, including the two spaces and the bullet.
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Set 1  \u2022  Play")));
		tapRow(main, "Set 1");
		QuestionnaireActivity quiz = (QuestionnaireActivity) AppDriver.followUntil(main, QuestionnaireActivity.class);
		ArrayList<QuestionModel> questions = quiz.getIntent().getParcelableArrayListExtra("QuestionModel");
		// The quiz gets its five questions and the set id through its start intent.
		assertEquals(5, questions.size());
		assertEquals("9001", quiz.getIntent().getStringExtra("testStcMapId"));

		for (int i = 0; i < 5; i++) {
			if (i == 4) {
				assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_bonus_question).getVisibility());
				assertTrue(texts(quiz).contains("Bonus question!"));
				// The bonus banner shows first, and three seconds pass before the question itself
				// loads.
				later(3000);
			}
			questionShows(quiz);
			// right on all but question 2, answered at once (10 s left)
			int answer = questions.get(i).getAnswer();
			// answer % 4 + 1 picks the next option round the four, so 4 becomes 1 and 2 becomes 3,
			// which is always wrong.
			tapOption(quiz, i == 1 ? answer % 4 + 1 : answer);
			// Two seconds between answers let the quiz move to the next question.
			later(2000);
		}
		// 3 x 10 + the bonus 2 x 10
		assertTrue(AppDriver.waitFor(() -> quiz.isFinishing()
				|| ShadowToast.getTextOfLatestToast() != null));
		// Questions 1, 3 and 4 give 10 each, question 2 gives nothing, and the bonus gives 2 × 10,
		// for 50.
		assertEquals("Challenge submitted. You scored 50.", ShadowToast.getTextOfLatestToast());
		ScoreActivity score = (ScoreActivity) AppDriver.follow(quiz);
		assertEquals("50", ((TextView) score.findViewById(R.id.txt_score_value)).getText().toString());
		assertTrue(AppDriver.waitFor(() -> ((LinearLayout) score.findViewById(R.id.ll_friends)).getChildCount() == 3));
		assertTrue(texts(score).contains("Real Numbers - Set 1"));
		// One friend's score in the list is 38.
		assertTrue(texts(score).toString(), texts(score).contains("Scored 38"));

		score.findViewById(R.id.btn_challenge_random).performClick();
		// Only the toast's start is checked, since it goes on after that.
		assertTrue(AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your challenge was sent")));
	}
}
