/*
 * Builds request parameters for the auth endpoints and hands them to the base Manager's postData
 * and getData, passing the caller's tag along. SplashActivity uses the no-arg constructor and
 * calls only the local-storage methods. Local reads and writes go through ORMLite DAOs obtained
 * from getHelper(). Each SQLException is logged and swallowed, so a failure shows up only as null,
 * an empty or partial list, or a write that did not happen.
 */
package com.quavodor.school.modules.app_init_auth.model.maneger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.constant.UserConstant;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Log in, sign up, profile and log out calls (parsed by AuthParser), and the local store of
 * profiles (table "profile", the row with userLoggedIn set is the logged-in user) and of the
 * boards and grades offered at sign-up.
 */
public class AuthManager extends Manager {

    private static final String TAG = "AuthManager";
    /**
     * Base for the logout, forgot_password and per-user profile paths, which are appended to it;
     * it ends in a slash, so no separator is added.
     */
    private static final String API_USERS = "https://www.study-portal.example/userapi/users/";
    private static final String API_BOARDS = "https://www.study-portal.example/contentapi/v1/curriculum";
    /**
     * getGradeData appends the board ids straight after the trailing '='.
     */
    private static final String API_GRADES = "https://www.study-portal.example/contentapi/v1/grades?filters[curriculumId]=";

    public AuthManager() {
    }

    public AuthManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    public void doLogin(String tag, String user, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", user);
        params.put("password", password);
        postData(UserConstant.API_LOGIN, null, params, tag);
    }

    public void facebookLogin(String tag, String fbAccessToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", fbAccessToken);
        postData(UserConstant.API_FB_CONNECT, null, params, tag);
    }

    public void meRequest(String tag) {
        getData(UserConstant.API_ME_REQUEST, null, tag);
    }

    public void logout(String tag) {
        getData(API_USERS + "logout", null, tag);
    }

    public void forgotPassword(String tag, String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        postData(API_USERS + "forgot_password", null, params, tag);
    }

    public void getUserProfileData(String tag, int userId) {
        // userId is appended as decimal text; for example, 42 gives the users base followed by
        // "42".
        getData(API_USERS + userId, null, tag);
    }

    /** Signs a new user up (tag "REGISTER": AuthParser stores the profile and logs it in). */
    public void register(String tag, String name, String email, String mobile, String password, int boardId, int gradeId, String courseId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("password", password);
        // Concatenating with "" turns the ints into decimal strings. A null courseId is sent as an
        // empty string rather than left out.
        params.put("Board", "" + boardId);
        params.put("Grade", "" + gradeId);
        params.put("course_id", courseId == null ? "" : courseId);
        postData(UserConstant.API_REGISTER, null, params, tag);
    }

    /** Boards offered at sign-up (tag "YOUR_BOARD"). */
    public void getBoardData(String tag) {
        getData(API_BOARDS, null, tag);
    }

    /** Grades of the given boards (tag "YOUR_GRADE", parser built with these boards). */
    public void getGradeData(String tag, List<BoardData> boards) {
        // Builds a comma-separated id list, writing the separator only after the first id: boards
        // 3, 5 and 8 give "3,5,8". An empty list gives an empty string, so nothing follows the
        // '='.
        StringBuilder ids = new StringBuilder();
        for (BoardData board : boards) {
            ids.append(ids.length() == 0 ? "" : ",").append(board.getBoardId());
        }
        getData(API_GRADES + ids, null, tag);
    }

    /**
     * Fetches the DAO from the helper on each call; this object caches nothing.
     */
    private Dao<NewProfileData, Integer> profileDao() {
        return getHelper().dao(NewProfileData.class);
    }

    /**
     * True exactly when a profile row has userLoggedIn true. A database error also reads as logged
     * out, because getLoggedInUserProfile returns null then.
     */
    public boolean isUserLoggedIn() {
        return getLoggedInUserProfile() != null;
    }

