/*
 * Screen that filters the course tree held in memory by QuavodorApplication on every edit and
 * lists the hits in a RecyclerView. A TextWatcher calls search after each change. search rebuilds
 * mResults, a mixed list of SubjectData and ChapterResult objects, then refreshes the adapter and
 * the no-results label. ResultAdapter binds each entry by its runtime type and passes taps to
 * open. open starts the subject screen, or builds an intent for the chapter screen from the
 * chapter's flags and ids.
 */
package com.quavodor.school.modules.search.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the subjects of the current course and the chapters of their textbooks by name, as
 * the user types. A subject opens its subject screen, a chapter its chapter screen. The int extra
 * "navigation_from" names the calling screen (0 = study screens) for tracking.
 */
public class AppSearchActivity extends BaseActivity {

    /**
     * Holds SubjectData and ChapterResult entries side by side. The adapter and open tell them
     * apart with instanceof and cast anything else to ChapterResult, so no other type may be
     * added.
     */
    private final List<Object> mResults = new ArrayList<>();
    private RecyclerView.Adapter<ResultHolder> mAdapter;
    private TextView mNoResultTv;
    /**
     * Read once in onCreate. It defaults to 0 when the caller sets no extra, and it becomes the
     * suffix of the page-view name.
     */
    private int mNavigationFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);
        mNavigationFrom = getIntent().getIntExtra("navigation_from", 0);
        setupToolbar();
        mNoResultTv = (TextView) findViewById(R.id.tvNoResults);
        RecyclerView resultsRv = (RecyclerView) findViewById(R.id.rvSearchResults);
        resultsRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ResultAdapter();
        resultsRv.setAdapter(mAdapter);
        EditText searchEt = (EditText) findViewById(R.id.etSearch);
        // The search runs on every change, including deletions, so clearing the box empties the
        // list.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the box's final text after each edit, which is the text
                // the search needs.
                search(s.toString());
            }
        });
    }

    @Override
    protected void setupToolbar() {
        // The layout's own toolbar becomes the action bar, and its up arrow is handled in
        // onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.app_search_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar; it only finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendInternalPageView() {
        // For example, a navigation_from of 0 gives the page name app_search_0.
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("app_search_" + mNavigationFrom));
    }

    /** Subjects first, then chapters, each whose name contains the query (any case). */
    private void search(String query) {
        // The list is cleared first, so a blank query leaves it empty.
        mResults.clear();
        // The query is trimmed and lower-cased once. matches lower-cases each name with the same
        // default locale, so case is ignored. A query of only spaces becomes empty and lists
        // nothing.
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<SubjectData> subjects = QuavodorApplication.getInstance().getSubjectDataList();
        // A null subject list gives no results instead of failing.
        if (q.length() > 0 && subjects != null) {
            // Chapter hits are collected separately and appended after the loop, so every subject
            // hit comes before every chapter hit, whatever order the tree has.
            List<Object> chapters = new ArrayList<>();
            for (SubjectData subject : subjects) {
                // A matching subject is still walked for chapters, so one query can list both a
                // subject and its chapters.
                if (matches(subject.getName(), q)) {
                    mResults.add(subject);
                }
                // Null textbook or chapter lists are skipped rather than stopping the whole
                // search.
                if (subject.getTextBookList() == null) {
                    continue;
                }
                for (TextbookData textbook : subject.getTextBookList()) {
                    if (textbook.getChapterList() == null) {
                        continue;
                    }
                    for (ChapterData chapter : textbook.getChapterList()) {
                        if (matches(chapter.getChapterName(), q)) {
                            chapters.add(new ChapterResult(subject, textbook, chapter));
                        }
                    }
                }
            }
            mResults.addAll(chapters);
        }
        // The empty-state label shows only for a non-blank query with no hits. For example, "xyz"
        // with no match shows it, while a blank box shows neither rows nor the label.
        mNoResultTv.setVisibility(q.length() > 0 && mResults.isEmpty() ? View.VISIBLE : View.GONE);
        // A full refresh, because the whole list is rebuilt on each edit.
        mAdapter.notifyDataSetChanged();
    }

    private static boolean matches(String name, String query) {
        // Substring test, so "alg" matches "Algebra"; a null name never matches.
        return name != null && name.toLowerCase(Locale.getDefault()).contains(query);
    }

    /**
     * Any entry that is not a SubjectData is cast to ChapterResult, which holds because mResults
     * contains only those two types.
     */
    private void open(Object result) {
        if (result instanceof SubjectData) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("passedSubject", (SubjectData) result);
            openActivity(ActivitySubjectDetail.class, bundle);
            return;
        }
        ChapterResult r = (ChapterResult) result;
        // Feature names are added in a fixed order and only for set flags. The lp and
        // revision-notes flags count when non-zero, but the test and tuition flags count only when
        // exactly 1.
        ArrayList<String> features = new ArrayList<>();
        if (r.chapter.getHasLp() != 0) features.add("Study Material");
        if (r.chapter.getHasChapterTest() == 1) features.add("TESTS");
        if (r.chapter.getHasRevisionNotes() != 0) features.add("Revision Notes");
        if (r.chapter.getHasOnlineTuition() == 1) features.add("Online Tuition");
        Intent intent = new Intent(this, ChapterFeaturesActivity.class);
        intent.putStringArrayListExtra("chapterFeaturekey", features);
        intent.putExtra("chapterNameKey", r.chapter.getChapterName());
        intent.putExtra("chapterImageUrlKey", r.chapter.getImageUrl());
        // The ids travel as decimal strings, so subject 12 becomes "12".
        intent.putExtra("subjectId", "" + r.subject.getSubjectId());
        intent.putExtra("textbookID", "" + r.textbook.getTextbookId());
        intent.putExtra("chapter1d", "" + r.chapter.getChapterId());
        intent.putExtra("hasAccess", r.chapter.getHasAccess());
        intent.putExtra("passed_from_search", true);
        openActivity(intent);
    }

    /**
     * Keeps the subject and textbook with each matched chapter, because the row label and the
     * chapter screen's extras both need their names and ids.
     */
    private static class ChapterResult {
        final SubjectData subject;
        final TextbookData textbook;
        final ChapterData chapter;

        ChapterResult(SubjectData subject, TextbookData textbook, ChapterData chapter) {
            this.subject = subject;
            this.textbook = textbook;
            this.chapter = chapter;
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {
        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            // final so the click listener can capture it. The listener is replaced on every bind,
            // so a recycled row opens the entry it shows now.
            final Object result = mResults.get(position);
            if (result instanceof SubjectData) {
                holder.title.setText(((SubjectData) result).getName());
                holder.desc.setText(R.string.app_search_subject);
            } else {
                ChapterResult r = (ChapterResult) result;
                holder.title.setText(r.chapter.getChapterName());
                // Chapter rows show where the chapter sits, as subject name, " - " and textbook
                // name.
                holder.desc.setText(r.subject.getName() + " - " + r.textbook.getName());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResults.size();
        }
    }

    /**
     * Looks up the two text views once per inflated row, so a bind does not search the view tree.
     */
    private static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;

        ResultHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tvTitle);
            desc = (TextView) v.findViewById(R.id.tvDesc);
        }
    }
}
