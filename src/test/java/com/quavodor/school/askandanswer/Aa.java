package com.quavodor.school.askandanswer;

import android.app.Activity;
import android.text.Html;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Shared steps of the ask-and-answer tests. */
public final class Aa {

	private Aa() {
	}

	/** Signs the student in and taps the Ask & Answer tab; returns the main screen. */
	static Activity openTab() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		// As a person would, wait for the dashboard to show before tapping another tab.
		AppDriver.waitFor(() -> AppDriver.texts(main).contains("Mathematics"));
		AppDriver.settle();
		((AHBottomNavigation) main.findViewById(R.id.bottomNavTabs)).setCurrentItem(1);
		AppDriver.settle();
		return main;
	}

	/** Taps the view chooser in the toolbar and picks a view (0 Recommended .. 3 Expert answers). */
	static void pickView(Activity screen, int index) {
		screen.findViewById(R.id.tvSpinnerText).performClick();
		((Spinner) screen.findViewById(R.id.ics_spinner)).setSelection(index);
		AppDriver.settle();
	}

	/** The question texts of the list's rows, in order (all rows, not only those on screen). */
	static List<String> questions(Activity screen) {
		ListView list = screen.findViewById(R.id.expertanswerlist);
		List<String> out = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			String html = ((AskandAnswerExpertQuestionList) adapter.getItem(i)).getQuestion().getHtml();
			out.add(Html.fromHtml(html).toString().trim());
		}
		return out;
	}

	/** Taps the row of the question with that text and returns the question screen it opens. */
	static Activity openQuestion(Activity screen, String question) {
		int row = questions(screen).indexOf(question);
		if (row < 0) {
			throw new AssertionError(question + " not in " + questions(screen));
		}
		ListView list = screen.findViewById(R.id.expertanswerlist);
		list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).performClick();
		return AppDriver.follow(screen);
	}

	/** A row of the question screen's list (0 is the question itself), as the list draws it. */
	static android.view.View row(Activity questionScreen, int position) {
		ListView list = questionScreen.findViewById(R.id.similarquestionlist);
		return list.getAdapter().getView(position, null, list);
	}

	/** A form post straight to the stand-in (to set up state another user would have made). */
	public static String post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return s.hasNext() ? s.next() : "";
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The question thread as the stand-in holds it now. */
	static String thread(String questionId) {
		return post("/askanswerapi/v1/getAnswersForQuestion", "questionId", questionId);
	}
}
