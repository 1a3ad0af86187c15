/*
 * Turns the JSON text of each dashboard request into an AppData, choosing the result's shape by
 * the tag the caller passes. The status check runs first and returns a failure object early; only
 * then does the tag pick a private builder or an inline loop. Missing optional fields fall back to
 * empty strings or zeros through the opt getters, while a missing data node throws JSONException
 * to the caller.
 */
package com.quavodor.school.modules.dashboard.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.model.constants.DashboardConstants;
import com.quavodor.school.modules.dashboard.model.data.ChapterDataForDashboard;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.data.UpcomingClassData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the dashboard responses. A reply with status other than 1 becomes a failed AppData
 * carrying the server's error; otherwise getData() holds the list or object named per tag.
 */
public class DashboardParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        AppData appData = new AppData();
        JSONObject json = new JSONObject(response);
        // A missing status key defaults to 0, so it counts as a failure just like an explicit
        // non-1 value.
        if (json.optInt("status", 0) != 1) {
            Utils.handleFailure(json, appData);
            return appData;
        }
        // The tag must not be null, since a switch on a null String throws NullPointerException; a
        // tag matching no case returns the successful AppData with no data set.
        switch (tag) {
            case DashboardConstants.POPULAR_VIDEOS_REQUEST_TAG:
                appData.setData(parseVideos(json.getJSONArray("data")));
                break;
            case DashboardConstants.GET_SERVER_TIME_REQ_TAG:
                // The time stays in seconds, unlike upcoming class start times, which
                // parseUpcomingClasses converts to milliseconds.
                appData.setData(new ServerTimeData(json.getJSONObject("data").getLong("time")));
                break;
            case DashboardConstants.UPCOMING_CLASS_REQ_TAG:
                appData.setData(parseUpcomingClasses(json.getJSONArray("data")));
                break;
            case DashboardConstants.CHAPTERS_DATA_FOR_UPCOMING_SESS_REQ_TAG:
                JSONArray chapters = json.getJSONArray("data");
                List<ChapterDataForDashboard> chapterList = new ArrayList<>();
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject c = chapters.getJSONObject(i);
                    // optString yields an empty string for a missing id or image, so every chapter
                    // still produces an entry and the list keeps the response order.
                    chapterList.add(new ChapterDataForDashboard(c.optString("id"), c.optString("fullImgUrl")));
                }
                appData.setData(chapterList);
                break;
            case DashboardConstants.POPULAR_QUES_REQ_TAG:
                appData.setData(parsePopularQuestions(json.getJSONObject("data")));
                break;
        }
        return appData;
    }

    /**
     * Copies each video field one to one; absent fields become empty strings rather than null.
     */
    private List<VideoDataStudyMaterial> parseVideos(JSONArray videos) throws JSONException {
        List<VideoDataStudyMaterial> list = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            VideoDataStudyMaterial video = new VideoDataStudyMaterial();
            video.setVideoId(v.optString("video_id"));
            video.setSubjectId(v.optString("subject_id"));
            video.setSloId(v.optString("slo_id"));
            video.setTitle(v.optString("title"));
            video.setThumbnailPath(v.optString("thumbnail"));
            video.setFullVideoPath(v.optString("video_path"));
            video.setVideoFileName(v.optString("file_name"));
            list.add(video);
        }
        return list;
    }

    /** start_time comes in seconds and is kept in milliseconds. */
    private List<UpcomingClassData> parseUpcomingClasses(JSONArray classes) throws JSONException {
        List<UpcomingClassData> list = new ArrayList<>();
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            UpcomingClassData data = new UpcomingClassData();
            data.setTitle(c.optString("title"));
            data.setSubjectId(c.optString("subject_id"));
            data.setChapterId(c.optString("chapter_id"));
            // The product stays a long; for example a start_time of 90 becomes 90000, and a
            // missing start_time gives 0.
            data.setStartTime(c.optLong("start_time") * 1000L);
            list.add(data);
        }
        return list;
    }

    /** The sort key is the question's rank in the server's order. */
    private PopularQuesData parsePopularQuestions(JSONObject data) throws JSONException {
        JSONArray questions = data.getJSONArray("questions");
        List<PopularQuesUserFilterData> list = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            PopularQuesUserFilterData ques = new PopularQuesUserFilterData();
            ques.setQuestionId(q.optString("question_id"));
            ques.setQuestionHtml(q.optString("question_html"));
            // thumbs_up is kept as a string and defaults to "0", so a missing count shows as zero
            // rather than an empty string.
            ques.setNoOfThumbsUp(q.optString("thumbs_up", "0"));
            ques.setUserId(q.optString("user_id"));
            ques.setUserImage(q.optString("user_image"));
            ques.setUserFullName(q.optString("user_name"));
            ques.setQuestionSubjectName(q.optString("subject_name"));
            ques.setUserSchoolName(q.optString("school_name"));
            ques.setNoOfAnswers(q.optInt("answers"));
            ques.setIsExpert(q.optInt("is_expert"));
            ques.setHasExpertUp(q.optInt("has_expert_up"));
            List<String> likedBy = new ArrayList<>();
            JSONArray liked = q.optJSONArray("liked_by");
            // A missing liked_by array leaves liked null and the loop ends at once, giving an
            // empty list rather than null.
            for (int j = 0; liked != null && j < liked.length(); j++) {
                likedBy.add(liked.getString(j));
            }
            ques.setLikedByUserIdsList(likedBy);
            // Without a rank the position within this page is used: the third question, with i of
            // 2, gets key 2.
            ques.setKey(q.optInt("rank", i));
            list.add(ques);
        }
        // A missing total falls back to this page's size, so the total equals what was received,
        // e.g. 20 for a page of 20 questions.
        return new PopularQuesData(list, data.optInt("total", list.size()));
    }
}
