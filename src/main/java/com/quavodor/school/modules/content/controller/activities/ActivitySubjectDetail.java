/*
 * Shows one subject as a set of swipeable pages, one per feature the subject or the current course
 * offers, under a toolbar titled with the subject. onCreate asks for storage read permission when
 * OfflineUtils validates the user and it is not yet held, and only once it is held or granted does
 * onPermissionAllow load the subject from the intent and set up the toolbar; a denial closes the
 * screen. The offline and online mode callbacks both build the pages through setUpTabs, which
 * hands SubjectDetailPagerAdapter a list of titles, a map from title to fragment class name, and a
 * DataBundle built from the first textbook. A feature code passed in the intent picks the opening
 * page, and each page change decides whether the chapter list's snackbar shows. mSubject is shared
 * state read by nearly every method, and it is replaced while the DataBundle is built.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.adapters.SubjectDetailPagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the FragmentOnlineTuition list listener, which only hides the progress bar, and as its
 * own permission listener for the request made in onCreate.
 */
public class ActivitySubjectDetail extends BaseActivity implements FragmentOnlineTuition.OnListFragmentInteractionListener, BaseActivity.PermissionListener {

    /**
     * Set in initData and needed by almost every later method; getTextbookDataBundle overwrites it
     * with the copy read back from the chapter Bundle.
     */
    private SubjectData mSubject;
    /**
     * Taken from mSubject in initData; the first textbook drives the book page and the DataBundle,
     * while the solutions list only decides whether the solutions page exists.
     */
    private List<TextbookData> mTextBooks;
    private ArrayList<TextbookData> mTextBookSolutions;
    private TextView tvToolBar;
    private TabLayout tabLayout;
    ViewPager mViewPager;
    private int position;
    /**
     * Starts true and is only ever set to false, so once checkSnackbarStatus meets any disabling
     * condition, snackbar handling stops for the rest of this activity's life.
     */
    private boolean enableTgFeature = true;
    /**
     * These three are filled as a side effect of getChapterBundleForTextbook.
     */
    private int mTextbookId;
    private String mBoardId;
    private String mGradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Users that OfflineUtils does not validate go straight on; request code 2 comes back
        // through permissionGranted or one of the two denial callbacks.
        if (OfflineUtils.validateUser() && !checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2, null);
        } else {
            onPermissionAllow();
        }
    }


    private void onPermissionAllow() {
        // The layout is set here rather than in onCreate, so no views exist until the permission
        // question is settled.
        setContentView(R.layout.activity_subject_detail);
        // When no subject can be found the user goes to BottomTabParentActivity with the task
        // cleared, and the toolbar and tabs are never set up.
        if (initData()) {
            initViews();
            switchUserMode();
        } else {
            openActivityClearTask(BottomTabParentActivity.class, null);
        }

    }


    private boolean initData() {
        Bundle extras = getIntent().getExtras();
        // A serialized subject in the extras wins; otherwise it is looked up by the courseId and
        // subjectId strings, and false is returned when that lookup also finds nothing.
        mSubject = (SubjectData) extras.getSerializable("passedSubject");
        if (mSubject == null) {
            mSubject = (new AccountManager()).getSubjectByCourseAndSubjectId(extras.getString("courseId"), extras.getString("subjectId"));
            if (mSubject == null) return false;
        }
        mTextBooks = mSubject.getTextBookList();
        // The cast requires getTextBookSolutions to hand back an ArrayList at runtime; any other
        // List type throws ClassCastException here.
        mTextBookSolutions = (ArrayList<TextbookData>) mSubject.getTextBookSolutions();
        return true;
    }

    private void initViews() {
        setupToolbar();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Zero insets remove the toolbar's default start and end padding; the back arrow set below
        // is handled in onOptionsItemSelected by finishing.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        toolbar.setTitle(mSubject.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpTabs() {
        // The adapter gets the subject id as a string and the DataBundle for the first textbook,
        // which is null when the subject has no textbooks.
        SubjectDetailPagerAdapter subjectDetailPagerAdapter = new SubjectDetailPagerAdapter(getSupportFragmentManager(), "" + mSubject.getSubjectId());
        subjectDetailPagerAdapter.setTextbookDataBundle(getTextbookDataBundle());
        mViewPager = (ViewPager) findViewById(R.id.vpSubjectDetail);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Hidden while the pages are counted; the strip becomes visible only when there are at
        // least two pages.
        tabLayout.setVisibility(View.GONE);
        ArrayList<String> pageTitleArray = new ArrayList<String>();
        // The title list fixes page order and the map links each title to a fragment class name,
        // so the calls below give the order: book, solutions, test, online tuition, pre board,
        // bookmark, popular questions. Titles double as keys, so a textbook named like a later
        // title such as "Test" shares one map entry with it.
        HashMap<String, Object> fragmentInstances = new HashMap<>();
        // Each page the subject and course offer; getClassNameForFeature opens one of them for a
        // feature code (the live-class card asks for online tuition, a deep link for any).
        setUpBookTab(pageTitleArray, fragmentInstances);
        setTextBookSolutionsTab(pageTitleArray, fragmentInstances);
        setTestTab(pageTitleArray, fragmentInstances);
        setUpOnlineTuitionTab(pageTitleArray, fragmentInstances);
        setPreBoardTab(pageTitleArray, fragmentInstances);
        setBookMarkTab(pageTitleArray, fragmentInstances);
        setUpAsknAnsTab(pageTitleArray, fragmentInstances);
        tabLayout.setVisibility(pageTitleArray.size() > 1 ? View.VISIBLE : View.GONE);

        subjectDetailPagerAdapter.setPageTitleArray(pageTitleArray);
        subjectDetailPagerAdapter.setFragmentInstances(fragmentInstances);

        // With no pages the adapter is never set, and the screen closes with a toast.
        if(fragmentInstances.size() > 0) {
            mViewPager.setAdapter(subjectDetailPagerAdapter);
        } else {
            showShortToast("No data available");
            finish();
        }
        tabLayout.setupWithViewPager(mViewPager);
        // Runs after setupWithViewPager so the chosen page is applied to a pager that already has
        // its adapter and tabs.
        setTabSelection(subjectDetailPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ActivitySubjectDetail.this.position = position;
                // onPageScrolled fires repeatedly during a swipe, so the snackbar check runs many
                // times for one page change.
                checkSnackbarStatus();
            }

            @Override
            public void onPageSelected(int position) {
                ActivitySubjectDetail.this.position = position;
                checkSnackbarStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void checkSnackbarStatus() {

        // Three cases turn the feature off: the subject has no test generator, SharedPrefUtils
        // says the prompt was already shown, or a valid offline user is in switch mode.
        if (mSubject.getHasTestGenerator() == 0 || SharedPrefUtils.getIsTgShown(ActivitySubjectDetail.this))
            enableTgFeature = false;
        if (OfflineUtils.isValidOfflineUser) {
            if (SharedPrefUtils.getSwitchMode())
                enableTgFeature = false;
        }

        if (!enableTgFeature) {
            return;
        }

        // The snackbar is a static one held by FragmentChapterList: it is shown when the current
        // page is a chapter list and dismissed otherwise if visible.
        FragmentChapterList fragmentChapterList = getChapterListFragment();
        if (fragmentChapterList != null) {
            Snackbar snackbar = FragmentChapterList.getSnackBar();
            if (snackbar != null)
                snackbar.show();
        } else {
            Snackbar snackbar = FragmentChapterList.getSnackBar();
            if (snackbar != null && snackbar.isShown())
                snackbar.dismiss();
        }
    }

    private void setTabSelection(SubjectDetailPagerAdapter subjectDetailPagerAdapter) {
        Bundle bundle = getIntent().getExtras();
        // Example: passedCurrentFeature "NCERT" maps to FragmentTextbookSolutions, and the pager
        // jumps to that page only when the adapter reports a position other than -1 for it.
        String currentFeature = bundle.getString("passedCurrentFeature");
        String className = getClassNameForFeature(currentFeature);
        if (className == null || className.trim().equalsIgnoreCase("")) //className is "" when no feature was passed and null for an unknown feature
            return;
        int position = subjectDetailPagerAdapter.getItemPosition(className);
        if (position == -1)
            return;
        mViewPager.setCurrentItem(position);
    }

    private String getClassNameForFeature(String currentFeature) {
        if(currentFeature == null || currentFeature.equals(""))
            return "";
        // Returns the same class-name strings the tab builders put in the fragment map, so a code
        // only lands on a page that was added. No code maps to FragmentPreBoard or
        // FragmentBookmark, so those pages are reached only by swiping.
        switch (currentFeature) {
            case "ANS" :
                return "FragmentAskAndAnswerList";
            case "RN" :
            case "CT" :
            case "SM" :
            case "BOOKS":
                return "ChapterListFragmentTextbook";
            case "NCERT" :
            case "TS" :
                return "FragmentTextbookSolutions";
            case "OT" :
                return "FragmentOnlineTuition";
            case "SP" :
            case "LTS" :
            case "BP" :
                return "FragmentTest";
        }
        return null;
    }

    private void setUpAsknAnsTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        if (mSubject.getHideInAskAns() == 0) { //To check if AAQ tab is hidden or not
            tabLayout.addTab(tabLayout.newTab().setText("Popular Questions"));
            fragmentInstances.put("Popular Questions", "FragmentAskAndAnswerList");
            pageTitleArray.add("Popular Questions");
        }
    }

    private void setUpOnlineTuitionTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        //To check if online tuition tab is hidden or not
        if (mSubject.getHasOnlineTuition() == 1 && !SharedPrefUtils.getSwitchMode()) {
            // Online tuition is left out whenever switch mode is on in SharedPrefUtils, for
            // offline and online users alike.
            pageTitleArray.add("Online Tuition");
            tabLayout.addTab(tabLayout.newTab().setText("Online Tuition"));
            fragmentInstances.put("Online Tuition", "FragmentOnlineTuition");
        }
    }

    private void setTestTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        //To check if any tab is to be included in test tab
        if (mSubject.getHasLiveTestSeries() == 1 || mSubject.getHasModelTest() == 1 || mSubject.getHasBoardPaper() == 1) {
            // The list and map use "Test" while the tab shows "TEST"; the pre board and bookmark
            // builders follow the same pattern.
            pageTitleArray.add("Test");
            tabLayout.addTab(tabLayout.newTab().setText("TEST"));
            fragmentInstances.put("Test", "FragmentTest");
        }
    }

    private void setPreBoardTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        //To check if Pre-Board tab is to be included or not
        if ((new AccountManager()).isCurrentCourseHasPreBoardFeature()) {
            pageTitleArray.add("Pre Board");
            tabLayout.addTab(tabLayout.newTab().setText("PRE BOARD"));
            fragmentInstances.put("Pre Board", "FragmentPreBoard");
        }
    }

    private void setBookMarkTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        // Like the pre board page, this depends on the current course through a new
        // AccountManager, not on the subject's flags.
        if ((new AccountManager()).isCurrentCourseHasBookMarkFeature()) {
            pageTitleArray.add("Bookmark");
            tabLayout.addTab(tabLayout.newTab().setText("BOOKMARK"));
            fragmentInstances.put("Bookmark", "FragmentBookmark");
        }
    }

    private void setUpBookTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        if (mTextBooks == null || mTextBooks.size() == 0) return; //No book tab if there are no textbooks

        // The book page is titled with the first textbook's name, and is added only when the
        // subject has revision notes, study material or chapter tests.
        if (mSubject.getHasRevisionNotes() == 1 || mSubject.getHasStudyMaterial() == 1 || mSubject.getHasChapterTest() == 1) {
            String textbookName = mTextBooks.get(0).getName();
            tabLayout.addTab(tabLayout.newTab().setText(textbookName));
            pageTitleArray.add(textbookName);
            fragmentInstances.put(textbookName, "ChapterListFragmentTextbook");
        }
    }

    private void setTextBookSolutionsTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstances) {
        if (mTextBookSolutions == null || mTextBookSolutions.size() == 0) return;
        if (mSubject.getHasTextBookSolutions() == 1 || mSubject.getHasNcertSolution() == 1) { //the textbook solutions tab will be hidden if there is no ncert solution or textbook solution
            // Unlike the other builders this adds no tab to tabLayout directly; the page exists
            // only through the title list and the map.
            pageTitleArray.add("Textbook Solutions");
            fragmentInstances.put("Textbook Solutions", "FragmentTextbookSolutions");
        }
    }

    public SubjectData getSubjectData() {
        return mSubject;
    }

    private void showProgress(final boolean show) {
        // Does nothing when the current layout has no progressBar view.
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar == null)
            return;
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListFragmentInteraction() {
        showProgress(false);
    }

    public List<TextbookData> getTextBooksOfSubject() {
        return mTextBooks;
    }


    @Override
    public void sendInternalPageView() {
    }


    /**
     * Returns 0 only when a subject exists and its flag is exactly 0; a missing subject or any
     * other flag value, such as 2, gives 1.
     */
    public int getHideInAskANs() {
        if (mSubject == null)
            return 1;
        if (mSubject.getHideInAskAns() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void switchToOfflineMode() {
        // The flag is set before setUpTabs so the Popular Questions page is left out and the
        // chapter bundle built there carries hideInAskAns "1".
        mSubject.setHideInAskAns(1);
        setOfflineViews();
    }

    private void setOfflineViews() {
        setUpTabs();
        CommonUtils.setToolbarOfflineMode(this, mSubject.getName());
    }

    @Override
    public void switchToOnlineMode() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Online mode tints the progress bar, then builds the same tabs as offline mode.
        CommonUtils.setProgressBarColor(this, progressBar);
        setUpTabs();
    }

    private void startSearchActivity() {
        Intent intent = new Intent(this, AppSearchActivity.class);
        intent.putExtra("navigation_from", 0);
        openActivity(intent);

    }

    public int getCurrentSubjectId() {
        return mSubject.getSubjectId();
    }

    public ArrayList<TextbookData> getTextbookSolutionsOfSubject() {
        return mTextBookSolutions;
    }

    /**
     * Besides building the Bundle, stores the textbook, board and grade ids in fields; ids become
     * strings by appending "", so a grade id of 10 becomes "10". The key names must match the
     * cases in getTextbookDataBundle, which reads them back.
     */
    public Bundle getChapterBundleForTextbook(TextbookData textbookData) {
        if (textbookData == null)
            return null;
        mTextbookId = textbookData.getTextbookId();
        mBoardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId() + "";
        mGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId() + "";

        Bundle bundle = new Bundle();
        bundle.putString("textbookID", mTextbookId + "");
        bundle.putString("subjectId", textbookData.getSubjectId()+"");
        bundle.putString("PASSED_TEXTBOOK_NAME", textbookData.getName());
        bundle.putString("hideInAskAns", getHideInAskANs()+"");
        bundle.putString("boardId", mBoardId);
        bundle.putString("gradeId", mGradeId);
        bundle.putSerializable("passedSubject", mSubject);
        bundle.putSerializable("passedSubject", mSubject);
        bundle.putSerializable("passedTextbook", textbookData);
        return bundle;
    }

    private DataBundle getTextbookDataBundle() {
        Bundle passedBundle = getChapterBundleForTextbook(getTextbookData());
        DataBundle dataBundle = new DataBundle();
        if (passedBundle == null)
            return null;
        // Copies each known key into its DataBundle setter; keys without a case here are ignored
        // and never reach the adapter.
        for (String key : passedBundle.keySet()) {
            String value = null;
            switch (key){
                case "PASSED_POSITION" :
                    dataBundle.setPassedPos(passedBundle.getInt(key));
                    break;
                case "passedTextbook":
                    TextbookData passedTextbook = (TextbookData) passedBundle.getSerializable(key);
                    dataBundle.setTextbookData(passedTextbook);
                    break;
                case "textbookID":
                    value = passedBundle.getString(key);
                    dataBundle.setTextbookId(value);
                    break;
                case "PASSED_TEXTBOOK_NAME" :
                    value = passedBundle.getString(key);
                    dataBundle.setmTextbookName(value);
                    break;
                case "subjectId" :
                    value = passedBundle.getString(key);
                    dataBundle.setSubjectId(value);
                    break;
                case "gradeId" :
                    value = passedBundle.getString(key);
                    dataBundle.setGradeId(value);
                    break;
                case "boardId" :
                    value = passedBundle.getString(key);
                    dataBundle.setBoardId(value);
                    break;
                case "hideInAskAns" :
                    value = passedBundle.getString(key);
                    dataBundle.setHideInAskNAns(value);
                    break;
                case "chapter1d" :
                    value = passedBundle.getString(key);
                    dataBundle.setChapterId(value);
                    break;
                case "passedSubject" :
                    // Replaces mSubject with the object read back from the Bundle, and the rest of
                    // the activity then uses that object.
                    mSubject = (SubjectData) passedBundle.getSerializable(key);
                    break;
            }
        }

        // Online tuition is copied after the loop, so it reflects mSubject as left by the
        // passedSubject case.
        if (mSubject != null)
            dataBundle.setHasOnlineTuition(mSubject.getHasOnlineTuition());
        return dataBundle;
    }

    /**
     * Only the first textbook is used for the book page; null when the list is null or empty.
     */
    private TextbookData getTextbookData() {
        if (mTextBooks == null || mTextBooks.size() == 0)
            return null;
        return mTextBooks.get(0);
    }

    public FragmentChapterList getChapterListFragment() {
        SubjectDetailPagerAdapter subjectDetailPagerAdapter = (SubjectDetailPagerAdapter) mViewPager.getAdapter();
        // instantiateItem at the current index gives the fragment now showing; only a
        // FragmentChapterList counts and anything else gives null. Requires the pager's adapter to
        // be set.
        Fragment fragment = (Fragment) subjectDetailPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        if (fragment instanceof FragmentChapterList) {
            return (FragmentChapterList) fragment;
        } else {
            return null;
        }

    }

    public void updateTabText(String s) {
        // Renames the first tab, which is the book page when one exists; getTabAt gives null when
        // there are no tabs, and then nothing changes.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setText(s);
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        // The request code is not checked; any grant continues with the same setup as an
        // already-held permission.
        onPermissionAllow();
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Both denial paths show the same toast and close the screen, since it is never built
        // without the permission.
        showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    public void setCurrentChapterData(ChapterData chapterData) {
    }
}
