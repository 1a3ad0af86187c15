/*
 * Converts the account API's JSON replies into AppData and picks the result type from the request
 * tag. parseApiResponse checks status first: any value but 1 becomes an error result. Otherwise
 * the tag picks a branch that builds boards, grades, courses, subjects, products, ids or raw JSON
 * through the private helpers. Some branches also save what they read: the raw product array goes
 * to SharedPrefUtils, and the course map and subjects go through AccountManager. getStoredProducts
 * later rebuilds the products from that stored array, and tags with no case of their own fall
 * through to the course parser.
 */
package com.quavodor.school.modules.account.model.parser;

import com.google.gson.Gson;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.CountryData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.utils.SharedPrefUtils;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the account replies: {"status":1,"data":...} on success, {"status":0,"error":{...}}
 * otherwise. Boards, grades, courses and subjects are returned as lists; the user's courses,
 * course map and subjects are also stored.
 */
public class UserApiParser implements ApiParser {

    /** The product whose upgrades are asked for (get_upgraded_product_info), 0 when unused. */
    private int productId;

    /**
     * Leaves productId at 0; only get_upgraded_product_info reads it.
     */
    public UserApiParser() {
    }

    /**
     * Used for get_upgraded_product_info, which drops products with this id from the reply.
     */
    public UserApiParser(int productId) {
        this.productId = productId;
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // A JSONException from malformed text, or from any getX call below on a missing key, goes
        // to the caller.
        JSONObject root = new JSONObject(response);
        if (root.optInt("status") != 1) {
            // The country tag fails with a CountryData, so a listener that casts the result gets
            // that type on both paths.
            AppData failed = "current_country_detail".equals(tag) ? new CountryData() : new AppData();
            Utils.handleFailure(root, failed);
            // When Utils.handleFailure leaves the result marked succeeded, error code 0 and a
            // generic message are filled in here.
            if (failed.isSucceeded()) {
                failed.setErrorCode(0);
                failed.setErrorMessage("Something went wrong");
            }
            return failed;
        }
        AppData appData = new AppData();
        // A switch on a String, so a null tag throws NullPointerException here.
        switch (tag) {
            case "current_country_detail": {
                JSONObject data = root.getJSONObject("data");
                CountryData country = new CountryData();
                // optString fields become empty strings when missing.
                country.setCountryCode(data.optString("country_code"));
                country.setCountryName(data.optString("country_name"));
                country.setIsdCode(data.optString("isd"));
                return country;
            }
            case "get_curriculum_ids":
                return appData.setData(parseBoards(root.getJSONArray("data")));
            case "grade_data_tag":
                return appData.setData(parseGrades(root.getJSONArray("data")));
            case "get_purchase_product_list": {
                JSONArray data = root.getJSONArray("data");
                // The raw array is saved before parsing so that getStoredProducts can rebuild the
                // same list later.
                SharedPrefUtils.putString(AccountManager.PREF_PRODUCTS, data.toString());
                return appData.setData(parseProducts(data));
            }
            case "PURCHASE_ORDER_SEARCH_API":
                // Returned as the raw JSONArray, without parsing.
                return appData.setData(root.getJSONArray("data"));
            case "BOARD_GRADE_PRODUCT_COURSEID_API": {
                JSONArray data = root.getJSONArray("data");
                ArrayList<Object> courseIds = new ArrayList<Object>();
                // Collects distinct non-empty course ids in the order first seen; for example, ids
                // "12", "", "12", "7" give ["12", "7"].
                for (int i = 0; i < data.length(); i++) {
                    String courseId = data.getJSONObject(i).optString("courseId");
                    if (!courseId.isEmpty() && !courseIds.contains(courseId)) {
                        courseIds.add(courseId);
                    }
                }
                return appData.setData(courseIds);
            }
            case "BOARD_GRADE_COURSEID_MAP_API": {
                // Each course becomes a board-grade-course row, and the whole map is saved through
                // AccountManager before it is returned.
                List<CourseData> courses = parseCourses(root.getJSONArray("data"));
                List<BordGradeCourseMap> map = new ArrayList<BordGradeCourseMap>();
                for (CourseData course : courses) {
                    BordGradeCourseMap row = new BordGradeCourseMap();
                    // The string course id is converted by Utils.parseInt, with 0 as its second
                    // argument.
                    row.setCourseId(Utils.parseInt(course.getCourseId(), 0));
                    row.setBoardId(course.getBoardId());
                    row.setGradeId(course.getGradeId());
                    map.add(row);
                }
                new AccountManager().saveBoardGradeCourseMap(map);
                return appData.setData(map);
            }
            case "COMPLETE_SUBJECT_API": {
                List<SubjectData> subjects = parseSubjects(root.getJSONArray("data"));
                // The subjects, with their textbooks and chapters, are saved before they are
                // returned.
                new AccountManager().saveSubjects(subjects);
                return appData.setData(subjects);
            }
            case "get_upgraded_product_list": {
                List<ProductInfo> products = parseProducts(root.getJSONArray("data"));
                // Only the first product is returned, or null when the array is empty.
                return appData.setData(products.isEmpty() ? null : products.get(0));
            }
            case "get_upgraded_product_info": {
                List<ProductInfo> products = parseProducts(root.getJSONArray("data"));
                List<ProductInfo> upgrades = new ArrayList<ProductInfo>();
                for (ProductInfo product : products) {
                    // Keeps every product except the one asked about; with productId 0, nothing is
                    // dropped unless a product has id 0.
                    if (product.getProductId() != productId) {
                        upgrades.add(product);
                    }
                }
                return appData.setData(upgrades);
            }
            case "validate_pincode":
                // optBoolean gives false when "deliverable" is missing or not a boolean.
                return appData.setData(root.getJSONObject("data").optBoolean("deliverable"));
            case "SYNC_MOBILE_CONFIG":
                // optJSONObject gives null when data is missing or is not an object, and that null
                // becomes the result's data.
                return appData.setData(root.optJSONObject("data"));
            // Any tag not listed above, such as SIGN_UP_COURSES from SelectCourseActivity, gets
            // the course list.
            default:
                // BOARD_GRADE_COURSEID_API, BOARD_GRADE_COURSEID_MISSING_API and the sign-up course list
                return appData.setData(parseCourses(root.getJSONArray("data")));
        }
    }

