/*
 * Keeps one ORMLite helper per process over a single SQLite database and creates the table of
 * every entity class in TABLES. Beyond that it hands out DAOs and deletes the rows of named
 * tables. getInstance builds the helper lazily from the application context. onCreate and
 * onUpgrade run the same create-if-missing loop, so an upgrade adds missing tables but never
 * alters or drops existing ones. clearTable first looks the name up in sqlite_master without
 * regard to case, so callers can clear tables this helper never creates.
 */
package com.quavodor.school.application.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.data.LPProgressSendStatusDataNew;
import com.quavodor.school.data.LessonProgressDataNew;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;

import java.sql.SQLException;

/**
 * The app's main database ("quavodor-db"): profiles, boards and grades, courses, subjects,
 * textbooks, chapters, lesson progress and challenge notifications. One instance per process.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "quavodor-db";
    /**
     * Raising this number makes SQLite call onUpgrade on the next open, and onUpgrade here only
     * creates tables that are missing.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Entity classes whose tables are made on first open. A class added later gets its table on
     * existing installs only if DATABASE_VERSION is raised too, because onCreate runs only for a
     * new database.
     */
    private static final Class<?>[] TABLES = {NewProfileData.class, BoardData.class, GradeData.class,
            BoardGradeMappingData.class, CourseData.class, BordGradeCourseMap.class, SubjectData.class,
            TextbookData.class, ChapterData.class, LessonProgressDataNew.class, LPProgressSendStatusDataNew.class,
            NotificationData.class, SloDetailsData.class};

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads arriving together cannot each build a helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so no activity is held for
            // the life of the process.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // Create-if-missing is what lets onUpgrade rerun this same loop without failing on
                // tables that already exist.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            MLog.e(TAG, "Can't create database: " + e.getMessage());
            // The override cannot throw SQLException, so the failure is rethrown unchecked and
            // opening the database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // There is no migration step; changed columns in existing tables stay as they were.
        onCreate(database, connectionSource);
    }

    /** The DAO of one of this database's tables (cached by ORMLite), unchecked on failure. */
    public <T, ID> Dao<T, ID> dao(Class<T> table) {
        try {
            // getDao returns ORMLite's cached DAO for the class, so repeated calls are cheap.
            return getDao(table);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dao<NotificationData, Integer> getNotificationDao() throws SQLException {
        return getDao(NotificationData.class);
    }

    public Dao<ChapterData, Integer> getChapterDao() throws SQLException {
        return getDao(ChapterData.class);
    }

    /** Cached test listings (tables "new_test_listing" and "TestListingData"), cleared on a class change. */
    public void clearListingTable() {
        clearTable("new_test_listing");
        clearTable("TestListingData");
    }

    /** Cached micro products (table "micro_product", made by PurchaseManager), cleared on a class change. */
    public void clearMicroProductTable() {
        clearTable("micro_product");
    }

    /** Cached online-tuition data (table "SloDetails"). */
    public void clearOnlineTuitionTable() {
        clearTable("SloDetails");
    }

    /** Deletes every row of the table; a table that was never created is left alone. */
    public void clearTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // The NOCASE match returns the name as SQLite stored it, so clearTable("slodetails") finds
        // and clears "SloDetails".
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
                new String[]{table});
        try {
            if (cursor.moveToFirst()) {
                // The name in the DELETE comes from sqlite_master, not from the caller, and double
                // quotes make SQLite treat it as an identifier.
                db.execSQL("DELETE FROM \"" + cursor.getString(0) + "\"");
            }
        } finally {
            // The cursor is closed even when the DELETE throws.
            cursor.close();
        }
    }
}
