// Stand-in for com.google.firebase.iid.FirebaseInstanceId (served only for AndroidX): no Firebase
// service is reached; getToken() returns a token generated locally, stable for the device build.
package com.google.firebase.iid;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token;

    private FirebaseInstanceId() {
        String seed = "iid:" + Build.FINGERPRINT + ":" + Build.MODEL + ":" + Build.DEVICE;
        token = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
