/*
 * A bottom sheet listing a chapter's lessons as single-choice rows, with the selected index
 * pre-checked and lessons of status 1 shown with the topic_done title. The lessons and ids travel
 * in the arguments built by newInstance. The selection listener is set separately and is told
 * about a pick before the sheet closes.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.content.model.data.Lesson;

import java.util.ArrayList;

/** The topics (lessons) of a chapter, the done ones marked; picking one moves the concepts pager to it. */
public class FragmentTopicsBottomSheet extends BottomSheetDialogFragment {

    public interface OnLessonSelectionListener {
        void onLessonSelection(Lesson lesson, int position);
    }

    /**
     * Kept outside the arguments, so a sheet re-created by the system has no listener, and a pick
     * then only closes it.
     */
    private OnLessonSelectionListener mListener;

    /**
     * The raw list is stored as a Serializable, so its lessons must be serializable to survive
     * state saving; the "textbookID" and "chapter1d" keys match those in FragmentConcept and
     * FragmentLesson.
     */
    public static FragmentTopicsBottomSheet newInstance(int selectedIndex, ArrayList lessons, int subjectId, int textbookId, int chapterId) {
        FragmentTopicsBottomSheet sheet = new FragmentTopicsBottomSheet();
        Bundle args = new Bundle();
        args.putInt("selectedIndex", selectedIndex);
        args.putSerializable("lessons", lessons);
        args.putInt("subjectId", subjectId);
        args.putInt("textbookID", textbookId);
        args.putInt("chapter1d", chapterId);
        sheet.setArguments(args);
        return sheet;
    }

    public void setOnLessonSelectionListener(OnLessonSelectionListener listener) {
        this.mListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topics_bottom_sheet, container, false);
        final ArrayList<Lesson> lessons = (ArrayList<Lesson>) getArguments().getSerializable("lessons");
        ArrayList<String> titles = new ArrayList<>();
        Bundle args = getArguments();
        LessonProgressDao progress = new LessonProgressDao();
        for (Lesson lesson : lessons) {
            // One DAO lookup is made per lesson, under the same ids FragmentLesson records
            // progress with; only status 1 counts as done.
            boolean done = progress.getLessonStatus(args.getInt("chapter1d"), args.getInt("subjectId"), args.getInt("textbookID"), lesson.getLessonId()) == 1;
            titles.add(done ? getString(R.string.topic_done, lesson.getLessonTitle()) : lesson.getLessonTitle());
        }
        ListView list = (ListView) view.findViewById(R.id.lvTopics);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, titles));
        // E.g. selectedIndex 2 checks the third row, since titles and lessons share indexes.
        list.setItemChecked(getArguments().getInt("selectedIndex"), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mListener != null) {
                    // The position indexes both the titles and the lesson list, because both were
                    // built in the same order.
                    mListener.onLessonSelection(lessons.get(position), position);
                }
                // The sheet closes whether or not a listener is set.
                dismiss();
            }
        });
        return view;
    }
}
