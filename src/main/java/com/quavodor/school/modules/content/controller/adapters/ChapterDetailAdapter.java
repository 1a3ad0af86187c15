/*
 * Fills a chapter's feature panel with one row per feature string and turns a tap into an action.
 * Each row shows its string up to the first colon. A tap goes through onRowClick. The four content
 * features call the host Context through OnChapterDetailAdapterRowClick, and TESTS asks the given
 * FragmentChapterList to open the feature screen. Any other "name:state_suffix" string is split
 * into a test action. A tap does nothing unless the Context implements the interface.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;

import java.util.ArrayList;

/**
 * Rows of a chapter's feature panel. A feature row calls the host's handler; a test entry
 * ("Test N:STATE_access") hands its state on; the TESTS row opens the chapter's feature screen.
 */
public class ChapterDetailAdapter extends RecyclerView.Adapter<ChapterDetailAdapter.ViewHolder> {

    /**
     * Taps reach this only through the Context given to the constructor, cast to this type.
     */
    public interface OnChapterDetailAdapterRowClick {
        void onStudyMaterialClick();

        void onRevisionNotesClick();

        void onTextbookSolutionsClick();

        void onPopularQuestionsClick();

        /**
         * feature is the whole row string, testType the action word parsed from it, and
         * currentClickPos the row's adapter position at the tap.
         */
        void handleTestClicks(String feature, String testType, int currentClickPos);
    }

    private final Context mContext;
    private ArrayList<String> mFeatures;
    private final FragmentChapterList mChapterList;

    public ChapterDetailAdapter(Context context, ArrayList<String> features, FragmentChapterList chapterList) {
        this.mContext = context;
        this.mFeatures = features;
        this.mChapterList = chapterList;
    }

    /**
     * Replaces the rows; the list redraws only once the adapter is notified.
     */
    public void setTestType(ArrayList<String> features) {
        this.mFeatures = features;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_detail_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String feature = mFeatures.get(position);
        // "Test 2:REPORT:RETAKE_1" shows as "Test 2"
        holder.tvFeature.setText(feature.contains(":") ? feature.substring(0, feature.indexOf(':')) : feature);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches the row's current place rather
                // than where it was bound.
                onRowClick(feature, holder.getAdapterPosition());
            }
        });
    }

    private void onRowClick(String feature, int position) {
        if (!(mContext instanceof OnChapterDetailAdapterRowClick)) {
            return;
        }
        OnChapterDetailAdapterRowClick host = (OnChapterDetailAdapterRowClick) mContext;
        // feature must not be null, since a switch on a null String throws NullPointerException.
        switch (feature) {
            case ChapterListActivity.ChapterFeatureType.STUDY_MATERIAL:
                host.onStudyMaterialClick();
                break;
            case ChapterListActivity.ChapterFeatureType.REVISION_NOTES:
                host.onRevisionNotesClick();
                break;
            case ChapterListActivity.ChapterFeatureType.SOLUTION:
                host.onTextbookSolutionsClick();
                break;
            case ChapterListActivity.ChapterFeatureType.POPULER_QUESTIONS:
                host.onPopularQuestionsClick();
                break;
            case ChapterListActivity.ChapterFeatureType.TESTS:
                // The TESTS row does nothing when the adapter was built without a chapter list.
                if (mChapterList != null) {
                    mChapterList.openChapterFeatures();
                }
                break;
            default:
                // Strings without both a colon and an underscore are ignored. For example, "Test
                // 1:START_access" gives the state "START". That state has no further colon, so
                // lastIndexOf returns -1 and the whole state is kept. "Test 2:REPORT:RETAKE_1"
                // gives "REPORT:RETAKE", which is cut to "RETAKE". The last underscore must come
                // after the first colon.
                if (feature.contains(":") && feature.contains("_")) {
                    // "Test 2:REPORT:RETAKE_1": the state's last part is the action
                    String state = feature.substring(feature.indexOf(':') + 1, feature.lastIndexOf('_'));
                    host.handleTestClicks(feature, state.substring(state.lastIndexOf(':') + 1), position);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFeatures == null ? 0 : mFeatures.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvFeature;

        ViewHolder(View view) {
            super(view);
            tvFeature = (TextView) view.findViewById(R.id.tvFeatureName);
        }
    }
}
