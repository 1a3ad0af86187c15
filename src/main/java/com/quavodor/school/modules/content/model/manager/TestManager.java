/*
 * Builds request URLs and form posts for test listings, attempt stats, generator SLOs, generator
 * instructions and test questions. Each request goes to the inherited getData or postData with a
 * tag that the configured parser and listener receive. The generate* methods answer locally
 * instead: they read or create TestUsersTable and TestUserResponse rows in the offline test
 * database opened by openOfflineDb, and return JSON text shaped like the server replies, or null
 * on a database or JSON error. Each of them closes the helper it opened in a finally block, on
 * success and failure alike.
 */
package com.quavodor.school.modules.content.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.database.OfflineORMDatabaseHelper;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.data.TestUserResponse;
import com.quavodor.school.modules.content.model.data.TestUsersTable;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.olympiad.TestConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tests of a subject or chapter: listing, the user's attempts, questions and the test generator.
 * The generate* methods answer test requests of offline users from the offline test database.
 */
public class TestManager extends Manager {

    private static final String TAG = "ContentTestManager";
    /**
     * Base for the slos and tests endpoints used by the generator methods; each request appends
     * its own path and query.
     */
    private static final String SP = "https://www.studyportal.example/contentapi/v1/";
    /** Time given to an offline attempt when none is kept (seconds). */
    private static final int OFFLINE_TEST_SECONDS = 60 * 60;

    public TestManager() {
        super();
    }

    public TestManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    /**
     * Tests of a textbook's chapter (featureId "1") or of a subject (featureId "4", textbookId
     * "all"). The reply is a list of test listings.
     */
    public void getTestList(int testCategory, boolean isOffline, boolean isSearch, String textbookId, String subjectId,
                            int boardId, int gradeId, String courseId, String featureId, String chapterId,
                            boolean onlyFree, String offset, String tag) {
        // Filters are appended as given. For example, testCategory 2, featureId "4", subjectId
        // "9", boardId 1, gradeId 10 and offset "0" yield
        // filters[testCategory]=2&filters[featureId]=4&filters[subjectId]=9&filters[curriculumId]=1&filters[gradeId]=10&filters[isActive]=1&offset=0
        // after the listing prefix.
        StringBuilder url = new StringBuilder(TestConstants.MN_TEST_LISTING_NEW)
                .append("filters[testCategory]=").append(testCategory)
                .append("&filters[featureId]=").append(featureId)
                .append("&filters[subjectId]=").append(subjectId)
                .append("&filters[curriculumId]=").append(boardId)
                .append("&filters[gradeId]=").append(gradeId)
                .append("&filters[isActive]=1&offset=").append(offset);
        // The subject-wide case passes "all", which leaves out the textbook filter instead of
        // sending "all" as an id.
        if (!"all".equals(textbookId)) {
            url.append("&filters[textbookId]=").append(textbookId);
        }
        // TextUtils.isEmpty treats null and "" alike, so either one drops the chapter filter; the
        // course filter below works the same way.
        if (!TextUtils.isEmpty(chapterId)) {
            url.append("&filters[chapterId]=").append(chapterId);
        }
        if (!TextUtils.isEmpty(courseId)) {
            url.append("&filters[courseId]=").append(courseId);
        }
        // Only true adds a filter; false adds nothing rather than isFree=0.
        if (onlyFree) {
            url.append("&filters[isFree]=1");
        }
        // isOffline and isSearch reach only this log line and do not change the request.
        MLog.d(TAG, "test list offline=" + isOffline + " search=" + isSearch);
        getData(url.toString(), null, tag);
    }

    /** The user's attempts of each listed test; testIds is a comma list of test ids. */
    public void getTestUserStats(String userId, String testIds, String tag) {
        // userId and testIds are concatenated unchanged, so a testIds value such as "12,15" goes
        // out as one comma-separated filter.
        getData(TestConstants.MN_TEST_STATS + "&filters[userId]=" + userId + "&filters[testStcMapId]=" + testIds, null, tag);
    }

    /** The SLO ids of the chapters picked for the test generator (chapter name -> id). */
    public void getSloIdForChapters(HashMap<String, Integer> chapters, String tag) {
        // Only the map's values, the chapter ids, are sent; the chapter names are ignored. HashMap
        // iteration decides the order of the ids, and the query asks for projection=id.
        getData(SP + "slos?filters[chapterId]=" + TextUtils.join(",", chapters.values())
                + "&filters[isActive]=1&projection=id", null, tag);
    }

    /** Builds a generated test from the SLOs and replies with its instructions (get_tg_instructions_tag). */
    public void getTGInstructions(String sloIds, String textbookId, String subjectId, HashMap<String, Integer> chapters) {
        // Sent as form parameters. The chapter ids are joined from the map values as in
        // getSloIdForChapters, and the user id is read from the application's current profile at
        // call time.
        Map<String, String> params = new HashMap<>();
        params.put("sloIds", sloIds);
        params.put("textbookId", textbookId);
        params.put("subjectId", subjectId);
        params.put("chapterIds", TextUtils.join(",", chapters.values()));
        params.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        // The tag is fixed, so the parser and listener always see get_tg_instructions_tag for this
        // reply.
        postData(SP + "tests?entity=test_generator", null, params, "get_tg_instructions_tag");
    }

    public void getTestQuestions(String testId, int testCategory, String tag) {
        getData(TestConstants.GET_O_TEST_QUESTIONS + testId + "&filters[testCategory]=" + testCategory, null, tag);
    }

