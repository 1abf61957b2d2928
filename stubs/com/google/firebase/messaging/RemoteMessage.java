// Stand-in for Firebase's message: a data map and no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    public static class Notification {
    }

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }
}
