/*
 * Builds requests for a textbook's chapters, the sets under a topic, per-set stats and questions,
 * the start and finish of a test, and a score-sharing notification. Reads go through the inherited
 * getData with a null parameter map. Starting and finishing a test go through postData with their
 * values in a map. Each call forwards a tag to the base class, and the parsers in this module
 * choose their branch by such a tag.
 */
package com.quavodor.school.modules.challenge.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

public class TopicManager extends Manager {

    public TopicManager(ApiParser apiParser,
                        OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);

    }

    public TopicManager(Dao laDao) {
    }

    public void getTopics(String textbookId, String tag) {
        String apiUrl =
        "https://www.learning-app.example/contentapi/v1/"+"chapters?"+"filters[textbookId]="+textbookId+"&projection=" +
                "slo.sloId,slo.title,slo.flow";
        getData(apiUrl, null, tag);
    }

    public void getAllTheSetsData(String topicId, String textbookId,String tag) {
        String apiUrl = "https://www.learning-app.example/contentapi/v1/" + "tests?" + "filters[sloId]="+topicId+
                "&filters[textbookId]="+textbookId+"&projection=sloId,testStcMapId,name,flow";
        getData(apiUrl, null, tag);
    }

    public void getTestStatsForSets(String testStcMapId,String TAG) {
        // The user id is read from the application's profile at call time and turned into a string
        // by concatenation with the empty string.
        String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        String apiUrl = "https://www.learning-app.example/contentapi/v1/" + "tests?" + "userid="+userId+"&stats=true&filters[testStcMapId]="+testStcMapId;
        getData(apiUrl, null, TAG);
    }

    public void getQuestions(String apiUrl, int userId,String TAG) {
        // The apiUrl parameter arrives holding a testStcMapId and is overwritten with the full URL
        // built around it.
        apiUrl = "https://www.learning-app.example/contentapi/v1/"+"question?" + "filters[testStcMapId]="+apiUrl+"&userid="+userId+"&stats=true";
        getData(apiUrl, null, TAG);
    }


    public void requestStartTest(String testStcMapId)
    {
        String url="https://www.learning-app.example/contentapi/v1/tests?stats=true&entity=start_test";
        Map<String,String> params=new HashMap<>();
        params.put("testStcMapId",testStcMapId);
        // The tag is fixed as "start_test_tag" rather than supplied by the caller.
        postData(url,null,params,"start_test_tag");
    }

    public void requestFinishTest(Map<String,String> params,String mode)
    {
        String url="https://www.learning-app.example/challengeapi/v1/finish";
        // mode is used as the request tag, and params is forwarded to postData as given.
        postData(url,null,params,mode);

    }

    public void shareChallengePlayedScore(String testStcMapId,String challengerId,String userId,String tag){
        // Uses the same notification event endpoint as the remind request, with type
        // complete_challenge.
        String url = "https://www.learning-app.example/notificationapi/event/?"+"filters[type]=complete_challenge&filters[testStcMapId]="+testStcMapId+"&filters[userId]="+userId+"&filters[challengerId]="+challengerId;
        getData(url,null,tag);
    }
}
