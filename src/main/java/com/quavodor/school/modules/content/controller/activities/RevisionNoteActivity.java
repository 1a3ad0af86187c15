/*
 * Copies five int extras into a DataBundle as strings and hosts the revision-notes fragment built
 * from that bundle under a fixed title.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.school.modules.content.model.data.DataBundle;

/** A chapter's revision notes (int extras chapter1d, textbookID, subjectId, gradeId, boardId). */
public class RevisionNoteActivity extends ContentHostActivity {

    @Override
    protected Fragment createContent() {
        Bundle extras = getIntent().getExtras();
        DataBundle dataBundle = new DataBundle();
        // Bundle.getInt returns 0 for an absent key, so a missing id is passed on as "0"; chapter
        // 12 becomes "12".
        dataBundle.setChapterId("" + extras.getInt("chapter1d"));
        dataBundle.setTextbookId("" + extras.getInt("textbookID"));
        dataBundle.setSubjectId("" + extras.getInt("subjectId"));
        dataBundle.setGradeId("" + extras.getInt("gradeId"));
        dataBundle.setBoardId("" + extras.getInt("boardId"));
        return FragmentChapterRevisionNotes.newInstance(dataBundle);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.revision_notes_title);
    }
}
