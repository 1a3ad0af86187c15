/*
 * Keeps one shared ORMLite helper for the offline database, whose file sits under the offline path
 * from FileManager. getHelper creates the instance on first use and counts every caller, while
 * close decrements that count and only the last close shuts the connection and clears the
 * instance, so each getHelper needs a matching close. onCreate creates five tables if they are
 * absent, and onUpgrade just reruns it. Each DAO getter builds its DAO on first call and caches it
 * on the instance.
 */
package com.quavodor.school.application.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.data.TestListingData;
import com.quavodor.school.modules.content.model.data.TestUserResponse;
import com.quavodor.school.modules.content.model.data.TestUsersTable;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.olympiad.model.TestStatsData;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "offline-db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 2;

	private Dao<TestListingData, Integer> testListTableDao = null;
	private Dao<TestUsersTable, Integer> testUserTableDao = null;
	private Dao<TestUserResponse, Integer> testUserResponseTableDao = null;

	/**
	 * Number of getHelper calls not yet matched by close, shared by all callers.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);

	private Dao<TestStatsData, Integer> testStatesDao = null;

	private Dao<com.quavodor.school.modules.olympiad.model.TestListingData, Integer> newTestListTableDao = null;

	/**
	 * The single live instance: set by getHelper and cleared by the final close, so the next
	 * getHelper builds a fresh helper.
	 */
	static OfflineORMDatabaseHelper offlineORMDatabaseHelper;

	private OfflineORMDatabaseHelper(Context context) {
		super(context, FileManager.testOfflineDbPath + "/" + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists lets this method run again from onUpgrade without error on
			// tables that already exist.
			TableUtils.createTableIfNotExists(connectionSource,
					TestListingData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TestUsersTable.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TestUserResponse.class);
			TableUtils.createTableIfNotExists(connectionSource,
					com.quavodor.school.modules.olympiad.model.TestListingData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TestStatsData.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(OfflineORMDatabaseHelper.class.getName(),
					"Can't create database", e);
			// A table-creation failure is rethrown unchecked, so opening the database fails
			// instead of going on without tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// An upgrade only adds missing tables, and existing tables keep their columns; any
			// error here is printed and swallowed.
			onCreate(sqLiteDatabase, connectionSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Dao<TestListingData, Integer> getTestLisDataDao()
			throws SQLException {
		// The first call asks ORMLite for the DAO, and later calls reuse the cached one; the other
		// getters follow the same pattern.
		if (testListTableDao == null) {
			testListTableDao = getDao(TestListingData.class);
		}
		return testListTableDao;
	}

	public Dao<com.quavodor.school.modules.olympiad.model.TestListingData, Integer> getNewTestLisDataDao()
			throws SQLException {
		if (newTestListTableDao == null) {
			newTestListTableDao = getDao(com.quavodor.school.modules.olympiad.model.TestListingData.class);
		}
		return newTestListTableDao;
	}

	public Dao<TestUsersTable, Integer> getTestUserDataDao()
			throws SQLException {
		if (testUserTableDao == null) {
			testUserTableDao = getDao(TestUsersTable.class);
		}
		return testUserTableDao;
	}

	public Dao<TestUserResponse, Integer> getTestUserResponseDao()
			throws SQLException {
		if (testUserResponseTableDao == null) {
			testUserResponseTableDao = getDao(TestUserResponse.class);
		}
		return testUserResponseTableDao;
	}

	public Dao<TestStatsData, Integer> getTestStatsDao() throws SQLException {
		if (testStatesDao == null) {
			testStatesDao = getDao(TestStatsData.class);
		}
		return testStatesDao;
	}

	@Override
	public void close() {
		synchronized (OfflineORMDatabaseHelper.class) {
			// Example: two getHelper calls raise the count to 2, the first close drops it to 1 and
			// does nothing more, and the second reaches 0 and closes.
			if (usageCounter.decrementAndGet() == 0) {
				super.close();
				// Cleared only if it is still this instance, so getHelper will build a new one
				// next time.
				if (offlineORMDatabaseHelper == this) {
					offlineORMDatabaseHelper = null;
				}
			}
		}

	}

	public static synchronized OfflineORMDatabaseHelper getHelper(
			Context context) {
		// Locks the same class monitor as close, so creating and counting can't interleave with a
		// closing call.
		if (offlineORMDatabaseHelper == null) {
			offlineORMDatabaseHelper = new OfflineORMDatabaseHelper(context);
		}
		usageCounter.incrementAndGet();
		return offlineORMDatabaseHelper;
	}
}
