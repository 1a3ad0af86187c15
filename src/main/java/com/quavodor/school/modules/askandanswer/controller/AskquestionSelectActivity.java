/*
 * Lets the user choose a subject and chapter for a question passed in through the intent, and
 * optionally a board and class other than the profile's, then posts the question with any attached
 * images. onCreate registers a receiver that closes the screen, reads the intent extras, wires the
 * spinners and writes the attached images to cache PNG files. It then requests subjects with tag
 * "ANA_SUBJECT". onAPIResponse routes each manager reply by its tag into setSubject, subjects, the
 * chapter dialog launch, or success and failure. The chapter chosen in AnaChapterDialogActivity
 * comes back through onActivityResult into selectedChapter, which onDoneClick needs before it
 * calls askQuestion.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerChapterSelectData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.Utils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One OnItemSelectedListener instance serves all three spinners, and onItemSelected tells them
 * apart by its parent argument. Every AskAnswerManager built here reports back through
 * onAPIResponse, which tells requests apart by the tag string passed with each call.
 */
public class AskquestionSelectActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, OnAPIResponseListener {

    private static final String TAG = "DEBUG123-AskquestionSelectActivity";
    /**
     * True while the profile's board and grade are used. It is set false once "change" is tapped,
     * and it chooses between the two branches of onDoneClick and setSubject.
     */
    private boolean isDissable = true;
    private Spinner boardSelector, classSelector, subjectSelector;
    private TextView chapterSelector;
    private ArrayList<Uri> mAskQuesImages;
    /**
     * Non-cancelable loader shown while subjects are fetched for a chosen board and class and
     * while the question is posted. hideLoader dismisses it.
     */
    private Dialog loginLoaderWaitDialog;
    private int gradeIdToComp;
    /**
     * Set by the "change" click so that the next onItemSelected callback fills the class spinner
     * from the selected board and preselects the profile grade. That callback then clears it.
     */
    private boolean openState;
    /**
     * Set right after the openState branch calls setSelection, so the callback that selection
     * triggers is swallowed once instead of resetting the class list again.
     */
    private boolean recalling;
    /**
     * Guards unregisterReceivers so the receiver is unregistered at most once.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Becomes true once any image has been written to the cache. onDoneClick then sends action
     * "forceAsk".
     */
    private boolean mHasImagesToSend = false;
    private List<AskAnswerChapterSelectData> chapterData;
    private AskAnswerChapterSelectData askanswerchapterselectObj;
    private List<ChapterData> chapterDataList;
    /**
     * Set only in onActivityResult from the chapter dialog's result. onDoneClick refuses to post
     * until it is non-null with a nonzero chapter id.
     */
    private ChapterData selectedChapter;
    private boolean isRepeat;
    private int questionId;
    private String mQuesToAsk;
    /**
     * Subject id from the intent. setSubject uses it to preselect the matching row, and 0 means no
     * preselection.
     */
    private int mSubjectId;
    private int mChapterId;
    /**
     * Maps "image[i]" keys to cache PNG files. It stays null when no images came with the intent;
     * otherwise it is passed to askQuestion and forwarded to SimilarQuestionActivity under
     * TAG_IMAGES_MAP.
     */
    private HashMap<String, File> mFileMap;
    private TextView boardGradeTxt, changeOptionTxt;
    private RelativeLayout changelayout;
    private RelativeLayout boardlayout, classlayout, subjectlayout, chapterlayout;
    /**
     * Subjects returned for the "ANA_SUBJECT" request. When set, setSubject prefers this list over
     * the application-wide subject list.
     */
    private List<SubjectData> fetchedSubjectDataList;
    public static final String TAG_IMAGES_MAP = "images_map";

