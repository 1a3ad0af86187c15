/*
 * Draws a grid from the question list and the header color passed to newInstance. It talks to its
 * host only through the two interfaces: HideToolBar when attached and QuestionSelectionHandler on
 * a tap. Both are reached by casting, so the host activity must implement each of them.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.model.TestDrawerData;

import java.util.ArrayList;

/**
 * All questions of the test as numbered cells: green answered, orange marked for review, grey not
 * answered. Tapping one takes the host to it. The host hides its toolbar while this is shown.
 */
public class TestQuestionDrawerFragment extends Fragment {

    public interface HideToolBar {
        void hideToolBar();
    }

    public interface QuestionSelectionHandler {
        void onQuestionSelect(int testQuestionId);
    }

    public static TestQuestionDrawerFragment newInstance(ArrayList<TestDrawerData> questions, int colorResId, int currentPartId) {
        TestQuestionDrawerFragment fragment = new TestQuestionDrawerFragment();
        Bundle args = new Bundle();
        args.putSerializable("questions", questions);
        args.putInt("color", colorResId);
        args.putInt("partId", currentPartId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HideToolBar) context).hideToolBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_drawer, container, false);
        // The argument is a color resource id, which is resolved here.
        view.findViewById(R.id.drawerHeader).setBackgroundColor(getResources().getColor(getArguments().getInt("color")));
        final ArrayList<TestDrawerData> questions = (ArrayList<TestDrawerData>) getArguments().getSerializable("questions");
        GridView grid = (GridView) view.findViewById(R.id.gvQuestions);
        grid.setAdapter(new ArrayAdapter<TestDrawerData>(getActivity(), 0, questions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when it is a TextView; otherwise a new cell is made.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                TestDrawerData q = getItem(position);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 24, 0, 24);
                // Cells are numbered by their 1-based grid position, not by question id.
                cell.setText(String.valueOf(position + 1));
                cell.setTextColor(Color.WHITE);
                // Review is checked first, so a question that is both answered and marked for
                // review shows orange.
                cell.setBackgroundColor(q.isReviewed() ? Color.rgb(255, 108, 0) : q.isAttempted() ? Color.rgb(46, 160, 67) : Color.GRAY);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((QuestionSelectionHandler) getActivity()).onQuestionSelect(questions.get(position).getTestQuestionId());
            }
        });
        return view;
    }
}
