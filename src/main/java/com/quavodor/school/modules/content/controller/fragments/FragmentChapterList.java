/*
 * Lists a textbook's chapters, read through StudyModuleManager from the DataBundle in the
 * arguments or, lacking arguments, from the hosting ChapterListActivity.
 * TextbookChapterListAdapter reports taps to onNavigateToChapterDetail and selection changes to
 * tgButtonVisible. A tap stores the chapter in mCurrentChapter, which openChapterFeatures uses
 * when the panel's TESTS row is tapped. The test-generator prompt is kept in a static Snackbar
 * that getSnackBar exposes. It is replaced on each selection change and cleared when the view
 * goes.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.adapters.TextbookChapterListAdapter;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A textbook's chapters. A tap on a locked chapter asks the user to unlock or buy it; on an open
 * chapter it shows the chapter's feature panel (in ChapterListActivity) or opens the textbook's
 * chapter screen at that chapter (in a subject's tab). A long press picks chapters for a
 * generated test.
 */
public class FragmentChapterList extends Fragment implements TextbookChapterListAdapter.OnChapterListCallbacks {

    /**
     * Static, so it holds only one list's prompt at a time; onDestroyView clears it.
     */
    private static Snackbar sSnackbar;
    private DataBundle mDataBundle;
    /**
     * Starts empty so the adapter and the empty-view check work when no textbook id is known.
     */
    private List<ChapterData> mChapters = new ArrayList<>();
    /**
     * Set on every tap, locked chapters included.
     */
    private ChapterData mCurrentChapter;

    public static FragmentChapterList newInstance() {
        return new FragmentChapterList();
    }

    /** The test-generator prompt of the list on show, or null. */
    public static Snackbar getSnackBar() {
        return sSnackbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter_list, container, false);
        FragmentActivity activity = getActivity();
        if (getArguments() != null) {
            // Arguments take precedence over the host activity's bundle.
            mDataBundle = (DataBundle) getArguments().getSerializable("DataBundle");
        } else if (activity instanceof ChapterListActivity) {
            mDataBundle = ((ChapterListActivity) activity).getDataBundle();
        }
        if (mDataBundle != null && mDataBundle.getTextbookId() != null) {
            // Read directly while the view is created; the textbook id must be numeric for
            // Integer.parseInt.
            mChapters = new StudyModuleManager().getChapters(Integer.parseInt(mDataBundle.getTextbookId()));
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvChapters);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // This fragment receives the adapter's callbacks.
        list.setAdapter(new TextbookChapterListAdapter(this, mChapters, activity, null, true));
        view.findViewById(R.id.tvNoChapters).setVisibility(mChapters.isEmpty() ? View.VISIBLE : View.GONE);
        // Made with the long-press hint but not shown here; tgButtonVisible replaces it.
        sSnackbar = Snackbar.make(view, R.string.tg_long_press_hint, Snackbar.LENGTH_LONG);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed and cleared so getSnackBar returns null once this view is gone and the old
        // view is no longer referenced.
        if (sSnackbar != null) {
            sSnackbar.dismiss();
            sSnackbar = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // opened from a subject's chapter list at one chapter: show that chapter straight away
        if (getActivity() instanceof ChapterListActivity && mDataBundle != null && mDataBundle.getChapterId() != null) {
            // Each chapter whose id matches, compared as text, is opened; with no match nothing
            // happens.
            for (int i = 0; i < mChapters.size(); i++) {
                if (("" + mChapters.get(i).getChapterId()).equals(mDataBundle.getChapterId())) {
                    onNavigateToChapterDetail(mChapters.get(i), i);
                }
            }
        }
    }

