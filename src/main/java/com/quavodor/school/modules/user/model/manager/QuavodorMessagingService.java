package com.quavodor.school.modules.user.model.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.quavodor.school.R;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.util.Map;

/**
 * Receives the app's push messages. A message whose data has "deep_data" (a link) is shown and
 * its tap opens the main screen with that link. Any other is a challenge notification whose data
 * keys are PushNotificationData's fields: it is stored for the notification list and, when
 * isToShowNotification says so, shown; its tap opens the main screen with "push_data".
 */
public class QuavodorMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent = new Intent(this, BottomTabParentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data.containsKey("deep_data")) {
            showNotification(data.get("message"), intent.putExtra("deep_data", data.get("deep_data")));
            return;
        }
        Gson gson = new Gson();
        PushNotificationData pushData = gson.fromJson(gson.toJsonTree(data), PushNotificationData.class);
        // Asked before saving, as the saved row would count as a duplicate of this push.
        boolean show = new ChallengeNotificationDaoManager().isToShowNotification(pushData);
        ChallengeNotificationDaoManager.savePushNotificationData(pushData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ChallengeConstants.LOCAL_BROADCAST_VALUE_CHALLENGE_NOTIFICATION)
                .putExtra(ChallengeConstants.LOCAL_BROADCAST_KEY, ChallengeConstants.LOCAL_BROADCAST_VALUE_CHALLENGE_NOTIFICATION));
        if (show) {
            showNotification(pushData.getMessage(), intent.putExtra("push_data", pushData));
        }
    }

    @Override
    public void onNewToken(String token) {
        new PushNotificationManager().sendFirebaseTokenToServer(this, token);
    }

    private void showNotification(String message, Intent intent) {
        String channelId = getString(R.string.notification_channel_id);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent tap = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(ChallengeConstants.NOTIFICATION_ID, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText(message).setAutoCancel(true).setContentIntent(tap).build());
    }
}
