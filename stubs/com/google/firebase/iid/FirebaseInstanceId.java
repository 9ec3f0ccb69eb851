// Stand-in for Firebase's instance id: Firebase Cloud Messaging is a server that does not run
// here. The token is made once for the process, as FCM would issue it.
package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[16];
        byte[] key = new byte[96];
        random.nextBytes(id);
        random.nextBytes(key);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        token = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(key, flags);
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
