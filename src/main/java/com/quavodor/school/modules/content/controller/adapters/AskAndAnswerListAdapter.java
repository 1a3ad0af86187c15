/*
 * Binds a list of popular questions to recycled rows that show the asker's name, the question
 * rendered from HTML and a pluralised answer count. updatePopQuesDataList swaps in a new list and
 * redraws every row. The adapter keeps the list reference it is given, so changes made through
 * that reference show up on the next bind.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;

import java.util.List;

/** Popular questions of a subject or chapter: who asked, the question and its answers. */
public class AskAndAnswerListAdapter extends RecyclerView.Adapter<AskAndAnswerListAdapter.ViewHolder> {

    private final Context mContext;
    private List<PopularQuesUserFilterData> mQuestions;

    public AskAndAnswerListAdapter(Context context, List<PopularQuesUserFilterData> questions) {
        this.mContext = context;
        this.mQuestions = questions;
    }

    public void updatePopQuesDataList(List<PopularQuesUserFilterData> questions) {
        this.mQuestions = questions;
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_question_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PopularQuesUserFilterData question = mQuestions.get(position);
        holder.user.setText(question.getUserFullName());
        // A null question body is shown as empty text instead of being passed to Html.fromHtml.
        holder.question.setText(Html.fromHtml(question.getQuestionHtml() == null ? "" : question.getQuestionHtml()));
        // The count both picks the plural form and fills in the number, so 1 and 5 can use
        // different wording from R.plurals.answer_count.
        holder.answers.setText(mContext.getResources().getQuantityString(R.plurals.answer_count,
                question.getNoOfAnswers(), question.getNoOfAnswers()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mQuestions == null ? 0 : mQuestions.size();
    }

    /**
     * Looks up the three text views once per row view, so binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView user, question, answers;

        ViewHolder(View view) {
            super(view);
            user = (TextView) view.findViewById(R.id.tvAskedBy);
            question = (TextView) view.findViewById(R.id.tvPopularQuestion);
            answers = (TextView) view.findViewById(R.id.tvAnswerCount);
        }
    }
}
