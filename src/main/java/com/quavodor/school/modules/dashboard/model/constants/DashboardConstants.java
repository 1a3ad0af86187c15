/*
 * Shared static values for the dashboard: request paths and one full URL, request tags, tab
 * positions and keys, action names, status messages and like flags. The class holds no state and
 * has no methods, so callers read these fields directly without an instance.
 */
package com.quavodor.school.modules.dashboard.model.constants;

@SuppressWarnings("ALL")
public class DashboardConstants {

    /**
     * Ends at the userId filter's '=', so a user id must be appended before the request is sent.
     * The path is relative, unlike UPCOMING_CLASSES_URL, which is a full URL.
     */
    public static final String RECENTLY_STUDIED_ITEMS_URL = "/trackingapi/v1/activity?otype=userwise&filters[userId]=";
    /**
     * A full URL ending at the course_id filter's '=', so a course id is appended to it.
     */
    public static final String UPCOMING_CLASSES_URL = "https://www.school-portal.example/etutorapi/v1/classes?projection=details&filter[course_id]=";
    public static final String POPULAR_VIDEO_API_URL = "/contentapi/v1/study_material?entity=fat_video&filters[video_type]=2&filters[top_video]=1&filters[is_active]=1";
    /**
     * Same entity and video_type filters as POPULAR_VIDEO_API_URL, but without the top_video and
     * is_active filters.
     */
    public static final String POPULAR_VIDEOS_API = "/contentapi/v1/study_material?entity=fat_video&filters[video_type]=2";
    public static final String POPULAR_QUES_API = "/askanswerapi/v1/getQuestionList/";

    public static final String TAB_TO_OPEN = "tab_to_open";
    /**
     * Tab positions. PROFILE_TAB and PROFILE_TAB_POS_WHEN_NO_CHALLENGE_TAB are both 1, and
     * CHALLENGE_TAB (3) is below MAX_TABS (5).
     */
    public static final int STUDY_TAB = 0;
    public static final int PROFILE_TAB = 1;
    public static final int PROFILE_TAB_POS_WHEN_NO_CHALLENGE_TAB = 1;
    public static final int CHALLENGE_TAB = 3;
    public static final int MAX_TABS = 5;
    /**
     * Holds the same string as FRAGMENT_ONLINE_TUITION, so the two keys compare equal.
     */
    public static final String OPEN_ONLINE_TUTION_TAB_KEY = "FragmentOnlineTution";
    public static final String STUDY = "STUDY_LESSON";
    public static final String TEST = "TAKE_TEST";
    public static final String REVISION_NOTES = "VIEW_REVISION_NOTE";
    public static final String NCERT_SOL = "VIEW_NCERT_SOLUTION";
    public static final String TEXTBOOK_SOL = "TEXTBOOK_SOLUTION";
    /**
     * Both chapter paths end at a filter's '=', so an id is appended before use.
     */
    public static final String CHAPTER_VIDEOS_URL = "/contentapi/v1/study_material?entity=fat_video&filters[slo_id]=";
    public static final String GET_CHAPTERS_DATA_URL = "/contentapi/v1/chapters?filters[id]=";
    public static final String FRAGMENT_ONLINE_TUITION = "FragmentOnlineTution";

    public static final String SUCCESS_MSG = "Success";
    public static final String FAILURE_MSG = "FAILURE";
    public static final String DEFAULT_IMAGE = "DefaultImage";

    /**
     * One tag per request kind, each a distinct string.
     */
    public static final String UPCOMING_CLASS_REQ_TAG = "upcoming_class";
    public static final String CHAPTERS_DATA_FOR_UPCOMING_SESS_REQ_TAG = "chapters_data_for_upcoming_sess";
    public static final String GET_SERVER_TIME_URL = "/corephp/uf/get_server_time";
    public static final String GET_SERVER_TIME_REQ_TAG = "get_server_time";
    public static final String POPULAR_VIDEOS_REQUEST_TAG = "popular_videos";
    public static final String POPULAR_QUES_REQ_TAG = "popular_questions";
    public static final String THUMBS_UP_CLICK_REQ_TAG = "thumbs_up_req_tag";

    /**
     * Like state stored as ints: 1 for liked, 0 for not liked.
     */
    public static final int LIKE_DISLIKE_FLAG_TRUE = 1;
    public static final int LIKE_DISLIKE_FLAG_FALSE = 0;

    public DashboardConstants() {
    }

}
