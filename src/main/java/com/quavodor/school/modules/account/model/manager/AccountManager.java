/*
 * Fetches account and catalog data from the server, keeps the user's courses, subjects, textbooks
 * and chapters in local ORMLite tables, and picks the course the app shows. Each server call
 * passes a URL and a tag to the inherited getData or postData, and syncMobileConfig shows the
 * pattern of building a manager with a parser and a listener that receives the result. Stored data
 * flows one way: createUpdateCourseData fills "course", saveSubjects fills "subject", "textbook"
 * and "Chapter", and setSubjectData or setApplicationSubjectData read them back into
 * QuavodorApplication. The chosen course id is shared through the application object and a shared
 * preference, so a later run can restore it.
 */
package com.quavodor.school.modules.account.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.constant.UserConstant;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.account.utils.SharedPrefUtils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account beyond the profile: country, boards and grades, purchased products, the
 * courses the user has (table "course"), their subjects and textbooks (tables "subject",
 * "textbook", "Chapter"), and which course the app shows.
 */
public class AccountManager extends Manager {

    public static final String PREF_PRODUCTS = "purchased_products";
    /**
     * Preference key for the course last made current; setApplicationSubjectData writes it and
     * setSubjectData reads it to restore the selection.
     */
    public static final String PREF_COURSE_ID = "current_course_id";
    private static final String TAG = "AccountManager";
    /**
     * Base of the content endpoints; each call appends a resource name and its filters.
     */
    private static final String CONTENT_API = "https://www.study-portal.example/contentapi/v1/";

    /** Told when the mobile configuration was synced (or could not be). */
    public interface SyncConfigListener {
        /**
         * Called once per sync attempt, whether the request succeeded, failed at the server or
         * failed to parse.
         */
        void onSyncCompleted();
    }

    public AccountManager() {
    }

    public AccountManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    // ---- server calls -------------------------------------------------------------------------

    public void getCurrentCountryDetail(String tag) {
        getData("https://www.study-portal.example/geo/current_country", null, tag);
    }

    public void getCurriculumData(String tag) {
        getData(CONTENT_API + "curriculum", null, tag);
    }

    public void getGradesData(String commaSeparatedBoardIds, String tag) {
        getData(CONTENT_API + "grades?filters[curriculumId]=" + commaSeparatedBoardIds, null, tag);
    }

    /** Products the user bought (stored for getProductList). */
    public void getPurchaseProduct(String tag, String userId) {
        getData(UserConstant.API_PURCHASE_API + "users/" + userId + "/products", null, tag);
    }

    /** The user's orders: data is a JSONArray of {curriculum_id, grade_id, course_id}. */
    public void doPurchaseApiOrderSearch(String tag, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        postData(UserConstant.API_PURCHASE_ORDER_SEARCH_API, null, params, tag);
    }

    /** Course ids of the user's products for that board and grade (data: ArrayList of id Strings). */
    public void doBoardGradeProductCourseIds(String tag, int boardId, int gradeId) {
        // With no logged-in profile the request still goes out, with user id 0 in the path.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        int userId = profile == null ? 0 : profile.getUserId();
        getData(UserConstant.API_PURCHASE_API + "users/" + userId + "/products?filters[curriculumId]=" + boardId
                + "&filters[gradeId]=" + gradeId, null, tag);
    }

    /** Courses of the board and grade; when course ids are given, those courses instead. */
    public void doBoardGradeCourseIds(String tag, int boardId, int gradeId, String courseIds) {
        // The filter depends on whether any ids remain after trimming: with courseIds ",,55,," the
        // request filters by id 55, while null or "," falls back to the board and grade filters.
        String ids = trimCommas(courseIds);
        getData(CONTENT_API + "courses?" + (ids.isEmpty() ? "filters[curriculumId]=" + boardId + "&filters[gradeId]=" + gradeId
                : "filters[id]=" + ids), null, tag);
    }

    /** Board and grade of each given course, stored for the offline content. */
    public void getBoardGradeCourseMap(String tag, String courseIds) {
        getData(CONTENT_API + "courses?filters[id]=" + trimCommas(courseIds), null, tag);
    }

    public void getCourseIds(String tag, String courseIds) {
        getData(CONTENT_API + "courses?filters[id]=" + trimCommas(courseIds), null, tag);
    }

    /** Subjects (with textbooks) of the given courses; the parser stores them. */
    public void doSubjectApiDataCall(String tag, int boardId, int gradeId, String courseIds) {
        getData(CONTENT_API + "subjects?filters[curriculumId]=" + boardId + "&filters[gradeId]=" + gradeId
                + "&filters[courseId]=" + trimCommas(courseIds), null, tag);
    }

