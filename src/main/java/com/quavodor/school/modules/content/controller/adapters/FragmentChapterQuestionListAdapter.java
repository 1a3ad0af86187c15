/*
 * Lists a chapter's questions as numbered rows with their HTML text. A tap starts
 * ChapterQuestionDetailScreenActivity with the whole list, the tapped index and the subject id.
 * setJeeQuestionData swaps in a new list and redraws it.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;

/** Questions of a chapter (bookmarks, JEE/NEET, board papers); a tap opens them one by one. */
public class FragmentChapterQuestionListAdapter extends RecyclerView.Adapter<FragmentChapterQuestionListAdapter.ViewHolder> {

    private ArrayList<TestQuestionData> mQuestions;
    private final Context mContext;
    private final int mSubjectId;

    public FragmentChapterQuestionListAdapter(ArrayList<TestQuestionData> questions, Context context, int subjectId) {
        this.mQuestions = questions;
        this.mContext = context;
        this.mSubjectId = subjectId;
    }

    /**
     * Calls notifyDataSetChanged so every row rebinds at once; a null list shows as empty.
     */
    public void setJeeQuestionData(ArrayList<TestQuestionData> questions) {
        this.mQuestions = questions;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_question_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TestQuestionData question = mQuestions.get(position);
        // Numbers come from the position, not the data, so the first row reads "Q1".
        holder.number.setText("Q" + (position + 1));
        // A null question text becomes an empty string before Html.fromHtml.
        holder.question.setText(Html.fromHtml(question.getQuestion() == null ? "" : question.getQuestion()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChapterQuestionDetailScreenActivity.class);
                // The whole list goes in the Intent so the detail screen can move between
                // questions from the tapped one. This needs the list and its items to be
                // serializable.
                intent.putExtra("QuestionList", mQuestions);
                // Read at tap time, so it is the row's current index.
                intent.putExtra("CurrentQuestionPosition", holder.getAdapterPosition());
                intent.putExtra("subjectid", mSubjectId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQuestions == null ? 0 : mQuestions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number, question;

        ViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.tvQuestionNumber);
            question = (TextView) view.findViewById(R.id.tvQuestion);
        }
    }
}
