/*
 * Robolectric tests that drive the signed-in app through the dashboard's video rows and a chapter
 * screen opened by deep link. The first test finds the first dashboard row of view type 7, checks
 * its title against VIDEOS and follows its click to the player. It then goes back to the top card
 * strip to open a second video. The second test opens a chapter by link, switches to its online
 * tuition tab and taps the tab's button. Both tests use AppDriver to sign in, wait and settle, and
 * use helpers from the sibling content tests for tabs and started screens.
 */
package com.quavodor.school.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;

import static com.quavodor.school.content.ContentFeaturesTest.selectTab;
import static com.quavodor.school.content.ContentScreensTest.shadowNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player reached from the main screen, and a chapter's online tuition tab. */
@RunWith(RobolectricTestRunner.class)
public class ContentVideoAndTuitionTest {

	/**
	 * The order matters: the file the player gets is numbered 9001 plus the title's index, so
	 * "Zeroes of a Polynomial" at index 2 must play 9003.mp4.
	 */
	private static final List<String> VIDEOS = Arrays.asList("Euclid's Division Lemma", "Balancing Chemical Equations",
			"Zeroes of a Polynomial", "Irrational Numbers");

	@Test
	public void aPopularVideoRowPlaysItsFileAndAVideoOfTheDayCardOpensThePlayerToo() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		RecyclerView rv = main.findViewById(R.id.rvDashboard);
		// A row of type 7 may not be in the adapter yet, so the search is retried through waitFor
		// until it returns a position of 0 or more.
		assertTrue(AppDriver.waitFor(() -> position(rv, 7) >= 0));
		int at = position(rv, 7);
		// Scroll first and then settle, so that the row is laid out;
		// findViewHolderForAdapterPosition gives null for a row that has not been drawn.
		rv.scrollToPosition(at);
		AppDriver.settle();
		View row = rv.findViewHolderForAdapterPosition(at).itemView;
		String title = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
		assertTrue(title, VIDEOS.contains(title));
		row.performClick();
		Activity player = AppDriver.follow(main);
		assertEquals(VideoActivity.class, player.getClass());
		String path = "https://media.school-app.example/videos/" + (9001 + VIDEOS.indexOf(title)) + ".mp4";
		assertEquals(path, player.getIntent().getStringExtra("passedVideoPath"));
		VideoView video = player.findViewById(R.id.vvVideo);
		assertTrue(video.isShown());
		assertEquals(path, shadowOf(video).getVideoURIString());
		// The shadow must report START for the same URI the intent handed over, so the player has
		// begun that file.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// the top cards: the other two videos are videos of the day
		rv.scrollToPosition(0);
		AppDriver.settle();
		RecyclerView cards = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvHorizontal);
		// Type 2 picks the card to open inside the horizontal strip that the dashboard's first row
		// holds.
		int card = position(cards, 2);
		cards.scrollToPosition(card);
		AppDriver.settle();
		cards.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.container).performClick();
		Intent day = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), day.getComponent().getClassName());
		assertTrue(day.getStringExtra("passedVideoPath").matches("https://media.school-app.example/videos/900[1-4].mp4"));
		// The card's video must be one of the four files, but not the file the popular row already
		// played.
		assertFalse(path.equals(day.getStringExtra("passedVideoPath")));
	}

	@Test
	public void aChapterOfATextbookWithOnlineTuitionShowsTheTabAndItsButtonStaysOnTheScreen() {
		AppDriver.signIn("student@example.com", "secret123");
		Activity link = AppDriver.start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("quavodor://chapter_detail_l3_screen?boardId=1&gradeId=10&subjectId=1001&textbookId=501&chapterId=5011")));
		assertTrue(AppDriver.waitFor(() -> shadowNext(link) != null));
		Activity features = AppDriver.follow(link);
		assertEquals(ChapterFeaturesActivity.class, features.getClass());
		selectTab(features, "ONLINE TUITION");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(features).contains(features.getString(R.string.online_tuition_info))));
		features.findViewById(R.id.btnOnlineTuition).performClick();
		AppDriver.settle();
		// A null from shadowNext is taken to mean the button started no other screen, and the
		// chapter screen must stay open.
		assertNull(shadowNext(features));
		assertFalse(features.isFinishing());
	}

	/**
	 * Returns the first adapter position whose view type equals type, or -1 when no row has that
	 * type.
	 */
	private static int position(RecyclerView list, int type) {
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == type) return i;
		return -1;
	}
}
