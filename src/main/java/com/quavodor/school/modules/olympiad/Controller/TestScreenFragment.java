/*
 * Each page reads its question from the arguments and writes the answer into that question object
 * through history(). Options are CheckBoxes tagged with their 1-based number. onOptionChanged
 * rebuilds the comma list from all boxes on every change, and for any type but multiple choice it
 * keeps a single box checked.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * One question page of TestScreenActivity: the question, its options (one choice, or several for
 * multiple-choice questions) and "Mark for review". The answer is kept in the question's
 * lastresumedQuestionHistory ("2", or "1,3"), which the activity saves when the page changes.
 */
public class TestScreenFragment extends Fragment {
    /**
     * Cleared at each onCreateView so a rebuilt view does not keep the boxes of the earlier view.
     */
    private final List<CheckBox> options = new ArrayList<>();
    private TestQuestionData question;

    public static TestScreenFragment create(TestQuestionData question, int position) {
        TestScreenFragment fragment = new TestScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        question = (TestQuestionData) getArguments().getSerializable("question");
        options.clear();
        int position = getArguments().getInt("position");
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_test_question, container, false);
        // TestScreenActivity.getFragment finds the page by this tag and the fragment on its parent.
        root.setTag(this);
        View page = root.findViewById(R.id.questionPage);
        // This tag on the inner page lets the page be found by its position.
        page.setTag("fragment:" + position);
        ((TextView) root.findViewById(R.id.tvQuestionNo)).setText("Question " + (position + 1));
        ((WebView) root.findViewById(R.id.wvQuestion)).loadDataWithBaseURL(null,
                HtmlparsingUtil.manipulateHtml(question.getQuestion()), "text/html", "UTF-8", null);
        QuestionHistoryData answer = history();
        // The stored answer is split back into option numbers, so "1,3" checks options 1 and 3; an
        // empty or null value checks none.
        List<String> chosen = TextUtils.isEmpty(answer.getChoosenOption()) ? new ArrayList<String>()
                : java.util.Arrays.asList(answer.getChoosenOption().split(","));
        LinearLayout optionList = (LinearLayout) root.findViewById(R.id.llOptions);
        String[] texts = {question.getOption1(), question.getOption2(), question.getOption3(), question.getOption4()};
        // Descriptive questions get no options at all.
        for (int i = 0; i < texts.length && question.getType() != TestConstants.Q_TYPE_DESCRIPTIVE; i++) {
            // Blank options are skipped, but the rest keep their own numbers: with option 3 blank
            // the boxes are tagged 1, 2 and 4.
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            CheckBox option = new CheckBox(getActivity());
            option.setTag(String.valueOf(i + 1));
            option.setText(Html.fromHtml(texts[i]));
            // The box is checked before its listener is set, so restoring an answer does not write
            // it again.
            option.setChecked(chosen.contains(String.valueOf(i + 1)));
            option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    onOptionChanged(button, isChecked);
                }
            });
            options.add(option);
            optionList.addView(option);
        }
        CheckBox review = (CheckBox) root.findViewById(R.id.cbReview);
        review.setChecked(answer.getIsReview());
        review.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                history().setIsReview(isChecked);
            }
        });
        return root;
    }

    /**
     * Creates the answer record on first use with the question's id, so the page can write to it
     * even when nothing was answered before.
     */
    private QuestionHistoryData history() {
        if (question.getLastresumedQuestionHistory() == null) {
            QuestionHistoryData answer = new QuestionHistoryData();
            answer.setTestQuestionId(question.getTestQuestionId());
            question.setLastresumedQuestionHistory(answer);
        }
        return question.getLastresumedQuestionHistory();
    }

    private void onOptionChanged(CompoundButton changed, boolean isChecked) {
        // For single-answer types, checking a box unchecks the others; each of those calls this
        // method again with false, and the list is rebuilt from the boxes in every case.
        if (isChecked && question.getType() != TestConstants.Q_TYPE_MULTIPLE_CHOICE) {
            for (CheckBox other : options) {
                if (other != changed && other.isChecked()) {
                    other.setChecked(false);
                }
            }
        }
        // The order follows the options, not the taps: checking 3 and then 1 on a multiple-choice
        // question stores "1,3", and unchecking every box stores an empty string.
        List<String> chosen = new ArrayList<>();
        for (CheckBox option : options) {
            if (option.isChecked()) {
                chosen.add((String) option.getTag());
            }
        }
        history().setChoosenOption(TextUtils.join(",", chosen));
    }
}