    public void getUpgradedProducts(String tag, String productId) {
        getData(UserConstant.GET_UPGRADED_PRODUCTS + productId, null, tag);
    }

    public void getUpgradedProductInfo(String tag, Object linkedProductIds) {
        getData(UserConstant.GET_UPGRADED_PRODUCTS + trimCommas(String.valueOf(linkedProductIds)), null, tag);
    }

    public void validatePinCode(String tag, String pinCode) {
        getData(UserConstant.API_PURCHASE_API + "pincode/" + pinCode, null, tag);
    }

    /** Loads the mobile configuration (whether to show the upgrade alert) and then tells the listener. */
    public void syncMobileConfig(final SyncConfigListener listener) {
        // Each of the three callbacks ends in finished(), so the caller's listener hears back once
        // per response, whatever the outcome.
        OnAPIResponseListener done = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData != null && appData.isSucceeded() && appData.getData() instanceof JSONObject) {
                    JSONObject config = (JSONObject) appData.getData();
                    // A missing key reads as 1, so the alert stays on unless the config sends
                    // another value; a response that is not a successful JSON object leaves the
                    // stored setting as it was.
                    SharedPrefUtils.putShowSubscriptionAlert(config.optInt("showSubscriptionAlert", 1) == 1);
                }
                finished();
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                finished();
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                finished();
            }

            private void finished() {
                if (listener != null) {
                    listener.onSyncCompleted();
                }
            }
        };
        // A fresh manager with its own parser and this local listener makes the request, so the
        // result does not reach this instance's listener.
        new AccountManager(new UserApiParser(), done).getData("https://www.study-portal.example/mobileapi/v1/config", null, "SYNC_MOBILE_CONFIG");
    }

    /** Reloads the logged-in user's profile; the listener gets tag NEW_USER_PROFILE_TAG. */
    public void syncUserProfile(OnAPIResponseListener listener) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Without a profile nothing is requested and the listener is never called.
        if (profile != null) {
            new AuthManager(new AuthParser(), listener).getUserProfileData("NEW_USER_PROFILE_TAG", profile.getUserId());
        }
    }

    // ---- purchases ----------------------------------------------------------------------------

    /** "board-grade-course" for each order, comma separated (kept as the foundation course details). */
    public String getBoardGradeCourseIdDetails(JSONArray orders) {
        List<String> details = new ArrayList<String>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            if (order != null && order.has("course_id")) {
                // For an order {curriculum_id: 3, grade_id: 10, course_id: 55} this builds
                // "3-10-55"; optString turns a missing board or grade into "".
                String entry = order.optString("curriculum_id") + "-" + order.optString("grade_id") + "-" + order.optString("course_id");
                // Repeated orders for the same course are kept once, in first-seen order.
                if (!details.contains(entry)) {
                    details.add(entry);
                }
            }
        }
        return TextUtils.join(",", details);
    }

    /** Course ids in the details that belong to this board and grade, comma separated ("" if none). */
    public String getBoardGradeCourseId(String boardId, String gradeId, String details) {
        List<String> ids = new ArrayList<String>();
        if (details != null) {
            // With details "3-10-55,3-10-56,4-10-55", board "3" and grade "10", the result is
            // "55,56"; entries that do not split into exactly three parts are ignored, and null
            // details give "".
            for (String entry : details.split(",")) {
                String[] parts = entry.split("-");
                if (parts.length == 3 && parts[0].equals(boardId) && parts[1].equals(gradeId) && !ids.contains(parts[2])) {
                    ids.add(parts[2]);
                }
            }
        }
        return TextUtils.join(",", ids);
    }

    public List<ProductInfo> getProductList() {
        return UserApiParser.getStoredProducts();
    }

    public boolean isUpgradableProductAvaialable() {
        for (ProductInfo product : getProductList()) {
            // True as soon as one product offers an upgrade that has not been taken; an empty
            // product list gives false.
            if (product.isUpgradableProductAvailable() && !product.isUpgraded()) {
                return true;
            }
        }
        return false;
    }

    // ---- courses --------------------------------------------------------------------------------

    private <T> Dao<T, Object> dao(Class<T> table) {
        // Typed DAO for the ORMLite table mapped by the class, taken from the inherited database
        // helper on each call.
        return getHelper().dao(table);
    }

    /** Replaces the stored courses with the user's courses. */
    public void createUpdateCourseData(List<CourseData> courses) {
        try {
            // Clearing first makes the table hold just the new list; if the delete fails it is
            // only logged, and the createOrUpdate pass then overwrites matching ids while other
            // old rows remain.
            dao(CourseData.class).deleteBuilder().delete();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
        addMissingCourseData(courses);
    }

    public void addMissingCourseData(List<CourseData> courses) {
        try {
            // createOrUpdate keys on courseId, so known courses are updated and new ones added;
            // the first SQLException ends the loop and the remaining courses are not saved.
            for (CourseData course : courses) {
                dao(CourseData.class).createOrUpdate(course);
            }
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    public List<CourseData> getCourseIdList() {
        try {
            // Copies the query result into a new list; a database error gives an empty list
            // instead of an exception.
            return new ArrayList<CourseData>(dao(CourseData.class).queryForAll());
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return new ArrayList<CourseData>();
        }
    }

    /** The user's courses that have subjects, by course id. */
    public HashMap<Integer, CourseData> getFilteredCourseIdList() {
        // LinkedHashMap keeps the order of getCourseIdList; each course costs a full subject,
        // textbook and chapter load just to test whether it has subjects.
        HashMap<Integer, CourseData> courses = new LinkedHashMap<Integer, CourseData>();
        for (CourseData course : getCourseIdList()) {
            // Courses with no stored subjects are left out, so a course saved by
            // createUpdateCourseData appears here only after saveSubjects has stored subjects for
            // it.
            if (!getSubjects(course.getCourseId()).isEmpty()) {
                courses.put(Utils.parseInt(course.getCourseId(), 0), course);
            }
        }
        return courses;
    }

    public String getCourseNameById(String courseId) {
        try {
            // A null id, an unknown id and a database error all give "".
            CourseData course = courseId == null ? null : dao(CourseData.class).queryForId(courseId);
            return course == null ? "" : course.getCourseName();
        } catch (SQLException e) {
            return "";
        }
    }

    /**
     * Tags of the course the application currently shows, or "" when there is no such course, it
     * is not stored, it has no tags or the lookup fails; the two feature checks below test this
     * text by substring.
     */
    private String currentCourseTags() {
        try {
            String courseId = QuavodorApplication.getInstance().getCourseId();
            CourseData course = courseId == null ? null : dao(CourseData.class).queryForId(courseId);
            return course == null || course.getCourseTags() == null ? "" : course.getCourseTags();
        } catch (SQLException e) {
            return "";
        }
    }

    public boolean isCurrentCourseHasBookMarkFeature() {
        return currentCourseTags().contains("bookmark");
    }

    public boolean isCurrentCourseHasPreBoardFeature() {
        return currentCourseTags().contains("pre-board");
    }

    public void saveBoardGradeCourseMap(List<BordGradeCourseMap> map) {
        try {
            for (BordGradeCourseMap row : map) {
                dao(BordGradeCourseMap.class).createOrUpdate(row);
            }
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    // ---- subjects -------------------------------------------------------------------------------

    /** Stores the subjects of the user's courses with their textbooks and chapters (replacing the old ones). */
    public void saveSubjects(List<SubjectData> subjects) {
        // Both tables are cleared up front, so subjects and textbooks missing from the new list
        // disappear, while chapter rows are cleared only for each textbook that brings chapters.
        deleteSubjectData();
        deleteTextBookData();
        try {
            for (SubjectData subject : subjects) {
                dao(SubjectData.class).create(subject);
                // Plain textbooks and solution books go into the same table, and fillTextbooks
                // later splits them again by isSolution.
                List<TextbookData> books = new ArrayList<TextbookData>(subject.getTextBookList());
                books.addAll(subject.getTextBookSolutions());
                for (TextbookData book : books) {
                    dao(TextbookData.class).create(book);
                    // A textbook with an empty chapter list keeps whatever chapters are already
                    // stored for its textbookId; one with chapters has its old rows removed before
                    // the new ones are inserted, so saving again does not duplicate them.
                    if (!book.getChapterList().isEmpty()) {
                        DeleteBuilder<ChapterData, Object> old = dao(ChapterData.class).deleteBuilder();
                        old.where().eq("chapterTextbookId", book.getTextbookId());
                        old.delete();
                        for (ChapterData chapter : book.getChapterList()) {
                            dao(ChapterData.class).create(chapter);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    /** Subjects of the course in display order, with their textbooks and their chapters. */
    private List<SubjectData> getSubjects(String courseId) {
        try {
            // Sorted ascending by displayOrder; the query returns fresh objects whose textbook
            // lists start empty, which fillTextbooks relies on when it appends.
            List<SubjectData> subjects = dao(SubjectData.class).queryBuilder().orderBy("displayOrder", true)
                    .where().eq("courseId", courseId).query();
            for (SubjectData subject : subjects) {
                fillTextbooks(subject);
            }
            return subjects;
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return new ArrayList<SubjectData>();
        }
    }

    private void fillTextbooks(SubjectData subject) throws SQLException {
        // The course id is matched as well as the subject id because the same subject id can be
        // stored for several courses; books come in displayOrder and each gets its chapters in
        // chapterNo order.
        List<TextbookData> books = dao(TextbookData.class).queryBuilder().orderBy("displayOrder", true)
                .where().eq("subjectId", subject.getSubjectId()).and().eq("courseId", subject.getCourseId()).query();
        for (TextbookData book : books) {
            book.setChapterList(dao(ChapterData.class).queryBuilder().orderBy("chapterNo", true)
                    .where().eq("chapterTextbookId", book.getTextbookId()).query());
            (book.getIsSolution() == 1 ? subject.getTextBookSolutions() : subject.getTextBookList()).add(book);
        }
    }

    public SubjectData getSubjectByCourseAndSubjectId(String courseId, String subjectId) {
        for (SubjectData subject : getSubjects(courseId)) {
            // Compares as text, so the id must use the same decimal form, for example "7" for
            // subject 7; no match gives null.
            if (String.valueOf(subject.getSubjectId()).equals(subjectId)) {
                return subject;
            }
        }
        return null;
    }

    /** Shows the course last shown if the user still has it, else the main (#21#) course, else the first. */
    public void setSubjectData() {
        HashMap<Integer, CourseData> courses = getFilteredCourseIdList();
        String courseId = SharedPrefUtils.getString(PREF_COURSE_ID);
        // A saved id that is missing, or whose course no longer has subjects, is discarded.
        if (courseId == null || !courses.containsKey(Utils.parseInt(courseId, -1))) {
            courseId = null;
            for (CourseData course : courses.values()) {
                // The first course in map order is taken as a fallback and each later course
                // tagged #21# replaces it: with courses 11, 12 (tagged) and 13 the choice is 12,
                // and with two tagged courses the later one wins.
                if (courseId == null || (course.getCourseTags() != null && course.getCourseTags().contains("#21#"))) {
                    courseId = course.getCourseId();
                }
            }
        }
        if (courseId != null) {
            setApplicationSubjectData(courseId);
        } else {
            // With no courses the application gets empty lists, and its current course id is left
            // unchanged.
            QuavodorApplication.getInstance().setSubjectDataList(new ArrayList<SubjectData>());
            QuavodorApplication.getInstance().setSubjectListForSearch(new ArrayList<SubjectData>());
        }
    }

    /** Makes the course the one the app shows and loads its subjects into the application. */
    public void setApplicationSubjectData(String courseId) {
        List<SubjectData> subjects = getSubjects(courseId);
        QuavodorApplication application = QuavodorApplication.getInstance();
        application.setCourseId(courseId);
        application.setSubjectDataList(subjects);
        // The search list is a separate ArrayList, so reordering or filtering one list does not
        // change the other, though the subject objects are shared.
        application.setSubjectListForSearch(new ArrayList<SubjectData>(subjects));
        // Saved last so that setSubjectData can restore this course later.
        SharedPrefUtils.putString(PREF_COURSE_ID, courseId);
    }

    /** Id of the course's subject that has live classes, or "" when none. */
    public String getLiveSubjectIdForCourseId(String courseId) {
        for (SubjectData subject : getSubjects(courseId)) {
            // The first subject in display order with the live flag at 1 wins; "" when there is
            // none.
            if (subject.getHasOnlineTuition() == 1) {
                return String.valueOf(subject.getSubjectId());
            }
        }
        return "";
    }

    /** The learning objectives stored for the chapter (table "SloDetails"), empty when none. */
    public List<SloDetailsData> getsloDataforChapter(int chapterId) {
        try {
            // Rows are ordered by flow ascending; any exception, not only an SQL error, is logged
            // and gives an empty list.
            return getHelper().<SloDetailsData, Object>dao(SloDetailsData.class).queryBuilder().orderBy("flow", true)
                    .where().eq("chapterId", chapterId).query();
        } catch (Exception e) {
            MLog.e(TAG, "no slo data: " + e.getMessage());
            return new ArrayList<SloDetailsData>();
        }
    }

    // ---- clearing (class change) ---------------------------------------------------------------

    public void deleteChapterData() {
        // Table names are passed as text, so they must match the @DatabaseTable names, as
        // "subject" and "textbook" do.
        getHelper().clearTable("Chapter");
    }

    public void deleteMappingData() {
        getHelper().clearTable("board_grade_course_map");
    }

    public void deleteSubjectData() {
        getHelper().clearTable("subject");
    }

    public void deleteTextBookData() {
        getHelper().clearTable("textbook");
    }

    public void deleteChapterDownloadStatus() {
        getHelper().clearTable("chapterdownloadstatus");
    }

    private static String trimCommas(String ids) {
        // Strips leading and trailing commas and collapses runs of commas: ",,12,,34," becomes
        // "12,34", and null becomes "".
        return ids == null ? "" : ids.replaceAll("^,+|,+$", "").replaceAll(",,+", ",");
    }
}