    @Override
    public void tgButtonVisible(boolean flag, final HashMap<String, Integer> chapterSelected, HashMap<Integer, Boolean> testGeneratorMap) {
        // When selection is off, nothing is picked or there is no view, the current prompt is only
        // hidden and stays in sSnackbar.
        if (!flag || chapterSelected.isEmpty() || getView() == null) {
            if (sSnackbar != null) {
                sSnackbar.dismiss();
            }
            return;
        }
        // Stays up until dismissed and shows the count: three chapters picked put 3 into the
        // tg_chapters_selected text.
        sSnackbar = Snackbar.make(getView(), getString(R.string.tg_chapters_selected, chapterSelected.size()), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.tg_create_test, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the test screens read the subject and textbook of the test from here
                        OfflineUtils.putOfflineData(Integer.parseInt(mDataBundle.getSubjectId()), Integer.parseInt(mDataBundle.getTextbookId()), 0,
                                Utils.parseInt(mDataBundle.getGradeId(), 0), Utils.parseInt(mDataBundle.getBoardId(), 0), "TG", -1, -1);
                        // The adapter's selection map is passed under "testId_key"; the subject
                        // and textbook ids must be numeric.
                        Intent intent = new Intent(getActivity(), TestInstructionActivity.class);
                        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR);
                        intent.putExtra("testId_key", chapterSelected);
                        intent.putExtra("textbookID", Integer.parseInt(mDataBundle.getTextbookId()));
                        intent.putExtra("subjectId", Integer.parseInt(mDataBundle.getSubjectId()));
                        startActivity(intent);
                    }
                });
        sSnackbar.show();
    }

    @Override
    public void onNavigateToChapterDetail(ChapterData chapterData, int pos) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Stored before the access check, so openChapterFeatures later works on whichever chapter
        // was tapped last.
        mCurrentChapter = chapterData;
        // a locked chapter: unlock it with a free unlock if any are left, else the purchase prompt
        if (chapterData.getHasAccess() == 0) {
            if (SharedPrefUtils.getChapterUnlockCount() > 0) {
                CommonUtils.showUnlockChapterBottomSheet(activity.getSupportFragmentManager());
            } else {
                CommonUtils.showPurchaseChapterBottomSheet(activity.getSupportFragmentManager());
            }
            return;
        }
        // In ChapterListActivity the panel is filled in place; in ActivitySubjectDetail a new
        // ChapterListActivity is started; in any other activity only mCurrentChapter changes.
        if (activity instanceof ChapterListActivity) {
            ChapterListActivity host = (ChapterListActivity) activity;
            host.setCurrentChapterData(chapterData);
            // The panel fragment must exist under fragChapterDetail; it gets the chapter's feature
            // list before the shared container is made visible.
            FragmentChapterDetail panel = (FragmentChapterDetail) host.getSupportFragmentManager().findFragmentById(R.id.fragChapterDetail);
            panel.setdata(getFeatures(chapterData));
            ChapterListActivity.llChapterDetailFragmentContainer.setVisibility(View.VISIBLE);
        } else if (activity instanceof ActivitySubjectDetail) {
            ActivitySubjectDetail host = (ActivitySubjectDetail) activity;
            host.setCurrentChapterData(chapterData);
            // The chapter id is added as text under "chapter1d" to the textbook's bundle.
            Bundle bundle = host.getChapterBundleForTextbook(mDataBundle.getTextbookData());
            bundle.putString("chapter1d", "" + chapterData.getChapterId());
            Intent intent = new Intent(activity, ChapterListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /** Opens the chapter's feature screen (its tabs, tests among them) for the chapter picked. */
    public void openChapterFeatures() {
        // Does nothing before a chapter is tapped or outside ChapterListActivity.
        if (mCurrentChapter != null && getActivity() instanceof ChapterListActivity) {
            ((ChapterListActivity) getActivity()).getData(mCurrentChapter);
        }
    }

    /** The chapter's features, named as ChapterListActivity.ChapterFeatureType. */
    private ArrayList<String> getFeatures(ChapterData chapter) {
        // The order is fixed: study material, revision notes, solutions, popular questions, tests.
        // For example, hasLp 1, revision notes 0, curr 2, hideInAskNAns "1" and chapter test 1
        // give [STUDY_MATERIAL, SOLUTION, TESTS].
        ArrayList<String> features = new ArrayList<>();
        if (chapter.getHasLp() != 0) {
            features.add(ChapterListActivity.ChapterFeatureType.STUDY_MATERIAL);
        }
        if (chapter.getHasRevisionNotes() != 0) {
            features.add(ChapterListActivity.ChapterFeatureType.REVISION_NOTES);
        }
        if (chapter.getHasCurr() != 0) {
            features.add(ChapterListActivity.ChapterFeatureType.SOLUTION);
        }
        // Depends on the bundle, not the chapter: shown unless the flag is exactly "1", null
        // included.
        if (!"1".equals(mDataBundle.getHideInAskNAns())) {
            features.add(ChapterListActivity.ChapterFeatureType.POPULER_QUESTIONS);
        }
        if (chapter.getHasChapterTest() != 0) {
            features.add(ChapterListActivity.ChapterFeatureType.TESTS);
        }
        return features;
    }
}
