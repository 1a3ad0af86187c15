/*
 * Binds a subject's chapters into cards and turns the list into a multi-select picker for
 * generating a test. A normal tap reports the chapter through onNavigateToChapterDetail. When test
 * generation is enabled, a long press marks the chapter; from then on, taps toggle marks instead
 * of navigating until every mark is cleared. The mark lives on each ChapterData through
 * setPressed, which drives the card background and tick at bind time. testGeneratorMap (by
 * position) and chapter_selected (by name) hold the selection that is handed to the host through
 * tgButtonVisible, and each change calls notifyDataSetChanged so every visible card is redrawn.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.content.model.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TextbookChapterListAdapter extends RecyclerView.Adapter<TextbookChapterListAdapter.ViewHolder> implements OnAPIResponseListener {

    /*First String is chapter name and second is chapterId*/
    private HashMap<String, Integer> chapter_selected = new HashMap<>();

    /*
    * Integer sets the CardView position and boolean defines if the card
    * is selected or not
    * */
    private HashMap<Integer, Boolean> testGeneratorMap = new HashMap<>();
    /**
     * Owned by the caller; may be null, in which case the list shows no rows.
     */
    private List<ChapterData> chapterDataList;
    private Context context;
    /**
     * Feature code that decides, through setSolutionBool, whether chapters are shown as
     * solution-book chapters.
     */
    private String mPassedCurrentFeature;
    OnChapterListCallbacks chapterListListener;
    private ImageLoader imageLoader;
    /**
     * When false, long presses are ignored, so no new selection can be started by a long press.
     */
    private boolean mEnableTgFeature;
    private boolean isSolutionBookChapters;

    // Constructor for initialising the context and arraylist.
    public TextbookChapterListAdapter(final OnChapterListCallbacks listener, List<ChapterData> chapterData, Context context,
                                      final String currentFeature, boolean enableTestGen) {
        imageLoader = QuavodorApplication.getInstance().getImageLoader();
        this.context = context;
        this.chapterDataList = chapterData;
        this.mPassedCurrentFeature = currentFeature;
        this.chapterListListener = listener;
        setSolutionBool();
        mEnableTgFeature = enableTestGen;
    }

    /**
     * Only the exact, case-sensitive codes "NCERT" and "TS" mark solution-book chapters; null or
     * any other code clears the flag.
     */
    private void setSolutionBool() {
        if (mPassedCurrentFeature != null &&(mPassedCurrentFeature.equals("NCERT") ||
                mPassedCurrentFeature.equals("TS")) ) {
            isSolutionBookChapters = true;
        } else {
            isSolutionBookChapters = false;
        }
    }

    /**
     * Replaces the list and flags without notifying the RecyclerView, so callers must refresh it.
     * testGeneratorMap and chapter_selected are not cleared here.
     */
    public void setChapterData(List<ChapterData> chapterData, String currentFeature, boolean enableTestGen) {
        this.chapterDataList = chapterData;
        this.mPassedCurrentFeature = currentFeature;
        mEnableTgFeature = enableTestGen;
        setSolutionBool();
    }

    @Override
    public TextbookChapterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chapter_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (chapterDataList == null) {
            return;
        }
        setData(holder, position);
    }

    @TargetApi(16)
    private void setData(final ViewHolder holder, final int position) {

        holder.mChapterData = chapterDataList.get(position);
        holder.tv_topic_name.setText(holder.mChapterData.getChapterName());
        // Both counts feed a single label; e.g. 1 MCQ and 2 written tests give "3 Tests", while a
        // total of 1 gives "1 Test".
        int testAvailable = holder.mChapterData.getNoOfMCQTest() + holder.mChapterData.getNoOfWrittenTest();
        List<String> featureList = new ArrayList<>();

        // Solution-book chapters show only the Solutions label; other chapters show topics,
        // revision notes and tests.
        if (!isSolutionBookChapters && holder.mChapterData.getHasLp() > 0) {
            featureList.add(holder.mChapterData.getHasLp() == 1 ? "Topics" : "");
        }

        if (!isSolutionBookChapters && holder.mChapterData.getHasRevisionNotes() > 0) {
            featureList.add(holder.mChapterData.getHasRevisionNotes() == 1 ? "Revision Notes" : "");
        }

        if (!isSolutionBookChapters && testAvailable > 0) {
            featureList.add(testAvailable + " "
                    + (testAvailable == 1 ? "Test" : "Tests"));

        }

        if (isSolutionBookChapters && holder.mChapterData.getHasCurr() > 0) {
            featureList.add(holder.mChapterData.getHasCurr() == 1 ? "Solutions" : "");
        }

        String feature;
        // Joins labels as prose: ["Topics", "Revision Notes", "3 Tests"] becomes "Topics, Revision
        // Notes and 3 Tests". The last label is removed before joining so it is not repeated.
        if (featureList.size() > 1) {
            feature = " and " + featureList.get(featureList.size() - 1);
            featureList.remove(featureList.size() - 1);
            feature = TextUtils.join(", ", featureList) + feature;
        } else {
            feature = featureList.isEmpty() ? "" : featureList.get(0);
        }
        holder.mVideoTestCountView.setText(feature);

        setChapterIcon(holder, holder.mChapterData);

        // Colour and tick are set in both branches because views are recycled and may still show
        // another chapter's state.
        if (holder.mChapterData.getPressed()) {
            holder.rlCardChild.setBackgroundColor(context.getResources().getColor(R.color.gray_1));
            holder.ivTickMark.setVisibility(View.VISIBLE);
        } else {
            holder.rlCardChild.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.ivTickMark.setVisibility(View.GONE);
        }


        // A new listener is set on every bind so it captures this holder; the position it receives
        // is read from the holder at click time.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(final int pos, View aView) {
                // A non-empty selection switches taps into toggle mode; navigation resumes only
                // once the map is empty again.
                if (!testGeneratorMap.isEmpty()) {
                    /*Select and unselect chapter for TG test*/
                    selectUnselectChapterForTg(holder, aView, pos);
                } else {
                    /*Navigate to Chapter detail page*/
                    if (chapterListListener != null) {
                        ChapterData selectedChapterData = chapterDataList.get(pos);
                        chapterListListener.onNavigateToChapterDetail(selectedChapterData, pos);

                    }
                }
            }

            @Override
            public void onLongClick(int pos, final View aView) {

                /*Long press to select chapter for TG Test*/
                if (mEnableTgFeature) {
                    selectChapterForTg(holder, aView, pos);
                }

            }
        });
    }

    /**
     * Only marks and never unmarks, so a long press on an already selected chapter leaves it
     * selected and reports to the host again.
     */
    private void selectChapterForTg(ViewHolder holder, View aView, int position) {

        testGeneratorMap.put(position, MultipleChoiceRecyclerView.SELCET_CHAPTER);
        holder.mChapterData.setPressed(true);
        // Keyed by chapter name, so two chapters with the same name share one entry.
        chapter_selected.put(holder.mChapterData.getChapterName(), holder.mChapterData.getChapterId());

        // With TG_BUTTON_VISIBILITY_LIMIT at 1, every selection reports true together with the
        // full selection.
        if (testGeneratorMap.size() >= MultipleChoiceRecyclerView.TG_BUTTON_VISIBILITY_LIMIT && chapterListListener != null) {
            chapterListListener.tgButtonVisible(true, chapter_selected, testGeneratorMap);
        }
        notifyDataSetChanged();
    }

    private void unSelectChapterForTg(ViewHolder holder, View aView, int position) {
        if (!testGeneratorMap.isEmpty()) {
            testGeneratorMap.put(position, MultipleChoiceRecyclerView.UNSELCET_CHAPTER);
            testGeneratorMap.remove(position);
            holder.mChapterData.setPressed(false);
            chapter_selected.remove(holder.mChapterData.getChapterName());
            if (chapterListListener != null) {
                // Reports false only when fewer chapters than the limit remain selected. Once the
                // map is empty, taps navigate again.
                chapterListListener.tgButtonVisible(testGeneratorMap.size() >= MultipleChoiceRecyclerView.TG_BUTTON_VISIBILITY_LIMIT, chapter_selected, testGeneratorMap);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses by the pressed flag on the chapter, not by testGeneratorMap, so the two must stay in
     * step.
     */
    private void selectUnselectChapterForTg(ViewHolder holder, View aView, int position) {

        if (holder.mChapterData.getPressed()) {
            unSelectChapterForTg(holder, aView, position);
        } else {
            selectChapterForTg(holder, aView, position);
        }

    }

    /**
     * The fallback drawable is looked up by name on every bind and shown while an image loads or
     * when there is no URL.
     */
    private void setChapterIcon(ViewHolder holder, ChapterData chapterData) {

        int resId = context.getResources().
                getIdentifier("fallback_chapter", "drawable", context.getPackageName());
        holder.imgvChapterIcon.setDefaultImageResId(resId);
        String url = chapterData.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            // Passing null instead of only returning makes NetworkImageView cancel any request
            // left from a recycled row and show the default image.
            holder.imgvChapterIcon.setImageUrl(null, imageLoader);
            return;
        }

        holder.imgvChapterIcon.setImageUrl(url, imageLoader);
    }


    @Override
    public int getItemCount() {

        if (chapterDataList == null) {
            return 0;
        }
        return chapterDataList.size();

    }

    /**
     * Constants for test-generator selection; SELCET_CHAPTER and UNSELCET_CHAPTER are the values
     * stored in testGeneratorMap, and START_TEST_LIMIT is used here only to build TG_MESSAGE.
     */
    public interface MultipleChoiceRecyclerView {
        int START_TEST_LIMIT = 3;   //Change this to any number to define minimum chapter needed to be selected
        int TG_BUTTON_VISIBILITY_LIMIT = 1;  //Change this to any number to set when GENERATE TEST should be visible
        String TG_MESSAGE = "Select atleast " + START_TEST_LIMIT + " chapters to generate a test";
        String TG_MESSAGE_SNACK_BAR = "LONG PRESS ON A CHAPTER TO SEE WHAT HAPPENS";
        final boolean SELCET_CHAPTER = true;
        final boolean UNSELCET_CHAPTER = false;
    }

    /**
     * Interface for communicating to parent view.
     */
    public interface OnChapterListCallbacks {
        /**
         * Notify container Activity to display tgButton
         *
         * @param flag            True to show TG button, false to hide
         * @param chapterSelected Data containing chapter name and chapter Id
         */
        void tgButtonVisible(boolean flag, HashMap<String, Integer> chapterSelected, HashMap<Integer, Boolean> testGeneratorMap);

        /**
         * Notify container Activity to navigate to chapter details pageee
         *
         * @param chapterData Data containing chapter name and chapter Id, and other details
         * @param pos         index of element
         */
        void onNavigateToChapterDetail(ChapterData chapterData, int pos);


    }


    @Override
    public void onAPIResponse(AppData response, String methodName) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String methodName) {

    }

    @Override
    public void onInternalServerError(String error, String stackTrace) {

    }

    /**
     * Forwards taps and long presses on the whole card to the ItemClickListener set in setData. A
     * long press is consumed by returning true, so it does not also fire a tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public final View mView;
        public final TextView tv_topic_name;
        public final TextView mVideoTestCountView;
        public final ImageView ivTickMark;
        public final NetworkImageView imgvChapterIcon;
        public ChapterData mChapterData;
        private ItemClickListener clickListener;
        private LinearLayout rlCardChild;

        public ViewHolder(final View aView) {
            super(aView);
            this.mView = aView;
            tv_topic_name = (TextView) aView.findViewById(R.id.tv_topic_name);
            mVideoTestCountView = (TextView) aView.findViewById(R.id.tv_textbook_features);
            imgvChapterIcon = (NetworkImageView) aView.findViewById(R.id.imgvChapterIcon);
            ivTickMark = (ImageView) aView.findViewById(R.id.iv_tickmark);
            rlCardChild = (LinearLayout) aView.findViewById(R.id.rlCardChild);
            aView.setOnClickListener(this);
            aView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            clickListener.onClick(getPosition(), view);
        }

        public void setClickListener(ItemClickListener ic) {
            this.clickListener = ic;
        }

        @Override
        public boolean onLongClick(final View view) {
            clickListener.onLongClick(getPosition(), view);
            return true;
        }
    }


}
