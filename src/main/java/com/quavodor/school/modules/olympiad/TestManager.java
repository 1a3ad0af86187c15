package com.quavodor.school.modules.olympiad;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Timed tests (olympiad, exam prep, daily dose): listing, instructions, questions, the attempt
 * (start, each answer, finish) and the attempt history. Replies go through TestParser.
 */
public class TestManager extends Manager {

    public TestManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    private static String userId() {
        return "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
    }

    /** Tests of a course's pack (featureId "17" test series, "5" sample, "3" solved papers) with the user's attempts. */
    public void getTestPackList(String tag, int courseId, String testFeature, int testCategory) {
        getData(TestConstants.MN_TEST_LISTING_NEW + "filters[courseId]=" + courseId + "&filters[featureId]=" + testFeature
                + "&filters[testCategory]=" + testCategory + "&filters[userId]=" + userId() + "&filters[isActive]=1", null, tag);
    }

    public void getInstructions(String tag, int testId, int testCategory) {
        getData(TestConstants.GET_O_TEST_INSTRUCTIONS + testId + "&filters[testCategory]=" + testCategory, null, tag);
    }

    /** Starts a new attempt, or resumes the one in progress. */
    public void startTest(String tag, int testId, int testExpirationId) {
        Map<String, String> params = new HashMap<>();
        params.put("testStcMapId", "" + testId);
        params.put("testExpirationId", "" + testExpirationId);
        params.put("userId", userId());
        postData(TestConstants.START_O_TEST, null, params, tag);
    }

    public void getTestQuestions(String tag, String testId) {
        getData(TestConstants.GET_O_TEST_QUESTIONS + testId, null, tag);
    }

    /** Questions of a generated test, by its test user id. */
    public void getTGTestQuestions(String tag, String testUserId) {
        getData(TestConstants.GET_O_TEST_QUESTIONS.replace("testStcMapId", "testUserId") + testUserId, null, tag);
    }

    public void getTestQuestionsById(String tag, String questionIds) {
        getData(TestConstants.GET_QUESTIONS_BY_QUESID + questionIds, null, tag);
    }

    public void getPreviousyearQuestions(String tag, String sloIds) {
        getData(TestConstants.GET_QUESTIONS_BY_SLOID + sloIds + "&filters[examType]=previous_year", null, tag);
    }

    public void getBoardPaperQuestions(String tag, String sloIds) {
        getData(TestConstants.GET_QUESTIONS_BY_SLOID + sloIds + "&filters[examNameId]=" + TestConstants.ExamNameIds.BOARD_PAPER, null, tag);
    }

    public void postSaveQuestionResponse(String tag, TestQuestionData question, int testUserId, int testId, int testExpirationId, int testCategory) {
        Map<String, String> params = attemptParams(testUserId, testId, testExpirationId, testCategory);
        QuestionHistoryData answer = question.getLastresumedQuestionHistory();
        params.put("testQuestionId", "" + question.getTestQuestionId());
        params.put("choosenOption", answer == null ? "" : answer.getChoosenOption());
        params.put("isReview", answer != null && answer.getIsReview() ? "1" : "0");
        params.put("timeTaken", "" + question.getTimeTaken());
        params.put("timeLeft", "" + question.getTimeLeft());
        postData(TestConstants.SAVE_O_QUESTION_RESPONSE, null, params, tag);
    }

    /** Ends the attempt; the server scores it from the answers sent (question id -> chosen option). */
    public void finish_mcq_test_request(String tag, List<TestQuestionData> questions, int testUserId, int testId, int testExpirationId, int testCategory) {
        Map<String, String> params = attemptParams(testUserId, testId, testExpirationId, testCategory);
        if (questions != null) {
            for (TestQuestionData q : questions) {
                QuestionHistoryData answer = q.getLastresumedQuestionHistory();
                params.put("answers[" + q.getTestQuestionId() + "]", answer == null ? "" : answer.getChoosenOption());
            }
        }
        postData(TestConstants.FINISH_MCQ_O_TEST_REQUEST, null, params, tag);
    }

    private static Map<String, String> attemptParams(int testUserId, int testId, int testExpirationId, int testCategory) {
        Map<String, String> params = new HashMap<>();
        params.put("testUserId", "" + testUserId);
        params.put("testStcMapId", "" + testId);
        params.put("testExpirationId", "" + testExpirationId);
        params.put("testCategory", "" + testCategory);
        params.put("userId", userId());
        return params;
    }

    /** The test's totals and the user's attempts, latest first. */
    public void getAtemptHistory(String tag, int testId) {
        getData(TestConstants.MN_TEST_STATS + "&filters[userId]=" + userId() + "&filters[testStcMapId]=" + testId, null, tag);
    }

    /** As getAtemptHistory for a generated test, keyed by its test user id. */
    public void getTestReportForTestGen(String testUserId, String userId, String tag) {
        getData(TestConstants.MN_TEST_STATS + "&filters[userId]=" + userId + "&filters[testUserId]=" + testUserId, null, tag);
    }

    /** An attempt's topic-wise (TOPIC_WISE_REPORT_TAG) or time-taken (REQUEST_TAG_GET_TIMEREPORT) report. */
    public void getReport(String tag, int testUserId) {
        getData((TestConstants.TOPIC_WISE_REPORT_TAG.equals(tag) ? TestConstants.GET_TOPIC_REPORT : TestConstants.API_TIME_TAKEN_REPORT)
                + testUserId, null, tag);
    }

    /** Today's daily-dose test of the course; the reply is a DailyDoseTestData. */
    public void getTodayDailyDoseTest(String tag, int courseId) {
        getData(TestConstants.MN_TEST_LISTING_NEW + "entity=daily_dose&filters[courseId]=" + courseId + "&filters[userId]=" + userId(), null, tag);
    }
}
