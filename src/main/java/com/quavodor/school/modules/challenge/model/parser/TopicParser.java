/*
 * Turns JSON strings from the challenge topic and test API calls into AppData results, with the
 * parser chosen by a request tag. parseApiResponse is the single entry point: it maps blank input
 * to error data and otherwise dispatches on the tag to one private parser. Each parser builds a
 * JSONObject and reads "status", returning ChallengeUtility.getErrorData(json) when it is 0.
 * Otherwise it fills model objects from "data" or reads a message string. List responses wrap an
 * ArrayList of models in a new AppData, start-test returns a TestUserModel directly, and message
 * responses store a String; the class keeps no fields, so calls share no state.
 */
package com.quavodor.school.modules.challenge.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.data.SLOModel;
import com.quavodor.school.modules.challenge.model.data.SetsModel;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.data.TestUserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A concrete parser class for processing the responses of the challenge topic and test API calls.
 *
 * @see ApiParser
 */
public class TopicParser implements ApiParser {

    /**
     * A null or empty result becomes error data before the tag is examined, so no parser ever
     * receives a blank string. A tag matching no case leaves retObj null, and a null tag with a
     * non-blank result makes the String switch throw NullPointerException.
     */
    @Override
    public AppData parseApiResponse(String result, String tag) throws JSONException {
        AppData retObj = null;
        if (result == null || result.equals("")) {
            retObj = ChallengeUtility.getErrorData(null);
        } else {
            switch (tag) {
                case "get_topic_list_tag":
                    retObj = parseTopicResponse(result);
                    break;

                case "get_topics_sets_tag":
                    retObj = parseTopicsSetsResponse(result);
                    break;

                case "get_topics_test_stats_tag":
                    retObj = parseTopicsSetsStatsResponse(result);
                    break;

                case "get_test_questions_tag":
                    retObj = parseTestQuestionsAPIResponse(result);
                    break;

                case "start_test_tag":
                    retObj = parseStartTestAPIResponse(result);
                    break;

                // Finish and cancel fall through to one parser because both responses are read the
                // same way, taking only the top-level "message".
                case "finish_test_tag":
                case "cancel_test_tag":
                    retObj = parseFinishTestResponse(result);
                    break;
                case "share_challenge_played_score_tag":
                    retObj = getCompleteChallengeResponse(result);
                    break;
            }
        }
        return retObj;
    }

    /**
     * Unlike parseFinishTestResponse, the message here is read from inside the nested "data"
     * object rather than from the top level.
     */
    private AppData getCompleteChallengeResponse(String response) throws JSONException {
        final JSONObject json = new JSONObject(response);
        final int status = getStatusCode(json);
        if (status == 0) {
            return ChallengeUtility.getErrorData(json);
        }
        final AppData parsedData = new AppData();
        final JSONObject obj = ParseUtil.getJsonObjectFromJsonObjectAtKey(json, "data");
        parsedData.setData(ParseUtil.getStringFromJsonObjectAtKey(obj, "message"));
        return parsedData;
    }

    private AppData parseFinishTestResponse(final String response) throws JSONException
    {
        final JSONObject json = new JSONObject(response);
        final int status = getStatusCode(json);
        if (status == 0) {
            return ChallengeUtility.getErrorData(json);
        }
        final AppData parsedData = new AppData();
        final String msg = ParseUtil.getStringFromJsonObjectAtKey(json, "message");
        parsedData.setData(msg);

        return parsedData;
    }

    /**
     * Callers treat a status of 0 as failure and any other value as success, so this helper
     * decides which branch every parser takes.
     */
    private int getStatusCode(final JSONObject json)
    {
        return ParseUtil.getIntFromJsonObjectAtKey(json, "status");
    }

