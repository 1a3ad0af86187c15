/*
 * Shows a chapter's study lessons as pages in a vertical pager and loads them through a chain of
 * asynchronous requests that all answer in onAPIResponse, told apart by a string key. The chain
 * builds a comma-separated SLO ID list, from local offline details or from a "fetch_slos" request.
 * It then fetches the lesson HTML ("study_material_content_request"), adds a topic-test footer to
 * each lesson, and fetches videos ("get_videos") to swap video placeholders for URLs. For offline
 * users the video step runs one lesson at a time, driven by videoHitCounter. Page changes send
 * lesson progress, and a floating button opens a topic sheet whose choice moves the pager.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.adapters.ConceptFragmentPagerAdapter;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.data.VideoObj;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Every StudyModuleManager built with this as listener reports back through onAPIResponse,
 * onInternalServerError or onAPIParsingException. The lesson-selection interface receives picks
 * from the topic bottom sheet.
 */
public class FragmentChapterConcepts extends Fragment implements OnAPIResponseListener, FragmentTopicsBottomSheet.OnLessonSelectionListener {

    private static final String TAG = "Concept_Fragment";
    private ChapterFeaturesActivity mActivity;
    private ProgressBar mProgressBar;
    private VerticalViewPager mChapterContentViewPager;
    private ConceptFragmentPagerAdapter conceptFragmentPagerAdapter;
    /**
     * Together with chapterId and textbookId, these are filled only in markAsRecentStudied, which
     * runs when the page becomes visible. Until then they are 0, and sendLessonProgress and the
     * FAB pass them on as they are.
     */
    int subjectId;
    int chapterId;
    int textbookId;
    /**
     * Filled only by a successful "fetch_slos" response and sorted by flow. setUpData reads it by
     * lesson index, so entry i is paired with lesson i; on the offline-details path it stays null.
     */
    private ArrayList<ChapterSlosData> mSlosDataList;
    /**
     * String IDs taken from the arguments with default "0". They are passed to Integer.parseInt in
     * many places, so a non-numeric value throws NumberFormatException.
     */
    private String mSubjectId, mTextbookId, mChapterId, mGradeId, mBoardId;
    /**
     * SLO details read locally for offline users; setUpData also reads it by lesson index to
     * decide topic-test availability.
     */
    private List<SloDetailsData> mSloDetailsDataList;
    /**
     * Comma-separated SLO IDs. It is cleared when a fetch starts, and the fetch paths append to it.
     */
    private String mCommaSepSloIds = "";
    /**
     * Null until a successful "study_material_content_request" leads to setUpData. The FAB,
     * progress sending and the test-list update return early while it is null.
     */
    private ChapterStudyMaterial studyMaterial;
    /**
     * Hidden until showHideFabButton finds at least one lesson; nothing here hides it again.
     */
    private View fabButton;

    /**
     * Index of the lesson whose videos are being requested or stripped. It moves forward only when
     * OfflineUtils.isValidOfflineUser is true, one lesson per "get_videos" response; otherwise it
     * stays 0.
     */
    private int videoHitCounter = 0;

    //this is used to send lesson progress
    private boolean isConsumtionApiCall = true;

