/*
 * Shows a chapter's test types as a list in a bottom panel, and hides that panel again with a
 * colour reveal. setdata stores the types and rebuilds the list through setUpList, which builds a
 * ChapterDetailAdapter tied to the host activity's chapter list fragment.
 * animateChapterDetailSlidedown collapses the panel onto chapterFeaturesHeader, then hides the
 * list, the close button and the activity's fragment container. setdata needs the views that
 * initUi finds, so it must run after onCreateView.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.data.TestListingData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.adapters.ChapterDetailAdapter;
import com.quavodor.school.modules.content.widgets.RevealColorView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Bottom panel listing the test types of a chapter. It is dismissed either with a reveal animation
 * from chapterFeaturesHeader or with the close button, which goes back.
 */
public class FragmentChapterDetail extends Fragment implements View.OnClickListener {


    private RecyclerView rvTextbookList;

    private FloatingActionButton fabClose;

    private CoordinatorLayout clOverlay;

    private ArrayList<TestListingData> mcqTestsList;
    private int backgroundColor;

    private RevealColorView revealColorView;

    private  TextView viewTransparent;
    private ArrayList<String> tesTypes = new ArrayList<>();
    private TextView chapterFeaturesHeader;

    private LinearLayout ll_list_parent;

    /**
     * The bundle is attached with setArguments so that it is kept if the fragment is recreated;
     * getBundleExtras reads only its "passedContent" key.
     */
    public static FragmentChapterDetail newInstance(Bundle args) {
        FragmentChapterDetail messageFragment = new FragmentChapterDetail();
        messageFragment.setArguments(args);
        return messageFragment;
    }