    /** Start (or resume) an offline attempt: {"status":1,"data":{"TestUser":{id,timeLeft,currentQuestion}}}. */
    public String generateTestproceedData(String testId) {
        OfflineORMDatabaseHelper helper = openOfflineDb();
        try {
            Dao<TestUsersTable, Integer> dao = helper.getTestUserDataDao();
            String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
            TestUsersTable attempt = null;
            // Looks for an in-progress (status 1) attempt of this test by this user. If several
            // rows match, the last one the query returns is used.
            for (TestUsersTable row : dao.queryBuilder().where().eq("testId", testId).and().eq("userId", userId)
                    .and().eq("status", 1).query()) {
                attempt = row;
            }
            // If there is none to resume, a new attempt starts at question 1 with
            // OFFLINE_TEST_SECONDS (3600) left and the current local time as its date.
            if (attempt == null) {
                attempt = new TestUsersTable();
                attempt.testId = testId;
                attempt.userId = userId;
                attempt.status = 1;
                attempt.timeLeft = OFFLINE_TEST_SECONDS;
                attempt.currentQuestion = 1;
                attempt.attemptDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                // create inserts the row and fills in its generated id, which the reply below
                // needs.
                dao.create(attempt);
            }
            // All three values are written as strings. For example, a new attempt with id 5 gives
            // {"id":"5","timeLeft":"3600","currentQuestion":"1"}.
            JSONObject testUser = new JSONObject().put("id", "" + attempt.id).put("timeLeft", "" + attempt.timeLeft)
                    .put("currentQuestion", "" + attempt.currentQuestion);
            return new JSONObject().put("status", 1).put("data", new JSONObject().put("TestUser", testUser)).toString();
        } catch (SQLException | JSONException e) {
            MLog.e(TAG, "generateTestproceedData " + e.getMessage());
            // Callers get null, not a failure JSON, when the query, the insert or the JSON
            // building fails.
            return null;
        } finally {
            helper.close();
        }
    }

    /** Reply to saving an answer or finishing an offline attempt. */
    public String generateSaveTestJson() {
        return "{\"status\":1,\"message\":\"Success\",\"data\":{}}";
    }

    /** The user's offline attempts of the given tests (comma list), in the stats reply shape. */
    public String generateAttemptHistoryJson(String stcMapIds, String userId) {
        return attemptHistoryJson(stcMapIds, userId, false);
    }

    /** As generateAttemptHistoryJson, with each attempt's answers. */
    public String generateNewAttemptHistoryJson(String stcMapId, String userId) {
        return attemptHistoryJson(stcMapId, userId, true);
    }

    /**
     * {"status":1,"data":[{"testStcMapId","attemptHistory":[{testUserId,status,attempDate,time_left,
     * marksSecured,totalQuesAttempt,incorrectQues,skippedQues,questionHistory}]}]}, latest attempt first.
     */
    private String attemptHistoryJson(String stcMapIds, String userId, boolean withAnswers) {
        OfflineORMDatabaseHelper helper = openOfflineDb();
        try {
            JSONArray data = new JSONArray();
            // Each comma-separated id is trimmed, so "12, 15" gives entries for "12" and "15".
            // Every id gets one entry, with an empty attemptHistory if it has no attempts.
            for (String testId : stcMapIds.split(",")) {
                // Ordering by id descending gives the latest-first order that the reply shape
                // promises.
                List<TestUsersTable> rows = helper.getTestUserDataDao().queryBuilder().orderBy("id", false)
                        .where().eq("testId", testId.trim()).and().eq("userId", userId).query();
                JSONArray attempts = new JSONArray();
                for (TestUsersTable row : rows) {
                    JSONArray answers = new JSONArray();
                    // Responses are read even when withAnswers is false, because their count
                    // becomes totalQuesAttempt.
                    List<TestUserResponse> responses = helper.getTestUserResponseDao().queryForEq("testUserId", row.id);
                    if (withAnswers) {
                        for (TestUserResponse response : responses) {
                            answers.put(new JSONObject().put("testQuestionId", response.testQuestionId)
                                    .put("isReview", false).put("choosenOption", response.choosenOption));
                        }
                    }
                    // marksSecured, incorrectQues and skippedQues are always 0 here; only status,
                    // date, time left and the answer count come from stored rows.
                    attempts.put(new JSONObject().put("testUserId", row.id).put("status", row.status)
                            .put("attempDate", row.attemptDate).put("time_left", row.timeLeft).put("marksSecured", 0)
                            .put("totalQuesAttempt", responses.size()).put("incorrectQues", 0).put("skippedQues", 0)
                            .put("questionHistory", answers));
                }
                data.put(new JSONObject().put("testStcMapId", testId.trim()).put("attemptHistory", attempts));
            }
            return new JSONObject().put("status", 1).put("data", data).toString();
        } catch (SQLException | JSONException e) {
            MLog.e(TAG, "attemptHistoryJson " + e.getMessage());
            return null;
        } finally {
            helper.close();
        }
    }

    private OfflineORMDatabaseHelper openOfflineDb() {
        File dir = new File(FileManager.testOfflineDbPath);
        // A directory that cannot be created is only logged, and the helper is still returned.
        if (!dir.exists() && !dir.mkdirs()) {
            MLog.e(TAG, "cannot create " + dir);
        }
        return OfflineORMDatabaseHelper.getHelper(QuavodorApplication.getInstance().getApplicationContext());
    }
}