    /**
     * Copies the DataBundle into the argument bundle that onCreate and markAsRecentStudied read
     * back. The keys, including the spelling "chapter1d", must match those readers. The course ID
     * is always 0 and the subtitle is always "Study Material".
     */
    public static FragmentChapterConcepts newInstance(DataBundle dataBundle) {
        FragmentChapterConcepts fragment = new FragmentChapterConcepts();
        Bundle args = new Bundle();
        args.putString("subjectId", dataBundle.getSubjectId());
        args.putString("textbookID", dataBundle.getTextbookId());
        args.putString("chapter1d", dataBundle.getChapterId());
        args.putString("gradeId", dataBundle.getGradeId());
        args.putString("boardId", dataBundle.getBoardId());
        args.putInt("hasChapterTest", dataBundle.getHasChapterTest());
        args.putInt("hasLp", dataBundle.getHasLp());
        args.putInt("hasRevisionNotes", dataBundle.getHasRevisionNotes());
        args.putInt("hasPopularQuestion", dataBundle.getHasPopularQuestion());
        args.putInt("hasOnlineTuition", dataBundle.getHasOnlineTuition());
        args.putInt("onlineTuitionCourseId", 0);
        args.putString("title", dataBundle.getChapterName());
        args.putString("subTitle", "Study Material");
        args.putString("imageUrl", dataBundle.getImageUrl());
        args.putBoolean("passedFromSearch", dataBundle.isPassedFromSearch());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing ID arguments fall back to "0", which keeps the later parseInt calls from failing
        // on null.
        Bundle arguments = getArguments();
        mSubjectId = arguments.getString("subjectId", "0");
        mTextbookId = arguments.getString("textbookID", "0");
        mChapterId = arguments.getString("chapter1d", "0");
        mGradeId = arguments.getString("gradeId", "0");
        mBoardId = arguments.getString("boardId", "0");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The enclosing pager calls this when the page's visibility changes. Only a change to
        // visible records the recent item and the screen view, and it does so again on each such
        // change.
        super.setUserVisibleHint(isVisibleToUser);
        final Bundle arguments = getArguments();
        if (isVisibleToUser) {
            markAsRecentStudied(arguments.getString("title", "Chapter"),
                    arguments.getString("subTitle", "Study Material"),
                    arguments.getString("imageUrl", null));
            WebEngage.get().analytics().screenNavigated("Chapter_Concept");
        }
    }

