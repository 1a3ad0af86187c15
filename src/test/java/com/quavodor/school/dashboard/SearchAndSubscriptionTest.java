/*
 * Robolectric tests of the search screen opened from the dashboard, and of the subscriptions
 * screen opened with a relogin flag. Search is driven by setting the query text and reading what
 * is drawn. Each tapped result is checked through the intent it starts.
 */
package com.quavodor.school.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.search.controller.AppSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSubscriptionTest {

	@Test
	public void searchFromTheDashboardFindsSubjectsAndOpensThem() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		main.findViewById(R.id.searchIconIv).performClick();
		Activity search = AppDriver.follow(main);
		assertEquals(AppSearchActivity.class, search.getClass());
		EditText query = search.findViewById(R.id.etSearch);
		// Matching ignores case: "SCI" finds both subjects containing "Sci" but not "Mathematics".
		query.setText("SCI");
		List<String> texts = Screen.drawn(search);
		assertTrue(texts.toString(), texts.contains("Science") && texts.contains("Social Science"));
		assertFalse(texts.contains("Mathematics"));
		Screen.tap(search, "Social Science");
		Intent subject = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivitySubjectDetail.class.getName(), subject.getComponent().getClassName());
		// 1003 is the id expected for the tapped subject, read from the serialized SubjectData.
		assertEquals(1003, ((SubjectData) subject.getSerializableExtra("passedSubject")).getSubjectId());
		// A chapter title matches as well, and its result opens the chapter screen with the
		// chapter id under the key chapter1d.
		query.setText("real");
		assertTrue(Screen.drawn(search).toString(), Screen.drawn(search).contains("Real Numbers"));
		Screen.tap(search, "Real Numbers");
		Intent chapter = shadowOf(search).getNextStartedActivity();
		assertEquals(ChapterFeaturesActivity.class.getName(), chapter.getComponent().getClassName());
		assertEquals("5011", chapter.getStringExtra("chapter1d"));
		// A query that matches nothing shows the no-results string instead of rows.
		query.setText("chemistry of stars");
		assertTrue(Screen.drawn(search).contains(search.getString(R.string.app_search_no_results)));
	}

	@Test
	public void subscriptionsBackToThePostLoginScreenWhenAskedTo() {
		AppDriver.signIn("student@example.com", "secret123");
		// With relogin set to true, Back must open the post-login screen with REQUEST_TAG
		// "profile" and a cleared task, and the subscriptions screen must finish.
		Activity subscriptions = AppDriver.start(ViewSubscriptionActivity.class, new Intent().putExtra("relogin", true));
		assertTrue(Screen.drawn(subscriptions).contains("View Subscription Details"));
		subscriptions.onBackPressed();
		Intent next = shadowOf(subscriptions).getNextStartedActivity();
		assertEquals(NewPostAuthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("profile", next.getStringExtra("REQUEST_TAG"));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(subscriptions.isFinishing());
	}
}
