/*
 * Reads and writes NotificationData rows through the ORMLite DAO from getHelper(). Most queries
 * are scoped to the logged-in profile's user id and to the textbook id that ChallengeUtility
 * derives from that profile's grade. Incoming pushes go through isToShowNotification, which checks
 * receiver, type and duplicates via doesNotificationExistForTest, and through
 * savePushNotificationData, which converts the push and merges repeat PUBLISH pushes into one row.
 * Other methods serve paging, unread counts and lists, deletion of played PUBLISH and REMIND rows,
 * and avatar refresh. Enum values are stored as ordinals, and SQL failures are caught and printed
 * or ignored, so callers get null, 0 or false.
 */
package com.quavodor.school.modules.challenge.model.manager;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.UserProfileData;

import java.sql.SQLException;
import java.util.List;

public class ChallengeNotificationDaoManager extends Manager {

    /**
     * Sets no state of its own; every method reaches the database through the inherited
     * getHelper().
     */
    public ChallengeNotificationDaoManager() {}

    /**
     * Returns every stored row, for all users and textbooks; an SQLException is swallowed and
     * leaves the result null rather than an empty list.
     */
    public List<NotificationData> getNotificationData() {
        List<NotificationData> notificationData = null;
        try {
            notificationData = (List<NotificationData>) getHelper().getNotificationDao().queryForAll();
        } catch (SQLException e) {}
        return notificationData;
    }

