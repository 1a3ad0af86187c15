/*
 * Holds the JSON keys, the grade message and the endpoint URLs that the account code uses for
 * users, content and purchases.
 */
package com.quavodor.school.modules.account.constant;

public class UserConstant {

    public static final String CODE = "code";
    public static final String ERROR = "error";
    public static final String MESSAGE = "message";
    /**
     * The key strings are "Board" and "Grade", which differ from the constant names, so build JSON
     * from these values and not from the names.
     */
    public static final String BOARDID = "Board";
    public static final String GRADEID = "Grade";
    public static final String MN_USERID = "userId";
    public static final String STATUS = "status";

    /**
     * Message text for the grade range VI to XII.
     */
    public static final String GRADE_MESSAGE = "App supports only grade VI to XII";

    public static final String API_FB_Register = "https://www.study-portal.example/userapi/thirdpartyauth/facebook?op_code=association";
    public static final String API_FB_CONNECT = "https://www.study-portal.example/userapi/thirdpartyauth/facebook?op_code=connect";
    public static final String API_REGISTER = "https://www.study-portal.example/userapi/users";
    public static final String API_LOGIN = "https://www.study-portal.example/userapi/users/authenticate";
    public static final String API_ME_REQUEST = "https://www.study-portal.example/userapi/users/me";
    public static final String API_FEEDBACK = "https://www.study-portal.example/users/savenewnavFeedback";

    public static final String API_COURSE = "https://www.study-portal.example/contentapi/v1/courses";
    public static final String API_SUBJECT_API = "https://www.study-portal.example/contentapi/v1/subjects";
    /**
     * Asks only for textbooks whose own flag and mapping flag are both active.
     */
    public static final String API_TEXTBOOK = "https://www.study-portal.example/contentapi/v1/textbooks?filters[is_active]=1&filters[map_is_active]=1";
    /**
     * Ends in "=" so the caller appends the textbook id; API_SUBJECT works the same way with the
     * curriculum id.
     */
    public static final String API_CHAPTERS = "https://www.study-portal.example/contentapi/v1/chapters?filters[textbookId]=";
    public static final String API_SUBJECT = "https://www.study-portal.example/contentapi/v1/curriculum?filters[tree]=1&filters[curriculumId]=";

    public static final String API_PURCHASE_API = "https://www.study-portal.example/purchaseapi/v1/";
    /**
     * The three purchase URLs below are built from API_PURCHASE_API, so changing the base changes
     * all of them.
     */
    public static final String API_PURCHASE_ORDER_SEARCH_API = API_PURCHASE_API + "orderSearch";
    public static final String UPGRADE_PRODUCT_CONFIRM = API_PURCHASE_API + "upgradeProducts";
    /**
     * Ends in "product_id:" so the caller appends the product id.
     */
    public static final String GET_UPGRADED_PRODUCTS = API_PURCHASE_API + "products/?type=all&filters=product_id:";

}
