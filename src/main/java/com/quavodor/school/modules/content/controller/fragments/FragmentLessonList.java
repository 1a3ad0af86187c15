/*
 * Lists the chapter's lesson names in a drawer, taking both the names and the tap action from the
 * host's FragmentLesson.FragmentCallBackHandler. The host is cast in onAttach, so it must
 * implement that interface.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.school.R;

import java.util.ArrayList;
import java.util.List;

/** The lessons of the chapter in the study-material drawer; a tap opens that lesson. */
public class FragmentLessonList extends Fragment {

    private FragmentLesson.FragmentCallBackHandler mHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHandler = (FragmentLesson.FragmentCallBackHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        List<String> names = mHandler.getLessonNameList();
        ListView list = (ListView) view.findViewById(R.id.lvLessons);
        // A null name list shows an empty list instead of failing in the adapter.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                names == null ? new ArrayList<String>() : names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position is passed on unchanged, so row i asks the host for content
                // index i.
                mHandler.slideContent(position);
            }
        });
        return view;
    }
}
