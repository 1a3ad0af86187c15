/*
 * Resolves app API requests to content stored on the device and delivers the parsed result as if
 * it had come from the network. A caller first stores the listener, parser, request tag and error
 * callback on the shared singleton with setParams. It then asks getOfflineDataPath for a location,
 * which checks the tag against a whitelist and the user through OfflineUtils before routing by tag
 * to a decode method, and passes the result to getData. DataLoaderTask reads the stored content
 * with the purchase key and temp dirs, parses it off the main thread and calls the listener. Most
 * decode methods read ids from the application's OfflineData and try each mapped board/grade
 * product in order, keeping the first file that exists. Because the tag and callbacks live in
 * instance fields, setParams must run before the other calls, and a later setParams replaces them
 * for any task still running.
 */
package com.quavodor.school.modules.mnOffline.model.manager;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance, holds the state of the offline request
 * currently being served.
 */
public class OfflineManager extends Manager {

    private String TAG = "OfflineManager";
    private static final boolean BY_PASS_USER_ID_CHECK = false;

    // Product features
    public interface ProductType {
        int TABLET_OFFLINE = 1;
        int SDCARD_OFFLINE = 2;
    }

    // features
    private interface ContentType {
        String REVISION_NOTES = "revision_notes";
        String STUDY_MATERIAL = "study_material";
        String STUDY_MATERIAL_TOPIC_TEST = "question";
        String STUDY_MATERIAL_VIDEO = "video";
    }

    /**
     * Called from onPostExecute of both loader tasks, so it runs on the main thread with the
     * parsed AppData.
     */
    private Response.Listener<AppData> responseOk;
    /**
     * Drives both the whitelist in isValidOffineUrl and the routing in decodeUrl, and is passed to
     * the parser, so one value decides which file is read and how it is parsed.
     */
    private String requestTag;
    private ApiParser apiParser;
    private ParsingExceptionCallback parsingExceptionCallback;
    private PurchaseDetailData purchaseDetailData;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile OfflineManager instance;
    /**
     * Lazily filled by getTempDir and then reused for every read.
     */
    private String tempDir;
    private String tempPdfDir;

    /**
     * Compares the given id with the id FileManager has stored. An empty id or "-1" is rejected at
     * once. A mismatch also triggers setOfflineError, so an unauthorized id is reported as a side
     * effect of the check.
     */
    public static boolean isThisValidUser(String geturID) {
        // this means user data is useless, Report error
        if (TextUtils.isEmpty(geturID) || geturID.equals("-1")) {
            return false;
        } else {
            // The incoming id goes through CUtils.mnMdN before the comparison, so the stored id
            // must already be in that same form for a match.
            String userID = CUtils.getInstance().mnMdN(geturID);
            String getUserFromSharePref = FileManager.getInstance().getUserId();
            // When no id is stored, the method falls through to false without reporting any error.
            if (getUserFromSharePref != null) {
                if (getUserFromSharePref.equals(userID)) {
                    return true;
                } else {
                    setOfflineError(userID);
                    return false;
                }
            }

        }
        return false;

    }

