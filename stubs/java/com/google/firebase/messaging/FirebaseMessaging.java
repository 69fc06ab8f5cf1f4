/*
 * Stand-in for FirebaseMessaging from Firebase Cloud Messaging (com.google.firebase:firebase-messaging).
 * Firebase's servers and the original library can't be had here, so the registration token is made
 * on the device instead of being issued by Firebase.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Gives the app's push registration token: a random UUID made on first use and kept in the
 * shared preferences file "com.google.firebase.messaging" under "token", so it stays the same
 * across restarts until the app's data is cleared.
 */
public class FirebaseMessaging {

    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences preferences = application().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        // This task is already complete and never fails, unlike the real one, which waits on
        // Firebase.
        return Tasks.forResult(token);
    }

    /**
     * The running Application, which the real library gets from its own start-up provider.
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to keep the messaging token in", e);
        }
    }
}
