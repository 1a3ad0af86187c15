// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (the served versions, 20.0.1
// and later, are built on AndroidX and bring firebase-iid, whose FirebaseInstanceId clashes with the
// stand-in beside this one): no message is fetched; whoever delivers a message calls these.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
