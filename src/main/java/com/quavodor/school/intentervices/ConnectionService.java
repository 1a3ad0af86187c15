/*
 * Runs queued background work for lesson progress and board and grade data, choosing the work from
 * each Intent's extras. onHandleWork reads the "lpcheck" and "action" extras and starts a request
 * through StudyModuleManager or AccountManager, with this service as the listener. onAPIResponse
 * tells the replies apart by their tag strings. A progress fetch ends in a broadcast of the raw
 * response, and a successful progress save marks the local record with status 1. A curriculum
 * fetch leads to a grade fetch, whose boards are written to storage.
 */
package com.quavodor.school.intentervices;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.SaveBoardGradeData;
import com.quavodor.school.data.LessonProgressDataNew;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.db.LessonProgressUrlSaveDao;
import com.quavodor.school.init.ParseUtil;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionService  extends JobIntentService implements OnAPIResponseListener{

    private static final String TAG = "ConnectionService";
    /**
     * These three fields are set in onHandleWork and read again in onAPIResponse, to address the
     * broadcast and to find and delete the saved progress record.
     */
    private String mAction;
    private String postParamJson;
    private String url;

    public static void enqueueWork(Context context, Intent work) {
        try {
            // JobIntentService expects one fixed job id per service class, so every caller shares
            // 1000; any exception from enqueueing is only printed.
            enqueueWork(context, ConnectionService.class, 1000, work);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        url = null;
        // Defaults to 0 when the extra is absent; saveLpProgressStatus sets 2, which forces the
        // save branch.
        int lpcheck = intent.getIntExtra("lpcheck",0);
        String action = intent.getStringExtra("action");
        url = intent.getStringExtra("url");
        postParamJson = intent.getStringExtra("postParam");
        // Only lpcheck 0 together with the lesson-progress action fetches progress; every other
        // intent falls through to the save request below.
        if((lpcheck ==0) && (action.equals("com.meritnaton.ACTION_LESSION_PROGRESS"))) {
            mAction = intent.getStringExtra("action");
            MLog.e("DEBUG123-ConnectionService", "URL"+intent.getStringExtra("url"));
            new StudyModuleManager(new StudyModuleParser(),this).getLessionProgressDataFromServer(intent.getStringExtra("url"), "lp_progress_data_tag1");
        } else {
            new StudyModuleManager(new StudyModuleParser(), this).sendLPDataToServer(parsePostParamJson(postParamJson), "lp_progress_data_tag2");
        }
        // Runs after the branch above, so a board/grade intent also passes through the save branch
        // first.
        if (action != null && action.equals("com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA")) {
            getBoardGradeData();
        }
    }

    private void getBoardGradeData() {
        // First step of a two-step chain: the "get_curriculum_ids" reply triggers the grade
        // request in onAPIResponse.
        new AccountManager(new UserApiParser(),this).getCurriculumData("get_curriculum_ids");
    }

    /**
     * Returns null for an empty string or malformed JSON; otherwise always returns a map with the
     * same five keys.
     */
    private Map<String , String> parsePostParamJson(String postParamJson){
        try {
            if (!TextUtils.isEmpty(postParamJson)) {
                JSONObject postParam = new JSONObject(postParamJson);
                // The same keys StudyModuleManager stored the request under (no trailing colon).
                Map<String , String> postParamMap = new HashMap<>();
                // Always sent as an empty string, whatever the stored JSON holds.
                postParamMap.put("testObjData[topicTestResult]","");
                // optString gives "" for a missing key, so absent fields are sent empty rather
                // than failing.
                postParamMap.put("urlData",postParam.optString("urlData"));
                postParamMap.put("status",postParam.optString("status"));
                postParamMap.put("lessons",postParam.optString("lessons"));
                postParamMap.put("userId",postParam.optString("userId"));
                return postParamMap;
            } else {
                MLog.d(TAG,"post param json string is null");
            }
        } catch (JSONException e) {
            MLog.d(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void onAPIResponse(AppData data, String action) {
        if (data != null && data.getData() != null) {
            switch (action) {
                case "lp_progress_data_tag1":
                    String lpData = (String) data.getData();
                    // Addressed to this app, so its manifest receiver gets it on Android 8+ too.
                    Intent responseIntent = new Intent(mAction).setPackage(getPackageName());
                    responseIntent.putExtra("response", lpData);
                    sendBroadcast(responseIntent);
                    break;
                case "lp_progress_data_tag2":
                    // Only a SUCCESS result touches the database; on any other result the saved
                    // request stays in place.
                    if (ParseUtil.contentConsumptionParseUtil((String) data.getData()).getResult() == CommonConstants.API_CALL_RESULT.SUCCESS) {
                        MLog.e("DEBUG123-ConnectionService","checking the value");
                        // The record is looked up by the URL from the intent, while the saved
                        // request row is deleted by the post JSON string.
                        LessonProgressDataNew lessonProgressData = new LessonProgressUrlSaveDao().getLessonDataForUrl(url);
                        if (lessonProgressData != null) {
                            lessonProgressData.setStatus(1);
                            new LessonProgressDao().update(lessonProgressData);
                        }
                        new LessonProgressUrlSaveDao().delete(postParamJson);
                    }
                    break;

                case "get_curriculum_ids":
                    if (data == null || data.getData() == null) return;
                    ArrayList<Board> curriculumBoardList = (ArrayList<Board>) data.getData();
                    // The board list is kept on the application object before its ids are sent on.
                    QuavodorApplication.getInstance().setCurrentBoardList(curriculumBoardList);
                    String commaSepCurrIds = getCommaSepCurrIds(curriculumBoardList);
                    // Second step of the chain; the reply comes back under "grade_data_tag".
                    new AccountManager(new UserApiParser(),this).getGradesData(commaSepCurrIds, "grade_data_tag");
                    break;

                case "grade_data_tag":
                    if (data == null || data.getData() == null) return;
                    ArrayList<Board> boardData = (ArrayList<Board>) data.getData();
                    SaveBoardGradeData.writeBoardGradeData(QuavodorApplication.getInstance().getApplicationContext(), boardData);
                    break;

            }
        } else {
            MLog.e(TAG, "AppData is null");
        }
    }


    /**
     * Joins ids with commas and no trailing comma, for example boards 3, 7 and 9 give "3,7,9"; an
     * empty list gives "".
     */
    private String getCommaSepCurrIds(List<Board> curriculumBoardList) {
        String commaSepCurId = "";
        for (int i = 0 ; i < curriculumBoardList.size(); i++) {
            if (i != (curriculumBoardList.size() - 1)) {
                commaSepCurId += curriculumBoardList.get(i).getId() + ",";
            } else {
                commaSepCurId += curriculumBoardList.get(i).getId();
            }
        }

        return commaSepCurId;
    }

    @Override
    public void onInternalServerError(String error, String action) {
        // Server and parsing failures are only logged; no state is rolled back or retried.
        MLog.e(TAG, error);
    }

    @Override
    public void onAPIParsingException(JSONException error, String action) {
        MLog.e(TAG, error.getMessage());
    }
}
