/*
 * Loads the subjects when the screen is created. Choosing a subject clears the chapters and, for a
 * real subject, requests that subject's chapters. Both responses come back to onAPIResponse and
 * are told apart by their tag. Each list holds a placeholder at index 0, so a spinner position is
 * also a list index. Apply turns the positions into ids, with 0 for the placeholder, and returns
 * them along with the board and grade it was given.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Chooses the subject and chapter to filter the question list by (the class is the user's).
 * Apply returns boardId, gradeId, subjectId and chapterId (ints; 0 = any) to the list screen.
 * The extras it was opened with preselect the current filter.
 */
public class FilterActivity extends BaseActivity implements OnAPIResponseListener {

	private Spinner subjectSpinner;
	private Spinner chapterSpinner;
	/**
	 * Index 0 is the "All subjects" placeholder; the rest line up with the spinner positions.
	 */
	private final List<SubjectData> subjects = new ArrayList<SubjectData>();
	/**
	 * Index 0 is an empty ChapterData standing for "All chapters".
	 */
	private final List<ChapterData> chapters = new ArrayList<ChapterData>();

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ana_filter"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_filter);
		setSupportActionBar((Toolbar) findViewById(R.id.aaFilterToolbar));
		subjectSpinner = (Spinner) findViewById(R.id.aaFilterSubject);
		chapterSpinner = (Spinner) findViewById(R.id.aaFilterChapter);
		// When showSubjects preselects a subject, this listener loads that subject's chapters,
		// which lets showChapters preselect the passed chapter.
		subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Clears the old subject's chapters at once, so they cannot be applied while the
				// new ones load.
				showChapters(new ArrayList<ChapterData>());
				// Position 0 means all subjects, which has no chapters to load.
				if (position > 0) {
					new AskAnswerManager(new AskAnswerParser(), FilterActivity.this)
							.getAnaChapters("ANA_SUBJECT_TEXTBOOK_CHAPTERS", subjects.get(position).getSubjectId());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.aaFilterApply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		// Only the placeholder is shown until the subject list arrives.
		showSubjects(new ArrayList<SubjectData>());
		// Hidden again in every callback.
		showProgressDialog(this);
		new AskAnswerManager(new AskAnswerParser(), this).getAnaSubjects("ANA_SUBJECT");
	}

	private void apply() {
		Intent result = new Intent();
		// Board and grade are passed back unchanged, defaulting to 0.
		result.putExtra("boardId", getIntent().getIntExtra("boardId", 0));
		result.putExtra("gradeId", getIntent().getIntExtra("gradeId", 0));
		int subject = subjectSpinner.getSelectedItemPosition();
		int chapter = chapterSpinner.getSelectedItemPosition();
		// For example, position 2 returns subjects.get(2)'s id, and position 0 returns 0.
		result.putExtra("subjectId", subject > 0 ? subjects.get(subject).getSubjectId() : 0);
		// A chapter counts only when a real subject is also chosen.
		result.putExtra("chapterId", subject > 0 && chapter > 0 ? chapters.get(chapter).getChapterId() : 0);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Fills the subject spinner behind an "All subjects" entry and preselects the passed one. */
	private void showSubjects(List<SubjectData> list) {
		subjects.clear();
		SubjectData all = new SubjectData();
		all.setName("All subjects");
		subjects.add(all);
		List<String> names = new ArrayList<String>();
		names.add(all.getName());
		int selected = 0;
		for (SubjectData subject : list) {
			// Subjects with a nonzero getHideInAskAns flag are left out of both lists, which keeps
			// positions and indexes aligned.
			if (subject.getHideInAskAns() != 0) {
				continue;
			}
			// The size before adding is the position this subject is about to take. With the
			// placeholder and two subjects already kept, the match gets position 3.
			if (subject.getSubjectId() == getIntent().getIntExtra("subjectId", 0)) {
				selected = subjects.size();
			}
			subjects.add(subject);
			names.add(subject.getName());
		}
		subjectSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		// Stays 0, meaning all subjects, if no passed id matched.
		subjectSpinner.setSelection(selected);
	}

	private void showChapters(List<ChapterData> list) {
		chapters.clear();
		// The placeholder has no name, so its label is added separately.
		chapters.add(new ChapterData());
		List<String> names = new ArrayList<String>();
		names.add("All chapters");
		int selected = 0;
		for (ChapterData chapter : list) {
			// Same preselection rule as for subjects, using the passed chapterId.
			if (chapter.getChapterId() == getIntent().getIntExtra("chapterId", 0)) {
				selected = chapters.size();
			}
			chapters.add(chapter);
			names.add(chapter.getChapterName());
		}
		chapterSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		chapterSpinner.setSelection(selected);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onAPIResponse(AppData data, String tag) {
		hideProgressDialog();
		// A null result only shows a message; the spinners keep what they hold.
		if (data == null) {
			showShortToast("Sorry! Something went wrong. Please try again later.");
		} else if ("ANA_SUBJECT".equals(tag)) {
			showSubjects((List<SubjectData>) data.getData());
		} else {
			showChapters((List<ChapterData>) data.getData());
		}
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		hideProgressDialog();
		showShortToast(message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// A parsing failure is reported like a server error.
		onInternalServerError(e.getMessage(), tag);
	}
}
