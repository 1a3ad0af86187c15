/*
 * Plain holder of a challenge notification's fields. It is Serializable, so the whole object can
 * travel as one intent extra. It does no checking, so any field the sender leaves out stays 0 or
 * null.
 */
package com.quavodor.school.data;

import java.io.Serializable;

/** The content of a challenge push notification (intent extra "push_data"). */
public class PushNotificationData implements Serializable {

    private int notificationType;
    private int receiverId;
    private int senderUserId;
    private int textBookId;
    /**
     * The test mapping id is kept as text, unlike the numeric ids above, so it can hold any value
     * the sender gives, including null.
     */
    private String testStcMapId;
    private String message;

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(int senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(int textBookId) {
        this.textBookId = textBookId;
    }

    public String getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(String testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}
