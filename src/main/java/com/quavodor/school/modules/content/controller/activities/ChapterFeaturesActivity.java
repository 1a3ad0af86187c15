/*
 * Builds a chapter screen with one tab per feature that the chapter or course offers, driven by
 * the starting intent's extras. When OfflineUtils.validateUser() holds and storage read permission
 * is missing, onCreate asks for it first. Once granted, or when not needed, onPermissionAllow
 * copies the extras into a DataBundle, inflates the layout and toolbar, adds the tabs in a fixed
 * order, then selects a tab the intent names. Each tab handler appends a title, adds a tab,
 * records the feature's position in featureIndex and advances the shared index counter. Several
 * handlers also set flags on the bundle that getDataBundle exposes.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.adapters.ChapterFeaturePagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChapterFeaturesActivity extends BaseActivity implements FragmentOnlineTuition.OnListFragmentInteractionListener,BaseActivity.PermissionListener {
    /**
     * Position the next added tab will take; each tab handler stores it in featureIndex and then
     * increments it. It is never reset, so the positions are right only for the single setUpTabs
     * call per activity instance.
     */
    private int index = 0;
    private DataBundle mDataBundle;
    private ArrayList<String> mChapterFeaturesList;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private String chapterName;
    private boolean passedFromSearch = false;
    /**
     * Maps a feature key to its tab position. A feature without a tab has no entry, so lookups for
     * it return null.
     */
    private HashMap<String, Integer> featureIndex = new HashMap<String, Integer>();
    private int hasAccess;
    List<SloDetailsData> sloDetailsDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the permission is granted, no layout is set and the bundle is not read. A grant
        // reruns the setup through permissionGranted, while a refusal closes the activity. The
        // callbacks do not check request code 2.
        if (OfflineUtils.validateUser() && !checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE,2, null);
        } else {
            onPermissionAllow();
        }
    }

    /**
     * The order matters. The extras must be read first because setupToolbar shows chapterName and
     * setUpTabs reads the feature list. initViews must run before getData because the tab handlers
     * use mTabLayout and mViewPager.
     */
    private void onPermissionAllow() {
        getDataFromBundle();
        initViews();
        getData();
    }

    private void getData() {
        setUpTabs();
        selectTab();
    }

    /**
     * Runs after the tabs exist, so the positions in featureIndex are filled. A quick-link launch
     * with contentType 0, 1 or 3 selects the concepts, tests or revision tab; any other
     * contentType selects nothing.
     */
    private void selectTab() {
        if(getIntent().getIntExtra("openFromQuickLink",0) != 0){
            int contentType = getIntent().getIntExtra("contentType",0);
            switch (contentType){
                case 0:
                    // This local shadows the tab counter field, and cases 1 and 3 assign the same
                    // local, so the counter is left untouched. featureIndex.get() returns null
                    // when that feature has no tab, and then no tab is selected.
                    Integer index = featureIndex.get(ChapterFeatures.CONCEPT_TYPE);
                    TabLayout.Tab tab = index == null ? null : mTabLayout.getTabAt(index);
                    if(tab != null)
                        tab.select();
                    break;
                case 1:
                    index= featureIndex.get(ChapterFeatures.TEST_TYPE);
                    TabLayout.Tab tabtest = index == null ? null : mTabLayout.getTabAt(index);
                    if(tabtest != null)
                        tabtest.select();
                    break;
                case 3:
                    index= featureIndex.get(ChapterFeatures.REV_NOTES_TYPE);
                    TabLayout.Tab tabRevision = index == null ? null : mTabLayout.getTabAt(index);
                    if(tabRevision != null)
                        tabRevision.select();
                    break;
                default:
                    break;
            }
        }

        // Checked after the quick-link block, so when both extras are present this selection is
        // the one that stays. A name with no tab falls back to the first tab. Example: with tabs
        // CONCEPTS, NCERT_SOLUTIONS and TESTS, a chapterFeature of TESTS gives index 2 and selects
        // the third tab, while an unknown name gives 0.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("chapterFeature"))){
            Integer index = featureIndex.get(getIntent().getStringExtra("chapterFeature"));
            if(index == null){
                index = 0;
            }
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if(tab != null)
                tab.select();
        }
    }

    public int getChapterId() {
        // The id arrives as a string under the chapter1d extra. parseInt throws
        // NumberFormatException when it is missing or not numeric, and mDataBundle is null before
        // the permission flow finishes.
        return Integer.parseInt(mDataBundle.getChapterId());
    }

    @Override
    public void permissionGranted(int requestCode) {
        onPermissionAllow();
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Denial in either form ends the activity, since no screen has been built without the
        // permission.
        showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    private void setUpTabs() {
        ChapterFeaturePagerAdapter adapter = new ChapterFeaturePagerAdapter(getSupportFragmentManager(), mDataBundle);
        ArrayList<String> tabTitleList = new ArrayList<String>();
        // Without a feature list the method returns before an adapter is attached. That leaves the
        // pager empty and featureIndex without entries, so selectTab then selects nothing.
        if (mChapterFeaturesList == null) {
            return;
        }

        // The call order here is the tab order, and index counts only tabs actually added.
        // Example: a list with Study Material, Solutions and TESTS, in a course with bookmarks,
        // gives CONCEPTS 0, NCERT_SOLUTIONS 1, BOOKMARKS 2 and TESTS 3.
        handleStudyTab(tabTitleList);
        handleOnlineTuitionTab(tabTitleList);
        handleNcertSolTab(tabTitleList);
        handlePopularQuesTab(tabTitleList);
        handleBookmarkTab(tabTitleList);
        handlePreYearQuesTab(tabTitleList);
        handleBoardPaperQuesTab(tabTitleList);
        handleTestTab(tabTitleList);
        handleRevNotesTab(tabTitleList);

        // The title list and the manually added tabs are built in the same order, so adapter pages
        // and featureIndex positions agree. setupWithViewPager then links the tab layout to the
        // pager so taps and swipes stay in step.
        adapter.updateTabTitleList(tabTitleList);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void handleBookmarkTab(List<String> tabTitleList) {
        // Unlike the other handlers, this one ignores the chapter feature list and asks
        // AccountManager about the current course. Its key is the title constant, which holds the
        // same string as ChapterFeatures.BOOKMARKS.
        AccountManager manager = new AccountManager();
        boolean bookMarkAccess = manager.isCurrentCourseHasBookMarkFeature();
        if (bookMarkAccess) {
            tabTitleList.add(ChapterFeaturesTitle.BOOKMARKS);
            mDataBundle.setHasBookmarks(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.BOOKMARKS));
            featureIndex.put(ChapterFeaturesTitle.BOOKMARKS,index);
            index ++;
        }
    }

    private void handlePreYearQuesTab(List<String> tabTitleList) {
        if (mChapterFeaturesList.contains(ChapterFeatures.JEE_NEET_QUES)) {
            tabTitleList.add(ChapterFeaturesTitle.JEE_NEET_QUES);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.JEE_NEET_QUES));
            featureIndex.put(ChapterFeatures.JEE_NEET_QUES,index);
            index ++;
        }
    }

    private void handleBoardPaperQuesTab(List<String> tabTitleList) {
        if (mChapterFeaturesList.contains(ChapterFeatures.BOARD_PAPAER_QUES)) {
            tabTitleList.add(ChapterFeaturesTitle.BOARD_PAPAER_QUES);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.BOARD_PAPAER_QUES));
            featureIndex.put(ChapterFeatures.BOARD_PAPAER_QUES,index);
            index ++;
        }
    }

    private void handleRevNotesTab(List<String> tabTitleList) {
        // Membership is tested with the literal Revision Notes, but the map key is
        // ChapterFeatures.REV_NOTES_TYPE. Lookups in featureIndex must therefore use that
        // constant, not the list entry.
        if (mChapterFeaturesList.contains("Revision Notes")) {
            tabTitleList.add(ChapterFeaturesTitle.REV_NOTES_TYPE);
            mDataBundle.setHasRevisionNotes(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.REV_NOTES_TYPE));
            featureIndex.put(ChapterFeatures.REV_NOTES_TYPE,index);
            index ++;
        }
    }

    private void handleOnlineTuitionTab(List<String> tabTitleList) {
        // Skipped whenever the SharedPrefUtils switch-mode flag is on, the same flag that makes
        // setupToolbar call setToolbarOfflineMode.
        if (mChapterFeaturesList.contains("Online Tuition")  && !SharedPrefUtils.getSwitchMode()) {
            tabTitleList.add(ChapterFeaturesTitle.ONLINE_TUITION_TYPE);
            mDataBundle.setHasOnlineTuition(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.ONLINE_TUITION_TYPE));
            featureIndex.put(ChapterFeatures.ONLINE_TUITION_TYPE,index);
            index ++;
        }
    }

    private void handleTestTab(List<String> tabTitleList) {
        // For tests, the same constant is both the list entry looked for and the featureIndex key.
        if (mChapterFeaturesList.contains(ChapterFeatures.TEST_TYPE)) {
            tabTitleList.add(ChapterFeaturesTitle.TEST_TYPE);
            mDataBundle.setHasChapterTest(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.TEST_TYPE));
            featureIndex.put(ChapterFeatures.TEST_TYPE,index);
            index ++;
        }
    }

    private void handlePopularQuesTab(List<String> tabTitleList) {
        if (mChapterFeaturesList.contains("Popular Questions")) {
            tabTitleList.add(ChapterFeaturesTitle.POPULAR_QUES_TYPE);
            mDataBundle.setHasPopularQuestion(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.POPULAR_QUES_TYPE));
            featureIndex.put(ChapterFeatures.POPULAR_QUES_TYPE,index);
            index ++;
        }

    }

    private void handleNcertSolTab(List<String> tabTitleList) {
        // The list is checked for Solutions, but the tab title and key say NCERT, so selecting by
        // chapterFeature needs NCERT_SOLUTIONS, not the list text.
        if (mChapterFeaturesList.contains("Solutions")) {
            tabTitleList.add(ChapterFeaturesTitle.NCERT_SOL_TYPE);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.NCERT_SOL_TYPE));
            featureIndex.put(ChapterFeatures.NCERT_SOL_TYPE,index);
            index ++;
        }
    }

    private void handleStudyTab(List<String> tabTitleList) {
        if (mChapterFeaturesList.contains("Study Material")) {
            tabTitleList.add(ChapterFeaturesTitle.CONCEPT_TYPE);
            mDataBundle.setHasLp(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.CONCEPT_TYPE));
            featureIndex.put(ChapterFeatures.CONCEPT_TYPE,index);
            index ++;
        }
    }

    private void initViews() {
        // setContentView runs here rather than in onCreate, so the layout appears only after the
        // permission step. setupToolbar needs the layout, and it needs chapterName to be set
        // already.
        setContentView(R.layout.m_chapter_features_activity_layout);
        setupToolbar();
        mViewPager = (ViewPager) findViewById(R.id.view_pager_chapter_features);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout_chap_features);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Zero insets let the custom title view start at the toolbar's left edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        TextView tvTitle = (TextView) findViewById(R.id.tvToolBar);
        tvTitle.setText(chapterName);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });

        if (SharedPrefUtils.getSwitchMode()) {
            CommonUtils.setToolbarOfflineMode(this, chapterName);
        }
    }

    private void startSearchActivity(){
        Intent navigatToAppSearch = new Intent(this, AppSearchActivity.class);
        navigatToAppSearch.putExtra("navigation_from", 0);
        openActivity(navigatToAppSearch);
    }

    private void getDataFromBundle() {
        // Each known key copies its extra into the fresh DataBundle, and some also into fields.
        // Unknown keys are ignored, and keys absent from the intent leave defaults, such as a null
        // feature list, which later yields no tabs. Key order does not matter because each case
        // sets a separate field.
        Bundle bundle = getIntent().getExtras();
        mDataBundle = new DataBundle();
        if(bundle != null){
            Set<String > keys = bundle.keySet();
            for(String key : keys){
                switch(key){
                    case "subjectId":
                        String subjectId = bundle.getString("subjectId");
                        mDataBundle.setSubjectId(subjectId);
                        break;

                    case "textbookID":
                        String textbookId = bundle.getString("textbookID");
                        mDataBundle.setTextbookId(textbookId);
                        break;

                    // The key is spelled chapter1d, so senders must use that exact string.
                    case "chapter1d":
                        String chapterId = bundle.getString("chapter1d");
                        mDataBundle.setChapterId(chapterId);
                    break;

                    case "chapterFeaturekey":
                        mChapterFeaturesList = bundle.getStringArrayList("chapterFeaturekey");
                        mDataBundle.setChapterFeaturesList(mChapterFeaturesList);
                        break;

                    case "chapterNameKey":
                        chapterName = bundle.getString("chapterNameKey", "");
                        mDataBundle.setChapterName(chapterName);
                        break;

                    case "chapterImageUrlKey":
                        String chapterIconUrl = bundle.getString("chapterImageUrlKey", null);
                        mDataBundle.setImageUrl(chapterIconUrl);
                        break;

                    case "boardId":
                        String boardId = bundle.getString("boardId");
                        mDataBundle.setBoardId(boardId);
                        break;

                    case "gradeId":
                        String gradeId = bundle.getString("gradeId");
                        mDataBundle.setGradeId(gradeId);
                        break;
                    case "passed_from_search":
                        passedFromSearch = bundle.getBoolean("passed_from_search", false);
                        mDataBundle.setPassedFromSearch(passedFromSearch);
                        break;
                    case "hasAccess":
                        hasAccess = bundle.getInt("hasAccess",0);
                        mDataBundle.setHasAccess(hasAccess);
                        break;
                    case "position":
                        int position = bundle.getInt("position",0);
                        mDataBundle.setPassedPosition(position);
                        break;
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the shared bundle, including the flags set while the tabs were built. It is null
     * until onPermissionAllow has run.
     */
    public DataBundle getDataBundle(){
        return mDataBundle;
    }

    @Override
    public void onListFragmentInteraction() {

    }

    @Override
    public void sendInternalPageView() {

    }

    /**
     * Holds whatever setSloDetailsData last stored, or null when nothing has been set; this class
     * never fills it itself.
     */
    public List<SloDetailsData> getSloDetailsDatas() {
        return sloDetailsDatas;
    }

    public void setSloDetailsData(List<SloDetailsData> sloDetailsDatas) {
        this.sloDetailsDatas = sloDetailsDatas;
    }

    // Tab titles shown in the tab layout
    public interface ChapterFeaturesTitle {
        /**
         * Display text, several values identical to the matching ChapterFeatures key. ONLINE
         * TUITION, NCERT SOLUTIONS and POPULAR QUESTIONS differ from their keys by having spaces
         * instead of underscores.
         */
        public static final String ONLINE_TUITION_TYPE = "ONLINE TUITION";
        public static final String REV_NOTES_TYPE = "REVISION";
        public static final String CONCEPT_TYPE = "CONCEPTS";
        public static final String NCERT_SOL_TYPE = "NCERT SOLUTIONS";
        public static final String POPULAR_QUES_TYPE = "POPULAR QUESTIONS";
        public static final String BOOKMARKS = "BOOKMARKS";
        public static final String TEST_TYPE = "TESTS";
        public static final String JEE_NEET_QUES = "JEE/NEET Questions";
        public static final String BOARD_PAPAER_QUES = "Board Paper Questions";
    }

    // Keys of the feature to tab index map
    public interface ChapterFeatures {
        public static final String ONLINE_TUITION_TYPE = "ONLINE_TUITION";
        public static final String REV_NOTES_TYPE = "REVISION";
        public static final String CONCEPT_TYPE = "CONCEPTS";
        public static final String NCERT_SOL_TYPE = "NCERT_SOLUTIONS";
        public static final String POPULAR_QUES_TYPE = "POPULAR_QUESTIONS";
        public static final String BOOKMARKS = "BOOKMARKS";
        /**
         * TESTS, JEE/NEET Questions and Board Paper Questions are also the exact strings searched
         * for in the chapter feature list. The remaining keys are not list entries.
         */
        public static final String TEST_TYPE = "TESTS";
        public static final String JEE_NEET_QUES = "JEE/NEET Questions";
        public static final String BOARD_PAPAER_QUES = "Board Paper Questions";
    }

}
