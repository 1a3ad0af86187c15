/*
 * Pages through a chapter's concept lessons, building one FragmentConcept per lesson index from
 * the position and the subject, textbook and chapter ids. Each fragment it creates is also kept in
 * fragmentHashMap by position. updateLessonList replaces the lessons, hands them to the
 * application object and then refreshes the pager.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.content.controller.fragments.FragmentConcept;
import com.quavodor.school.modules.content.model.data.Lesson;

import java.util.ArrayList;
import java.util.HashMap;

public class ConceptFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A later getItem for the same position replaces the earlier entry for that position.
     */
    HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();
    ArrayList<Lesson> lessonArrayList;
    int subjectId, textbookId, chapterId;

    public ConceptFragmentPagerAdapter(FragmentManager fm, ArrayList<Lesson> lessonArrayList,
                                       int subjectId, int textbookId, int chapterId) {
        super(fm);
        this.lessonArrayList = lessonArrayList;
        this.subjectId = subjectId;
        this.textbookId = textbookId;
        this.chapterId = chapterId;


    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives only its index and the ids, not the Lesson object itself.
        Fragment fragment = FragmentConcept.init(position, subjectId, textbookId, chapterId);
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // lessonArrayList must be non-null, or size() throws.
        return lessonArrayList.size();
    }

    public void updateLessonList(ArrayList<Lesson> lessonArrayList) {
        this.lessonArrayList = lessonArrayList;
        QuavodorApplication.getInstance().updateLessonList(this.lessonArrayList);
        notifyDataSetChanged();
    }


}