    /**
     * Walks every key but acts only on "passedContent"; with no arguments, tesTypes stays the
     * empty list it was initialised with.
     */
    private void getBundleExtras() {
        Bundle bundle = getArguments();
        if (bundle == null){
            return;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            switch (key) {
                case "passedContent":
                    // The value must have been stored as a serializable ArrayList of strings for
                    // this cast to succeed.
                    tesTypes=(ArrayList<String>) bundle.getSerializable("passedContent");
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_activity_chapter_detail, container, false);
        initUi(view);
        // The arguments are read after initUi and only replace tesTypes; the list itself is built
        // only when setdata calls setUpList.
        getBundleExtras();
        return view;

    }

    /**
     * Keeps the caller's list reference rather than a copy, so the adapter shows whatever that
     * list holds.
     */
    public void setdata(ArrayList<String> tesTypes){
        this.tesTypes=tesTypes;
        setUpList();
    }

    private void initUi(View view) {
        fabClose = (FloatingActionButton) view.findViewById(R.id.fab);
        viewTransparent = (TextView) view.findViewById(R.id.viewTransparent);
        rvTextbookList = (RecyclerView) view.findViewById(R.id.rv_textbook_list);
        clOverlay = (CoordinatorLayout) view.findViewById(R.id.clOverlay);
        revealColorView = (RevealColorView) view.findViewById(R.id.reveal);

        backgroundColor = Color.parseColor("#B3000000");
        chapterFeaturesHeader = (TextView) view.findViewById(R.id.btn_3);
        ll_list_parent = (LinearLayout) view.findViewById(R.id.ll_list_parent);

        // onClick acts only on the R.id.fab view, which is this button.
        fabClose.setOnClickListener(this);

    }


    private void setUpList() {
        rvTextbookList.getAdapter();
        FragmentActivity activity = getActivity();
        // A new layout manager is set on every call, so repeated setdata calls each rebuild the
        // list from scratch.
        rvTextbookList.setLayoutManager(new LinearLayoutManager(activity));
        ChapterDetailAdapter chapterDetailAdapter = null;
        // Both branches build the same adapter type; they differ only in which host activity class
        // supplies the chapter list fragment.
        if (activity instanceof ActivitySubjectDetail) {
            FragmentChapterList chapterListFragment = (((ActivitySubjectDetail)activity)).getChapterListFragment();
            chapterDetailAdapter = new ChapterDetailAdapter(activity, tesTypes,chapterListFragment);
        } else if(activity instanceof ChapterListActivity){
            FragmentChapterList chapterListFragment = (((ChapterListActivity)activity)).getChapterListFragment();
            chapterDetailAdapter = new ChapterDetailAdapter(activity, tesTypes,chapterListFragment);
        }
        rvTextbookList.setAdapter(chapterDetailAdapter);
        chapterDetailAdapter.setTestType(tesTypes);
        chapterDetailAdapter.notifyDataSetChanged();
       viewTransparent.setVisibility(View.INVISIBLE);
        // the slide-down of an earlier chapter left the list and its close button hidden
        ll_list_parent.setVisibility(View.VISIBLE);
        fabClose.setVisibility(View.VISIBLE);
    }

    /**
     * Posting to chapterFeaturesHeader delays the work until after layout, so chapterFeaturesHeader has a measured position and
     * size. The panel collapses toward chapterFeaturesHeader's centre in chapterFeaturesHeader's tag colour over 500 ms, and the
     * views are hidden 300 ms later.
     */
    public void animateChapterDetailSlidedown(){
            chapterFeaturesHeader.post(new Runnable() {
                @Override
                public void run() {
                    int revealColor = getColor(chapterFeaturesHeader);

                    // The centre is expressed in revealColorView's own coordinates so that the
                    // reveal starts on the header's midpoint.
                    Point revealCenter = getLocationInView(revealColorView, chapterFeaturesHeader);
                    revealColorView.hide(revealCenter.x, revealCenter.y, revealColor, 0, 500, null);
                    // This delay is queued right after hide is called, so the views are hidden
                    // while the 500 ms reveal is still running.
                    ll_list_parent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_list_parent.setVisibility(View.INVISIBLE);
                            fabClose.setVisibility(View.INVISIBLE);
                            FragmentActivity activity = getActivity();
                            // The fragment may have been detached during the delay; the
                            // activity-level container is then left untouched.
                            if(activity != null){
                                View rlChapterDetailFragmentContainer = activity.findViewById(R.id.llChapterDetailFragmentContainer);
                                rlChapterDetailFragmentContainer.setVisibility(View.GONE);
                            }
                            // View.setBackground exists only from API 16, so older devices keep
                            // their background.
                            if (Build.VERSION.SDK_INT >= 16) {
                                revealColorView.setBackground(null);
                            }
                        }
                    }, 300);
                }
            });


    }

    /**
     * Goes back, then replaces the transition with no enter animation and R.anim.slide_out as the
     * exit.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if(v.getId() == R.id.fab && activity!= null){
            activity.onBackPressed();
            activity.overridePendingTransition(0,R.anim.slide_out);
        }
    }
    /**
     * Returns target's centre relative to src's top-left corner; e.g. src on screen at (0,200) and
     * a 100x60 target at (40,500) give (40-0+50, 500-200+30) = (90,330).
     */
    private Point getLocationInView(View src, View target) {
        final int[] srcOnScreen = new int[2];
        src.getLocationOnScreen(srcOnScreen);

        final int[] targetOnScreen = new int[2];
        target.getLocationOnScreen(targetOnScreen);

        targetOnScreen[0] = targetOnScreen[0] - srcOnScreen[0] + target.getWidth() / 2;
        targetOnScreen[1] = targetOnScreen[1] - srcOnScreen[1] + target.getHeight() / 2;

        return new Point(targetOnScreen[0], targetOnScreen[1]);
    }
    /**
     * The view's tag must be a String that Color.parseColor accepts, such as "#RRGGBB"; any other
     * tag makes this throw.
     */
    private int getColor(View v) {
        String color = (String) v.getTag();
        return Color.parseColor(color);
    }

}
