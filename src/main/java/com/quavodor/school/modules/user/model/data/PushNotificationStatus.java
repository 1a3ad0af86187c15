package com.quavodor.school.modules.user.model.data;

/**
 * Whether push notifications are on for a device: "1" on, anything else off.
 */
public class PushNotificationStatus {

    private final String pushNotificationStatus;

    public PushNotificationStatus(String pushNotificationStatus) {
        this.pushNotificationStatus = pushNotificationStatus;
    }

    public String getPushNotificationStatus() {
        return pushNotificationStatus;
    }
}
