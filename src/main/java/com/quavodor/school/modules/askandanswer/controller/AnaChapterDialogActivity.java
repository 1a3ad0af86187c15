/*
 * Shows the chapter names of the subject passed in "passedSubject" and hands the tapped chapter
 * back to the caller with RESULT_OK, then closes. The names and the click handler both read the
 * same chapters list, so a list position always maps to the matching chapter.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chapters of the subject in extra "passedSubject"; the one tapped is returned as
 * "askanswer_chapter_intent".
 */
public class AnaChapterDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_chapter_dialog);
		// The caller must pass the subject, because a missing extra leaves this null and the next
		// line's getName call would throw.
		SubjectData subject = (SubjectData) getIntent().getSerializableExtra("passedSubject");
		((TextView) findViewById(R.id.aaChapterTitle)).setText(subject.getName());
		// A subject with no chapter list shows an empty list instead of failing. The list is final
		// so the click listener can read it.
		final List<ChapterData> chapters = subject.getChapterDataList() == null ? new ArrayList<ChapterData>()
				: subject.getChapterDataList();
		List<String> names = new ArrayList<String>();
		// Names are added in chapter order, so adapter row i is chapters.get(i).
		for (ChapterData chapter : chapters) {
			names.add(chapter.getChapterName());
		}
		ListView list = (ListView) findViewById(R.id.aaChapterList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The whole ChapterData object is returned, not only its name.
				result.putExtra("askanswer_chapter_intent", chapters.get(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