    /**
     * Parses the ID arguments into the int fields used by progress sending, adds a recent quick
     * link unless the chapter was opened from search, then logs a content view and an internal
     * page view.
     */
    private void markAsRecentStudied(String epHeader, String epSubHeader, String imageUrl) {
        Bundle arguments = getArguments();
        final boolean passedFromSearch = arguments.getBoolean("passedFromSearch");
        final int subjectId = Integer.parseInt(arguments.getString("subjectId", "0"));
        final int textbookId = Integer.parseInt(arguments.getString("textbookID", "0"));
        final int chapterId = Integer.parseInt(arguments.getString("chapter1d", "0"));
        this.subjectId = subjectId;
        this.textbookId = textbookId;
        this.chapterId = chapterId;
        if (!passedFromSearch) {
            final int hasLp = arguments.getInt("hasLp");
            final int hasChapterTest = arguments.getInt("hasChapterTest");
            final int hasRevisionNotes = arguments.getInt("hasRevisionNotes");
            final int hasPopularQuestion = arguments.getInt("hasPopularQuestion");
            final int hasOnlineTuition = arguments.getInt("hasOnlineTuition");
            final int onlineTuitionCourseId = arguments.getInt("onlineTuitionCourseId");
            new QuickLinkManager().addRecentQuickLinkData(QuickLinkData.getStudyMaterialLink(QuickLinkData.getRecentTypeInstance(),
                    epHeader, epSubHeader, imageUrl, epHeader, hasLp, hasChapterTest, hasRevisionNotes, hasPopularQuestion, hasOnlineTuition,
                    onlineTuitionCourseId, subjectId, textbookId, chapterId));
        }

        int lessonId = 0;
        // Before the lessons load, studyMaterial is null. An out-of-range index also throws here.
        // Either exception is caught and the content view is logged with lesson ID 0.
        try {
            lessonId = studyMaterial.getLessons().get(topicSelectionIndex).getLessonId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(epHeader)
                .putContentType(epSubHeader)
                .putContentId("" + lessonId)
                .putCustomAttribute("SubjectId", subjectId)
                .putCustomAttribute("TextbookId", textbookId)
                .putCustomAttribute("ChapterId", chapterId)
        );

        //send analytics
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(
                "study_chapter_details")
                .setSubjectId(subjectId)
                .setTextBookId(textbookId)
                .setChapterId(chapterId));
    }

    public void markAsStudiedForProgress(int slo_id, int total_count) {
        // The listener ignores every result, so a progress send that fails is neither retried nor
        // shown to the user.
        StudyModuleManager studyManager = new StudyModuleManager(new StudyModuleParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIParsingException(JSONException ex, String key) {

            }

            @Override
            public void onAPIResponse(AppData data, String key) {

            }

            @Override
            public void onInternalServerError(String message, String ex) {

            }
        });
        // getActivity is null once the fragment is detached; the send is then dropped.
        if (getActivity() != null) {
            studyManager.sendLessonProgressDataToServer(getActivity(), subjectId, textbookId, chapterId, slo_id, 0, total_count);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chapter_concepts_fragment_layout, container, false);
        // initUi must run before setData, because the fetch chain uses mActivity, mProgressBar and
        // the adapter that initUi sets up.
        initUi(view);
        setData();
        return view;
    }

    private void setData() {
        fetchDataFromNetwork();
    }

    private void initUi(View view) {
        mChapterContentViewPager = view.findViewById(R.id.chapter_content_view_pager);
        setPageChangeListener();
        mProgressBar = view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBar);
        // The adapter starts with no lessons; updateLessonList fills it once the HTML and videos
        // are in place.
        conceptFragmentPagerAdapter = new ConceptFragmentPagerAdapter(getChildFragmentManager(), new ArrayList<Lesson>(), Integer.parseInt(mSubjectId),
                Integer.parseInt(mTextbookId), Integer.parseInt(mChapterId));
        mChapterContentViewPager.setAdapter(conceptFragmentPagerAdapter);
        fabButton = view.findViewById(R.id.fabButton);
        // The host must be a ChapterFeaturesActivity, otherwise this cast throws
        // ClassCastException. The field has to be set before setData, because both fetch paths
        // call mActivity.showProgressBar.
        mActivity = (ChapterFeaturesActivity) getActivity();
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the study material loads are ignored.
                if (studyMaterial == null) {
                    return;
                }
                List<Lesson> lessons = studyMaterial.getLessons();
                ArrayList lessonArray = new ArrayList(lessons);
                // The sheet gets the current page index and a copy of the lesson list. Its
                // selection comes back through onLessonSelection on this fragment, which is
                // registered just after show.
                FragmentTopicsBottomSheet mTopicsBottomSheet = FragmentTopicsBottomSheet.newInstance(topicSelectionIndex, lessonArray, subjectId, textbookId, chapterId);
                mTopicsBottomSheet.show(getActivity().getSupportFragmentManager(), "Dialog");
                mTopicsBottomSheet.setOnLessonSelectionListener(FragmentChapterConcepts.this);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Topics FAB", "FAB"), getActivity());
            }
        });
    }

    private void setPageChangeListener() {
        mChapterContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled also fires while resting on page 0, so the first lesson's
                // progress is sent here, once per flag cycle, once the lessons are there.
                // onPageSelected only sends for pages above 0 and re-arms the flag, so a return
                // to page 0 sends again once.
                topicSelectionIndex = position;
                if (topicSelectionIndex == 0) {
                    if (isConsumtionApiCall && studyMaterial != null) {
                        sendLessonProgress(topicSelectionIndex);
                        isConsumtionApiCall = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                topicSelectionIndex = position;
                isConsumtionApiCall = true;
                if (topicSelectionIndex > 0) {
                    sendLessonProgress(topicSelectionIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends progress for the lesson at index unless the local DAO already reports status 1 for it.
     * For example, with 5 lessons, settling on page 2 sends lesson 2's ID with total 5.
     */
    private void sendLessonProgress(int index) {
        if (studyMaterial==null || studyMaterial.getLessons()==null || studyMaterial.getLessons().size() == 0 ){
            return;
        }
        // index comes from the pager position, which stays within the lesson count because the
        // adapter holds the same list.
        Lesson lesson = studyMaterial.getLessons().get(index);
        if (new LessonProgressDao().getLessonStatus(chapterId, subjectId, textbookId, lesson.getLessonId()) !=1 ){
            markAsStudiedForProgress(lesson.getLessonId(), studyMaterial.getLessons().size());
        }
    }

    /**
     * Requests a topic test only when the lesson at index has no flash-test questions and is not
     * yet marked as fetched. The request itself is made for the pager's current item, not for
     * index.
     */
    void updateLessonTestLists(int index) {
        if (studyMaterial==null || studyMaterial.getLessons()==null){
            return;
        }
        Lesson lesson = studyMaterial.getLessons().get(index);
        if ((lesson.getFlashTestQuestions() == null || lesson.getFlashTestQuestions().size() == 0) && lesson.getTopicTestsFetched() == 0) {
            getTopicTestOfCurrentSlo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void fetchDataFromNetwork() {
        // Cleared here because both the offline loop below and the "fetch_slos" response append to
        // it; a second fetch would otherwise add a second ID list.
        mCommaSepSloIds = "";
        if (OfflineUtils.isValidOfflineUser) {
            mActivity.showProgressBar(mProgressBar);
            mSloDetailsDataList = new AccountManager().getsloDataforChapter(Integer.parseInt(mChapterId));
            // The host activity also gets the offline SLO details, even when the list is empty.
            if (getActivity() instanceof ChapterFeaturesActivity){
                ((ChapterFeaturesActivity)getActivity()).setSloDetailsData(mSloDetailsDataList);

            }
            if (mSloDetailsDataList.size() > 0) {
                // Joins the IDs with commas and no trailing comma. For example, IDs 11, 12 and 13
                // give "11,12,13".
                for (int i = 0; i < mSloDetailsDataList.size(); i++) {
                    if (i != mSloDetailsDataList.size() - 1)
                        mCommaSepSloIds += (mSloDetailsDataList.get(i).getSloId() + ",");
                    else
                        mCommaSepSloIds += (mSloDetailsDataList.get(i).getSloId());
                }
                loadStudyHtmlData(mCommaSepSloIds);
            } else {
                // A valid offline user with no local SLO details falls back to the network SLO
                // request.
                fetchSloIds();
            }
        } else {
            fetchSloIds();
        }
    }

    private void loadStudyHtmlData(String slo_ids) {
        // Records the chapter context with lesson -1 before the content request, so the request is
        // tied to the chapter rather than to one lesson.
        OfflineUtils.putOfflineData(
                Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId),
                Integer.parseInt(mChapterId), Integer.parseInt(mGradeId), Integer.parseInt(mBoardId),
                "", -1, -1);
        StudyModuleParser studyModuleParser = new StudyModuleParser(getActivity(),
                Integer.parseInt(mSubjectId), Integer.parseInt(mChapterId), Integer.parseInt(mTextbookId));
        // On the offline-details path mSlosDataList is still null when it is passed to the parser.
        studyModuleParser.setSloDataList(mSlosDataList);
        StudyModuleManager studyMaterialManager = new StudyModuleManager(studyModuleParser, this);
        studyMaterialManager.fetchStudyMaterialHtmlContent(slo_ids, mChapterId, mTextbookId,
                "study_material_content_request");
    }

    private void fetchSloIds() {
        // The progress bar stays shown until a response handler hides it.
        mActivity.showProgressBar(mProgressBar);
        Context context = mActivity;

        StudyModuleParser studyModuleParser = new StudyModuleParser(context, Integer.parseInt(mSubjectId),
                Integer.parseInt(mChapterId), Integer.parseInt(mTextbookId));
        StudyModuleManager studyModuleManager = new StudyModuleManager(studyModuleParser, this);
        studyModuleManager.fetchSlosData(Integer.parseInt(mChapterId), "fetch_slos");
    }

    /**
     * Has four outer branches: success, reported failure, a null "get_videos" result, and any
     * other null result. Within a branch the key picks the step, and several steps start the next
     * request.
     */
    @Override
    public void onAPIResponse(AppData data, String key) {
        if (data != null && data.isSucceeded()) {
            switch (key) {
                case "fetch_slos":
                    // A successful response with no data ends the chain with only the progress bar
                    // hidden.
                    if (data.getData() != null) {
                        mSlosDataList = (ArrayList<ChapterSlosData>) data.getData();
                    } else {
                        mActivity.hideProgressBar(mProgressBar);
                        break;
                    }
                    // Sorting before the join makes the content request, and so the lesson order,
                    // follow flow order.
                    sortSlosAsPerFlow();
                    for (int i = 0; i < mSlosDataList.size(); i++) {
                        if (i != mSlosDataList.size() - 1)
                            mCommaSepSloIds += (mSlosDataList.get(i).getSloId() + ",");
                        else
                            mCommaSepSloIds += (mSlosDataList.get(i).getSloId());
                    }
                    loadStudyHtmlData(mCommaSepSloIds);
                    break;

                case "study_material_content_request":
                    mActivity.hideProgressBar(mProgressBar);
                    // The content is stored in the application and in shared preferences;
                    // setUpData reads it back from the application.
                    QuavodorContent content = (QuavodorContent) data;
                    QuavodorApplication.getInstance().setContent(content);
                    SharedPrefUtils.writeObject(content, mActivity);
                    setUpData();
                    showHideFabButton();
                    break;

                case "get_videos":
                    ArrayList<String> unavailableVideoIds = new ArrayList<>();
                    // With the hide flag on, every video ID of the lesson at videoHitCounter
                    // starts out unavailable. IDs whose placeholder is replaced below are removed,
                    // and placeholders of the IDs left over are stripped from each lesson.
                    if (CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                        unavailableVideoIds.addAll(Arrays.asList(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds().split(",")));
                    }
                    if (data != null && data.getData() != null) {
                        Map<String, VideoObj> videoMap = (HashMap<String, VideoObj>) data.getData();
                        // Each lesson's HTML gets every single-ID placeholder that has a key in
                        // videoMap replaced. For example, key "7" turns "[[VIDEO:7]]" into that
                        // video's URL.
                        for (int i = 0; i < studyMaterial.getLessons().size(); i++) {
                            String html = studyMaterial.getLessons().get(i).getLessonHtml();
                            for (Map.Entry<String, VideoObj> entry : videoMap.entrySet()) {
                                String tag = "[[VIDEO:" + entry.getKey() + "]]";
                                if (html.contains(tag)) {
                                    html = html.replace(tag, entry.getValue().getmVideoUrl());
                                    if (CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                                        unavailableVideoIds.remove(entry.getKey());
                                    }
                                }
                            }

                            // This handles a placeholder holding exactly two IDs, such as
                            // [[VIDEO:3,4]], which becomes the URL for 3 followed by the URL for
                            // 4. An ID that is not a key in videoMap adds no URL.
                            Pattern p3 = Pattern.compile("(VIDEO:(\\d+,\\d+))");
                            Matcher m3 = p3.matcher(html);
                            while (m3.find()) {
                                String videoIds[] = m3.group(2).split(",");

                                String videoURLs = "";
                                for (String videoId : videoIds) {
                                    VideoObj videoObj = videoMap.get(videoId);
                                    if (videoObj != null) {
                                        videoURLs += videoObj.getmVideoUrl();
                                    }
                                }
                                html = html.replace("[[VIDEO:" + m3.group(2).toString() + "]]", videoURLs);
                            }

                            if (CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                                for (String id : unavailableVideoIds) {
                                    html = html.replace("[[VIDEO:" + id + "]]", "");
                                }
                            }
                            studyMaterial.getLessons().get(i).setLessonHtml(html);
                        }
                        // Offline users move on to the next lesson's videos. With 3 lessons,
                        // responses move the counter from 0 to 1 and then to 2, where 2 < 2 fails
                        // and the chain stops.
                        if (OfflineUtils.isValidOfflineUser && videoHitCounter < studyMaterial.getLessons().size() - 1) {
                            ++videoHitCounter;
                            putOfflineData(studyMaterial.getLessons().get(videoHitCounter).getLessonId());
                            fetchStudyHtmlVideosAndSetInHtml(fetchVideoIdsFromAllSlos());
                        }
                        mActivity.hideProgressBar(mProgressBar);

                        // Set new html Data to viewpager adapter
                        conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
                        // Setting the adapter again makes the pager rebuild its pages from the
                        // updated HTML; this happens only when validateUser passes.
                        if (OfflineUtils.validateUser())
                            mChapterContentViewPager.setAdapter(conceptFragmentPagerAdapter);

                    } else {
                        MLog.e(TAG, data.getErrorMessage());
                    }
                    break;

                case "topic_test":
                    mActivity.hideProgressBar(mProgressBar);
                    conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
                    break;

            }
        } else if (data != null && !data.isSucceeded()) {
            // Common error handling runs and the progress bar is hidden before the key-specific
            // handling.
            mActivity.handleCommonErrors(data);
            mActivity.hideProgressBar(mProgressBar);
            switch (key) {
                case "study_material_content_request":
                    QuavodorContent content = (QuavodorContent) data;

                    // Error code 11055 closes the screen without calling handleErrors; every other
                    // code goes through handleErrors first.
                    if (content.getErrorCode() == 11055) {
                        mActivity.finish();
                    } else {
                        handleErrors(content);
                        mActivity.finish();
                    }
                    break;
                case "fetch_slos":
                    // Only a failure that carries a message shows a toast and closes the screen.
                    // Without one, the screen stays open with the progress bar hidden and no
                    // lessons.
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        final String msg = data.getErrorMessage();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                mActivity.finish();
                            }
                        });

                    }
                    break;
                case "get_videos":
                case "topic_test":
                    MLog.e(TAG, data.getErrorMessage());
                    break;
            }
        } else if (data == null && key.equalsIgnoreCase("get_videos")) {
            if (CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                ArrayList<String> unavailableVideoIds = new ArrayList<>();
                String html = studyMaterial.getLessons().get(videoHitCounter).getLessonHtml();
                unavailableVideoIds.addAll(Arrays.asList(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds().split(",")));
                for (String id : unavailableVideoIds) {
                    html = html.replace("[[VIDEO:" + id + "]]", "");
                }
                studyMaterial.getLessons().get(videoHitCounter).setLessonHtml(html);
                mActivity.hideProgressBar(mProgressBar);
                conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
            }
            if (OfflineUtils.isValidOfflineUser && videoHitCounter < studyMaterial.getLessons().size() - 1) {
                ++videoHitCounter;
                putOfflineData(studyMaterial.getLessons().get(videoHitCounter).getLessonId());
                fetchStudyHtmlVideosAndSetInHtml(fetchVideoIdsFromAllSlos());
            }
        } else {
            // Any other null result only hides the progress bar.
            mActivity.hideProgressBar(mProgressBar);
        }

    }

    /**
     * Appends the topic-test block and the swipe hint. The button calls the page's
     * TopicTest.startTopicTest with this lesson's index. The added setVisibility script lets any
     * code running in the page show or hide footer elements by id.
     */
    private String addFooterToHTML(String html, int index) {
        html += "<div id='topicTestWrapper' style='text-align:center; font-family:arial; margin-top:10px; margin-top:50px'>";
        html += "<div id='topicTestButton' style='margin-bottom:50px; display:block; padding-top:40px; padding-bottom:40px; box-shadow:0px 0px 5px #cdcdcd'><div style='border:2px solid #cdcdcd; border-radius:50px; padding:20px; display:inline-block; width:40px; height:40px'><img class='asset' src='file:///android_asset/img/syllabus.png' style='margin-top:3px; margin-left:2px'/></div><div style='font-size:18px; font-weight:500; font-family:arial; margin:10px'>Strengthen this topic</div><div style='padding:10px 20px; color:#ffffff; background:#00AE78; border-radius:50px; display:inline-block;' onClick='TopicTest.startTopicTest(" + index + ")'>TAKE A TOPIC TEST</div></div>";
        html += "<div id='nextChapter' style='display:block; margin-bottom:10px'><img class='asset' src='file:///android_asset/img/up_arrow.png' style='margin-bottom:5px; width:15px'/><div style='font-size:13px; margin-bottom:40px'>SWIPE FOR NEXT TOPIC</div></div>";
        html += "</div>";
        html += "<script>function setVisibility(id,visibility){document.getElementById(id).style.display=visibility}</script>";

        return html;
    }

    /**
     * Only shows the button, and only when at least one lesson exists.
     */
    private void showHideFabButton() {
        if (studyMaterial == null) {
            return;
        }
        List<Lesson> lessons = studyMaterial.getLessons();
        if (lessons == null || lessons.size() == 0) {
            return;
        }
        fabButton.setVisibility(View.VISIBLE);
    }

    private void handleErrors(QuavodorContent content) {
        CommonUtils.handleErrorCases(content, mActivity);
    }

    /**
     * For each lesson, the footer is added and the topic-test fetched flag is set. An online user
     * with SLO data needs at least 5 logged-in plus logged-out questions; for example, 3 + 2 = 5
     * sets the flag. With data version 1, a non-empty local test URL sets it. Otherwise the
     * offline details need the same count of 5.
     */
    private void setUpData() {
        studyMaterial = (ChapterStudyMaterial) QuavodorApplication.getInstance().getContent();
        for (int i = 0; i < studyMaterial.getLessons().size(); ++i) {
            studyMaterial.getLessons().get(i).setLessonHtml(addFooterToHTML(studyMaterial.getLessons().get(i).getLessonHtml(), i));
            // mSlosDataList.get(i) pairs SLO i with lesson i, so the SLO list must be at least as
            // long as the lesson list.
            if (!OfflineUtils.isValidOfflineUser && mSlosDataList != null && (mSlosDataList.get(i).getNoOfLogInQuestion()
                    + mSlosDataList.get(i).getNoOfLoggedOutQuestion()) >= 5) {
                studyMaterial.getLessons().get(i).setTopicTestsFetched(1);
            } else if (FileManager.getInstance().getDataVersion() == 1) {
                // The offline context must name this lesson before the local topic-test URL is
                // looked up.
                putOfflineData(studyMaterial.getLessons().get(i).getLessonId());
                String url = OfflineManager.getInstance().decodeStudyMaterialTopicTesttUrl(null);
                if (!TextUtils.isEmpty(url)) {
                    studyMaterial.getLessons().get(i).setTopicTestsFetched(1);
                }
            } else if (mSloDetailsDataList != null && mSloDetailsDataList.get(i).getNoOfLogInQuestion()
                    + mSloDetailsDataList.get(i).getNoOfLoggedOutQuestion() >= 5) {
                studyMaterial.getLessons().get(i).setTopicTestsFetched(1);
            }
        }
        MLog.e("DEBUG123-", "calling lession fragment sdsds" + studyMaterial);

        if (studyMaterial == null) {
            // Falls back to the copy saved in shared preferences; if there is none,
            // getChapterStudyMaterialObj closes the activity.
            studyMaterial = getChapterStudyMaterialObj();
        }

        //** Fetch Study Content Videos *//
        String slo_ids = fetchVideoIdsFromAllSlos();
        // When no lesson lists any video IDs, the lessons are shown at once without a video
        // request.
        if (slo_ids.length() > 0)
            fetchStudyHtmlVideosAndSetInHtml(slo_ids);
        else {
            mActivity.hideProgressBar(mProgressBar);
            // Set new html Data to viewpager adapter
            conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
        }
    }

    /**
     * Uses the pager's current item rather than a passed index. The offline context is set to that
     * lesson before the fetch, and the "topic_test" response refreshes the adapter.
     */
    private void getTopicTestOfCurrentSlo() {
        putOfflineData(studyMaterial.getLessons().get(mChapterContentViewPager.getCurrentItem()).getLessonId());
        StudyModuleManager manager = new StudyModuleManager(new StudyModuleParser(), this);
        manager.fetchTopicTest(studyMaterial.getLessons().get(mChapterContentViewPager.getCurrentItem()).getLessonId(), "topic_test");
    }

    /**
     * Joins the non-empty video ID lists of all lessons. For example, "1,2", "" and "3" give
     * "1,2,3".
     */
    private String fetchVideoIdsFromAllSlos() {
        String ids = "";
        int count = 0;
        for (int i = 0; i < studyMaterial.getLessons().size(); ++i) {
            if (!TextUtils.isEmpty(studyMaterial.getLessons().get(i).getCommaSepVideoIds())) {
                if (count > 0) {
                    ids += ",";
                }
                ++count;
                ids += studyMaterial.getLessons().get(i).getCommaSepVideoIds();
            }
        }
        return ids;
    }

    /**
     * Current page index, set by both pager callbacks and by bottom-sheet selection. It is read by
     * the FAB, by analytics and by progress sending.
     */
    int topicSelectionIndex = 0;

    /**
     * The request always carries the video IDs of all lessons; videoHitCounter only picks the
     * lesson whose context and parser the request uses.
     */
    private void fetchStudyHtmlVideosAndSetInHtml(String ids) {
        if (OfflineUtils.validateUser()) {
            // When the current lesson has no video IDs, the lessons are shown first. Offline users
            // then skip ahead to the next lesson that has IDs.
            if (TextUtils.isEmpty(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds())) {
                mActivity.hideProgressBar(mProgressBar);
                conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
                // For example, with lessons [none, none, "5"] and the counter at 0, the counter
                // moves to 2 and the loop stops there.
                for (int j = videoHitCounter; j < studyMaterial.getLessons().size() - 1; ++j) {
                    if (OfflineUtils.isValidOfflineUser && videoHitCounter < studyMaterial.getLessons().size() - 1) {
                        ++videoHitCounter;
                        putOfflineData(studyMaterial.getLessons().get(videoHitCounter).getLessonId());
                        if (!TextUtils.isEmpty(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds())) {
                            break;
                        }
                    }
                }
            }

            // If no later lesson has IDs, no request is made and the chain ends here.
            if (TextUtils.isEmpty(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds())) {
                return;
            }


            // Within the validateUser branch, only valid offline users send the video request.
            if (OfflineUtils.isValidOfflineUser && videoHitCounter < studyMaterial.getLessons().size()) {
                mActivity.showProgressBar(mProgressBar);
                int lesson_id = studyMaterial.getLessons().get(videoHitCounter).getLessonId();
                putOfflineData(lesson_id);

                StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(lesson_id, ""), this);
                studyModuleManager.fetchStudyContentVideos(ids, "get_videos");
            }
        } else {
            // When validateUser fails, the request is always sent for the lesson at
            // videoHitCounter, without the empty-ID checks above.
            mActivity.showProgressBar(mProgressBar);
            int lesson_id = studyMaterial.getLessons().get(videoHitCounter).getLessonId();
            putOfflineData(lesson_id);

            StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(lesson_id, ""), this);
            studyModuleManager.fetchStudyContentVideos(ids, "get_videos");
        }
    }

    private ChapterStudyMaterial getChapterStudyMaterialObj() {
        // Returns null after calling finish when nothing is saved, so callers still get null back.
        ChapterStudyMaterial chapterStudyMaterial = SharedPrefUtils.getChapterStudyMaterial(mActivity);
        if (chapterStudyMaterial == null) {
            mActivity.finish();
        } else {
            QuavodorApplication.getInstance().setContent(chapterStudyMaterial);
        }
        return chapterStudyMaterial;
    }


    @Override
    public void onInternalServerError(String message, String ex) {
        // Both failure callbacks hide the progress bar and show the message; the fetch chain stops
        // here.
        mActivity.hideProgressBar(mProgressBar);
        mActivity.showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String key) {
        mActivity.hideProgressBar(mProgressBar);
        mActivity.showLongToast(ex.getMessage());
    }

    private void sortSlosAsPerFlow() {
        // Sorts in ascending order of the first chapter detail's flow, compared as Integers. Each
        // SLO needs at least one chapter detail, or get(0) throws.
        Collections.sort(mSlosDataList, new Comparator<ChapterSlosData>() {
            @Override
            public int compare(ChapterSlosData o1, ChapterSlosData o2) {
                return Integer.valueOf(o1.getChapterDetails().get(0).getFlow())
                        .compareTo(Integer.valueOf(o2.getChapterDetails().get(0).getFlow()));
            }
        });
    }


    /**
     * set current context of studytime
     */
    private void putOfflineData(int lesson_id) {
        // Grade and board come from the current profile rather than the arguments, unlike in
        // loadStudyHtmlData.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        OfflineUtils.putOfflineData(Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId), Integer.parseInt(mChapterId),
                newProfileData.getGradeId(), newProfileData.getBoardId()
                , "", lesson_id, -1);
    }

    @Override
    public void onLessonSelection(Lesson lesson, final int position) {
        // The index is updated at once. The pager moves 100 ms later on a Handler of the calling
        // thread's looper, and its onPageSelected then sends the lesson's progress.
        topicSelectionIndex = position;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChapterContentViewPager.setCurrentItem(position);
            }
        }, 100);
    }
}
