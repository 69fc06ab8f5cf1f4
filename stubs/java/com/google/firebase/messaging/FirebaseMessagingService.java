/*
 * Stand-in for FirebaseMessagingService from Firebase Cloud Messaging
 * (com.google.firebase:firebase-messaging). Firebase's servers and the original library can't be
 * had here, so new tokens and messages arrive as intents started on this service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base class for the app's messaging services. An intent with the action
 * "com.google.firebase.MESSAGING_EVENT" is handled on the main thread:
 * <ul>
 * <li>with a String extra "token": onNewToken(token);</li>
 * <li>otherwise: onMessageReceived with a RemoteMessage whose getFrom() is the extra "from" and
 * whose getData() holds every other extra.</li>
 * </ul>
 * Intents with any other action (or none) are ignored, as the real service does. The service
 * stops itself after each intent.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_TOKEN = "token";

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                // These run on the main thread here; the real service calls them on a background
                // thread.
                onNewToken(token);
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
