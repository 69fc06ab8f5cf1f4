/*
 * Stand-in for RemoteMessage from Firebase Cloud Messaging (com.google.firebase:firebase-messaging).
 * Firebase's servers and the original library can't be had here; a message is built from the
 * extras of the intent that starts a FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message: the extra "from" is the sender, and every other extra is a data entry (its
 * value as a String).
 */
public final class RemoteMessage {

    private static final String EXTRA_FROM = "from";

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle extras) {
        from = extras.getString(EXTRA_FROM);
        for (String key : extras.keySet()) {
            // Only "from" is skipped; the real class also drops reserved "google." keys.
            if (!EXTRA_FROM.equals(key)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
