package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for a push message, which is not served here: built from the extras the host hands
 * over. The keys "notification_title" and "notification_body" make its notification part; a
 * message without them is data only.
 */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        if (!data.containsKey("notification_title") && !data.containsKey("notification_body")) {
            return null;
        }
        return new Notification(data.getString("notification_title"), data.getString("notification_body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
