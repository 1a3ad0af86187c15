package com.quavodor.school.modules.dashboard.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.modules.dashboard.model.constants.DashboardConstants;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;

/**
 * Requests behind the dashboard: popular videos and questions, server time, upcoming classes and
 * the chapters they belong to. DashboardConstants holds the paths; the hosts are added here.
 */
public class DashboardManager extends Manager {

    private static final String CONTENT_HOST = "https://www.study-portal.example";
    private static final String CORE_HOST = "https://www.school-app.example";
    private static final String ASK_ANSWER_HOST = "https://www.edu-portal.example";

    public DashboardManager(DashboardParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public void getCurrentTimeFromServer(String tag) {
        getData(CORE_HOST + DashboardConstants.GET_SERVER_TIME_URL, null, tag);
    }

    /** Classes of the course's live subject that start after serverTime (seconds). */
    public void fetchUpcomingClassesData(String courseId, long serverTime, String liveSubjectId, String tag) {
        getData(DashboardConstants.UPCOMING_CLASSES_URL + courseId + "&filter[subject_id]=" + liveSubjectId
                + "&filter[start_time]=" + serverTime, null, tag);
    }

    public void fetchPopularVideosFromNw(String tag) {
        getData(CONTENT_HOST + DashboardConstants.POPULAR_VIDEO_API_URL, null, tag);
    }

    /** One page of the questions recommended to the logged-in user; "0" ids mean any subject/chapter. */
    public void fetchRecommemdedQues(String subjectId, String chapterId, int limit, int offset, String tag) {
        getData(questionListUrl("recommended", subjectId, chapterId, limit, offset)
                + "&user_id=" + QuavodorApplication.getInstance().getLoggedInUserId(), null, tag);
    }

    /** One page of the most popular questions of a subject and chapter. */
    public void fetchPopularQues(String subjectId, String chapterId, int limit, int offset, String tag) {
        getData(questionListUrl("popular", subjectId, chapterId, limit, offset), null, tag);
    }

    public void fetchChaptersData(String tag, String commaSeparatedChapterIds) {
        getData(CONTENT_HOST + DashboardConstants.GET_CHAPTERS_DATA_URL + commaSeparatedChapterIds, null, tag);
    }

    private String questionListUrl(String type, String subjectId, String chapterId, int limit, int offset) {
        return ASK_ANSWER_HOST + DashboardConstants.POPULAR_QUES_API + "?type=" + type + "&subject_id=" + subjectId
                + "&chapter_id=" + chapterId + "&limit=" + limit + "&offset=" + offset;
    }
}
