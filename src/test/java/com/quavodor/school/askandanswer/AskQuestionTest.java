/*
 * Robolectric tests that drive the ask-a-question flow from the list tab, through the question
 * editor and the subject and chapter screen, to the posted result. Each test fills in a question
 * with type, moves on with next, and picks a subject and the first chapter with
 * chooseSubjectAndChapter before tapping the start_resume menu item. Screens started for a result
 * get their reply only when the test hands it over with ShadowActivity.receiveResult, so each such
 * step is answered by hand. The outcome is checked on screen, in toasts and finishing flags, and
 * in the raw JSON strings that the Aa helpers return.
 */
package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.intentervices.ConnectionService;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.askandanswer.controller.AnaChapterDialogActivity;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.AskquestionSelectActivity;
import com.quavodor.school.modules.askandanswer.controller.SimilarQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives real Bitmap pixels and real PNG encoding, so the gallery test writes
 * an image file that can actually be decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskQuestionTest {

	/** Job: ask with a picture from the gallery; subject and chapter chosen, the question is posted. */
	@Test
	public void aQuestionWithAPictureIsPosted() throws Exception {
		Activity main = Aa.openTab();
		Activity ask = type(main, "Which gas do green leaves give out in sunlight?");
		// A 40x30 solid green PNG in the activity's cache dir is the picked picture; quality 100
		// has no effect, because PNG is lossless.
		File png = new File(ask.getCacheDir(), "leaf.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery tap starts an activity for a result; the test answers it with RESULT_OK and
		// the file's Uri, and then expects exactly one child view in aaAskImages.
		ask.findViewById(R.id.aaAskGallery).performClick();
		ShadowActivity shadowAsk = shadowOf(ask);
		shadowAsk.receiveResult(shadowAsk.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		assertEquals(1, ((android.view.ViewGroup) ask.findViewById(R.id.aaAskImages)).getChildCount());

		Activity select = next(ask);
		chooseSubjectAndChapter(select, "Science");
		// start_resume is the menu item that submits the question; the toast and both finishing
		// flags are read only after AppDriver.settle.
		shadowOf(select).clickMenuItem(R.id.start_resume);
		AppDriver.settle();
		assertEquals("Your question has been posted.", ShadowToast.getTextOfLatestToast());
		assertTrue(select.isFinishing());
		assertTrue("the ask screen closes with the flow", ask.isFinishing());

		Aa.pickView(main, 3);
		Aa.pickView(main, 1);
		assertEquals("Which gas do green leaves give out in sunlight?", Aa.questions(main).get(0));
		// The server is asked for one answerable question for grade 10.
		String posted = Aa.post("/askanswerapi/v1/getQuestionAnswerList", "answerableQuestionList", "1",
				"gradeId", "10", "limit", "1");
		// The lazy (?s).*? stops at the first "id":"digits" pair, and the greedy tail drops the
		// rest, so a reply holding ..."id":"7004",... gives 7004; if nothing matches, replaceAll
		// returns the whole reply unchanged and the next check fails.
		String id = posted.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
		// The thread text is also the assertion message, so a failure prints the whole thread.
		assertTrue(Aa.thread(id), Aa.thread(id).contains("\"images\":1"));
	}

	/** Job: a question like an earlier one offers that one first; "Ask anyway" still posts it. */
	@Test
	public void similarQuestionsAreOfferedFirst() {
		Activity main = Aa.openTab();
		Activity select = next(type(main, "Why is respiration an exothermic process?"));
		chooseSubjectAndChapter(select, "Science");
		shadowOf(select).clickMenuItem(R.id.start_resume);
		AppDriver.settle();
		// Here the select screen does not post at once: it must start SimilarQuestionActivity,
		// which lists the earlier question with the similar wording.
		Activity similar = AppDriver.follow(select);
		assertEquals(SimilarQuestionActivity.class, similar.getClass());
		assertTrue(AppDriver.texts(similar).contains("Why is respiration called an exothermic reaction?"));

		ListView list = similar.findViewById(R.id.similarquestionlist);
		// The Ask anyway control sits in the adapter's last position, so that row is built with
		// getView and the click is made inside it, not found among the list's children.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.similarquestion_askanywhere).performClick();
		Activity again = AppDriver.follow(similar);
		assertEquals(AskquestionSelectActivity.class, again.getClass());
		// Ask anyway leads back to the selection screen, so subject and chapter are chosen again
		// before this second submit posts.
		chooseSubjectAndChapter(again, "Science");
		shadowOf(again).clickMenuItem(R.id.start_resume);
		AppDriver.settle();
		assertEquals("Your question has been posted.", ShadowToast.getTextOfLatestToast());
		// A keyword search for grade 10 must then find the exact posted text.
		assertTrue(Aa.post("/askanswerapi/v1/getSearchResult", "keyword", "respiration exothermic process", "gradeId", "10")
				.contains("Why is respiration an exothermic process?"));
	}

	/** Job: "Change" on the subject screen offers the boards and classes fetched after login. */
	@Test
	public void changeOffersTheBoardsAndClasses() throws Exception {
		Activity main = Aa.openTab();
		// Opening the tab must already have broadcast the board and grade fetch action; the test
		// runs that work itself below.
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA".equals(i.getAction())));
		// Robolectric runs no JobIntentService work: ConnectionService does the receiver's as Android would
		Method work = ConnectionService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		work.invoke(Robolectric.buildService(ConnectionService.class).create().get(),
				new Intent().putExtra("action", "com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA"));
		AppDriver.settle();
		Activity select = next(type(main, "Why do leaves fall in autumn?"));
		// Change must fill the board spinner; index 2 has to be the ICSE Board, and the screen
		// texts must show CBSE and X.
		select.findViewById(R.id.s_askquestion_selectcategory_changebutton).performClick();
		AppDriver.settle();
		Spinner board = select.findViewById(R.id.s_askquestion_selectcategory_board_spinner);
		assertEquals("ICSE", ((Board) board.getItemAtPosition(2)).getName());
		assertTrue(AppDriver.texts(select).toString(), AppDriver.texts(select).containsAll(Arrays.asList("CBSE", "X")));

		// a board and class without subjects leave the subject placeholder alone
		board.setSelection(2);
		AppDriver.settle();
		Spinner subject = select.findViewById(R.id.s_askquestion_selectcategory_subject_spinner);
		// The old adapter is kept so that waitFor can tell when the subject spinner has been given
		// a new one, and the checks then read the refreshed spinner and not the stale one.
		Object before = subject.getAdapter();
		((Spinner) select.findViewById(R.id.s_askquestion_selectcategory_class_spinner)).setSelection(1);
		assertTrue(AppDriver.waitFor(() -> subject.getAdapter() != before));
		// Only the placeholder row is left, and its SubjectData name is "Select Subject".
		assertEquals(1, subject.getCount());
		assertEquals("Select Subject", ((SubjectData) subject.getItemAtPosition(0)).getName());
	}

	/** Taps Ask on the list screen and types the question. */
	private static Activity type(Activity main, String question) {
		main.findViewById(R.id.toolbarActionTv).performClick();
		Activity ask = AppDriver.follow(main);
		assertEquals(AskQuestionActivity.class, ask.getClass());
		((EditText) ask.findViewById(R.id.aaAskEdit)).setText(question);
		return ask;
	}

	/**
	 * Taps Next on the ask screen and returns the screen it started, failing unless that is
	 * AskquestionSelectActivity; the question text must already be set.
	 */
	private static Activity next(Activity ask) {
		ask.findViewById(R.id.aaAskNext).performClick();
		Activity select = AppDriver.follow(ask);
		assertEquals(AskquestionSelectActivity.class, select.getClass());
		return select;
	}

	/**
	 * Picks the subject whose name equals subjectName, then the first chapter. The wait for more
	 * than one subject row skips the state where only the placeholder is listed. If names repeat,
	 * the loop selects the last match; with no match the selection is left unchanged.
	 */
	private static void chooseSubjectAndChapter(Activity select, String subjectName) {
		Spinner subject = select.findViewById(R.id.s_askquestion_selectcategory_subject_spinner);
		assertTrue(AppDriver.waitFor(() -> subject.getCount() > 1));
		AppDriver.settle();
		for (int i = 0; i < subject.getCount(); i++) {
			if (subjectName.equals(((SubjectData) subject.getItemAtPosition(i)).getName())) {
				subject.setSelection(i);
			}
		}
		AppDriver.settle();
		select.findViewById(R.id.s_askquestion_selectcategory_chapter_spinner).performClick();
		// The chapter dialog may be started only later; peekNextStartedActivity does not take the
		// intent off the queue, so AppDriver.follow still sees it.
		assertTrue(AppDriver.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null));
		Activity chapters = AppDriver.follow(select);
		assertEquals(AnaChapterDialogActivity.class, chapters.getClass());
		ListView list = chapters.findViewById(R.id.aaChapterList);
		// Row 0 is built with getView and clicked at position 0 with id 0, which sets the chapter
		// screen's result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The chapter screen's result code and intent are delivered back to the select screen,
		// just as Android would do when a started activity finishes.
		shadowOf(select).receiveResult(chapters.getIntent(), shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
	}
}
