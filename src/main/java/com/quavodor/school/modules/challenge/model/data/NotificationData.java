/*
 * Stores a challenge notification as a row of the challenge_notification table through ORMLite
 * annotations and passes it between Android components as a Parcelable. The parcel constructor and
 * writeToParcel handle the same ten fields in the same order, and CREATOR rebuilds instances from
 * that stream. Accessors only copy values, and read status and type stay plain ints with no range
 * check.
 */
package com.quavodor.school.modules.challenge.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored challenge notification for userId from notifiedByUserId. notificationType and
 * notificationReadStatus hold ChallengeConstants ordinals; modified orders them newest first.
 */
@DatabaseTable(tableName = "challenge_notification")
public class NotificationData implements Parcelable {

    /**
     * ORMLite assigns this key when the row is created, so a new object reads 0 here until it has
     * been inserted.
     */
    @DatabaseField(generatedId = true)
    private int notificationId;
    @DatabaseField
    private int notificationReadStatus;
    @DatabaseField
    private int notifiedByUserTextBookId;
    @DatabaseField
    private int userId;
    @DatabaseField
    private String testStcMapId;
    @DatabaseField
    private int notificationType;
    @DatabaseField
    private String notifiedByUserId;
    @DatabaseField
    private String userAvatarUrl;
    @DatabaseField
    private String message;
    @DatabaseField
    private long modified;

    /**
     * ORMLite builds objects from rows through a no-argument constructor, so this one has to stay.
     */
    public NotificationData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method but not the other shifts every later value without any error.
     */
    protected NotificationData(Parcel in) {
        notificationId = in.readInt();
        notificationReadStatus = in.readInt();
        notifiedByUserTextBookId = in.readInt();
        userId = in.readInt();
        testStcMapId = in.readString();
        notificationType = in.readInt();
        notifiedByUserId = in.readString();
        userAvatarUrl = in.readString();
        message = in.readString();
        modified = in.readLong();
    }

    /**
     * Parcel.writeString accepts null and readString gives it back, so unset text fields survive
     * the trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeInt(notificationReadStatus);
        dest.writeInt(notifiedByUserTextBookId);
        dest.writeInt(userId);
        dest.writeString(testStcMapId);
        dest.writeInt(notificationType);
        dest.writeString(notifiedByUserId);
        dest.writeString(userAvatarUrl);
        dest.writeString(message);
        dest.writeLong(modified);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to unparcel the class, so its name and
     * modifiers must stay as they are.
     */
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    public int getNotificationId() { return notificationId; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }
    public int getNotificationReadStatus() { return notificationReadStatus; }
    public void setNotificationReadStatus(int status) { this.notificationReadStatus = status; }
    public void setNotifiedByUserTextBookId(int textBookId) { this.notifiedByUserTextBookId = textBookId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getTestStcMapId() { return testStcMapId; }
    public void setTestStcMapId(String testStcMapId) { this.testStcMapId = testStcMapId; }
    public int getNotificationType() { return notificationType; }
    public void setNotificationType(int notificationType) { this.notificationType = notificationType; }
    public String getNotifiedByUserId() { return notifiedByUserId; }
    public void setNotifiedByUserId(String notifiedByUserId) { this.notifiedByUserId = notifiedByUserId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setModified(long modified) { this.modified = modified; }
}
