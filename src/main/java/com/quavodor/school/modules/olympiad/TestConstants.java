/*
 * Holds shared keys and values for the test module. These include intent extra names, request tags
 * that route API responses to their handlers, and endpoint URLs. There are also integer or string
 * codes for test categories, types, features, exam ids, button captions, pack names and question
 * types. Several URLs end with "=" or "/" so that callers can append an id or path to complete
 * them. Request tags must stay distinct from each other, because responses are matched by tag
 * equality.
 */
package com.quavodor.school.modules.olympiad;

public class TestConstants {




    /**
     * Intent extra keys. The sender and the receiver must use the same string, so renaming one
     * side breaks the hand-off.
     */
    public static final String PASSED_TEST = "testData";
    public static final String PASSED_TEST_FEATURE = "testFeature";
    public static final String PASSED_COURSE_NAME = "courseName";
    public static final String REQUEST_TAG_START_O_TEST = "request_tag_start_o_test";
    public static final String REQUEST_TAG_GET_O_TEST_QUESTIONS = "request_tag_get_o_test_questions";
    public static final String REQUEST_TAG_SAVE_O_TEST_QUESTIONS = "request_tag_save_o_test_questions";
    public static final String REQUEST_TAG_FINISH_O_MCQ_TEST = "request_tag_finish_o_mcq_test";
    public static final String REQUEST_TAG_GET_O_TEST_INSTRUCTIONS = "request_tag_get_o_test_instructions";

    public static final String REQUEST_TAG_GET_SINGLE_O_TEST_STATS = "request_tag_get_single_o_test_stats";

    public static final String PASSED_IS_AITS_TAB = "passed_is_aits_tab";
    /**
     * AttemptHistoryActivity reads the test category from the intent under this key, defaulting to
     * -1 when it is absent.
     */
    public static final String CONST_TEST_CATEGORY = "test_category";

    /**
     * Ends with "?" so that query parameters can be appended directly.
     */
    public static final String MN_TEST_LISTING_NEW = "https://www.study-portal.example/contentapi/v1/tests?";
    public static final String MN_TEST_STATS = "https://www.study-portal.example/contentapi/v1/tests?stats=true";

    public static final String START_O_TEST = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=start_test";
    public static final String SAVE_O_QUESTION_RESPONSE = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=question_response";
    public static final String FINISH_MCQ_O_TEST_REQUEST = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=finish_mcq_test_response";
    /**
     * Query-filter URLs ending in "=" are completed by appending an id. For example, appending 120
     * yields ...filters[testStcMapId]=120.
     */
    public static final String GET_O_TEST_QUESTIONS = "https://www.study-portal.example/contentapi/v1/questions?filters[testStcMapId]=";
    public static final String GET_O_TEST_STATS_TAG = "get_o_test_stats_tag";
    public static final String GET_O_TEST_LIST_TAG = "get_o_test_list_tag";
    public static final String GET_O_TEST_INSTRUCTIONS = "https://www.study-portal.example/contentapi/v1/tests/?projection=instructions,duration,noOfQuestions&filters[testStcMapId]=";
    public static final String GET_TEST_STATS = "https://www.study-portal.example/contentapi/v1/tests/?stats=true&filters[testStcMapId]=";
    public static final String GET_QUESTIONS_BY_SLOID = "https://www.study-portal.example/contentapi/v1/questions?filters[sloId]=";
    public static final String GET_QUESTIONS_BY_QUESID = "https://www.study-portal.example/contentapi/v1/questions?filters[id]=";
    public static final String VIDEO_API_URL = "https://www.study-portal.example/contentapi/v1/study_material?entity=fat_video&filters[video_id]=";
    public static final String GET_VIDEOS_REQ_TAG = "get_videos_req_tag";


    //ANALYSIS
    public static final String API_TIME_TAKEN_REPORT = "https://www.study-portal.example/online_test/OnlineTest/time_wise_report/";
    public static final String REQUEST_TAG_GET_TIMEREPORT = "REQUEST_TAG_GET_TIMEREPORT";

    public static final String GET_TOPIC_REPORT = "https://www.study-portal.example/online_test/OnlineTest/topic_wise_report/";
    public static final String TOPIC_WISE_REPORT_TAG = "TOPIC_WISE_REPORT_TAG";

    //ATTEMPT HISTORY REPORT
    public static final String REQUEST_TAG_GET_ATTEMPT_HISTORY = "get_attempt_history";

    /**
     * Category codes run from 0 to 8. In AttemptHistoryActivity, CONST_TEST_GENERATOR selects the
     * test-generator question and report requests.
     */
    public interface TEST_CATEGORY {
        int CONST_BOARD_PAPER_SOLUTION = 0;
        int CONST_CHAPTER_TEST = 1;
        int CONST_MODEL_TEST = 2;
        int CONST_LIVE_TEST_SERIES = 3;
        int CONST_TEST_GENERATOR = 4;
        int CONST_TEST_ONLINE_TUITION = 5;
        int TEST_PREP_TESTS = 6;
        int OLYMPIAD_TESTS = 7;
        int DAILY_DOSE_TESTS = 8;
    }

    /**
     * Type codes are strings, not ints, so compare them with equals.
     */
    public interface TEST_TYPE {
        String MCQ = "1";
        String WRITTEN = "2";
        String BOTH = "3";
    }

    public interface TestFeature {
        String CHAPTER_TEST = "1";
        String LIVE_TEST = "2";
        String SOLVED_PAPERS = "3";
        /**
         * Holds the values of SOLVED_PAPERS and SAMPLE_PAPERS joined by a comma, so one value
         * names both features.
         */
        String MODEL_TEST = "3,5";
        String SAMPLE_PAPERS = "5";
        String BOARD_PAPER_TEST = "4";
        String AITS = "17";
    }

    public interface ExamNameIds {
        int JEE = 1;
        int AIPMT = 2;
        int AIEEE = 3;
        int AIIMS = 4;
        int BOARD_PAPER = 9;

    }

    public interface TestViewCaptions {
        String RESUME = "Resume";
        String TAKE_TEST = "Take Test";
        String VIEW_REPORT = "View Report";
        String RETAKE_TEST = "Re-Take";

    }

    public interface TestPackNames {
        /**
         * The newline splits the label over two lines when it is rendered.
         */
        String AITS = "ALL INDIA\nTEST SERIES";
        String SAMPLE_PAPERS = "SAMPLE PAPERS";
        String SOLVED_PAPERS = "SOLVED PAPERS";

    }

    /**
     * Question-type codes, numbered from 1 to 5.
     */
    public static final int Q_TYPE_SINGLE_CHOICE = 1;
    public static final int Q_TYPE_MULTIPLE_CHOICE = 2;
    public static final int Q_TYPE_0_9_CHOICE = 3;
    public static final int Q_TYPE_MATRIX_MATCH = 4;
    public static final int Q_TYPE_DESCRIPTIVE = 5;

}
