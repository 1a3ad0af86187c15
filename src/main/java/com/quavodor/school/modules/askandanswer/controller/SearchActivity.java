/*
 * Searches questions as the user types and opens the full search when the keyboard's search key is
 * pressed. Each text change cancels the pending search task and reschedules it on the shared
 * handler, so a request goes out only once typing pauses. The task sends the trimmed text through
 * the ask-and-answer manager with this activity as listener, and onAPIResponse then fills or
 * clears the list. openFullSearch hands the same text to the list screen and closes this one, and
 * onDestroy drops any task still pending.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;

import org.json.JSONException;

/**
 * Instant search over the asked questions: matches show while typing (a question tap opens it);
 * the keyboard's search key opens the full, paged search result in the ask-and-answer list.
 */
public class SearchActivity extends BaseSherlockActivity implements OnAPIResponseListener {

	/**
	 * Delay after the last keystroke before searching: typing "abc" with keystrokes 100 ms apart
	 * sends a single request for "abc", 300 ms after the "c".
	 */
	private static final long TYPING_PAUSE_MS = 300;

	private EditText searchEdit;
	private ListView resultList;
	private TextView emptyView;
	private final Handler handler = new Handler();
	/**
	 * Runs on the main thread through the handler and reads the box when it runs, not when the key
	 * was typed, so it searches the latest text.
	 */
	private final Runnable searchTask = new Runnable() {
		@Override
		public void run() {
			String term = searchEdit.getText().toString().trim();
			// Fewer than two characters after trimming, such as " a ", sends nothing and clears
			// both the rows and the empty-state text.
			if (term.length() >= 2) {
				// The tag must match the parser's instant-search branch, which turns the response
				// into the result that onAPIResponse casts.
				new AskAnswerManager(new AskAnswerParser(), SearchActivity.this)
						.instantSearchAskAnswer("INSTANT_SEARCH_TAG", 0, 10, term);
			} else {
				resultList.setAdapter(null);
				emptyView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetContentView(R.layout.aa_search, getWindow().getDecorView());
		searchEdit = (EditText) findViewById(R.id.aaSearchEdit);
		resultList = (ListView) findViewById(R.id.aaSearchList);
		emptyView = (TextView) findViewById(R.id.aaSearchEmpty);
		// A launch with this extra starts with that text in the box and searches it at once. The
		// text is set before the watcher is added, so it does not also schedule a second, delayed
		// search.
		String start = getIntent().getStringExtra("questionId");
		if (start != null) {
			searchEdit.setText(start);
			handler.post(searchTask);
		}
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removing the pending task first keeps at most one search waiting and restarts
				// the pause on every change.
				handler.removeCallbacks(searchTask);
				handler.postDelayed(searchTask, TYPING_PAUSE_MS);
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					openFullSearch();
					return true;
				}
				// Other editor actions return false, so the keyboard keeps its default handling
				// for them.
				return false;
			}
		});
	}

	/**
	 * Opens the list screen on the search result (view 3, ids as text as a search launch sends
	 * them, the keyword in "keyWord").
	 */
	private void openFullSearch() {
		String term = searchEdit.getText().toString().trim();
		if (term.isEmpty()) {
			return;
		}
		int board = CommonUtils.getAppBoardId();
		Intent intent = new Intent(this, AskandAnswerActivity.class);
		intent.putExtra("questionId", "3");
		intent.putExtra("boardId", String.valueOf(board));
		intent.putExtra("gradeId", String.valueOf(CommonUtils.getAppGradeId(board,
				QuavodorApplication.getInstance().getNewProfileData().getGradeId())));
		intent.putExtra("subjectId", "0");
		intent.putExtra("chapterId", "0");
		intent.putExtra("keyWord", term);
		startActivity(intent);
		// Finishing removes the search screen, so going back from the result skips it.
		finish();
	}

	@Override
	public void onAPIResponse(AppData data, String tag) {
		AskAnswerInstantSearch result = (AskAnswerInstantSearch) data;
		// A null result, a missing list and an empty list all count as no match: the empty text
		// shows and the previous rows are dropped.
		boolean none = result == null || result.getHtmlList() == null || result.getHtmlList().isEmpty();
		emptyView.setVisibility(none ? View.VISIBLE : View.GONE);
		// The adapter receives the box's text as it is when the response arrives, which may
		// already differ from the term that was searched.
		resultList.setAdapter(none ? null : new InstantSearchListAdapter(this, R.layout.askandanswer_rowitem, result,
				resultList, searchEdit.getText().toString()));
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		CommonUtils.showToast(this, message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		CommonUtils.showToast(this, e.getMessage());
	}

	@Override
	protected void onDestroy() {
		// Stops a delayed search from running and calling back into a destroyed screen.
		handler.removeCallbacks(searchTask);
		super.onDestroy();
	}
}
