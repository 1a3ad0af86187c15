/*
 * Maps each DashboardItem to a layout by its type: horizontal strips for top cards and recently
 * studied links, tiles for subjects, videos, info cards and section headers, and a question row.
 * Binding casts each item to the class its type implies, so the type value and the item class must
 * match. Clicks open other screens through mActivity with extras. refreshRecentStudied and
 * updatePopQuesDataList edit mItems in place and then notify, so anything reading the same list
 * sees the change.
 */
package com.quavodor.school.modules.dashboard.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.TopHeaderCardsAdapter;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuestionHeader;
import com.quavodor.school.modules.dashboard.model.data.RecentStudiedData;
import com.quavodor.school.modules.dashboard.model.data.RecentlyStudiedHeader;
import com.quavodor.school.modules.dashboard.model.data.SubjectsHeader;
import com.quavodor.school.modules.nuu_mobile.controller.NuuOfferActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's rows, one view type per DASHBOARD_ITEM_TYPE. The item list is the fragment's
 * own list (its grid span lookup reads it), so rows are added and removed in that list.
 */
public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity mActivity;
    /**
     * Holds the caller's list itself, not a copy, so edits made here and by the caller reach the
     * same list.
     */
    private final ArrayList<DashboardItem> mItems;
    /**
     * May be null; the exam card then shows no course name and openExamPrep sends an empty one.
     */
    private final CourseData mCourseData;

    public DashboardAdapter(FragmentActivity activity, ArrayList<DashboardItem> items, CourseData courseData) {
        mActivity = activity;
        mItems = items;
        mCourseData = courseData;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is also the view type, so onCreateViewHolder and onBindViewHolder switch
        // on the same constants.
        return mItems.get(position).getDashboardItemType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case must create the holder class that onBindViewHolder casts to for that type, or
        // binding throws ClassCastException.
        switch (viewType) {
            case DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS:
            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED:
                return new ListHolder(inflater.inflate(R.layout.dashboard_horizontal_list, parent, false));
            case DASHBOARD_ITEM_TYPE.SUBJECT:
                return new TileHolder(inflater.inflate(R.layout.dashboard_subject_item, parent, false));
            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS:
                return new TileHolder(inflater.inflate(R.layout.dashboard_popular_video_item, parent, false));
            case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION:
                return new QuestionHolder(inflater.inflate(R.layout.dashboard_popular_question_item, parent, false));
            case DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS:
            case DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT:
            case DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD:
                return new TileHolder(inflater.inflate(R.layout.dashboard_info_card, parent, false));
            // Types not listed above, the section headers, get a title-only layout that is bound
            // in the default branch.
            default:
                return new TileHolder(inflater.inflate(R.layout.dashboard_section_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DashboardItem item = mItems.get(position);
        switch (item.getDashboardItemType()) {
            case DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS:
                ListHolder top = (ListHolder) holder;
                ArrayList<DashboardTopHeaderItem> cards = ((DashboardTopHeaderData) item).getDashboardTopHeaderItemArrayList();
                // An empty card list hides the whole row, so no blank strip is shown.
                top.itemView.setVisibility(cards.isEmpty() ? View.GONE : View.VISIBLE);
                // Each bind creates a new inner adapter, so a recycled strip never shows the
                // previous item's cards.
                top.list.setAdapter(new TopHeaderCardsAdapter(mActivity, cards));
                break;
            // Recently studied links reuse the horizontal strip layout of the top cards.
            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED:
                ((ListHolder) holder).list.setAdapter(new RecentStudiedAdapter(((RecentStudiedData) item).getQuickLinkDataArrayList()));
                break;
            case DASHBOARD_ITEM_TYPE.SUBJECT:
                bindSubject((TileHolder) holder, (SubjectData) item);
                break;
            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS:
                bindVideo((TileHolder) holder, (VideoDataStudyMaterial) item);
                break;
            case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION:
                bindQuestion((QuestionHolder) holder, (PopularQuesUserFilterData) item);
                break;
            case DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS:
                // The description is the course name, or null when no course data was given.
                bindInfo((TileHolder) holder, R.string.dashboard_exam_title,
                        mCourseData == null ? null : mCourseData.getCourseName(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openExamPrep();
                            }
                        });
                break;
            case DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT:
                bindInfo((TileHolder) holder, R.string.dashboard_upgrade_title,
                        mActivity.getString(R.string.dashboard_upgrade_desc), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.startActivity(new Intent(mActivity, ViewSubscriptionActivity.class));
                            }
                        });
                break;
            case DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD:
                bindInfo((TileHolder) holder, R.string.dashboard_nuu_title, mActivity.getString(R.string.dashboard_nuu_desc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.startActivity(new Intent(mActivity, NuuOfferActivity.class));
                    }
                });
                break;
            // Section header rows set only their title, chosen by headerText.
            default:
                ((TileHolder) holder).title.setText(headerText(item.getDashboardItemType()));
                break;
        }
    }

    /**
     * Maps a header type to its string; any type not matched, including POPULAR_QUESTION_HEADER,
     * falls through to popular questions.
     */
    private int headerText(int type) {
        switch (type) {
            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER:
                return R.string.dashboard_recently_studied;
            case DASHBOARD_ITEM_TYPE.SUBJECT_HEADER:
                return R.string.dashboard_subjects;
            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER:
                return R.string.dashboard_popular_videos;
            default:
                return R.string.dashboard_popular_questions;
        }
    }

    private void bindSubject(TileHolder holder, final SubjectData subject) {
        holder.title.setText(subject.getName());
        // The placeholder is set before the network fetch, so a recycled tile never keeps the
        // previous subject's picture while loading or when there is no URL.
        holder.image.setImageResource(R.drawable.dashboard_subject_bg);
        if (!TextUtils.isEmpty(subject.getImageUrl())) {
            Utils.fetchImageFromNetwork(subject.getImageUrl(), holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ActivitySubjectDetail.class);
                // Passes the whole subject object under passedSubject for the detail screen.
                intent.putExtra("passedSubject", subject);
                mActivity.startActivity(intent);
            }
        });
    }

    private void bindVideo(TileHolder holder, final VideoDataStudyMaterial video) {
        holder.title.setText(video.getTitle());
        holder.image.setImageResource(R.drawable.fallback_dashboard_top);
        if (!TextUtils.isEmpty(video.getThumbnailPath())) {
            // The thumbnail and the video file are both appended to the same base path: base plus
            // thumbnail name for the picture, base plus file name for playback.
            Utils.fetchImageFromNetwork(video.getFullVideoPath() + video.getThumbnailPath(), holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, VideoActivity.class);
                intent.putExtra("passedVideoPath", video.getFullVideoPath() + video.getVideoFileName());
                mActivity.startActivity(intent);
            }
        });
    }

    private void bindQuestion(QuestionHolder holder, final PopularQuesUserFilterData question) {
        // A null question text becomes an empty string before Html.fromHtml.
        holder.question.setText(Html.fromHtml(question.getQuestionHtml() == null ? "" : question.getQuestionHtml()));
        holder.user.setText(question.getUserFullName());
        // The count both picks the plural form and fills in the number, so 1 gives the singular
        // text and 3 the plural.
        holder.answers.setText(mActivity.getResources().getQuantityString(R.plurals.dashboard_answers,
                question.getNoOfAnswers(), question.getNoOfAnswers()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, QuestionScreenActivity.class);
                intent.putExtra("questionId", question.getQuestionId());
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Shared by the three info cards: the title is a string resource, the description is plain
     * text, and a tap on the card runs click.
     */
    private void bindInfo(TileHolder holder, int title, String desc, View.OnClickListener click) {
        holder.title.setText(title);
        holder.desc.setText(desc);
        holder.itemView.setOnClickListener(click);
    }

    /** The exam prep pack of the current course; its TESTS tab only with a JEE or NEET test series. */
    private void openExamPrep() {
        PurchaseManager purchaseManager = new PurchaseManager();
        Intent intent = new Intent(mActivity, ExamPrepActivity.class);
        intent.putExtra("passed_is_aits_tab", purchaseManager.hasAitsJeeProduct() || purchaseManager.hasAitsNeetProduct());
        // An empty course name is sent when mCourseData is null.
        intent.putExtra("courseName", mCourseData == null ? "" : mCourseData.getCourseName());
        mActivity.startActivity(intent);
    }

    /**
     * Reloads the recently studied links. The block (header, links, subjects header) is added in
     * front of the first subject when it was not shown before.
     */
    public void refreshRecentStudied() {
        // Copies the manager's result into a new list, which becomes the strip's data.
        ArrayList<QuickLinkData> links = new ArrayList<>(new QuickLinkManager().getRecentStudied(DashboardFragment.RECENT_STUDIED_LIMIT));
        // When a recently studied block already exists, only its links are replaced and that row
        // rebound, even if the new list is empty.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof RecentStudiedData) {
                ((RecentStudiedData) mItems.get(i)).setQuickLinkDataArrayList(links);
                notifyItemChanged(i);
                return;
            }
        }
        // With no block yet and no links, the list is left unchanged.
        if (links.isEmpty()) {
            return;
        }
        // The insert point defaults to the end, used when no subject row exists.
        int at = mItems.size();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getDashboardItemType() == DASHBOARD_ITEM_TYPE.SUBJECT) {
                at = i;
                break;
            }
        }
        RecentStudiedData recent = new RecentStudiedData();
        recent.setQuickLinkDataArrayList(links);
        // All three adds use the same index, each pushing the earlier one forward, so the order
        // ends as header, links, subjects header; with the first subject at 5 they land at 5, 6
        // and 7 and the subject moves to 8.
        mItems.add(at, new SubjectsHeader());
        mItems.add(at, recent);
        mItems.add(at, new RecentlyStudiedHeader());
        // Exactly three rows were added starting at at, matching the three adds above.
        notifyItemRangeInserted(at, 3);
    }

    /**
     * The first page replaces the popular questions shown (adding their header); later pages are
     * appended.
     */
    public void updatePopQuesDataList(List<PopularQuesUserFilterData> questions, boolean firstPage) {
        if (firstPage) {
            // Walks backwards so that removing a row does not shift the indexes still to be
            // visited.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                int type = mItems.get(i).getDashboardItemType();
                if (type == DASHBOARD_ITEM_TYPE.POPULAR_QUESTION || type == DASHBOARD_ITEM_TYPE.POPULAR_QUESTION_HEADER) {
                    mItems.remove(i);
                }
            }
            // The header is appended only when there are questions, and the questions follow it at
            // the end of the list.
            if (!questions.isEmpty()) {
                mItems.add(new PopularQuestionHeader());
            }
        }
        // Later pages are appended after the existing rows, with no header.
        mItems.addAll(questions);
        // Does a full refresh, because rows may have been removed and added at several positions.
        notifyDataSetChanged();
    }

    /** Opens the chapter of a recently studied link on the tab it was studied in. */
    private void openQuickLink(QuickLinkData link) {
        // Builds the tab names in a fixed order; Online Tuition and TESTS need their flag to equal
        // 1, and the others accept any nonzero value.
        ArrayList<String> features = new ArrayList<>();
        if (link.getHasLp() != 0) features.add("Study Material");
        if (link.getHasOnlineTuition() == 1) features.add("Online Tuition");
        if (link.getHasPopularQuestion() != 0) features.add("Popular Questions");
        if (link.getHasChapterTest() == 1) features.add("TESTS");
        if (link.getHasRevisionNotes() != 0) features.add("Revision Notes");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chapterFeaturekey", features);
        bundle.putString("chapterNameKey", link.getTitle());
        bundle.putString("chapterImageUrlKey", link.getImageUrl());
        // Ids are sent as strings by concatenating them with an empty string.
        bundle.putString("subjectId", "" + link.getSubjectId());
        bundle.putString("textbookID", "" + link.getTextbookId());
        bundle.putString("chapter1d", "" + link.getChapterId());
        // Access is always set to 1, and the screen is flagged as opened from a quick link.
        bundle.putInt("hasAccess", 1);
        bundle.putInt("openFromQuickLink", 1);
        bundle.putInt("contentType", link.getContentType());
        Intent intent = new Intent(mActivity, ChapterFeaturesActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * An inner class, so its clicks can call openQuickLink and use the outer activity.
     */
    private class RecentStudiedAdapter extends RecyclerView.Adapter<TileHolder> {
        private final List<QuickLinkData> links;

        RecentStudiedAdapter(List<QuickLinkData> links) {
            this.links = links;
        }

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_recent_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            final QuickLinkData link = links.get(position);
            holder.title.setText(link.getHeader());
            holder.desc.setText(link.getSubHeader());
            holder.image.setImageResource(R.drawable.fallback_dashboard_top);
            if (!TextUtils.isEmpty(link.getImageUrl())) {
                Utils.fetchImageFromNetwork(link.getImageUrl(), holder.image);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuickLink(link);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null link list shows no tiles instead of throwing.
            return links == null ? 0 : links.size();
        }
    }

    /** A horizontal strip: the top header cards or the recently studied links. */
    static class ListHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;

        ListHolder(View v) {
            super(v);
            list = (RecyclerView) v.findViewById(R.id.rvHorizontal);
            // Every strip scrolls sideways; the layout manager is set once per holder, not on each
            // bind.
            list.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** Title with an optional picture and description: headers, subjects, videos, info cards. */
    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final ImageView image;

        TileHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tvTitle);
            desc = (TextView) v.findViewById(R.id.tvDesc);
            image = (ImageView) v.findViewById(R.id.ivImage);
        }
    }

    /**
     * A question row holds the question text, the asker's name and the answer count.
     */
    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView user;
        final TextView answers;

        QuestionHolder(View v) {
            super(v);
            question = (TextView) v.findViewById(R.id.tvQuestion);
            user = (TextView) v.findViewById(R.id.tvUserName);
            answers = (TextView) v.findViewById(R.id.tvAnswers);
        }
    }
}
