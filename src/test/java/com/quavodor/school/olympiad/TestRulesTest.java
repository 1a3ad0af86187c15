/*
 * Checks one screen rule and two parser outcomes: the instructions for test 9102 refuse to start,
 * showing a toast and staying open, and TestParser turns a status-0 envelope into a failed AppData
 * carrying the server message, while a status-1 envelope with an empty data array succeeds with an
 * empty list.
 */
package com.quavodor.school.olympiad;

import android.app.Activity;
import android.content.Intent;

import com.quavodor.school.AppDriver;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestRulesTest {

	@Test
	public void aTestThatHasNotStartedCannotBeTakenAndServerErrorsAreNotData() throws Exception {
		AppDriver.signIn("student@example.com", "secret123");
		Activity instructions = AppDriver.start(TestInstructionActivity.class, new Intent()
				.putExtra("testId", "9102").putExtra("test_category", 6));
		Screens.tap(instructions, "Start");
		assertEquals("This test has not started yet", ShadowToast.getTextOfLatestToast());
		assertFalse(instructions.isFinishing());

		TestParser parser = new TestParser();
		AppData failed = parser.parseApiResponse("{\"status\":0,\"error\":{\"code\":409,\"message\":\"This attempt has ended\"}}",
				TestConstants.GET_O_TEST_LIST_TAG);
		assertFalse(failed.isSucceeded());
		assertEquals("This attempt has ended", failed.getErrorMessage());
		// An empty question list is still a success, so a caller has to check the list's size as
		// well as isSucceeded.
		AppData none = parser.parseApiResponse("{\"status\":1,\"data\":[]}", TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS);
		assertTrue(none.isSucceeded() && ((List<?>) none.getData()).isEmpty());
	}
}
