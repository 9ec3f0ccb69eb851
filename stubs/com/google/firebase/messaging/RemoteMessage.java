// Stand-in for Firebase's message: Firebase Cloud Messaging is a server that does not run here.
// It carries the data map that the server would deliver.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
