/*
 * Turns a raw test-API reply into the AppData chosen by the request tag. The reply is parsed to
 * JSON once. The start-test reply is returned whole, before any status check. Any status other
 * than 1 is handed to Utils.handleFailure. Otherwise data is converted per tag with one shared
 * Gson. The helpers questions, first and attemptsByTest hold the conversions that several tags
 * reuse. Unknown tags starting with "get_test_stats" get the per-test attempt map, and every other
 * unknown tag gets data as a string.
 */
package com.quavodor.school.modules.olympiad;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestInstructionsData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replies of the test API ({"status":1,"data":..} or {"status":0,"error":{code,message}}), by tag:
 * test lists -> ArrayList<TestListingData>; questions -> ArrayList<TestQuestionData>; stats of many
 * tests -> HashMap<testId, List<AttemptHistoryData>>; attempt history -> ArrayList<TestStatsData>;
 * instructions -> TestInstructionsData; start -> the reply JSON itself; daily dose and board paper
 * -> the AppData is a DailyDoseTestData / BoardPaperSolution.
 */
public class TestParser implements ApiParser {
    /**
     * One Gson instance serves every reply. Gson instances are thread-safe, so concurrent parses
     * may share it.
     */
    private static final Gson GSON = new Gson();

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Malformed reply text throws JSONException here, which goes to the caller.
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        // Checked before the status test, so even a failed start reply reaches the screen as raw
        // JSON.
        if (tag.equals(TestConstants.REQUEST_TAG_START_O_TEST)) {
            // TestInstructionActivity reads status, message and data itself.
            return appData.setData(json);
        }
        // A missing status counts as 0, which is a failure.
        if (json.optInt("status", 0) != 1) {
            Utils.handleFailure(json, appData);
            return appData;
        }
        // Absent or JSON-null data becomes the text "null", which Gson turns into a null value.
        // List tags then carry null data rather than an empty list.
        String data = json.opt("data") == null ? "null" : json.opt("data").toString();
        switch (tag) {
            // Each branch accepts two tag spellings, a literal and a TestConstants value.
            case "get_test_list_tag":
            case TestConstants.GET_O_TEST_LIST_TAG:
                return appData.setData(GSON.fromJson(data, new TypeToken<ArrayList<TestListingData>>() {}.getType()));
            case TestConstants.REQUEST_TAG_GET_O_TEST_QUESTIONS:
            case "request_tag_get_questions":
                return appData.setData(questions(data));
            case "board_paper_data":
                // Returns the BoardPaperSolution itself as the AppData. testName comes from the
                // top level of the reply, not from data.
                return new BoardPaperSolution(json.optString("testName"), questions(data));
            case TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY:
                return appData.setData(GSON.fromJson(data, new TypeToken<ArrayList<TestStatsData>>() {}.getType()));
            case TestConstants.REQUEST_TAG_GET_O_TEST_INSTRUCTIONS:
            case "get_tg_instructions_tag":
                // first accepts data as an object or a list, so both reply shapes give one
                // TestInstructionsData.
                return appData.setData(GSON.fromJson(first(json), TestInstructionsData.class));
            case "GET_TODAY_DAILY_DOSE":
                DailyDoseTestData dailyDose = GSON.fromJson(first(json), DailyDoseTestData.class);
                // An empty data list makes first return null, Gson gives null, and the caller gets
                // an error message instead of a test.
                return dailyDose == null ? appData.setErrorMessage("No daily dose test today") : dailyDose;
            case "get_slo_id_tag":
                ArrayList<String> sloIds = new ArrayList<>();
                // Read straight from the JSON, so data must be an array whose every element has an
                // "id", or JSONException aborts the parse.
                JSONArray slos = json.getJSONArray("data");
                for (int i = 0; i < slos.length(); i++) {
                    sloIds.add(slos.getJSONObject(i).getString("id"));
                }
                return appData.setData(sloIds);
            default:
                // Matched by prefix, so every tag built on "get_test_stats" shares this branch.
                if (tag.startsWith("get_test_stats")) {
                    return appData.setData(attemptsByTest(json.getJSONArray("data")));
                }
                // Any other tag gets data as its JSON text, e.g. "{\"a\":1}", for the caller to
                // read.
                return appData.setData(data);
        }
    }

    /**
     * For "null" input Gson returns null, not an empty list.
     */
    private static ArrayList<TestQuestionData> questions(String data) {
        return GSON.fromJson(data, new TypeToken<ArrayList<TestQuestionData>>() {}.getType());
    }

    /** data as an object, or its first element when it is a list; null when empty. */
    private static String first(JSONObject json) throws JSONException {
        // json.get throws JSONException when the reply has no "data" key.
        Object data = json.get("data");
        if (data instanceof JSONArray) {
            // An empty array gives null. For [{..},{..}] only the first element's JSON text is
            // returned and the rest are dropped.
            return ((JSONArray) data).length() == 0 ? null : ((JSONArray) data).get(0).toString();
        }
        // A JSON null here becomes "null", which Gson reads as a null object.
        return data.toString();
    }

    /**
     * Keys are testStcMapId as strings. Each element must have both "testStcMapId" and
     * "attemptHistory", or a JSONException fails the whole reply.
     */
    private static HashMap<String, List<AttemptHistoryData>> attemptsByTest(JSONArray stats) throws JSONException {
        // The list type is built once and reused for every element.
        Type type = new TypeToken<List<AttemptHistoryData>>() {}.getType();
        HashMap<String, List<AttemptHistoryData>> map = new HashMap<>();
        for (int i = 0; i < stats.length(); i++) {
            JSONObject test = stats.getJSONObject(i);
            // a test never attempted gets no entry: its readers take a missing key for "not started"
            if (test.getJSONArray("attemptHistory").length() > 0)
                map.put(test.getString("testStcMapId"), GSON.<List<AttemptHistoryData>>fromJson(test.getJSONArray("attemptHistory").toString(), type));
        }
        // When two elements share a testStcMapId, the later one replaces the earlier in the map.
        return map;
    }
}