    private AppData parseStartTestAPIResponse(final String response) throws JSONException
    {
        final JSONObject json = new JSONObject(response);
        final int status = getStatusCode(json);
        if (status == 0) {
            return ChallengeUtility.getErrorData(json);
        }

        // When "data" is absent this method returns null rather than error data, so the caller
        // sees the same result as for an unrecognised tag.
        final JSONObject statsData = ParseUtil.getJsonObjectFromJsonObjectAtKey(json, "data");
        if (statsData == null) {
            return null;
        }

        // The strict getters on this and the next lines throw JSONException if "TestUser",
        // "timeLeft", "status" or "attempt" is missing, while "id" and "currentQuestion" are read
        // through ParseUtil instead.
        final JSONObject testUserData = statsData.getJSONObject("TestUser");
        final TestUserModel model = new TestUserModel();
        model.setTestUserId(ParseUtil.getStringFromJsonObjectAtKey(testUserData, "id"));
        model.setTimeLeft(testUserData.getInt("timeLeft"));
        model.setCurrentQuestion(ParseUtil.getIntFromJsonObjectAtKey(testUserData, "currentQuestion"));
        model.setStatus(testUserData.getInt("status"));
        model.setAttempt(testUserData.getInt("attempt"));
        return model;
    }

    private AppData parseTestQuestionsAPIResponse(final String response) throws JSONException {
        final JSONObject json = new JSONObject(response);

        final int status = ParseUtil.getIntFromJsonObjectAtKey(json, "status");
        if (status == 0)
        {
            return ChallengeUtility.getErrorData(json);
        }
        // Every question field is read with a strict getter, so one question missing a key aborts
        // the whole list with JSONException; an empty "data" array yields an empty list.
        final JSONArray jArray = json.getJSONArray("data");
        final int length = jArray.length();
        final ArrayList<QuestionModel> questions = new ArrayList<QuestionModel>();
        for (int i = 0; i < length; ++i) {
            final JSONObject jObject = jArray.getJSONObject(i);
            final QuestionModel m = new QuestionModel();
            m.setQuestionId(jObject.getString("id"));
            m.setQuestion(jObject.getString("question"));
            m.setOptionOne(jObject.getString("option1"));
            m.setOptionTwo(jObject.getString("option2"));
            m.setOptionThree(jObject.getString("option3"));
            m.setOptionFour(jObject.getString("option4"));
            m.setOptionFive(jObject.getString("option5"));
            m.setSolution(jObject.getString("solution"));
            m.setAnswer(jObject.getInt("answer"));
            m.setSloId(jObject.getString("sloId"));
            m.setSloTitle(jObject.getString("sloTitle"));
            m.setTestStcMapId(jObject.getString("testStcMapId"));
            m.setTestQuestionFlow(jObject.getInt("testQuestionFlow"));
            questions.add(m);
        }

        final AppData appData = new AppData();
        appData.setData(questions);
        return appData;
    }

    private AppData parseTopicsSetsStatsResponse(final String response) throws JSONException
    {
        final JSONObject json = new JSONObject(response);
        final int status = ParseUtil.getIntFromJsonObjectAtKey(json, "status");
        if (status == 0)
        {
            return ChallengeUtility.getErrorData(json);
        }

        final JSONArray jArray = json.getJSONArray("data");
        // Only the first element of "data" is used, and its "test_stats" array holds one entry per
        // test; an empty "data" array makes getJSONObject(0) throw JSONException.
        final JSONObject tempJArray = jArray.getJSONObject(0);
        final JSONArray jArrayStats = tempJArray.getJSONArray("test_stats");
        final int length = jArrayStats.length();

        final ArrayList<TestStatsModel> sets = new ArrayList<TestStatsModel>();

        for (int i = 0; i < length; ++i) {
            final JSONObject jObject = jArrayStats.getJSONObject(i);
            final TestStatsModel m = new TestStatsModel();
            m.setTestId(jObject.getString("test_id"));
            m.setTestStcMapId(jObject.getString("testStcMapId"));
            m.setTestName(jObject.getString("test_name"));
            m.setMaxMarks(jObject.getInt("max_marks"));
            // optInt returns 0 when "marks_secured" is missing or not numeric, so a test never
            // taken still parses, with zero marks.
            m.setMarksSecured(jObject.optInt("marks_secured"));
            m.setTotalQuestions(jObject.getInt("total_questions"));
            m.setMaxTime(jObject.getInt("max_time"));
            m.setMaxAttemt(jObject.getInt("maxAttempt"));
            // Runs after the fixed fields so the attempt flag and, for an unfinished attempt, the
            // testUserId are added to an otherwise complete model.
            setAttemptHistoryVars(m, jObject);
            sets.add(m);
        }

        final AppData appData = new AppData();
        appData.setData(sets);
        return appData;
    }