    private int boardIdToComp;
    /**
     * When it equals "SIMILAR_QUESTIONS" (ignoring case), onDoneClick forces action "forceAsk" and
     * clears isRepeat.
     */
    private String navigationFrom;
    private ImageView backbutton;
    private LinearLayout llBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initializeUi, whose findViewById calls need the inflated
        // layout. initializeUi must run before initlizeListeners, which attaches to the views it
        // stores. getAnaSubjects is last; its reply runs setSubject again with the fetched list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_askquestion_selectcategory);
        registerReceivers();
        initializeUi();
        initlizeListeners();
        getAnaSubjects();
    }

    /** Method to send page view for Internal Tracking manager **/
    @Override
    public void sendInternalPageView() {
        // Reports this screen to internal tracking under the page name
        // "ana_ask_filter_choose_subject_chapter".
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(
                "ana_ask_filter_choose_subject_chapter"));
    }

    private void registerReceivers() {
        // Either of the two actions closes this screen. The receiver goes through the context's
        // registerReceiver, not LocalBroadcastManager, so it hears global broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        intentFilter.addAction("com.meritnaton.ACTION_FINISH");
        bReceiversRegistered = true;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        // The flag and null check make repeated calls do nothing after the first unregistration.
        if (bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceivers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test_instructions, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reuses the test-instructions menu and relabels its start_resume item with the "done"
        // text. onOptionsItemSelected routes that id to onDoneClick.
        menu.findItem(R.id.start_resume).setTitle(getResources().getString(R.string.SIMILARQUESTIONS_DONE));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlbSearch);
        mToolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up button shows a close icon, and android.R.id.home in onOptionsItemSelected
            // finishes the screen.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setTitle(getResources().getString(R.string.question_select_category));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.start_resume:
                onDoneClick();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void initializeUi() {

        // Missing int extras default to 0, which later code treats as no subject or chapter to
        // preselect. The chapter key is read as "chapter1d".
        mSubjectId = getIntent().getIntExtra("subjectId", 0);
        mChapterId = getIntent().getIntExtra("chapter1d", 0);
        // questionId and isRepeat come from the extras bundle. If the keys are absent, Bundle
        // returns 0 and false.
        questionId = getIntent().getExtras().getInt("questionId");
        isRepeat = getIntent().getExtras().getBoolean("isrepeat");
        mQuesToAsk = getIntent().getStringExtra("Askquestion");
        navigationFrom = getIntent().getStringExtra("navigation_from");
        // Null when the caller attached no images. In that case the resize step is skipped and
        // mFileMap stays null.
        mAskQuesImages = getIntent().getParcelableArrayListExtra("ask_ques_images");

        boardGradeTxt = (TextView) findViewById(R.id.s_askquestion_selectcategory_current_txt);
        changeOptionTxt = (TextView) findViewById(R.id.s_askquestion_selectcategory_changebutton);
        changelayout = (RelativeLayout) findViewById(R.id.s_askquestion_selectcategory_current_ll);
        boardlayout = (RelativeLayout) findViewById(R.id.s_askquestion_selectcategory_board_rl);
        classlayout = (RelativeLayout) findViewById(R.id.s_askquestion_selectcategory_class_rl);
        subjectlayout = (RelativeLayout) findViewById(R.id.s_askquestion_selectcategory_subject_rl);
        chapterlayout = (RelativeLayout) findViewById(R.id.s_askquestion_selectcategory_chapter_rl);

        //spinner
        boardSelector = (Spinner) findViewById(R.id.s_askquestion_selectcategory_board_spinner);
        classSelector = (Spinner) findViewById(R.id.s_askquestion_selectcategory_class_spinner);
        subjectSelector = (Spinner) findViewById(R.id.s_askquestion_selectcategory_subject_spinner);

        setupToolbar();
        // On finger-up, a subject adapter holding only one row means only the "Select Subject"
        // placeholder is present, for example after boardSetter's placeholder-only list. The toast
        // is shown and returning true consumes the event so the empty dropdown does not open.
        // Every other touch returns false and behaves normally.
        subjectSelector.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (subjectSelector.getAdapter().getCount() == 1) {
                        CommonUtils.showToast(AskquestionSelectActivity.this, "Please Select a Class");
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        // Same guard for the class spinner: one row means only the "Select Class" placeholder, so
        // the user is told to pick a board first.
        classSelector.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (classSelector.getAdapter().getCount() == 1) {
                        CommonUtils.showToast(AskquestionSelectActivity.this, "Please Select a Board");
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        chapterSelector = (TextView) findViewById(R.id.s_askquestion_selectcategory_chapter_spinner);

        boardSelector.setPrompt("Select Board");
        classSelector.setPrompt("Select Class");
        subjectSelector.setPrompt("Select Subject");


        // The loader dialog is built once here and reused by boardSetter and onDoneClick.
        // setCancelable(false) stops the back key from dismissing it while a request runs.
        loginLoaderWaitDialog = new Dialog(AskquestionSelectActivity.this, R.style.CustomDialogTheme);
        //set layout of custom dialog
        loginLoaderWaitDialog.setContentView(R.layout.dialog_loader);
        //set dialog parameters
        loginLoaderWaitDialog.setCancelable(false);

        setSubject();
        // The label shows the profile's board name and grade name joined by a hyphen. That pair is
        // what the default submission path in onDoneClick sends.
        boardGradeTxt.setText(QuavodorApplication.getInstance().getNewProfileData().getBoardName() + "-" +
                QuavodorApplication.getInstance().getNewProfileData().getGradeName());
        //setting subjects
        setSubject();
        //hiding dropdowns
        boardlayout.setVisibility(View.GONE);

        if (mAskQuesImages != null) {
            // Runs synchronously on the main thread during onCreate, so every picked image is
            // decoded and written before the screen finishes setting up.
            reduceImageSizeAndCreateFile(mAskQuesImages);
        }
    }

    /**
     * Each picked image is decoded at a reduced sample size, rotated by Utils.getRotatedBitmap and
     * written to a new PNG in the cache dir. Files are keyed "image[0]", "image[1]" and so on, in
     * the order of the Uri list. Any image written sets mHasImagesToSend, which forces action
     * "forceAsk".
     */
    private void reduceImageSizeAndCreateFile(ArrayList<Uri> mAskQuesImages) {

        // Rebuilt on each call, so any map from an earlier call is replaced.
        mFileMap = new HashMap<>();
        for (int i = 0; i < mAskQuesImages.size(); i++) {
            // Stays empty if opening or decoding throws IOException, and the check below then
            // skips this image.
            String cacheFileName = "";
            Uri uri = mAskQuesImages.get(i);

            try (InputStream inputStream = this.getContentResolver().openInputStream(uri)) {
                // inSampleSize shrinks each dimension by that factor while decoding. For example,
                // a value of 4 turns a 4000x3000 photo into a 1000x750 bitmap, so a fraction of
                // the memory is used.
                int inSampleSize = Utils.calculateBitmapSampleSize(this, uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                Bitmap newBitmap = Utils.getRotatedBitmap(bitmap, uri);
                cacheFileName = saveToFile(getCacheFilename(this), newBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // saveToFile returns null when compression fails or an exception is thrown. Failed
            // images are skipped without renumbering, so three picks where the second fails give
            // keys image[0] and image[2].
            if (cacheFileName == null || cacheFileName.isEmpty()) {
                continue;
            }

            File file = new File(cacheFileName);
            mFileMap.put("image[" + i + "]", file);
            mHasImagesToSend = true;
        }
    }

    /**
     * Writes the bitmap as PNG and returns the same path on success, or null if compress reports
     * false or any exception occurs. The quality value 100 has no effect because PNG is lossless.
     * Try-with-resources closes the stream on every path.
     */
    private String saveToFile(String imageFile, Bitmap bitmap) {
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return imageFile;
    }

    private String getCacheFilename(Context context) {
        // Builds a name from the cache directory and the current epoch milliseconds plus ".png",
        // for example <cacheDir>/1700000000000.png.
        return context.getCacheDir().getAbsolutePath() + "/" + new Date().getTime() + ".png";
    }

    private void initlizeListeners() {
        // Switches to choosing the board and class by hand. The flags are set before fillAdapter
        // because its setAdapter and setSelection lead to an onItemSelected callback that must see
        // openState as true and isDissable as false.
        changeOptionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION, GAConstants.ACTION_ANA_QUESTION_CATEGORY, GAConstants.LABEL_ANA_CHANGE, AskquestionSelectActivity.this);
                isDissable = false;
                openState = true;
                boardlayout.setVisibility(View.VISIBLE);
                classlayout.setVisibility(View.VISIBLE);
                changelayout.setVisibility(View.GONE);
                fillAdapter();

            }
        });
        // All three spinners share this activity as their listener, and onItemSelected branches on
        // which one fired.
        boardSelector.setOnItemSelectedListener(this);
        classSelector.setOnItemSelectedListener(this);
        subjectSelector.setOnItemSelectedListener(this);

        chapterSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The placeholder subject has id 0, so only a real subject starts the chapter
              // request. Its reply, tag "ANA_SUBJECT_TEXTBOOK_CHAPTERS", opens the chapter dialog
              // from onAPIResponse.
              SubjectData  passedSubject = (SubjectData) subjectSelector.getSelectedItem();

                if (passedSubject != null && passedSubject.getSubjectId() != 0) {
                    MLog.e(TAG, "subject id:::::::"+passedSubject.getSubjectId());
                    // This progress dialog comes from the base activity and is hidden at the end
                    // of onAPIResponse for every tag.
                    showProgressDialog(AskquestionSelectActivity.this);
                    AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), AskquestionSelectActivity.this);
                    askAnswerManager.getAnaChapters("ANA_SUBJECT_TEXTBOOK_CHAPTERS",passedSubject.getSubjectId());
                } else {
                    Toast.makeText(AskquestionSelectActivity.this, "Please Select a Subject", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Chooses the action, checks the selections in a fixed order and, when all are present, posts
     * the question. The action starts as "ask" and becomes "forceAsk" when coming from the
     * similar-questions screen or when images were attached. For example, arriving from
     * SIMILAR_QUESTIONS with no images gives "forceAsk" with isRepeat false.
     */
    private void onDoneClick() {

        Utils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION, GAConstants.ACTION_ANA_QUESTION_CATEGORY, GAConstants.LABEL_ANA_DONE, this);
        String action = "ask";

        if (navigationFrom != null && navigationFrom.equalsIgnoreCase("SIMILAR_QUESTIONS")) {
            action = "forceAsk";
            // This changes the field itself, so isRepeat stays false for every later tap on
            // "done".
            isRepeat = false;
        }
        if (mHasImagesToSend) {
            action = "forceAsk";
        }

        // Without a connection nothing is validated or sent; only the offline toast appears.
        if (NetworkUtils.isConnected(this)) {

                    // Default mode: the board and grade come from the profile, so only the subject
                    // and the chapter are checked here.
                    if (isDissable) {
                        if (subjectSelector != null && subjectSelector.getSelectedItem() != null && ((SubjectData) subjectSelector.getSelectedItem()).getSubjectId() != 0) {
                            if (selectedChapter != null && selectedChapter.getChapterId() !=0) {

                                if (loginLoaderWaitDialog != null && !loginLoaderWaitDialog.isShowing()) {
                                    loginLoaderWaitDialog.show();
                                }
                                int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
                                int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
                                // The profile grade goes through CommonUtils.getAppGradeId before
                                // it is sent. The manual branch below sends the class spinner's id
                                // unconverted.
                                int appGradeId = CommonUtils.getAppGradeId(boardId, gradeId);

                                // The parser gets the same values as the request. The manager
                                // reports back through onAPIResponse with tag
                                // "ASKANSWER_ASK_QUESTION_TAG", which leads to success or failure.
                                AskAnswerManager askanswermanager = new AskAnswerManager(new AskAnswerParser(boardId, appGradeId, selectedChapter.getChapterTextbookId(), questionId, ((SubjectData)subjectSelector.getSelectedItem()).getSubjectId(), selectedChapter.getChapterId(), mQuesToAsk,
                                        isRepeat, action), this);
                                askanswermanager.askQuestion("ASKANSWER_ASK_QUESTION_TAG",
                                        boardId, appGradeId, selectedChapter.getChapterTextbookId(), questionId, ((SubjectData)subjectSelector.getSelectedItem()).getSubjectId(), selectedChapter.getChapterId(), mQuesToAsk,
                                        isRepeat, action, mFileMap, false);


                                // This tracking event is sent only on the default path, not when
                                // the board and class were picked by hand.
                                Map<String, Object> map = new HashMap<>();
                                map.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
                                map.put("SubjectId", ((SubjectData)subjectSelector.getSelectedItem()).getSubjectId());
                                map.put("Chapter", selectedChapter.getChapterId());
                                map.put("Question ID", questionId);
                                com.quavodor.school.application.utilities.Utils.trackWebEngageEvent("Asked Question ",map);

                            } else {
                                Toast.makeText(this, "Please Select a Chapter", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Please Select a Subject", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Manual mode: board, class, subject and chapter are checked in that
                        // order, and the first one still on its id-0 placeholder gets a toast. A
                        // board id of 0 means the "Select Board" placeholder.
                        int boardId = 0;
                        if (boardSelector != null && boardSelector.getSelectedItem() != null && ((Board) boardSelector.getSelectedItem()).getId() != 0) {
                            boardId = ((Board) boardSelector.getSelectedItem()).getId();
                        }
                        if (boardId != 0) {
                            if (classSelector != null && classSelector.getSelectedItem() != null && ((Grade) classSelector.getSelectedItem()).getId() != 0) {
                                if (subjectSelector != null && subjectSelector.getSelectedItem() != null && ((SubjectData) subjectSelector.getSelectedItem()).getSubjectId() != 0) {
                                    if (selectedChapter != null && selectedChapter.getChapterId() !=0) {

                                        if (loginLoaderWaitDialog != null && !loginLoaderWaitDialog.isShowing()) {
                                            loginLoaderWaitDialog.show();
                                        }
                                        int gradeId = ((Grade) classSelector.getSelectedItem()).getId();

                                        AskAnswerManager askanswermanager = new AskAnswerManager(new AskAnswerParser(boardId, gradeId, selectedChapter.getChapterTextbookId(), questionId,
                                                ((SubjectData)subjectSelector.getSelectedItem()).getSubjectId(), selectedChapter.getChapterId(), mQuesToAsk,
                                                isRepeat, action), this);
                                        askanswermanager.askQuestion("ASKANSWER_ASK_QUESTION_TAG",
                                                boardId, gradeId, selectedChapter.getChapterTextbookId(), questionId, ((SubjectData)subjectSelector.getSelectedItem()).getSubjectId(), selectedChapter.getChapterId(), mQuesToAsk,
                                                isRepeat, action, mFileMap, false);


                                    } else {
                                        Toast.makeText(this, "Please Select a Chapter", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, "Please Select a Subject ", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Please Select a Class", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Please Select a Board", Toast.LENGTH_LONG).show();
                        }
                    }

                } else{
                    CommonUtils.showToast(this, "No Internet Access! Please check your network settings and " +
                            "try again.");
                }

}

    /**
     * There are three paths. A pending recalling flag swallows one callback. A pending openState
     * fills the class spinner whichever spinner fired. Otherwise the spinner in parent decides the
     * work.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (recalling) {
            recalling = false;
            return;
        }
        if (openState) {
            ClassAdapter classAdapter = (ClassAdapter) classSelector.getAdapter();
            List<Grade> classData = new ArrayList<>();
            // The grade list is taken from the selected Board and changed in place. The name check
            // keeps the placeholder from being inserted twice: grades [6, 7, 8] become [Select
            // Class, 6, 7, 8] the first time, and later passes find the placeholder at index 0 and
            // leave the list alone.
            classData = (((Board) boardSelector.getSelectedItem()).getGradeList());

            if (classData != null && !classData.get(0).getName().equalsIgnoreCase("Select Class")) {
                Grade g = new Grade();
                g.setName("Select Class");
                g.setId(0);
                classData.add(0, g);
            }
            if (classAdapter != null) {
                classAdapter.setClass(classData);
                classAdapter.notifyDataSetChanged();
            } else {
                classSelector.setAdapter(new ClassAdapter(this, R.layout.e_askanswer_spinner, classData));
            }
            int indexOfclassRcord = 0;
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            // The profile grade is converted with board 0 and then matched against each Grade id.
            // When a match is found its index is selected; otherwise the class spinner keeps its
            // current row.
            int CurrentAppgradeId = CommonUtils.getAppGradeId(0, gradeId);
            for (Grade g : classData) {
                if (CurrentAppgradeId == g.getId()) {
                    indexOfclassRcord = classData.indexOf(g);
                    MLog.e(TAG, "gradeId" + indexOfclassRcord);
                    classSelector.setSelection(indexOfclassRcord);
                    break;
                }
            }

            openState = false;
            // The setSelection above triggers one more onItemSelected, and this flag makes that
            // callback return at once.
            recalling = true;
        } else {
            MLog.e(TAG, "onItemselected" + parent);
            // A new board rebuilds the class list. A null grade list becomes a placeholder-only
            // list, and the selection goes back to "Select Class", so the user must choose a class
            // again before subjects are fetched.
            if (parent.equals(boardSelector)) {

                List<Grade> classData = new ArrayList<>();

                classData = (((Board) boardSelector.getSelectedItem()).getGradeList());

                if (classData != null && !classData.get(0).getName().equalsIgnoreCase("Select Class")) {
                    Grade g = new Grade();
                    g.setName("Select Class");
                    g.setId(0);

                    classData.add(0, g);
                }
                if (classData == null) {
                    classData = new ArrayList<>();
                    Grade g = new Grade();
                    g.setName("Select Class");
                    g.setId(0);

                    classData.add(0, g);

                }
                ClassAdapter classAdapter = (ClassAdapter) classSelector.getAdapter();

                if (classAdapter != null) {
                    classAdapter.setClass(classData);
                    classAdapter.notifyDataSetChanged();
                } else {
                    classSelector.setAdapter(new ClassAdapter(this, R.layout.e_askanswer_spinner, classData));
                }

                classSelector.setAdapter(new ClassAdapter(this, R.layout.e_askanswer_spinner, classData));
                int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
                classSelector.setSelection(0);
                MLog.e(TAG, "board Selector");
            } else if (parent.equals(classSelector)) {
                // A class change goes to setSubject. In manual mode that goes on to boardSetter,
                // which fetches subjects for the chosen board and class.
                setSubject();
            } else if (parent.equals(subjectSelector)) {

                // The placeholder subject has id 0, so picking it resets the chapter label instead
                // of looking up chapters.
                if (((SubjectData) subjectSelector.getSelectedItem()).getSubjectId() != 0) {
                    getChapterData((SubjectData) subjectSelector.getSelectedItem());
                    MLog.e(TAG, "select" + askanswerchapterselectObj);
                    if (selectedChapter != null) {
                        chapterSelector.setText(selectedChapter.getChapterName());
                    } else {
                        chapterSelector.setText("Select Chapters");
                    }
                } else {
                    chapterSelector.setText("Select Chapters");
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }
    private void setSubject() {
        MLog.e(TAG, "Current grade----" + QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        int CurrentAppgradeId = CommonUtils.getAppGradeId(0, gradeId);
        int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
        // In manual mode both the first branch and the final else call boardSetter, so subjects
        // are fetched for the spinners' board and class. Only the default mode builds the list
        // locally from the fetched or application-wide subjects.
        if (!isDissable && (boardId != ((Board) boardSelector.getSelectedItem()).getId() || CurrentAppgradeId != ((Grade) classSelector.getSelectedItem()).getId())) {
            boardSetter();
        } else if (isDissable) {

            List<SubjectData> subjectData = new ArrayList<>();
            // The list fetched with "ANA_SUBJECT" is preferred. The application-wide search list
            // is used only until that reply arrives.
            List<SubjectData> fullList = (fetchedSubjectDataList == null ? QuavodorApplication.getInstance().getSubjectListForSearch() : fetchedSubjectDataList);
            if (fullList == null) {
                // With no subject source at all, the screen closes.
                finish();
                return;
            }
            for (SubjectData s : fullList) {
                // skip subjects 9 and 29 and those hidden from Ask & Answer
                if (s.getSubjectId() == 9 || s.getSubjectId() == 29 || s.getHideInAskAns() != 0) {
                    continue;
                }
                subjectData.add(s);
            }
            // When every subject was filtered out, the screen closes and shows a toast.
            if (subjectData.size() == 0) {
                finish();
                CommonUtils.showToast(AskquestionSelectActivity.this, "Your Application is running low on memory ");
                return;
            }
            // The "Select Subject" placeholder with id 0 goes first unless it is already there.
            // Every id-0 check elsewhere depends on this.
            if (!subjectData.get(0).getName().equalsIgnoreCase("Select Subject")) {
                SubjectData s = new SubjectData();
                s.setName("Select Subject");
                s.setSubjectId(0);

                subjectData.add(0, s);

            }

            SubjectAdapter subjectAdapter = null;
            subjectAdapter = new SubjectAdapter(this, R.layout.e_askanswer_spinner, subjectData);

            subjectSelector.setAdapter(subjectAdapter);

            int count = 0;
            // Preselects the subject whose id equals mSubjectId. For example, mSubjectId 5 found
            // at index 3 selects row 3. If it is not found, count stays 0 and the placeholder
            // stays selected.
            if (mSubjectId != 0) {
                for (int i = 0; i < subjectData.size(); i++) {
                    if (mSubjectId == subjectData.get(i).getSubjectId()) {
                        count = i;
                        subjectSelector.setSelection(count, true);
                        break;
                    }
                }
            } else {
                subjectSelector.setSelection(count, true);
            }
            // When the chapter list has exactly one entry, that entry is used. Otherwise the entry
            // whose id equals mChapterId is used. If neither applies, askanswerchapterselectObj
            // keeps its earlier value, and when that is null the label reads "Select Chapter".
            chapterData = getChapterData(subjectData.get(count));
            if (chapterData != null) {
                if (chapterData.size() != 1) {
                    for (int i = 0; i < chapterData.size(); i++) {
                        if (chapterData.get(i).getChapterId() == mChapterId) {
                            askanswerchapterselectObj = chapterData.get(i);
                            break;
                        }
                    }
                } else {
                    askanswerchapterselectObj = chapterData.get(0);
                }

                if (askanswerchapterselectObj != null) {
                    chapterSelector.setText(askanswerchapterselectObj.getChapterName());
                } else {
                    chapterSelector.setText("Select Chapter");
                }
            }
        } else {
            boardSetter();
        }
    }

    /**
     * Keeps its own reference to the row list, and getCount and getItem read from it. setSubjects
     * can therefore swap the rows without touching ArrayAdapter's internal list, but the caller
     * must then call notifyDataSetChanged, as boardSetter does.
     */
    class SubjectAdapter extends ArrayAdapter<SubjectData> {

        private List<SubjectData> values;
        private Context context;

        public SubjectAdapter(Context context, int resourceId, List<SubjectData> SubjectData) {
            super(context, resourceId, SubjectData);
            this.context = context;
            // Shares the caller's list rather than copying it, so later changes to that list show
            // in the spinner after a refresh.
            this.values = SubjectData;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public SubjectData getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position. Nothing here reads ids; selection uses positions and
            // the objects returned by getItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is ignored. Lists are short, one
            // row per subject, class or board.
            View v = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);
            TextView text = (TextView) v.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            text.setText(values.get(position).getName());
            v.findViewById(R.id.row_separator).setVisibility(View.VISIBLE);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The dropdown uses the same row layout, separator included, as the collapsed spinner.
            return getView(position, convertView, parent);
        }

        public void setSubjects(List<SubjectData> values) {
            this.values = values;
        }
    }
    /**
     * Same pattern as SubjectAdapter, but for grades. onItemSelected uses setClass followed by
     * notifyDataSetChanged to swap the rows.
     */
    class ClassAdapter extends ArrayAdapter<Grade> {

        private List<Grade> values;
        private Context context;

        public ClassAdapter(Context context, int resourceId, List<Grade> Grade) {
            super(context, resourceId, Grade);
            this.context = context;
            this.values = Grade;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Grade getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);
            TextView text = (TextView) v.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            text.setText(values.get(position).getName());
            v.findViewById(R.id.row_separator).setVisibility(View.VISIBLE);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        public void setClass(List<Grade> values) {
            this.values = values;
        }
    }
    /**
     * Same pattern again, without a setter. fillAdapter builds a new BoardAdapter each time
     * "change" is tapped.
     */
    class BoardAdapter extends ArrayAdapter<Board> {

        private List<Board> values;
        private Context context;

        public BoardAdapter(Context context, int resourceId, List<Board> Board) {
            super(context, resourceId, Board);
            this.context = context;
            this.values = Board;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Board getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);
            TextView text = (TextView) v.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            text.setText(values.get(position).getName());
            v.findViewById(R.id.row_separator).setVisibility(View.VISIBLE);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }
    private List<AskAnswerChapterSelectData> getChapterData(SubjectData subject) {
        List<AskAnswerChapterSelectData> chapterData = new ArrayList<>();

        return chapterData;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (intent != null) {
            selectedChapter = (ChapterData) intent.getExtras().getSerializable("askanswer_chapter_intent");
            chapterSelector.setText(selectedChapter.getChapterName());
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * Copies the application's board list into a new list, so inserting the "Select Board"
     * placeholder leaves the shared list unchanged. It then selects the profile's board; for
     * example, profile board id 2 sitting first in the source list ends up at index 1. With no
     * match, the placeholder stays selected.
     */
    private void fillAdapter() {
        int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
        ArrayList<Board> spBoardData = new ArrayList<>();
        spBoardData.addAll(QuavodorApplication.getInstance().getCurrentBoardList());
        if(!spBoardData.get(0).getName().equals("Select Board"))
        {
            Board board=new Board();
            board.setName("Select Board");
            board.setId(0);
            spBoardData.add(0, board);
        }
        boardSelector.setAdapter(new BoardAdapter(this, R.layout.e_askanswer_spinner, spBoardData));
        for(Board b : spBoardData)

        {
           if(b.getId() == boardId)
           {
               int position = spBoardData.indexOf(b);
               boardSelector.setSelection(position);
               break;
           }
      }
    }
    /**
     * Handles subjects fetched for a chosen board and class. The placeholder is added when the
     * list is empty or lacks it. The selection resets to index 0, so the user must pick a subject
     * again.
     */
    public void subjects(List<SubjectData> subjectData) {
        // Checking isEmpty first means an empty reply still gets the placeholder instead of
        // failing on get(0). The placeholder is inserted into the list passed in.
        if(subjectData.isEmpty() || !subjectData.get(0).getName().equals("Select Subject"))
        {
            SubjectData subject=new SubjectData();
            subject.setName("Select Subject");
            subject.setSubjectId(0);
            subjectData.add(0, subject);
        }
        subjectSelector.setAdapter(new SubjectAdapter(this, R.layout.e_askanswer_spinner, subjectData));
        subjectSelector.setSelection(0, true);
        chapterData = getChapterData(subjectData.get(0));
        if (chapterData != null && !chapterData.isEmpty())
            chapterSelector.setText(chapterData.get(0).getChapterName());
        // Dismisses the loader that boardSetter showed before this fetch.
        hideLoader();
    }
    /**
     * Called when failed to loaded
     */
    public void failures() {
        // Reached when the subjects or chapter request returns a null result. It only hides the
        // loader and shows a toast, so the screen stays open.
        hideLoader();
        Toast.makeText(this, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();

    }

    /**
     * A message means the question was posted: a toast, finish, and two broadcasts. With no
     * message but with init data, the data is stored on the application object and
     * SimilarQuestionActivity opens. When both are null, only the loader is hidden.
     */
    public void success(String successMessage, AskandAnswerInitData askandanswerinitdataobject,String[] responesArray) {
        hideLoader();
        if(successMessage != null){
            CommonUtils.showToast(this, successMessage);
            // finish only asks for the activity to close, so the broadcast calls below still run.
            finish();
            Utils.sendBroadCast(this);
            Utils.getBundle(responesArray).putString("ask", "askvalue");
            sendBroadcast(this, responesArray);
        }else
        if (askandanswerinitdataobject != null ) {
            Bundle bundleobject = new Bundle();
            if(mFileMap != null){
                // HashMap and File are both Serializable, so the image map can travel in the
                // bundle to SimilarQuestionActivity.
                bundleobject.putSerializable(TAG_IMAGES_MAP, mFileMap);
            }
            bundleobject.putStringArray("basicarray", responesArray);
            QuavodorApplication.getInstance().setAskandAnswerInitData(askandanswerinitdataobject);
            CommonUtils.openActivity(this, null, SimilarQuestionActivity.class, false, bundleobject, 0);
        }
    }

    /**
     * The reply comes back with tag "ANA_SUBJECT"; onAPIResponse stores it in
     * fetchedSubjectDataList and rebuilds the subject spinner.
     */
    private void getAnaSubjects() {
        AskAnswerParser askAnswerParser = new AskAnswerParser();
        AskAnswerManager askAnswerManager = new AskAnswerManager(askAnswerParser, this);
        askAnswerManager.getAnaSubjects("ANA_SUBJECT");

    }

    /**
     * Sends a local broadcast with action "question_posted". It carries the bundle built from the
     * response array plus an "ask" entry, a "questionId" extra of the string "1", and a "message"
     * extra. Only receivers registered with LocalBroadcastManager in this process get it.
     */
    private void sendBroadcast(Activity context, String[] responesArray) {
        Bundle bundle = Utils.getBundle(responesArray);
        bundle.putString("ask", "askvalue");
        Intent s = new Intent();
        s.putExtra("questionId", "1");
        s.putExtras(bundle);
        s.setAction("question_posted");
        s.putExtra("message", "question_posted");
        LocalBroadcastManager.getInstance(context).sendBroadcast(s);
    }

    /**
     * Needs a connection. With a real board and class selected, it shows the loader and fetches
     * subjects with tag "ASK_AND_ANSWER_SUBJECT", sending both ids as strings; the reply goes to
     * subjects. Otherwise the subject spinner is reduced to the placeholder.
     */
    private void boardSetter() {

        if (NetworkUtils.isConnected(this)) {
            int boardId = ((Board) boardSelector.getSelectedItem()).getId();
            int classId = ((Grade) classSelector.getSelectedItem()).getId();
            // For example, with a board chosen but the class still on "Select Class" (id 0), the
            // else branch runs. This is the single-row state that makes the subject touch guard
            // show "Please Select a Class".
            if(boardId != 0 && classId != 0) {
                loginLoaderWaitDialog.show();
                boardId = ((Board) boardSelector.getSelectedItem()).getId();
                // boardIdToComp and gradeIdToComp record the pair just requested. The grade is
                // first converted by CommonUtils.getAppGradeId using the chosen board.
                int gradeId = CommonUtils.getAppGradeId(boardId, ((Grade) classSelector.getSelectedItem()).getId());
                boardIdToComp = boardId;
                gradeIdToComp = gradeId;
                AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
                askAnswerManager.getSubjects("ASK_AND_ANSWER_SUBJECT", String.valueOf(boardId), String.valueOf(gradeId));
            } else {
                //Setting placeholder subject
                List<SubjectData> subjectData = new ArrayList<>();
                SubjectData sub = new SubjectData();
                sub.setName("Select Subject");
                sub.setSubjectId(0);
                // The casts assume a SubjectAdapter is already set, which setSubject does in the
                // default mode before "change" can be tapped.
                subjectData.add(sub);
                ((AskquestionSelectActivity.SubjectAdapter) subjectSelector.getAdapter()).setSubjects(subjectData);
                ((AskquestionSelectActivity.SubjectAdapter) subjectSelector.getAdapter()).notifyDataSetChanged();
                subjectSelector.setSelection(0, true);
            }

        } else{
            Toast.makeText(this, "No Internet Access! Please check your network settings and " +
                    "try again.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reached when the post returns a false status. It shows the server's message and closes the
     * screen. Joining with "" turns a null message into the text "null".
     */
    public void failure(String Message){
        hideLoader();
        Toast.makeText(this,""+Message, Toast.LENGTH_LONG).show();
        finish();
    }
    /**
     * Dismisses only when the dialog is showing, so the many call sites can call it more than once
     * without effect.
     */
    private void hideLoader() {
        if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
            loginLoaderWaitDialog.dismiss();
        }
    }

    @Override
    public void onAPIResponse(AppData result, String tag) {
        if (tag.equals("ASKANSWER_ASK_QUESTION_TAG")) {
            AddAsnwerData addAsnwerData = null;
            // The assignment inside the condition casts the result once. A true status goes to
            // success; a false status goes to failure, which closes the screen; a null result only
            // hides the loader.
            if (result != null && (addAsnwerData = (AddAsnwerData) result).isStatus()) {
                success(addAsnwerData.getMessage(), addAsnwerData.getAskandAnswerInitData(), addAsnwerData.getResponseArray());
            } else if (result != null) {
                failure(((AddAsnwerData) result).getMessage());
            } else {
                hideLoader();
            }
        }else if(tag.equals("ASK_AND_ANSWER_SUBJECT")) {
            if(result != null){
                // A null result means the subject fetch for the chosen board and class failed, and
                // failures keeps the screen open.
                subjects((List<SubjectData>) result.getData());
            }else {
                failures();
            }
        }
        else if(tag.equals("ANA_SUBJECT")) {
            if(result != null){

                // Stored before setSubject so that setSubject builds the spinner from this list
                // instead of the application-wide one.
                fetchedSubjectDataList = (List<SubjectData>) result.getData();
                setSubject();
            }else {
                failures();
            }
        } else if (tag.equals("ANA_SUBJECT_TEXTBOOK_CHAPTERS")) {
            if (result != null) {
                chapterDataList = (List<ChapterData>) result.getData();
                // An empty chapter list shows a toast and the dialog is not opened.
                if(chapterDataList != null && chapterDataList.isEmpty()){
                    showLongToast("Sorry! Something went wrong. Please try again later.");
                } else {
                    SubjectData subjectData = (SubjectData) subjectSelector.getSelectedItem();
                    // The chapters are attached to the selected SubjectData, which is passed
                    // serialized to the dialog under "passedSubject". The result returns to
                    // onActivityResult with request code 1101.
                    subjectData.setChapterDataList(chapterDataList);
                    Intent in  = new Intent(AskquestionSelectActivity.this, AnaChapterDialogActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("passedSubject", subjectData);
                    in.putExtras(b);
                    startActivityForResult(in, 1101);
                }
                MLog.d("ssd", "sd");
            } else {
                failures();
            }
        }
            hideProgressDialog();
        }

    @Override
    public void onInternalServerError(String error, String tag) {
        hideLoader();
        hideProgressDialog();
        showShortToast(error);
    }

    @Override
    public void onAPIParsingException(final JSONException e, final String tag) {
        // runOnUiThread makes the dialog dismissal and toast run on the main thread, whichever
        // thread reports the parsing exception.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoader();
                hideProgressDialog();
                showShortToast(e.toString());
            }
        });
    }
}