    /** The stored profile of the logged-in user, or null when nobody is logged in. */
    public NewProfileData getLoggedInUserProfile() {
        try {
            // queryForFirst takes one row even if several have the flag set.
            return profileDao().queryBuilder().where().eq("userLoggedIn", true).queryForFirst();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /** The stored profile of that user, or null. */
    public NewProfileData getUserProfile(int userId) {
        try {
            return profileDao().queryForId(userId);
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return null;
        }
    }

    public void saveUserProfile(NewProfileData profile) {
        try {
            // Inserts when no row has this userId; otherwise every column is overwritten with this
            // object's values, including null Strings and zero ints.
            profileDao().createOrUpdate(profile);
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    public void updateUserProfile(NewProfileData profile) {
        // Identical to saveUserProfile; there is no partial update.
        saveUserProfile(profile);
    }

    /** Marks that user as the only logged-in one. */
    public void updateLoggedInUserInUserProfileTable(int userId) {
        try {
            UpdateBuilder<NewProfileData, Integer> update = profileDao().updateBuilder();
            // Clearing every other row first and then setting the target leaves only that row
            // flagged. If the target has no stored row, the second update changes nothing and
            // nobody is logged in. If the first update throws, the second is skipped.
            update.updateColumnValue("userLoggedIn", false).where().ne("userId", userId);
            update.update();
            update = profileDao().updateBuilder();
            update.updateColumnValue("userLoggedIn", true).where().eq("userId", userId);
            update.update();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    /** Logs everybody out; the next login fetches the profile details again. */
    public void updateAllProfileLoggedOut() {
        try {
            UpdateBuilder<NewProfileData, Integer> update = profileDao().updateBuilder();
            // Both columns are set in one update with no where clause, so every row is changed.
            update.updateColumnValue("userLoggedIn", false);
            update.updateColumnValue("profileDetailFetched", false);
            update.update();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }

    /** Replaces the stored boards. */
    public void saveBoardList(ArrayList<BoardData> boards) {
        replaceAll(BoardData.class, boards);
    }

    public void saveGradeList(ArrayList<GradeData> grades) {
        replaceAll(GradeData.class, grades);
    }

    public void saveBoardGradeMapping(ArrayList<BoardGradeMappingData> mapping) {
        replaceAll(BoardGradeMappingData.class, mapping);
    }

    /** Stored boards in display order. */
    public List<BoardData> getBoardList() {
        try {
            // Sorted by ascending displayOrder; ties have no defined order. On error this returns
            // an empty list, not null.
            return getHelper().<BoardData, Integer>dao(BoardData.class).queryBuilder().orderBy("displayOrder", true).query();
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
            return new ArrayList<BoardData>();
        }
    }

    /** Stored grades that the board offers, by grade id. */
    public List<GradeData> getGradeList(int boardId) {
        List<GradeData> grades = new ArrayList<GradeData>();
        try {
            Dao<GradeData, Integer> gradeDao = getHelper().dao(GradeData.class);
            List<BoardGradeMappingData> mapping = getHelper().<BoardGradeMappingData, Integer>dao(BoardGradeMappingData.class)
                    .queryBuilder().orderBy("gradeId", true).where().eq("boardId", boardId).query();
            for (BoardGradeMappingData row : mapping) {
                GradeData grade = gradeDao.queryForId(row.getGradeId());
                if (grade != null) {
                    grades.add(grade);
                }
            }
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
        // If an error happens mid-loop, the grades found so far are returned.
        return grades;
    }

    private <T> void replaceAll(Class<T> table, List<T> rows) {
        try {
            Dao<T, Object> dao = getHelper().dao(table);
            // Deletes every row first, then writes the new rows one by one. An error partway stops
            // the loop and keeps only the rows written up to then, and an empty list leaves the
            // table empty.
            dao.deleteBuilder().delete();
            for (T row : rows) {
                dao.createOrUpdate(row);
            }
        } catch (SQLException e) {
            MLog.e(TAG, e.getMessage());
        }
    }
}
