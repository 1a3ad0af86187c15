package com.quavodor.school.application.constants;

/**
 * Constants shared across modules: API result codes, page categories, ask-and-answer and feed
 * URLs, their POST parameter names, the ask-and-answer view indexes and first-call flags.
 */
public class CommonConstants {

    /** Result of parsing an API answer; an error object's code maps through getValue(). */
    public enum API_CALL_RESULT {
        SUCCESS(1), FAILED(0), NO_DATA_FOUND(404), USER_PARAM_PARSING_FAILURE(400);

        private final int code;

        API_CALL_RESULT(int code) {
            this.code = code;
        }

        /** The result whose code is errorCode, FAILED for any other code. */
        public static API_CALL_RESULT getValue(int errorCode) {
            for (API_CALL_RESULT result : values()) {
                if (result.code == errorCode) {
                    return result;
                }
            }
            return FAILED;
        }
    }

    /** Page category of the current screen; its name is the GA event category. */
    public enum CURRENT_PAGE_CATEGORY {
        Study_Consumption_Page
    }

    /** Where an HTML document is shown, for CommonUtils.manipulateHtml. */
    public enum CONTENT_TYPE {
        QUESTION__DETAIL_PAGE
    }

    /** Lessons blank the video placeholders whose video could not be found. */
    public static final boolean MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS = true;

    // POST parameter names
    public static final String USER_ID = "userId";
    public static final String TOTAL_QUESTIONS = "totalQuestions";
    public static final String ANSWERABLE_QUESTION_LIST = "answerableQuestionList";
    public static final String KEYWORD = "keyword";
    public static final String ANSWER_ID = "answerId";

    // Ask and answer
    private static final String ASK_ANSWER_API = "https://www.edu-portal.example/askanswerapi/v1/";
    public static final String MN_ASKANDANSWER_QUESTION_ANSWERLIST = ASK_ANSWER_API + "getQuestionAnswerList";
    public static final String MN_ASKANDANSWER_SEARCH_LIST = ASK_ANSWER_API + "getSearchResult";
    public static final String MN_ASK_LIKE = ASK_ANSWER_API + "likeUnlike";
    public static final String FEED_FOLLOW_API = ASK_ANSWER_API + "followQuestion";
    public static final String MN_ASKANDANSWER_FLAG_MARKED = ASK_ANSWER_API + "flagInappropriate";
    public static final String MN_ASKANDANSWER_EXPERT_RATING_DOWN = ASK_ANSWER_API + "expertRatingDown";

    /** Question-status value (and list flag) of the user's own questions in "My Q&A". */
    public static final String MYQUESTIONS = "myQuestionList";
    public static final String NO_ANSWERS = "No Answers";

    // Ask and answer views (also the spinner positions)
    public static final int ID_OPEN_QUESTIONS = 1;
    public static final int ID_MY_QA = 2;
    public static final int ID_EXPERT_ANSWERS = 3;

    public static boolean IS_EXPERT_FIRST_CALL = true;
    public static boolean IS_RECOMMENDED_FIRST_CALL = true;
    public static boolean IS_OPEN_Q_FIRST_CALL = true;
    public static boolean IS_MY_QA_FIRST_CALL = true;
    /** Set while a link inside an answer is being opened, so the answer tap is ignored. */
    public static boolean isUrlClick = false;

    // Feed
    public static final String MN_FEED_DELETE_API = "https://www.learning-portal.example/corephp/uf/delete_card";

    public static String getFeedApi(String userId) {
        return "https://www.learning-portal.example/corephp/uf/feed/" + userId;
    }
}