    /**
     * Walks every directory under the FileManager root and collects the names of those whose
     * activation key file yields a user md5. The names are sent as one 501 offline error, for
     * example "501#folderA#folderB". Nothing is sent when the root has no entries or no folder
     * qualifies.
     */
    private static void setOfflineError(String notAuthorizeUserId) {
        // find total folder dir
        String errorCode = "";
        final File rootDir = new File(FileManager.getInstance().getRootDir().getPath());
        File[] fileList = rootDir.listFiles();
        if (fileList == null || fileList.length == 0) {
            // this means no folder found
            return;
        } else {

            for (File folderName : fileList) {
                if (folderName.isDirectory()) {
                    // this is folder
                    String name = folderName.getName();
                    // Folder names are expected to have at least five "_"-separated parts, with
                    // integers at index 2 (board) and index 4 (grade). For example, "a_b_3_c_10"
                    // gives board 3 and grade 10. Any other name makes the parse or index access
                    // throw.
                    String[] split = name.split("_");
                    int gradeId = Integer.parseInt(split[4]);
                    int boardId = Integer.parseInt(split[2]);
                    String boardGradeDirPath = FileManager.getInstance().getBoardGradeDirPath(boardId, gradeId);
                    if (boardGradeDirPath != null) {
                        File file = new File(boardGradeDirPath + File.separator
                                + FileManager.FileType.PRODUCT_ACTIVATION_KEY_FILE);
                        // Only folders whose board/grade path resolves and whose key file exists
                        // are read. Others are skipped silently.
                        if (!TextUtils.isEmpty(file.getPath()) && file.exists()) {
                            String s_key = FileManager.getInstance().readFile(file.getPath());
                            // Newlines are stripped and the text trimmed before extraction, so a
                            // key file saved with line breaks still produces the same key.
                            String key = s_key.replace("\n", "").trim();
                            String md5 = FileManager.getInstance().extractUserMd5(key);
                            if (TextUtils.isEmpty(md5) == false) {
                                errorCode += "#" + name;
                            }
                        }

                    }

                }
            }
            // An empty errorCode means no folder carried a user md5, so there is nothing to
            // report.
            if (!TextUtils.isEmpty(errorCode)) {
                // when error code is blank no need to send this error code
                OfflineUtils.setOfflineError(501, "501" + errorCode);
            }
        }

    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static OfflineManager getInstance() {
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the callbacks, parser and tag that the decode methods and loader tasks read later.
     * Because the instance is shared, each call overwrites the values left by the previous
     * request.
     */
    public void setParams(String apiUrl, Response.Listener<AppData> responseOk, Response.ErrorListener nullResponseOk,
                          ApiParser apiParser, String requestTag, ParsingExceptionCallback parsingExceptionCallback) {

        this.responseOk = responseOk;
        this.apiParser = apiParser;
        this.requestTag = requestTag;
        this.parsingExceptionCallback = parsingExceptionCallback;

    }


    // this function check  if the request Api Url is available in offline DB or not,
// if yes, check whether the user is valid or not to access offline data
    public String getOfflineDataPath(String apiUrl) {
        // very first check, if the request is valid for offline content
        if (!isValidOffineUrl(apiUrl)) {
            // Null is returned both for a tag outside the whitelist and for a user rejected by
            // OfflineUtils.validateUser, so the result alone does not tell the two apart.
            // Otherwise decodeUrl supplies the value. For chapter_call_tagSS on data version 2 or
            // later, that value is assembled JSON text rather than a file path.
            return null;
        } else if (OfflineUtils.validateUser()) {
            // proceed, further validation
            return decodeUrl(apiUrl);
        } else {
            return null;
        }
    }

    /**
     * Only requestTag is examined; the URL argument plays no part. Switching on a String throws
     * NullPointerException when the value is null, so setParams must have set the tag first.
     */
    private boolean isValidOffineUrl(String apiRequest) {
        MLog.d(TAG, "requestTag->\t" + requestTag);
        switch (requestTag) {
            case "study_material_content_request":
            case "get_videos":
            case "topic_test":
            case "fetch_rev_notes_data":
            case "chapter_call_tagSS":
            case "ncert_solutions_content_request":
            case "textbook_solutions_content_request":
            case "get_test_list_tag":
            case "get_test_instructions_tag":
            case "get_test_proceed_tag":
            case "get_test_questions_tag":
            case "save_test_tag":
            case "finish_descriptive_test_tag":
            case "get_test_stats_tag":
            case "get_test_stats_content_tag":
            case "get_test_stats_for_report_tag":
            case "get_test_stats_of_attempt_tag":
            case "board_paper_data":
            case "request_tag_get_o_test_instructions":
            case "request_tag_start_o_test":
            case "request_tag_get_o_test_questions":
            case "request_tag_save_o_test_questions":
            case "request_tag_finish_o_mcq_test":
            case "request_tag_get_single_o_test_stats":
            case "get_attempt_history":
            case "TOPIC_WISE_REPORT_TAG":
            case "REQUEST_TAG_GET_TIMEREPORT":
            case "get_videos_req_tag":
            case "get_o_test_stats_tag":
            case "get_o_test_list_tag":
                return true;
            default:
                return false;
        }

    }

    /**
     * Maps each tag to the decoder for its content type. get_videos_req_tag and
     * TOPIC_WISE_REPORT_TAG pass the whitelist but have no case here, so they reach default and
     * give null.
     */
    @Nullable
    private String decodeUrl(String subsetApiUrl) {
        MLog.d(TAG, "requestTag->\t" + requestTag);

        switch (requestTag) {
            case "study_material_content_request":
                return decodeStudyMaterialUrl(subsetApiUrl);
            case "topic_test":
                return decodeStudyMaterialTopicTesttUrl(subsetApiUrl);
            case "get_videos":
                return decodeStudyVideoUrl(subsetApiUrl);
            case "fetch_rev_notes_data":
                return decodeRevisionNoteslUrl(subsetApiUrl);
            // get listing page data
            case "chapter_call_tagSS":
                return decodeListingApiUrl(subsetApiUrl);
            // ncert and book solutio data

            case "ncert_solutions_content_request":
            case "textbook_solutions_content_request":
                return decodeNcertApiUrl(subsetApiUrl);

            case "get_test_list_tag":
            case "get_test_instructions_tag":
            case "get_o_test_list_tag":
            case "request_tag_get_o_test_instructions":
                return decodeChapterTestListUrl(subsetApiUrl);
            case "get_test_proceed_tag":
            case "request_tag_start_o_test":
                return decodeTestProceed(subsetApiUrl);
            case "get_test_questions_tag":
            case "request_tag_get_o_test_questions":
                // Question requests always use the timed layout without option numbers.
                // decodeStudyVideoUrl asks for the opposite combination.
                return decodeTestQuestions(true, false);
            case "save_test_tag":
            case "finish_descriptive_test_tag":
            case "request_tag_save_o_test_questions":
            case "request_tag_finish_o_mcq_test":
                return decodeSaveTest();

            case "get_test_stats_tag":
            case "get_test_stats_content_tag":
            case "get_test_stats_for_report_tag":
            case "get_test_stats_of_attempt_tag":
            case "get_o_test_stats_tag":
                return decodeTestStats(subsetApiUrl);
            case "board_paper_data":
                return decodeBoardPaperDataUrl(subsetApiUrl);

            case "request_tag_get_single_o_test_stats":
                return decodeSingleTestStats(subsetApiUrl);
            case "get_attempt_history":
            case "REQUEST_TAG_GET_TIMEREPORT":
                return decodeAttemptHistoryTestStats(subsetApiUrl);

            default:
                return null;
        }
    }

    /**
     * Takes ids by position after splitting on "=". For
     * "chapterId=48&chapId=48&id=44&subjectId=30", the split gives
     * ["chapterId","48&chapId","48&id","44&subjectId","30"]. Index 2 cut at "&" gives chapter 48,
     * and index 3 gives textbook 44. The subject id is taken from OfflineData, not from the URL.
     */
    private String decodeNcertApiUrl(String subsetApiUrl) {
        String[] array = subsetApiUrl.split("=");
        //chapterId=48&chapId=48&id=44&subjectId=30
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int subjectId = offlineData.getSubjectId();
            // Board and grade come from the user profile, not from the mapped product list, so
            // only the profile's own board/grade folder is checked.
            int board = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int grade = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            String chapterId_s = array[2];
            String[] split1 = chapterId_s.split("&");
            int chapterId = Integer.valueOf(split1[0]);
            String textbookId_s = array[3];
            String[] split2 = textbookId_s.split("&");
            int testbookId = Integer.valueOf(split2[0]);
            return FileManager.getInstance()
                    .getNcertSolutionJsonFilePath(board, grade, subjectId, testbookId, chapterId);
        }
        return null;
    }

    // this function return path of requested data to fatch, null if invalid
    private String decodeListingApiUrl(String subsetApiUrl) {

        // From data version 2 the listing is no longer one file. It is built by merging every
        // course file, and the result is JSON text rather than a path.
        if (FileManager.getInstance().getDataVersion() >= 2) {
            // new data version. this has multiple combination of course,
            //will get details decode url
            return decodeSubjectApiUrl(subsetApiUrl);
        }

        NewProfileData userProfile = QuavodorApplication.getInstance().getNewProfileData();
        int grade = userProfile.getGradeId();
        int board = userProfile.getBoardId();
        return FileManager.getInstance().getListingJsonFilePath(board, grade);
    }

    /**
     * Chooses the listing file from the test category and feature stored in OfflineData. Category
     * 6 with any non-empty feature uses the test-prep listing. Category 1 needs feature "1",
     * category 2 needs "3,5", and category 0 needs "4". Any other pair, or no existing file in any
     * mapped product, returns null.
     */
    private String decodeChapterTestListUrl(String subsetApiUrl) {

        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int chapterId = offlineData.getChapterId();
            int testbookId = offlineData.getTextbookId();
            int subjectId = offlineData.getSubjectId();
            String feature = offlineData.getFeature();
            if (TextUtils.isEmpty(feature)) {
                return null;
            }
            // Products are tried in list order and the first one whose file exists wins, so when
            // several products hold the same content, the earlier one is used.
            List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
            // For category 6 the feature string itself is part of the path lookup, so each feature
            // value reads its own listing file.
            if (offlineData.getTestCategory() == 6) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String testPrepTestListingJsonFilePath =
                            FileManager.getInstance().getTestPrepTestListingJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), feature);
                    if (!TextUtils.isEmpty(testPrepTestListingJsonFilePath)
                            && new File(testPrepTestListingJsonFilePath).exists()) {
                        return testPrepTestListingJsonFilePath;
                    }

                }
            } else if (offlineData.getTestCategory() == 1
                    && feature.equals("1")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String testListingJsonFilePath = FileManager.getInstance()
                            .getTestListingJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, testbookId, chapterId);
                    if (!TextUtils.isEmpty(testListingJsonFilePath) && new File(testListingJsonFilePath).exists()) {
                        return testListingJsonFilePath;
                    }

                }
            } else if (offlineData.getTestCategory() == 2
                    && feature.equals("3,5")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String sampleTestListingJsonFilePath = FileManager.getInstance()
                            .getSampleTestListingJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId);
                    if (!TextUtils.isEmpty(sampleTestListingJsonFilePath) && new File(sampleTestListingJsonFilePath).exists()) {
                        return sampleTestListingJsonFilePath;
                    }

                }
            } else if (offlineData.getTestCategory() == 0
                    && feature.equals("4")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String boadPaperListingJsonFilePath = FileManager.getInstance()
                            .getBoadPaperListingJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId);
                    if (!TextUtils.isEmpty(boadPaperListingJsonFilePath) && new File(boadPaperListingJsonFilePath).exists()) {
                        return boadPaperListingJsonFilePath;
                    }

                }
            } else {
                return null;
            }
        }
        return null;
    }

    private String decodeStudyMaterialUrl(String subsetApiUrl) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int chapterId = offlineData.getChapterId();
            int testbookId = offlineData.getTextbookId();
            int subjectId = offlineData.getSubjectId();

            // ge sloId from chapter
            List<SloDetailsData> sloList = new AccountManager().getsloDataforChapter(chapterId);
            // Study material is keyed by an SLO as well as the chapter. Only the first SLO
            // returned for the chapter is used, and a chapter with none yields null.
            if (!sloList.isEmpty()) {
                int sloId = sloList.get(0).getSloId();
                List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String studyMaterialJsonFilePath = FileManager.getInstance()
                            .getStudyMaterialJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(),
                                    subjectId, testbookId, chapterId, sloId);
                    if (!TextUtils.isEmpty(studyMaterialJsonFilePath) && new File(studyMaterialJsonFilePath).exists()) {
                        return studyMaterialJsonFilePath;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Public so other code can ask for alternate question layouts. hasTiming and addOptionNumber
     * go straight to the FileManager path builders. Category 6 accepts feature "5" (sample
     * questions) or "3" (solved papers), category 1 needs "1", and category 2 needs "3,5".
     */
    public String decodeTestQuestions(boolean hasTiming, boolean addOptionNumber) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int chapterId = offlineData.getChapterId();
            int testId = offlineData.getTestId();
            int subjectId = offlineData.getSubjectId();
            int textbookId = offlineData.getTextbookId();
            String feature = offlineData.getFeature();
            List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
            // An empty feature ends the lookup before any category is matched, so none of the
            // paths below is tried.
            if (TextUtils.isEmpty(feature)) {
                return null;
            }
            if (offlineData.getTestCategory() == 6
                    && feature.equals("5")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String testPrepTestSampleQuestionsJsonFilePath = FileManager.getInstance()
                            .getTestPrepTestSampleQuestionsJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), testId, hasTiming, addOptionNumber);
                    if (!TextUtils.isEmpty(testPrepTestSampleQuestionsJsonFilePath) && new File(testPrepTestSampleQuestionsJsonFilePath).exists()) {
                        MLog.d("dataOfflineTestPrep", "dataOfflineTestPrep");
                        return testPrepTestSampleQuestionsJsonFilePath;
                    }
                }
            } else if (offlineData.getTestCategory() == 6
                    && feature.equals("3")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String testPrepTestsolvedPapersJsonFilePath = FileManager.getInstance().getTestPrepTestsolvedPapersJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), testId, hasTiming, addOptionNumber);
                    if (!TextUtils.isEmpty(testPrepTestsolvedPapersJsonFilePath) && new File(testPrepTestsolvedPapersJsonFilePath).exists()) {
                        MLog.d("dataOfflineTestPrep", "dataOfflineTestPrep");
                        return testPrepTestsolvedPapersJsonFilePath;
                    }
                }
            } else if (offlineData.getTestCategory() == 1
                    && feature.equals("1")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String chapterTestQuestionsJsonFilePath = FileManager.getInstance()
                            .getChapterTestQuestionsJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, textbookId, chapterId, testId, hasTiming, addOptionNumber);
                    if (!TextUtils.isEmpty(chapterTestQuestionsJsonFilePath) && new File(chapterTestQuestionsJsonFilePath).exists()) {
                        return chapterTestQuestionsJsonFilePath;
                    }
                }
            } else if (offlineData.getTestCategory() == 2
                    && feature.equals("3,5")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String testSampleQuestionsJsonFilePath = FileManager.getInstance()
                            .getTestSampleQuestionsJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, testId, hasTiming, addOptionNumber);
                    if (!TextUtils.isEmpty(testSampleQuestionsJsonFilePath) && new File(testSampleQuestionsJsonFilePath).exists()) {
                        return testSampleQuestionsJsonFilePath;
                    }

                }
            } else {
                return null;
            }
        }
        return null;
    }

    private String decodeTestProceed(String subsetApiUrl) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            // Checks the OfflineUtils.isValidOfflineUser flag as it currently stands rather than
            // calling validateUser, so its result depends on an earlier validation having set that
            // flag.
            if (OfflineUtils.isValidOfflineUser && (offlineData.getFeature().equals("1")
                    || offlineData.getFeature().equals("3,5")
                    || offlineData.getFeature().equals("5")
                    || offlineData.getFeature().equals("3"))) {
                int testId = offlineData.getTestId();
                // The returned value is whatever TestManager generates for this test id, not a
                // file lookup.
                return new TestManager().generateTestproceedData("" + testId);
            }
            return null;
        }
        return null;
    }

    private String decodeSaveTest() {
        // Starting from "" lets the comparisons run when OfflineData is absent; they then all
        // fail, and null is returned.
        String feature = "";
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            feature = offlineData.getFeature();
        }
        // validateUser is evaluated before the feature checks, so it runs even when the feature
        // would not match.
        if (OfflineUtils.validateUser() && (feature.equals("1")
                || feature.equals("3,5")
                || feature.equals("5")
                || feature.equals("3"))) {
            return new TestManager().generateSaveTestJson();
        }
        return null;
    }

    /**
     * Stats are generated by TestManager for the test id found in the URL and the current
     * profile's user id. The same user and feature checks as decodeSaveTest apply.
     */
    private String decodeTestStats(String subsetApiUrl) {
        String feature = "";
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            feature = offlineData.getFeature();
        }
        if (OfflineUtils.validateUser() && (feature.equals("1")
                || feature.equals("3,5")
                || feature.equals("5")
                || feature.equals("3"))) {
            // The brackets are escaped because split takes a regex. For "x?f[testStcMapId]=77",
            // split[1] is "77". Anything after the id stays attached, so "...=77&y=1" gives
            // "77&y=1". A URL without the marker yields one element, and split[1] then throws.
            String[] split = subsetApiUrl.split("\\[testStcMapId]=");
            String testStcMapId = split[1];
            return new TestManager()
                    .generateAttemptHistoryJson(testStcMapId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        }
        return null;
    }

    private String decodeSingleTestStats(String subsetApiUrl) {
        String feature = "";
        String stcMapId = "";
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            feature = offlineData.getFeature();
            stcMapId = "" + offlineData.getTestId();
        }
        // stcMapId is empty only when OfflineData is null, because "" plus an int is never empty.
        if (TextUtils.isEmpty(stcMapId)) {
            return null;
        }
        if (OfflineUtils.validateUser() && (feature.equals("1")
                || feature.equals("3,5")
                || feature.equals("5")
                || feature.equals("3"))) {

            return new TestManager()
                    .generateAttemptHistoryJson(stcMapId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        }
        return null;
    }

    /**
     * Like decodeSingleTestStats, but it calls generateNewAttemptHistoryJson and has no empty-id
     * check, so a missing OfflineData reaches the feature test with both strings empty and returns
     * null there.
     */
    private String decodeAttemptHistoryTestStats(String subsetApiUrl) {
        String feature = "";
        String stcMapId = "";
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            feature = offlineData.getFeature();
            stcMapId = "" + offlineData.getTestId();
        }
        if (OfflineUtils.validateUser() && (feature.equals("1")
                || feature.equals("3,5")
                || feature.equals("5")
                || feature.equals("3"))) {

            return new TestManager()
                    .generateNewAttemptHistoryJson(stcMapId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        }
        return null;
    }

    /**
     * Public counterpart of the study material lookup keyed by topic instead of SLO. It returns
     * the first mapped product whose topic-test file exists, or null.
     */
    public String decodeStudyMaterialTopicTesttUrl(String subsetApiUrl) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int chapterId = offlineData.getChapterId();
            int testbookId = offlineData.getTextbookId();
            int subjectId = offlineData.getSubjectId();

            int topicId = offlineData.getTopicId();
            List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
            for (BordGradeCourseMap targetGrade : targetGradeList) {

                String studyMaterialTopicTestJsonFilePath = FileManager.getInstance()
                        .getStudyMaterialTopicTestJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, testbookId, chapterId, topicId);
                if (!TextUtils.isEmpty(studyMaterialTopicTestJsonFilePath) && new File(studyMaterialTopicTestJsonFilePath).exists()) {
                    return studyMaterialTopicTestJsonFilePath;
                }

            }
        }
        return null;
    }

    /**
     * Despite the video route, features "3,5" and "1" read the sample or chapter test question
     * files, without timing and with option numbers. Every other feature reads the topic's video
     * JSON.
     */
    private String decodeStudyVideoUrl(String subsetApiUrl) {
        // stays empty (not null) when no matching file is found
        String path = "";
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int chapterId = offlineData.getChapterId();
            int testbookId = offlineData.getTextbookId();
            int subjectId = offlineData.getSubjectId();

            int topicId = offlineData.getTopicId();
            String feature = offlineData.getFeature();
            int testId = offlineData.getTestId();
            List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
            if (feature.equals("3,5")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String testSampleQuestionsJsonFilePath =
                            FileManager.getInstance().getTestSampleQuestionsJsonFilePath(
                                    targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, testId, false, true);
                    if (!TextUtils.isEmpty(testSampleQuestionsJsonFilePath) && new File(testSampleQuestionsJsonFilePath).exists()) {
                        return testSampleQuestionsJsonFilePath;
                    }

                }

            } else if (feature.equals("1")) {
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String chapterTestQuestionsJsonFilePath = FileManager.getInstance()
                            .getChapterTestQuestionsJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, testbookId, chapterId, testId, false, true);
                    if (!TextUtils.isEmpty(chapterTestQuestionsJsonFilePath) && new File(chapterTestQuestionsJsonFilePath).exists()) {
                        return chapterTestQuestionsJsonFilePath;
                    }
                }
            } else {
                // Covers every feature value other than "3,5" and "1", including any test-prep
                // feature.
                for (BordGradeCourseMap targetGrade : targetGradeList) {
                    String studyMaterialVideoJsonFilePath = FileManager.getInstance()
                            .getStudyMaterialVideoJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(),
                                    subjectId, testbookId, chapterId, topicId);
                    if (!TextUtils.isEmpty(studyMaterialVideoJsonFilePath) && new File(studyMaterialVideoJsonFilePath).exists()) {

                        return studyMaterialVideoJsonFilePath;
                    }
                }
            }

            if (path != null) {
                return path;
            } else {
                parsingExceptionCallback.onException();
            }
        }
        return null;
    }

    /**
     * Returns the revision notes file of the first mapped product that has one for this subject,
     * textbook and chapter, or null.
     */
    private String decodeRevisionNoteslUrl(String subsetApiUrl) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int chapterId = offlineData.getChapterId();
            int testbookId = offlineData.getTextbookId();
            int subjectId = offlineData.getSubjectId();
            List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
            for (BordGradeCourseMap targetGrade : targetGradeList) {

                String revisionNotesJsonFilePath = FileManager.getInstance()
                        .getRevisionNotesJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(), subjectId, testbookId, chapterId);
                if (!TextUtils.isEmpty(revisionNotesJsonFilePath) && new File(revisionNotesJsonFilePath).exists()) {
                    return revisionNotesJsonFilePath;
                }

            }
        }

        return null;
    }

    /**
     * Expects the value returned by getOfflineDataPath. A new task is created on each call, since
     * an AsyncTask instance can run only once.
     */
    public void getData(String postUrl) {
        new DataLoaderTask().execute(postUrl);

    }

    /**
     * Takes JSON text that is already assembled, so parsing skips readStoredContentJson.
     */
    public void getDBData(String dbData) {
        new TestStatsLoaderTask().execute(dbData);
    }

    /**
     * Reads, parses and delivers one offline request using the callbacks and tag held by the
     * enclosing manager at the time the task runs.
     */
    private class DataLoaderTask extends AsyncTask<String, Void, AppData> {


        @Override
        protected AppData doInBackground(String... params) {
            AppData appData = null;


            String postUrl = params[0];
            // Initialised to the input so the version-2 pass-through branch needs no file read.
            String additionalDataUrl = postUrl;

            // check version of data
            if (FileManager.getInstance().getDataVersion() >= 2) {
                // With data version 2 or higher, these tags already carry assembled JSON text from
                // decodeSubjectApiUrl rather than a file path, so it goes to the parser unchanged.
                // Every other tag, and all tags on older data, goes through readStoredContentJson first.
                if (requestTag.equalsIgnoreCase("COMPLETE_SUBJECT_API")
                        || requestTag.equalsIgnoreCase("chapter_call_tagSS")) {
                    additionalDataUrl = params[0];
                } else {
                    // With no purchase record the key is "", and readStoredContentJson is still
                    // called with it.
                    String key = getPurchaseDetailData() == null ? "" :
                            getPurchaseDetailData().getAlohaKey();
                    additionalDataUrl = CUtils.getInstance().readStoredContentJson(postUrl, OfflineUtils.validateUser(), key,
                            getTempDir(), getTempPdfDir());
                }
            } else {
                String key = getPurchaseDetailData() == null ? "" :
                        getPurchaseDetailData().getAlohaKey();
                additionalDataUrl = CUtils.getInstance().readStoredContentJson(postUrl, OfflineUtils.validateUser(), key,
                        getTempDir(), getTempPdfDir());
            }

            // A null result from readStoredContentJson skips parsing, and appData stays null.
            try {
                if (additionalDataUrl != null) {
                    appData = apiParser.parseApiResponse(additionalDataUrl, requestTag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Both callbacks are called from doInBackground, so they run on the worker thread,
                // not the main thread.
                parsingExceptionCallback.onApiParsingException(e);
            } catch (Exception e) {
                e.printStackTrace();
                parsingExceptionCallback.onException();
            }
            return appData;
        }

        @Override
        protected void onPostExecute(AppData appData) {
            // Delivers even a null appData, so the listener also hears about missing content or a
            // failed parse.
            if (responseOk != null) {
                responseOk.onResponse(appData);
            }
        }
    }

    /**
     * Parses the given text directly, with no readStoredContentJson step. Unlike DataLoaderTask, a null result is
     * never delivered to responseOk.
     */
    private class TestStatsLoaderTask extends AsyncTask<String, Void, AppData> {

        /**
         * The single parameter is parsed as the response text itself. A null input gives a null
         * result without any callback.
         */
        @Override
        protected AppData doInBackground(String... params) {
            AppData appData = null;
            String postUrl = params[0];

            try {
                if (postUrl != null) {
                    appData = apiParser.parseApiResponse(postUrl, requestTag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parsingExceptionCallback.onApiParsingException(e);
            } catch (Exception e) {
                e.printStackTrace();
                parsingExceptionCallback.onException();
            }
            return appData;
        }

        @Override
        protected void onPostExecute(AppData appData) {
            if (appData != null) {
                responseOk.onResponse(appData);
            }
        }
    }

    /**
     * Returns the file's text from FileManager, or null when no path is given.
     */
    public String getJsonFromSDcard(String pathFile) {
        if (pathFile != null) {
            return FileManager.getInstance().readFile(pathFile);
        }
        return null;
    }

    /**
     * Board and grade come from the profile, as in decodeNcertApiUrl, so only that one product
     * folder is consulted for the test's paper data.
     */
    private String decodeBoardPaperDataUrl(String subsetApiUrl) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        if (offlineData != null) {
            int subjectId = offlineData.getSubjectId();
            int board = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int grade = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            int testId = offlineData.getTestId();
            return FileManager.getInstance()
                    .getBoadPaperDataJsonFilePath(board, grade, subjectId, testId);
        }
        return null;
    }

    /**
     * Returns null for data version 1 or older. Otherwise it returns the profile's course file
     * path, with -1 passed as the course id.
     */
    public String decodeCourseApiUrl(String url) {
        // check data version for new course data
        String normalData = null;
        if (FileManager.getInstance().getDataVersion() <= 1) {
            normalData = null;
        } else {
            int board = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int grade = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            normalData = FileManager.getInstance().getCourseJsonFilePath(board, grade, -1);
        }
        return normalData;
    }

    /**
     * Builds one listing response from every course the account holds. For each course it takes
     * the first mapped product that has the course file, reads it with the purchase key, and
     * appends every entry of its "data" array. For example, courses with 3 and 2 entries give a
     * data array of 5 entries, in course order and then file order.
     */
    private String decodeSubjectApiUrl(String url) {
        StringBuilder finalResponse = new StringBuilder();

        FileManager fileManager = FileManager.getInstance();
        // temp JSON for response data
        JSONArray dataArray = new JSONArray();
        // this has required mapping
        ArrayList<String> courseId_arry = getCourseIds();
        // get all course
        List<BordGradeCourseMap> targetGradeList = new ProductManager().getMappedProductList();
        // The course ids come back de-duplicated, so no course file is read twice.
        for (String courseId : courseId_arry) {
            // first existing course file among the mapped products, empty if none exists
            String normalData = "";
            for (BordGradeCourseMap targetGrade : targetGradeList) {

                String coursePath = fileManager.getCourseJsonFilePath(targetGrade.getBoardId(), targetGrade.getGradeId(),
                        Integer.parseInt(courseId));
                if (!TextUtils.isEmpty(coursePath) && new File(coursePath).exists()) {
                    normalData = coursePath;
                    break;
                }

            }

            // A course with no file in any mapped product adds nothing and raises no error.
            if (!TextUtils.isEmpty(normalData)) {
                String key = getPurchaseDetailData() == null ? "" :
                        getPurchaseDetailData().getAlohaKey();
                String additionalDataUrl = CUtils.getInstance().readStoredContentJson(normalData, OfflineUtils.validateUser(), key, getTempDir(),
                        getTempPdfDir());
                try {
                    // The readStoredContentJson result is parsed as JSON text. A course that fails to parse is
                    // skipped and the merge goes on.
                    JSONObject jsonObject = new JSONObject(additionalDataUrl);
                    if (jsonObject.has("data")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int index = 0; index < data.length(); index++) {
                            dataArray.put(data.getJSONObject(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }
        // The envelope mimics a successful server reply, so the parser treats merged offline data
        // like a network response. It is sent even when the data array is empty.
        JSONObject mainJsonFinalJSON = new JSONObject();
        try {
            mainJsonFinalJSON.put("status", "1");
            mainJsonFinalJSON.put("response_code", "200");
            mainJsonFinalJSON.put("message", "Success");
            mainJsonFinalJSON.put("data", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainJsonFinalJSON.toString();
    }

    /**
     * Returns the account's course ids in first-seen order without duplicates. For example, [7, 9,
     * 7] becomes [7, 9], and an empty course list gives an empty result.
     */
    private ArrayList<String> getCourseIds() {
        AccountManager manager = new AccountManager();
        List<CourseData> courseIdList = manager.getCourseIdList();
        ArrayList<String> courseIds = new ArrayList<>();
        if (courseIdList.size() > 0) {
            for (CourseData course : courseIdList) {
                if (!courseIds.contains(course.getCourseId())) {
                    courseIds.add(course.getCourseId());
                }
            }

            String join = TextUtils.join(",", courseIds);
        }

        return courseIds;
    }

    /**
     * Looks up the offline product for the profile's board and grade on first use and caches it.
     * While the cache is null, including after a lookup that returned null, each call looks it up
     * again. A missing profile returns null without caching.
     */
    public PurchaseDetailData getPurchaseDetailData() {
        if (purchaseDetailData == null) {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData == null) {
                return null;
            }
            // return product if exists
            ProductManager manager = new ProductManager();
            purchaseDetailData = manager.getOfflineProduct(newProfileData.getBoardId(), newProfileData.getGradeId(),
                    0, null, null);
        }


        return purchaseDetailData;
    }

    /**
     * Replaces the cached record that supplies the key used when reading stored content, which
     * affects every later read.
     */
    public void setPurchaseDetailData(PurchaseDetailData purchaseDetailData) {
        this.purchaseDetailData = purchaseDetailData;
    }

    /**
     * Cached after the first call. It points to a ".temp" folder under the app's internal files
     * directory and is passed to every readStoredContentJson call.
     */
    public String getTempDir() {
        if (tempDir == null || TextUtils.isEmpty(tempDir)) {
            tempDir = QuavodorApplication.getInstance().getApplicationContext().getFilesDir() + "/.temp";
        }
        return tempDir;
    }

    /**
     * Unlike getTempDir, this folder sits under the external storage root, so it depends on
     * external storage being available.
     */
    public String getTempPdfDir() {
        if (tempPdfDir == null || TextUtils.isEmpty(tempPdfDir)) {
            tempPdfDir = Environment.getExternalStorageDirectory() + "/.temp";
        }


        return tempPdfDir;
    }
}
