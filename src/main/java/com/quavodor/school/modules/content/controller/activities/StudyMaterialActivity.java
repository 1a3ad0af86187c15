/*
 * Shows one chapter's study material as swipeable lessons, with a right-side drawer that lists the
 * lessons. onCreate reads the chapter ids from the launching intent and registers a logout
 * receiver. It then gets the chapter's SLO ids, from local account data for a valid offline user
 * or through a "fetch_slos" request, joins them into a comma string and requests the HTML content
 * with "study_material_content_request". Both requests answer through onAPIResponse, keyed by
 * request id. A successful content response is cached in the application and shared preferences
 * before the lesson and lesson-list fragments are attached. The lesson fragment calls back here
 * for lesson titles, subject and book data, sliding to a lesson and closing the screen.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.fragments.FragmentLesson;
import com.quavodor.school.modules.content.controller.fragments.FragmentLessonList;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class StudyMaterialActivity extends BaseActivity implements
        FragmentLesson.FragmentCallBackHandler, OnAPIResponseListener {

    protected static final String TAG = "StudyMaterialActivity";
    private FragmentLesson lessonFragment;
    private ChapterStudyMaterial studyMaterial;
    /**
     * Guards unregisterReceivers so the receiver is unregistered at most once, and only after
     * registerReceivers ran.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    private Dialog mDialog;
    public ProgressBar mProgressBar;
    // For right sliding drawer
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer state kept by hand, written both by openCloseDrawer and by the toggle callbacks, so
     * the menu button knows whether to open or close.
     */
    protected boolean isOpen = false;
    private String mChapterName;
    private ArrayList<ChapterSlosData> mSlosDataList;
    /**
     * Stays true until openCloseDrawer first puts a fresh FragmentLessonList in the drawer; later
     * opens then reuse it unless setIsToLoadFragmentVal resets the flag.
     */
    private boolean mIsToLoadListFrag = true ;

    /**
     * Filled only on the offline path in onCreate; otherwise it stays null.
     */
    List<SloDetailsData> sloDetailsDatas;
    
    /**
     * Joined SLO ids, e.g. ids 12, 15 and 20 become "12,15,20"; built in onCreate on the offline
     * path or in the fetch_slos response.
     */
    String commaSepSloIds = "";
    private TextbookData mCurrTextBook;
    private SubjectData mCurrrentSub;
    private List<TextbookData> textBooks;
    private boolean mPassedFromSearch;
    private int mPassedSloId;

    private List<String> textbookNameList;
    
    private int mCuricullumId;
    private int mGradeId;
	public int mChapterId;
    public int mSubjectId;
    public int mTextBookId;

    public List<SloDetailsData> getSloDetailsDatas() {
        return sloDetailsDatas;
    }


    @Override
    public void sendInternalPageView() {
    	// Page view carries the subject, textbook and chapter ids taken from the intent.
    	sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("study_chapter_details")
                .setSubjectId(mSubjectId)
                .setTextBookId(mTextBookId)
                .setChapterId(mChapterId));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Window window = getWindow();
        // Keeps the screen awake while the student reads.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Empties FileManager's folder before any content for this chapter is requested.
        FileManager.getInstance().clearFolder();
        // Any exception during setup shows a toast and closes the screen.
        try {

            // Must run first: the toolbar title uses mChapterName and both requests use the ids
            // read here.
            getIntentValues();

            registerReceivers();

            setContentView(R.layout.s_study_material_lesson);

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            CommonUtils.setProgressBarColor(StudyMaterialActivity.this, mProgressBar);

            setupToolbar();

            // Offline users reuse SLO details stored locally for this chapter and skip the SLO
            // request when any are found.
            if (OfflineUtils.isValidOfflineUser) {
                showProgressBar(mProgressBar);
                AccountManager accountManager = new AccountManager();

                sloDetailsDatas = accountManager.getsloDataforChapter(mChapterId);

                if (sloDetailsDatas.size() > 0) {
                    for (int i = 0; i < sloDetailsDatas.size(); i++) {
                        // A comma follows every id except the last, so there is no trailing comma.
                        if (i != sloDetailsDatas.size() - 1) {
                            commaSepSloIds = commaSepSloIds + sloDetailsDatas.get(i).getSloId() + ",";
                        } else {
                            commaSepSloIds = commaSepSloIds + sloDetailsDatas.get(i).getSloId();
                        }
                    }


                    loadStudyHtmlData(commaSepSloIds);

                } else {
                    // No stored SLOs for this chapter, so they are fetched like for an online
                    // user.
                    fetchSloIds();
                }
            } else {
                fetchSloIds();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(StudyMaterialActivity.this, "Sorry,Something technically wrong please try again", Toast.LENGTH_LONG).show();
            finish();
        }


        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Zero insets let the custom toolbar content start at the left edge.
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mChapterName);
        }
        // In offline mode the toolbar is restyled, again showing the chapter name.
        if(SharedPrefUtils.getSwitchMode()) {
            CommonUtils.setToolbarOfflineMode(this, mChapterName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subject_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The drawer button toggles the lesson list; the flag decides whether a new list
            // fragment is loaded on this open.
            case R.id.right_dragger:
	            	openCloseDrawer(getIsToLoadFragment());
	            return true;
            case android.R.id.home:
                // The up arrow logs a Header_Back GA event, then returns like the back key.
                backButtonClick();
                return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Missing int extras default to 0 and the chapter name to "". If the intent has no extras at
     * all, getExtras gives null and the first getInt throws, which onCreate catches by closing the
     * screen. A passed SubjectData overrides the plain "subjectId" extra with its own id.
     */
    private void getIntentValues() {
        Intent currentIntent = getIntent();
        Bundle bundle = currentIntent.getExtras();
        mSubjectId = bundle.getInt("subjectId", 0);
        mTextBookId = bundle.getInt("textbookID", 0);
        mChapterId = bundle.getInt("chapter1d", 0);
        mPassedSloId = bundle.getInt("passedSloId", 0);
        mChapterName = bundle.getString("passedChapterName","");
        mPassedFromSearch = bundle.getBoolean("passed_from_search",false);
        mGradeId = bundle.getInt("gradeId",0);
        mCuricullumId = bundle.getInt("boardId",0);
        if(currentIntent.hasExtra("passedSubject")){
            mCurrrentSub = (SubjectData) bundle
                .getSerializable("passedSubject");
            mSubjectId = mCurrrentSub.getSubjectId();
        }
        if(currentIntent.hasExtra("passedTextbook"))
            mCurrTextBook = (TextbookData)bundle.getSerializable("passedTextbook");
    }

    /**
     * Shows the progress bar and starts the SLO request; the result comes back in onAPIResponse
     * under "fetch_slos".
     */
    private void fetchSloIds () {
    		showProgressBar(mProgressBar);
            StudyModuleParser studyModuleParser = new StudyModuleParser(this,mSubjectId,mChapterId,mTextBookId);
            StudyModuleManager moduleManager = new StudyModuleManager(
                    studyModuleParser, this);
            moduleManager.fetchSlosData(mChapterId,"fetch_slos");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume for app-event tracking.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Prefers the content held by the application and falls back to the copy in shared
     * preferences. If neither exists, getChapterStudyMaterialObj finishes the screen and
     * studyMaterial stays null.
     */
    private void setUpData() {
        studyMaterial = (ChapterStudyMaterial) QuavodorApplication.getInstance().getContent();
        MLog.e("DEBUG123-", "calling lession fragment sdsds" + studyMaterial);
        if (studyMaterial == null) {
            studyMaterial = getChapterStudyMaterialObj();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the base class tears down the activity.
        unregisterReceivers();
        super.onDestroy();
        studyMaterial = null;
        mCurrTextBook = null;
        textBooks = null;
        textbookNameList = null;
        mChapterName = null;
        // getChapterStudyMaterialObj also sets its result as the application's content, so that
        // object's lessons are the ones cleared here.
        if (getChapterStudyMaterialObj() != null) {
            getChapterStudyMaterialObj().setLessons(null);
        }
        System.gc();
    }

    private void unregisterReceivers() {
        // Setting the fields back makes a second call do nothing.
        if (bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // GA registration here is undone in onStop.
        AnalyticsHelper.registerGA(this,"Study_Material_Screen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    private void registerReceivers() {

        // broadcast action need to be listen
        final IntentFilter intentFilter = new IntentFilter();
        // Only the logout broadcast is handled; receiving it simply finishes this screen.
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");

        bReceiversRegistered = true; // set true

        // Closes this screen on logout
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }

        };

        registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * lessonFragment must already exist, because the toggle's field initializer reads its parent
     * layout when the toggle is built, not when the drawer moves.
     */
    public void setUpDrawer() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.s_study_material_drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.END);

    	ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 
		R.string.drawer_open, R.string.drawer_close){
    		LinearLayout studyMaterialParentLayout = lessonFragment.getStudyMaterialParent();
   		  
   			@Override
   			public void onDrawerOpened(View view) {
   				isOpen = true;
                // While the drawer is open the lesson content is disabled so touches do not reach
                // it; onDrawerClosed enables it again.
                CommonUtils.enableDisableViewGroup(studyMaterialParentLayout, false);

      			CommonConstants.CURRENT_PAGE_CATEGORY currentPageCategory = SharedPrefUtils.getCurrentPageType();
    	        AnalyticsHelper.trackGAEvent(new GAAnalytics(), 
    	        		new GAEvent(currentPageCategory.toString(),"Lesson_List_Slider","Lesson_Slider"), StudyMaterialActivity.this);
  				super.onDrawerOpened(view);
   				sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("open_drawer_study_chapter_details")
                            .setSubjectId(mSubjectId).setTextBookId(mTextBookId).setChapterId(mChapterId));
            }

   			@Override
   			public void onDrawerClosed(View view) {
   				isOpen = false;
                   CommonUtils.enableDisableViewGroup(studyMaterialParentLayout, true);
  				super.onDrawerClosed(view);
   				sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("close_drawer_study_chapter_details")
                            .setSubjectId(mSubjectId).setTextBookId(mTextBookId).setChapterId(mChapterId));
  			}

		};
    	// The toggle is attached as the drawer listener, so these callbacks fire for swipes as
    	// well as for button presses.
    	mDrawerLayout.setDrawerListener(toggle);

    }
    
    /**
     * Does nothing until setUpDrawer has found the drawer layout. Each call logs a
     * Lesson_List_Slider GA event, then opens or closes by the isOpen flag rather than by asking
     * the drawer.
     */
    public void openCloseDrawer(boolean isToLoadFragment) {
        if (mDrawerLayout == null) {
            return;
        }
 		CommonConstants.CURRENT_PAGE_CATEGORY currentPageCategory = SharedPrefUtils.getCurrentPageType();
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), 
        		new GAEvent(currentPageCategory.toString(),"Lesson_List_Slider","Lesson_Slider"), StudyMaterialActivity.this);
        
         
    	if (!(isOpen)) {
            mDrawerLayout.openDrawer(Gravity.END);
            isOpen = true;
            // On the first open a new FragmentLessonList replaces ll_fragment2, and the flag is
            // cleared so later opens keep it.
            if(isToLoadFragment) {
            	mIsToLoadListFrag = false;
                FragmentLessonList fragmentLessonList = new FragmentLessonList();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ll_fragment2, fragmentLessonList)
                        .commit();
            }
        } else {
            mDrawerLayout.closeDrawers();
            isOpen = false;
        }
    }
    private void backButtonClick() {
    	CommonConstants.CURRENT_PAGE_CATEGORY currentPageCategory = SharedPrefUtils.getCurrentPageType();
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), 
        		new GAEvent(currentPageCategory.toString(),"Header_Back","Header_Back"), StudyMaterialActivity.this);
        
    	// Hands the launching intent back as RESULT_OK.
    	Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();    	
    }


    @Override
    public void onBackPressed() {

        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void sendBackReturnIntent() {
        // Unlike the back paths, this returns a new, empty intent with RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Titles come back in the stored lesson order. With no loaded material the screen finishes and
     * null is returned, so callers must handle null.
     */
    @Override
    public List<String> getLessonNameList() {
        List<String> list = new ArrayList<String>();
        if (studyMaterial == null) {
            finish();
            return null;
        }
        List<Lesson> lessons = studyMaterial.getLessons();
        for (Lesson lesson : lessons) {
            list.add(lesson.getLessonTitle());
        }
        return list;
    }
    
	/**
	 * Closes the drawer and tells the lesson fragment to show the lesson at that index; both
	 * mDrawerLayout and lessonFragment must already be set.
	 */
	@Override
	public void slideContent(int index) {
		
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
		MLog.e("StudyMaterialActivity", "drawer closed");
		lessonFragment.slideLessonHtml(index, true);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
        AppEventsLogger.activateApp(this);
        // The page category stored here is read by the GA events sent from the drawer and the back
        // button.
        SharedPrefUtils.putCurrentPageType(CommonConstants.CURRENT_PAGE_CATEGORY.Study_Consumption_Page);
    }

	@Override
	public SubjectData getCurrSubject() {
		return mCurrrentSub;
	}

	@Override
	public int getSubjectId() {
		return mSubjectId;
	}

	@Override
	public TextbookData getCurrentBook() {
		return mCurrTextBook;
	}

	/**
	 * Reads the saved material from shared preferences. When there is none it finishes the screen
	 * but still returns null; otherwise it also becomes the application's current content.
	 */
	public ChapterStudyMaterial getChapterStudyMaterialObj() {
        ChapterStudyMaterial data = SharedPrefUtils.getChapterStudyMaterial(this);
        if (data == null) {
            finish();
        } else {
            QuavodorApplication.getInstance().setContent(data);
        }
        return data;
	}

    /**
     * Three branches: success handled by request id, failure handled by request id, and a null
     * response that only hides the progress bar.
     */
    @Override
    public void onAPIResponse(AppData obj, String requestID) {

        if ((obj != null) && obj.isSucceeded()) {
            switch (requestID) {
                case "fetch_slos":

                    if (obj.getData() != null) {
                        // A null payload becomes an empty list, so sorting and joining still run
                        // and an empty id string is sent.
                        mSlosDataList = (ArrayList<ChapterSlosData>) obj.getData();
                    } else {
                        mSlosDataList = new ArrayList<ChapterSlosData>();
                    }

                    // Sorting comes before storing and joining, so the ids are requested in flow
                    // order.
                    sortSlosAsPerFlow();

                    /** store slo data **/
                    setSloDataList(mSlosDataList);


                    /* sloIds */
                    for (int i = 0; i < mSlosDataList.size(); i++) {
                        if (i != mSlosDataList.size() - 1) {
                            commaSepSloIds = commaSepSloIds + mSlosDataList.get(i).getSloId() + ",";
                        } else {
                            commaSepSloIds = commaSepSloIds + mSlosDataList.get(i).getSloId();
                        }
                    }


                    loadStudyHtmlData(commaSepSloIds);

                    break;
                case "study_material_content_request":
                    // The content is stored in both the application and shared preferences, so
                    // setUpData and later getChapterStudyMaterialObj calls can find it.
                    hideProgressBar(mProgressBar);
                    QuavodorContent data = (QuavodorContent) obj;
                    QuavodorApplication.getInstance().setContent(data);
                    SharedPrefUtils.writeObject(data, this);
                    setUpData();
                    initializeFragments();
                    break;
            }

        } else if ((obj != null) && !obj.isSucceeded()) {
            hideProgressBar(mProgressBar);
            switch (requestID) {
                case "fetch_slos":
                    // A fetch_slos failure with an empty message only hides the progress bar and
                    // leaves the screen open.
                    if (!TextUtils.isEmpty(obj.getErrorMessage())) {
                        final String msg = obj.getErrorMessage();
                        final int errCode = obj.getErrorCode();
                        // Error code 10002 goes to the shared handler; any other code shows the
                        // message and closes the screen on the UI thread.
                        if (errCode == 10002) {
                            handleCommonErrors(obj);
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(StudyMaterialActivity.this, msg, Toast.LENGTH_SHORT)
                                            .show();
                                    finish();
                                }

                            });
                        }
                    }
                    break;

                case "study_material_content_request":
                    QuavodorContent QuavodorContent = (QuavodorContent) obj;
                    // Error code 11055 with a message goes to the shared handler; every other
                    // content failure is handled by CommonUtils and the screen closes.
                    if ((!TextUtils.isEmpty(QuavodorContent.getErrorMessage()))
                            && (QuavodorContent.getErrorCode() == 11055)) {
                        handleCommonErrors(obj);
                    } else {
                        handleErrors(QuavodorContent);
                        finish();
                    }
                    break;
            }
        } else {
            hideProgressBar(mProgressBar);
        }

    }

    /**
     * Sorts ascending by the flow of each SLO's first chapter-details entry; for example flows 3,
     * 1, 2 come out as 1, 2, 3. Each SLO needs at least one chapter-details entry, or get(0)
     * throws.
     */
    private void sortSlosAsPerFlow () {
        Collections.sort(mSlosDataList, new Comparator<ChapterSlosData>() {
            @Override
            public int compare(ChapterSlosData obj1, ChapterSlosData obj2) {
                // Ascending order
                return Integer.valueOf(((ChapterDetails) obj1.getChapterDetails().get(0)).getFlow())
                        .compareTo(Integer.valueOf(((ChapterDetails) obj2.getChapterDetails().get(0)).getFlow()));
            }
        });
    }

    private void loadStudyHtmlData(String sloIds) {

        // Records the current subject, textbook, chapter, grade and board for offline use, with ""
        // and -1 for the remaining values.
        OfflineUtils.putOfflineData(mSubjectId, mTextBookId, mChapterId, mGradeId, mCuricullumId, "", -1, -1);

        StudyModuleParser studyModuleParser = new StudyModuleParser(this,mSubjectId,mChapterId,mTextBookId);
        // The parser gets mSlosDataList as it was last set, either by the fetch_slos response or
        // by setSloDataList.
        studyModuleParser.setSloDataList(mSlosDataList);
        StudyModuleManager moduleManager = new StudyModuleManager(
        		studyModuleParser, this);

        moduleManager.fetchStudyMaterialHtmlContent(sloIds, String.valueOf(mChapterId), String.valueOf(mTextBookId),
                "study_material_content_request");
    }

    /**
     * Does nothing when no material was found. Otherwise it attaches the lesson fragment to
     * ll_fragment1 and a lesson list to ll_fragment2.
     */
    private void initializeFragments() {

    	if( studyMaterial != null) {
    		lessonFragment = new FragmentLesson();
    		FragmentLessonList fragmentLessonList = new FragmentLessonList();
    		
    		Bundle bundle = new Bundle();
    		// Only when opened from search does the lesson fragment get the SLO to jump to.
    		if(mPassedFromSearch){
                bundle.putInt("passedSloId", mPassedSloId);
                bundle.putBoolean("passed_from_search", true);
    		}
            bundle.putInt("textbookID",mTextBookId);
            bundle.putInt("subjectId",mSubjectId);
            bundle.putInt("chapter1d",mChapterId);
            lessonFragment.setArguments(bundle);

            // commitAllowingStateLoss lets these commits go through even if the response arrives
            // after the activity state was saved, where commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ll_fragment1, lessonFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ll_fragment2, fragmentLessonList).commitAllowingStateLoss();
        }

    }
    
    private void handleErrors(QuavodorContent QuavodorContent) {

        CommonUtils.handleErrorCases(QuavodorContent, this);
    }

    /**
     * Network and parsing failures only hide the progress bar and show a toast; unlike failed
     * content responses, the screen stays open.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestID) {
        hideProgressBar(mProgressBar);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestID) {
        hideProgressBar(mProgressBar);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void setSloDataList(ArrayList<ChapterSlosData> list) {
        this.mSlosDataList = list;
    }

    public ArrayList<ChapterSlosData> getSloDataList () {
        return mSlosDataList;
    }


    /**
     * Looks the bar up lazily, so callers get it even before onCreate has assigned it.
     */
    public ProgressBar getProgressBar () {
        if (mProgressBar == null) {
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        }
        return mProgressBar;
    }
    
    public boolean getIsToLoadFragment() {
    	return mIsToLoadListFrag;
    }

    public void setIsToLoadFragmentVal(boolean isToLoadFragment) {
    	mIsToLoadListFrag = isToLoadFragment;
    }
    
    public int getSubjId(){
    	return mSubjectId; 
    }

    public int getTextBookId(){
    	return mTextBookId; 
    }
    
    public int getChapterId(){
    	return mChapterId; 
    }

    public int getPassedSloId(){
    	return mPassedSloId; 
    }

    public int getCuricullumId() {
    	return mCuricullumId;
    }
    
    public int getGradeId() {
    	return mGradeId;
    }

}
