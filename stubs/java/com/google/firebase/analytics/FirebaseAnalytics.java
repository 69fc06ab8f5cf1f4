/*
 * Stand-in for FirebaseAnalytics (com.google.firebase:firebase-analytics). Firebase's servers and
 * the original library can't be had here; nothing is recorded or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * The app's analytics entry point, with the event parameter names the app uses.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here; the real library uses it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Event parameter names.
     */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