    // A test counts as played (1) only when its latest attempt has status 2; otherwise it is not played (0).
    private void setAttemptHistoryVars(final TestStatsModel m, final JSONObject jObject)
    {
        // optJSONArray returns null when "attempt_history" is missing or not an array, and that
        // case is treated the same as never attempted.
        final JSONArray tempArray = jObject.optJSONArray("attempt_history");
        if (tempArray == null)
        {
            m.setIsAttempted(0);
        }
        else
        {
            // Only the first entry of the history is inspected; later entries never affect the
            // flag.
            final JSONObject attemptObj = ParseUtil.getJsonObjectFromJsonArrayAtIndex(tempArray, 0);
            if (ParseUtil.getIntFromJsonObjectAtKey(attemptObj, "status") == 2)
            {
                m.setIsAttempted(1);
            }
            else
            {
                // The testUserId is stored only in this branch, so a model whose latest attempt
                // has status 2, or that has no history, gets no testUserId from this method.
                m.setTestUserId(ParseUtil.getStringFromJsonObjectAtKey(attemptObj, "testUserId"));
                m.setIsAttempted(0);
            }
        }
    }

    private AppData parseTopicsSetsResponse(final String response) throws JSONException
    {
        final JSONObject json = new JSONObject(response);
        final int status = ParseUtil.getIntFromJsonObjectAtKey(json, "status");
        if (status == 0)
        {
            return ChallengeUtility.getErrorData(json);
        }

        // Here "data" is a flat array, with one SetsModel built per element in array order, unlike
        // the topic and stats responses that nest their list inside the first element.
        final JSONArray jArray = json.getJSONArray("data");
        final int length = jArray.length();
        final ArrayList<SetsModel> sets = new ArrayList<SetsModel>();
        for (int i = 0; i < length; ++i) {
            final JSONObject jObject = jArray.getJSONObject(i);
            final SetsModel m = new SetsModel();
            m.setSloId(jObject.getString("sloId"));
            m.setTestStcMapId(jObject.getString("testStcMapId"));
            m.setName(jObject.getString("name"));
            m.setFlow(jObject.getInt("flow"));
            sets.add(m);
        }
        final AppData appData = new AppData();
        appData.setData(sets);
        return appData;
    }

    private AppData parseTopicResponse(final String response) throws JSONException
    {
        final JSONObject json = new JSONObject(response);
        final int status = ParseUtil.getIntFromJsonObjectAtKey(json, "status");
        if (status == 0)
        {
            return ChallengeUtility.getErrorData(json);
        }

        final JSONArray jArray = json.getJSONArray("data");
        // As with the stats response, only the first element of "data" is read. For example, data
        // [{"slo":[{"sloId":"a","title":"T","flow":1}]}] yields a list of one SLOModel with sloId
        // "a", title "T" and flow 1.
        final JSONObject tempObject = jArray.getJSONObject(0);
        final JSONArray sloArray = tempObject.getJSONArray("slo");
        final int length = sloArray.length();
        final ArrayList<SLOModel> slos = new ArrayList<SLOModel>();
        for (int i = 0; i < length; ++i) {
            final SLOModel sloModel = new SLOModel();
            final JSONObject object = sloArray.getJSONObject(i);
            sloModel.setSloId(object.getString("sloId"));
            sloModel.setTitle(object.getString("title"));
            sloModel.setFlow(object.getInt("flow"));
            slos.add(sloModel);
        }
        // The SLO list becomes the payload of a fresh AppData, matching the shape of the other
        // list parsers, so callers read it through the same data accessor.
        final AppData appData = new AppData();
        appData.setData(slos);
        return appData;
    }
}