    /**
     * The board id is required (getInt throws when it is missing); the name defaults to an empty
     * string.
     */
    private ArrayList<Board> parseBoards(JSONArray data) throws JSONException {
        ArrayList<Board> boards = new ArrayList<Board>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            Board board = new Board();
            board.setId(item.getInt("id"));
            board.setName(item.optString("name"));
            boards.add(board);
        }
        return boards;
    }

    /** Grades grouped under their boards; board names come from the board list loaded before. */
    private ArrayList<Board> parseGrades(JSONArray data) throws JSONException {
        ArrayList<Board> boards = new ArrayList<Board>();
        // The boards loaded earlier supply only names; a null list or an unknown id leaves the
        // name unset.
        List<Board> known = QuavodorApplication.getInstance().getCurrentBoardList();
        // Boards appear in the order their curriculumId is first seen: rows (3, grade 10), (5,
        // grade 9), (3, grade 11) give board 3 with grades 10 and 11, then board 5 with grade 9.
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            int boardId = item.getInt("curriculumId");
            Board board = null;
            // A linear search of the boards built so far; each id is added only once, so at most
            // one can match.
            for (Board b : boards) {
                if (b.getId() == boardId) {
                    board = b;
                }
            }
            if (board == null) {
                board = new Board();
                board.setId(boardId);
                if (known != null) {
                    for (Board b : known) {
                        if (b.getId() == boardId) {
                            board.setName(b.getName());
                        }
                    }
                }
                boards.add(board);
            }
            Grade grade = new Grade();
            grade.setId(item.getInt("id"));
            grade.setName(item.optString("name"));
            // Grades keep their reply order within each board.
            board.getGradeList().add(grade);
        }
        return boards;
    }

    private List<CourseData> parseCourses(JSONArray data) throws JSONException {
        List<CourseData> courses = new ArrayList<CourseData>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            CourseData course = new CourseData();
            // id is read with getString, so a missing id throws; the other fields default to "" or
            // 0.
            course.setCourseId(item.getString("id"));
            course.setCourseName(item.optString("name"));
            course.setCourseTags(item.optString("tags"));
            course.setBoardId(item.optInt("curriculumId"));
            course.setGradeId(item.optInt("gradeId"));
            courses.add(course);
        }
        return courses;
    }

    /** Subjects with their feature flags and, when sent, their textbooks and chapters. */
    private List<SubjectData> parseSubjects(JSONArray data) throws JSONException {
        List<SubjectData> subjects = new ArrayList<SubjectData>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            SubjectData subject = new SubjectData();
            // The feature flags below go through flag, so each is read as text and then converted
            // to an int.
            subject.setSubjectId(item.getInt("id"));
            subject.setName(item.optString("name"));
            subject.setCourseId(item.optString("courseId"));
            subject.setImageUrl(item.optString("imageUrl"));
            subject.setDisplayOrder(item.optInt("displayOrder"));
            subject.setHasStudyMaterial(flag(item, "hasStudyMaterial"));
            subject.setHasChapterTest(flag(item, "hasChapterTest"));
            subject.setHasRevisionNotes(flag(item, "hasRevisionNotes"));
            subject.setHasModelTest(flag(item, "hasModelTest"));
            subject.setHasBoardPaper(flag(item, "hasBoardPaper"));
            subject.setHasLiveTestSeries(flag(item, "hasLiveTestSeries"));
            subject.setHasOnlineTuition(flag(item, "hasOnlineTuition"));
            subject.setHasTestGenerator(flag(item, "hasTestGenerator"));
            subject.setHasNcertSolution(flag(item, "hasNcertSolution"));
            subject.setHasTextBookSolutions(flag(item, "hasTextBookSolutions"));
            subject.setHideInAskAns(flag(item, "hideInAskAns"));
            JSONArray books = item.optJSONArray("textbooks");
            // books is null when "textbooks" is missing, which leaves both lists empty.
            for (int b = 0; books != null && b < books.length(); b++) {
                // Textbooks with isSolution 1 go to the solutions list, and all others to the
                // textbook list.
                TextbookData book = parseTextbook(books.getJSONObject(b), subject);
                (book.getIsSolution() == 1 ? subject.getTextBookSolutions() : subject.getTextBookList()).add(book);
            }
            subjects.add(subject);
        }
        return subjects;
    }

    private TextbookData parseTextbook(JSONObject item, SubjectData subject) throws JSONException {
        TextbookData book = new TextbookData();
        book.setTextbookId(item.getInt("id"));
        book.setName(item.optString("name"));
        // Each textbook carries its subject's id and course id, so the subject must be filled in
        // before this call.
        book.setSubjectId(subject.getSubjectId());
        book.setCourseId(subject.getCourseId());
        book.setHasCurr(flag(item, "hasCurr"));
        book.setIsSolution(flag(item, "isSolution"));
        book.setDisplayOrder(item.optInt("displayOrder"));
        book.setImageUrl(item.optString("imageUrl"));
        // Chapters are numbered by position: the third entry gets flow 3 and chapterNo 3.
        JSONArray chapters = item.optJSONArray("chapters");
        for (int c = 0; chapters != null && c < chapters.length(); c++) {
            JSONObject ch = chapters.getJSONObject(c);
            ChapterData chapter = new ChapterData();
            chapter.setChapterId(ch.getInt("id"));
            chapter.setChapterTextbookId(book.getTextbookId());
            chapter.setChapterName(ch.optString("name"));
            chapter.setFlow(c + 1);
            chapter.setChapterNo(c + 1);
            chapter.setImageUrl(ch.optString("fullImgUrl"));
            chapter.setHasAccess(flag(ch, "hasAccess"));
            chapter.setHasLp(flag(ch, "hasLp"));
            chapter.setHasRevisionNotes(flag(ch, "hasRevisionNotes"));
            chapter.setHasCurr(flag(ch, "hasCurr"));
            chapter.setIsFree(flag(ch, "isFree"));
            // These counts are also read through flag, like the yes/no values.
            chapter.setNoOfMCQTest(flag(ch, "noOfMCQTest"));
            chapter.setNoOfWrittenTest(flag(ch, "noOfWrittenTest"));
            // Derived rather than read: 2 MCQ tests and 0 written tests give 1, and both 0 give 0.
            chapter.setHasChapterTest(chapter.getNoOfMCQTest() + chapter.getNoOfWrittenTest() > 0 ? 1 : 0);
            chapter.setNumberOfLessons(flag(ch, "numberOfLessons"));
            book.getChapterList().add(chapter);
        }
        return book;
    }

    /**
     * optString renders the number 1 and the string "1" the same way, and a missing key as the
     * empty string; Utils.parseInt then converts that text, with 0 as its second argument.
     */
    private static int flag(JSONObject item, String key) {
        return Utils.parseInt(item.optString(key), 0);
    }

    private static List<ProductInfo> parseProducts(JSONArray data) {
        List<ProductInfo> products = new ArrayList<ProductInfo>();
        // Each element is turned back into text, and Gson maps it onto ProductInfo by field name.
        Gson gson = new Gson();
        for (int i = 0; i < data.length(); i++) {
            products.add(gson.fromJson(data.optJSONObject(i).toString(), ProductInfo.class));
        }
        return products;
    }

    /** The stored product list (see get_purchase_product_list), empty when none was loaded. */
    public static List<ProductInfo> getStoredProducts() {
        // A missing preference gives an empty list, and so does stored text that is not a JSON
        // array.
        String json = SharedPrefUtils.getString(AccountManager.PREF_PRODUCTS);
        try {
            return json == null ? new ArrayList<ProductInfo>() : parseProducts(new JSONArray(json));
        } catch (JSONException e) {
            return new ArrayList<ProductInfo>();
        }
    }
}
