/*
 * Robolectric tests that put an offline product on emulated external storage, sign in through
 * AppDriver and check how the app uses it. The card helper writes an activation key, a data
 * version file and one chapter's revision notes into a board and grade folder, and returns that
 * folder. Every test that calls card does so before signIn, so the folder already exists when the
 * app starts. The tests then turn on the profile tab's offline switch, drop the network through
 * the ConnectivityManager shadow, and move between screens by tapping text found in the view tree.
 * tap climbs from the matched TextView to a view that handles the click, and pages gathers the
 * HTML that visible WebViews were given, so the assertions can inspect the note content.
 */
package com.quavodor.school.offline;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.modules.content.controller.activities.RevisionNoteActivity;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.mnOffline.controller.ProductActivationErrorReportActivity;
import com.quavodor.school.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline content stored on the device (an SD card product) and the switch to offline mode. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

	/**
	 * A success envelope (status 1) holding one note; the first test looks for its title in the
	 * loaded HTML to show the notes came from the card and not from the online copy.
	 */
	private static final String STORED_NOTES = "{\"status\":1,\"data\":[{\"title\":\"Notes from the card\",\"html\":\"<p>Euclid, stored</p>\"}]}";

	/** Lays out the product for CBSE X (board 1, grade 10) as the card holds it, its key issued to the given user. */
	private static File card(String userId) throws IOException {
		// Robolectric denies runtime permissions until they are granted, so this comes before
		// anything reads the product folder.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The folder name carries board 1 and grade 10, and the last test expects that same name
		// inside the activation error text.
		File product = new File(Environment.getExternalStorageDirectory(), ".quavodor_offline/qv_board_1_grade_10");
		// The key depends on the userId argument: card("1001") is accepted for the signed-in
		// student, while card("2002") is reported as activated for someone else.
		write(new File(product, "activation.key"), CUtils.getInstance().mnMdN(userId) + "0f3a9c51e2\n");
		write(new File(product, "data_version.txt"), "1\n");
		// The path is subject/textbook/chapter, 1001/501/5011, the same ids notesOf sends as
		// extras.
		write(new File(product, "1001/501/5011/revision_notes.json"), STORED_NOTES);
		// The folder is returned so a caller can overwrite files in it, as the sealed-content test
		// does.
		return product;
	}

	/**
	 * Parent folders are created first because the notes sit three levels deep; FileOutputStream
	 * truncates, so a second write replaces the earlier text.
	 */
	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Index 4 is the profile tab in these tests; it holds the offline switch and
	 * llProfileFragment.
	 */
	private static void showTab(Activity main, int tab) {
		((AHBottomNavigation) main.findViewById(R.id.bottomNavTabs)).setCurrentItem(tab);
		AppDriver.settle();
	}

	@Test
	public void theProfileSwitchTurnsOfflineModeOnAndTheCardAnswersTheRevisionNotes() throws IOException {
		card("1001");
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		showTab(main, 4);
		CompoundButton offline = (CompoundButton) main.findViewById(R.id.switchOfflineMode);
		// The switch is shown only when a valid card is present; the last test checks that it is
		// hidden when the key belongs to another user.
		assertTrue(offline.isShown());
		offline.performClick();
		AppDriver.settle();
		assertTrue(SharedPrefUtils.getSwitchMode());
		// Once the switch flips, the app leaves the profile screen, so that layout is no longer
		// shown.
		assertFalse(main.findViewById(R.id.llProfileFragment).isShown());

		// waitFor polls until the dashboard lists the subject, because the content loads
		// asynchronously after sign-in.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics")));
		tap(main, "Mathematics");
		Activity subject = AppDriver.follow(main);
		assertTrue(AppDriver.texts(subject).toString(), AppDriver.texts(subject).contains("Offline mode"));
		tap(subject, "Real Numbers");
		Activity chapters = AppDriver.follow(subject);
		// the device loses its connection: the notes still open, from the card
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device looks disconnected, so the notes opened next can
		// only come from the card.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(chapters, "Revision Notes");
		Activity notes = AppDriver.follow(chapters);
		assertEquals(RevisionNoteActivity.class, notes.getClass());
		assertTrue(AppDriver.waitFor(() -> pages(notes.getWindow().getDecorView()).contains("Notes from the card")));
		// "Real Numbers in brief" is the online copy of the notes, which the last test sees when
		// offline mode is unavailable.
		assertFalse(pages(notes.getWindow().getDecorView()).contains("Real Numbers in brief"));

		// and back online
		showTab(main, 4);
		// The switch reference from before the navigation is still checked, showing that the mode
		// stayed on throughout.
		assertTrue(offline.isChecked());
		offline.performClick();
		AppDriver.settle();
		assertFalse(SharedPrefUtils.getSwitchMode());
		assertFalse(main.findViewById(R.id.llProfileFragment).isShown());
	}

	@Test
	public void offlineOnlyTheChaptersOnTheCardOpenAndSealedContentIsNotRead() throws IOException {
		// Real Numbers (5011) is on the card sealed with the product key; Polynomials (5012) is not on it
		write(new File(card("1001"), "1001/501/5011/revision_notes.json"), "U2FsdGVkX1+3kq0vZm9yIHRoZSBjYXJk\n");
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		showTab(main, 4);
		// The switch is clicked without first checking that it is shown, because card("1001")
		// holds a key the first test proved valid.
		main.findViewById(R.id.switchOfflineMode).performClick();
		AppDriver.settle();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		// Chapter 5011's notes file was overwritten with text that is not the JSON envelope, so
		// the screen shows the generic no-content string.
		Activity sealed = notesOf(5011);
		TextView sealedMessage = (TextView) sealed.findViewById(R.id.tvNoContent);
		assertTrue(AppDriver.waitFor(() -> sealedMessage.isShown()));
		assertEquals(sealed.getString(R.string.no_content_found), sealedMessage.getText().toString());

		// Chapter 5012 has no folder on the card, which produces a different message asking the
		// student to go online.
		Activity missing = notesOf(5012);
		TextView missingMessage = (TextView) missing.findViewById(R.id.tvNoContent);
		assertTrue(AppDriver.waitFor(() -> missingMessage.isShown()));
		assertEquals("Please go online to access this feature", missingMessage.getText().toString());
	}

	/** An offline test attempt is kept in the device's test database: starting it again resumes it. */
	@Test
	public void anOfflineTestAttemptIsResumed() {
		AppDriver.signIn("student@example.com", "secret123");
		// A non-null result from the first call and an equal one from a fresh TestManager show
		// that the attempt is kept outside any single manager instance.
		String started = new TestManager().generateTestproceedData("8012");
		assertNotNull(started);
		assertEquals(started, new TestManager().generateTestproceedData("8012"));
	}

	/** The revision notes screen as the chapter list opens it, for a chapter of Mathematics for Class X. */
	private static Activity notesOf(int chapterId) {
		// The ids match the card layout: subject 1001, textbook 501, and board 1 and grade 10 from
		// the product folder name.
		return AppDriver.start(RevisionNoteActivity.class, new Intent().putExtra("chapter1d", chapterId)
				.putExtra("textbookID", 501).putExtra("subjectId", 1001).putExtra("gradeId", 10).putExtra("boardId", 1));
	}

	@Test
	public void aCardActivatedForAnotherUserIsReportedAndTheAppStaysOnline() throws IOException {
		card("2002");
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		// follow returns the activity that main started; a key for another user makes sign-in open
		// the activation error report.
		Activity report = AppDriver.follow(main);
		assertNotNull(report);
		assertEquals(ProductActivationErrorReportActivity.class, report.getClass());
		// The reported text joins 501 and the product folder name with "#".
		assertTrue(AppDriver.texts(report).toString(), AppDriver.texts(report).contains("Error: 501#qv_board_1_grade_10"));
		report.findViewById(R.id.btnActivationErrorOk).performClick();
		assertTrue(report.isFinishing());

		showTab(main, 4);
		// With a rejected card the offline switch stays hidden, so offline mode cannot be entered.
		assertFalse(main.findViewById(R.id.switchOfflineMode).isShown());
		Activity notes = notesOf(5011);
		assertTrue(AppDriver.waitFor(() -> pages(notes.getWindow().getDecorView()).contains("Real Numbers in brief")));
	}

	/** Taps the row or button that shows the text. */
	private static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " not on screen: " + AppDriver.texts(activity), view);
		// The loop climbs from the text until it reaches a list row (its parent is the
		// RecyclerView), a view with its own click listener, or the top of the tree. For example,
		// "Mathematics" inside a dashboard row climbs to the row itself.
		while (!(view.getParent() instanceof RecyclerView) && !view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppDriver.settle();
	}

	/**
	 * A depth-first search that skips every hidden subtree and returns the first TextView whose
	 * text equals the argument exactly, or null when none does.
	 */
	private static View find(View view, String text) {
		if (!view.isShown()) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The HTML the web views on screen were given. */
	private static String pages(View view) {
		// Only loadDataWithBaseURL content is collected, from shown WebViews, in tree order; the
		// result is an empty string when nothing was loaded that way.
		StringBuilder out = new StringBuilder();
		if (view.isShown() && view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			out.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(pages(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