    /**
     * createOrUpdate inserts when the row's id is new and updates the stored row otherwise, which
     * is what lets savePushNotificationData overwrite a PUBLISH row by copying its id.
     */
    public void saveDataOrUpdate(NotificationData notificationData) {
        Dao<NotificationData,Integer> notifyContentDao = null;
        try {
            notifyContentDao = getHelper().getNotificationDao();
            notifyContentDao.createOrUpdate(notificationData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by matching the notificationId column through a delete builder; returns the
     * deleted-row count, which is 0 both when nothing matched and when the delete failed.
     */
    public int deleteNotificationData(String id) {
        int count = 0;
        try {
            DeleteBuilder<NotificationData,Integer> builder = getHelper().getNotificationDao().deleteBuilder();
            builder.where().eq("notificationId", id);
            count = builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Counts unread rows for the current user and the grade-derived textbook; with no profile
     * loaded or on an SQL error it returns 0, so callers cannot tell failure from an empty inbox.
     */
    public int getUnReadNotificationsCount() {
        int totalCount = 0;
        try {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData == null) return 0;
            int notificationTextbookId  = ChallengeUtility.getUserTextBookId(newProfileData.getGradeId());

            Dao<NotificationData,Integer> dataDao = getHelper().getNotificationDao();
            QueryBuilder<NotificationData,Integer> queryBuilder = dataDao.queryBuilder();
            // where.and with three clauses joins them all with AND; the read status is matched by
            // its ordinal, 1 for UNREAD.
            Where where = queryBuilder.where();
            where.and(where.eq("notificationReadStatus", ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal()),
                    where.eq("notifiedByUserTextBookId", notificationTextbookId),
                    where.eq("userId", newProfileData.getUserId()));
            // countOf returns a long; the cast assumes the count fits in an int.
            totalCount = (int) queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return totalCount;

    }

    /**
     * Pages through one user's rows for one textbook with no orderBy, so page contents follow the
     * database's row order; returns null after an SQLException.
     */
    public List<NotificationData> getNextnNotifications(int offset, int limit,int textbookId,int userId) {
        List<NotificationData> notificationData = null;
        try {
            Dao<NotificationData,Integer> dataDao = getHelper().getNotificationDao();
            QueryBuilder<NotificationData,Integer> builder = dataDao.queryBuilder();
            Where<NotificationData, Integer> where = builder.where();
            where.and(where.eq("userId",userId),
                    where.eq("notifiedByUserTextBookId", textbookId));
            // Both branches apply the same offset and limit: offset 20 with limit 10 skips 20
            // matches and returns up to the next 10, while offset 0 starts from the first match.
            if (offset==0) {
                builder.offset((long) 0).limit((long) limit);
            }else {
                builder.offset((long) offset).limit((long) limit);
            }
            PreparedQuery<NotificationData> preparedQuery = builder.prepare();
            notificationData = dataDao.query(preparedQuery);

        } catch (SQLException e) {}
        return notificationData;
    }
    /**
     * Converts the push and stores it. For PUBLISH, it reuses the id of the first stored PUBLISH
     * row for the same test, sender and current user, so createOrUpdate overwrites that row instead of
     * adding a second one. Other types are saved as converted.
     */
    public static void savePushNotificationData(PushNotificationData pushNotificationData) {

        // The conversion runs first for every type; the PUBLISH branch only swaps in an existing
        // id.
        NotificationData notificationData = ChallengeUtility.getNotificationDataFromPushData(pushNotificationData);
        ChallengeNotificationDaoManager challengeNotificationDaoManager  = new ChallengeNotificationDaoManager();
        //first check for existing data for testId
        //publish notification
        if (pushNotificationData.getNotificationType() ==  ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal()) {
            // The lookup's user filter comes from the logged-in profile inside
            // getNotificationData, which returns null without a profile, so in that case the push
            // is saved as a new row.
            NotificationData existingNotificationData = challengeNotificationDaoManager.getNotificationData(pushNotificationData.getTestStcMapId(),
                    String.valueOf(pushNotificationData.getReceiverId()), String.valueOf(pushNotificationData.getSenderUserId()), pushNotificationData.getNotificationType());
            //notification already exist,,update notification
            if (existingNotificationData != null) {
                notificationData.setNotificationId(existingNotificationData.getNotificationId());
            }
        }
        // For non-PUBLISH types, or a PUBLISH with no earlier match, the row keeps whatever id the
        // conversion produced.
        challengeNotificationDaoManager.saveDataOrUpdate(notificationData);


    }

    /**
     * This check whether notification should be show or not
     * @param pushNotificationData
     * @return
     */
    public  boolean isToShowNotification(PushNotificationData pushNotificationData){

        // Checks run in order: null push, missing profile, receiver mismatch; TOP_IN and TOP_OUT
        // then return true before the duplicate and textbook checks are reached.
        if (pushNotificationData == null) {
            return false;
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData == null)
           return false;
        if(newProfileData.getUserId() != pushNotificationData.getReceiverId())
            return false;
        //if notification is top in or top out, then show it
        if(pushNotificationData.getNotificationType() == ChallengeConstants.NOTIFICATION_TYPE.TOP_IN.ordinal()
                ||pushNotificationData.getNotificationType() == ChallengeConstants.NOTIFICATION_TYPE.TOP_OUT.ordinal())
            return true;
        // Any stored row matching the push's test, type and current user, and for most types its
        // sender, suppresses the push.
        if(doesNotificationExistForTest(pushNotificationData))
            return false;
        // Only pushes whose textbook id equals the one derived from the user's grade are shown; a
        // push for a different grade falls through to false.
        int textbookId = ChallengeUtility.getUserTextBookId(newProfileData.getGradeId());
        if (pushNotificationData.getTextBookId() == textbookId)
            return true;

        return false;
    }
    /**
     * Returns true when a matching row exists; a failed query or a missing profile yields false,
     * so the push is then treated as new.
     */
    public boolean doesNotificationExistForTest(PushNotificationData pushNotificationData){

        try {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData == null)
                return false;
            QueryBuilder<NotificationData,Integer> notificationQuery =  getHelper().getNotificationDao().queryBuilder();
            // The type is read once and used both to decide whether the sender joins the match and
            // as the final clause.
            int notificationType = pushNotificationData.getNotificationType();
            // Each no-argument and() below joins the clauses built so far to the next eq, so the
            // final condition is test AND user, optionally AND sender, AND type.
            Where<NotificationData,Integer> where =  notificationQuery.where();
            where.and(where.eq("testStcMapId", pushNotificationData.getTestStcMapId()),
                    where.eq("userId", newProfileData.getUserId()));

            //for Win,Loss,Tie and Remind Challenge, to show every game (from different user)as separate notification
            if(notificationType == ChallengeConstants.NOTIFICATION_TYPE.WIN.ordinal()
                    ||notificationType == ChallengeConstants.NOTIFICATION_TYPE.LOSS.ordinal()
                    ||notificationType == ChallengeConstants.NOTIFICATION_TYPE.TIE.ordinal()
                    ||notificationType == ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal()
                    ||notificationType == ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal() ){
                where.and();
                where.eq("notifiedByUserId", pushNotificationData.getSenderUserId());
            }
            where.and();
            where.eq("notificationType", notificationType);
            // Example: a WIN from sender 7 for test T is a duplicate only if this user already has
            // a WIN from 7 for T; a TOP_IN or TOP_OUT would match regardless of sender, though
            // isToShowNotification returns before calling this for those two.
            List<NotificationData> duplicatNotification  = notificationQuery.query();
            if(duplicatNotification!=null&&duplicatNotification.size()>0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets userAvatarUrl on every row sent by that user, across all receivers stored on this
     * device; failures are only printed.
     */
    public void updateNotificationDataUserAvatarUrl(UserProfileData userProfileData) {

        try {
            UpdateBuilder<NotificationData, Integer> avatarUpdate = getHelper().getNotificationDao().updateBuilder();
            avatarUpdate.where().eq("notifiedByUserId", userProfileData.getUserId());
            avatarUpdate.updateColumnValue("userAvatarUrl", userProfileData.getProfileImageUrl());
            avatarUpdate.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches test, sender and type among rows of the logged-in profile's user id and returns the
     * first match or null; savePushNotificationData uses it to find the PUBLISH row to overwrite.
     */
    public NotificationData getNotificationData(String testStcMapId, String userId, String notifiedByUserId, int notificationType) {
        try {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData == null)
                return null;
            QueryBuilder<NotificationData,Integer> notificationQuery =  getHelper().getNotificationDao().queryBuilder();
            Where<NotificationData,Integer> where =  notificationQuery.where();
            where.and(where.eq("testStcMapId",testStcMapId),
                      where.eq("userId", newProfileData.getUserId()),
                      where.eq("notifiedByUserId",notifiedByUserId),
                    where.eq("notificationType",notificationType));
            List<NotificationData> notifyContentData  = notificationQuery.query();
            if(notifyContentData!=null&&notifyContentData.size()>0)
               return notifyContentData.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if no entry corresponding to passed data is found else returns list of corresponding notifications
     * @param testStcMapId
     * @param notificationType
     * @return
     */
    public List<NotificationData> getNotificationData(String testStcMapId, int notificationType) {
        // An empty result comes back as null, not an empty list, so callers need only a null
        // check.
        List<NotificationData> notifyContentData = null;
        try {
            QueryBuilder<NotificationData,Integer> notificationQuery =  getHelper().getNotificationDao().queryBuilder();
            Where<NotificationData,Integer> where =  notificationQuery.where();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData == null)
                return null;
            where.and(where.eq("testStcMapId",testStcMapId),
                     where.eq("notificationType",notificationType),where.eq("userId", newProfileData.getUserId()));

            notifyContentData  = notificationQuery.query();
            if(notifyContentData!=null&&notifyContentData.size()>0)
                return notifyContentData;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * // Returns single  notifications  for given testStc id else returns null
     * @param testStcMapId
     * @return
     */
    public NotificationData getNotificationDataForTestId(String testStcMapId) {
        List<NotificationData> notifyContentData = null;
        try {
            QueryBuilder<NotificationData,Integer> notificationQuery =  getHelper().getNotificationDao().queryBuilder();
            Where<NotificationData,Integer> where =  notificationQuery.where();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData == null) return null;
            // Restricts to PUBLISH or REMIND rows, passing their ordinals 0 and 3 as strings to
            // in(), plus the current user and grade-derived textbook; the first match is returned.
            int userTextBookId = ChallengeUtility.getUserTextBookId(newProfileData.getGradeId());

            where.and(where.eq("testStcMapId",testStcMapId),
                    where.eq("userId", newProfileData.getUserId()),
                    where.eq("notifiedByUserTextBookId", userTextBookId),
                    where.in("notificationType", new String[]{ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal() + "",
                            ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal() + ""}));
            notifyContentData  = notificationQuery.query();
            if(notifyContentData!=null&&notifyContentData.size()>0)
                return notifyContentData.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns unread rows for the current user and textbook, newest first by the modified column
     * descending; null with no profile or after any exception, and an empty list when nothing is
     * unread.
     */
    public List<NotificationData> getUnreadNotifications() {
       try {
          NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
          if(newProfileData == null) return null;
          int notificationTextbookId = ChallengeUtility.getUserTextBookId(newProfileData.getGradeId());

          Dao<NotificationData,Integer> dataDao = getHelper().getNotificationDao();
          QueryBuilder<NotificationData,Integer> builder = dataDao.queryBuilder();
          Where<NotificationData,Integer> where = builder.where();
          where.and(where.eq("notificationReadStatus", ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal()),
                    where.eq("notifiedByUserTextBookId", notificationTextbookId),
                    where.eq("userId", newProfileData.getUserId()));
           builder.orderBy("modified",false);

            PreparedQuery<NotificationData> preparedQuery = builder.prepare();
            List<NotificationData> notifications = dataDao.query(preparedQuery);

            return notifications;

       }catch (Exception e){
           e.printStackTrace();
           return null;
       }
    }

    /**
     * Removes PUBLISH and REMIND rows for the current user and textbook whose testStcMapId is in
     * the array; rows for other tests, and all WIN, LOSS, TIE, TOP_IN and TOP_OUT rows, stay.
     */
    public int deletePlayedNotifications(String[] testStcMapIdArray) {

        //Array is null or empty
        if(testStcMapIdArray == null ||testStcMapIdArray.length == 0)
            return 0;
        int deletedNotification = 0;
        Dao<NotificationData, Integer> notificationDataDao;
        QueryBuilder<NotificationData, Integer> notificationDataQueryBuilder;
        Where<NotificationData, Integer> where;

        try {

            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData == null) return 0;
            int notificationTextbookId = ChallengeUtility.getUserTextBookId(newProfileData.getGradeId());

            notificationDataDao = getHelper().getNotificationDao();
            notificationDataQueryBuilder = notificationDataDao.queryBuilder();
            where = notificationDataQueryBuilder.where();
            where.and(where.eq("userId", newProfileData.getUserId()),
                    where.eq("notifiedByUserTextBookId", notificationTextbookId),
                    where.in("notificationType", new String[]{ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal() + "",
                            ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal() + ""}),
                    where.in("testStcMapId", testStcMapIdArray));


            // Rows are queried first and then deleted as a collection, so the count is what the
            // DAO reports for that list; e.g. ids {"a","b"} with one PUBLISH row each return 2.
            List<NotificationData> notificationDatas = notificationDataDao.query(notificationDataQueryBuilder.prepare());
            //if no rows  to delete,return
            if (notificationDatas == null)
                return deletedNotification;

            deletedNotification = notificationDataDao.delete(notificationDatas);
            Log.d("Count", deletedNotification + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedNotification;
    }

    /**
     * Returns the first row for the push's test and receiver, of any type or read status, or null
     * when the grade check fails, nothing matches or an error occurs; unlike the other lookups it
     * filters by the push's receiver id, not the logged-in profile.
     */
    public NotificationData getUnreadNotificationForTestId(PushNotificationData pushNotificationData) {
        try {
            Dao<NotificationData, Integer> notificationDataDao = getHelper().getNotificationDao();
            QueryBuilder<NotificationData, Integer> notificationDataQueryBuilder = notificationDataDao.queryBuilder();

            // The grade check runs before the query is built, so a push for another textbook never
            // reaches the database.
            if (!ChallengeUtility.areGradesSame(pushNotificationData.getTextBookId())) {
                return null;
            }

            //Criteria to fetch notification data for test id & userId  pair
            Where<NotificationData, Integer> where = notificationDataQueryBuilder.where();
            where.and(where.eq("testStcMapId", pushNotificationData.getTestStcMapId()),
                    where.eq("userId", pushNotificationData.getReceiverId()));

            //Get list of the notifications
            List<NotificationData> notificationDatas = notificationDataDao.query(notificationDataQueryBuilder.prepare());
            //if rows are found, return the first one
            if (notificationDatas != null && notificationDatas.size() != 0)
                return notificationDatas.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
