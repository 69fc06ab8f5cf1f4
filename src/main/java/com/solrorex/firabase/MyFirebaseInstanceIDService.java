/*
 * Stores each new messaging registration token in preferences under the refreshedtoken key, after
 * logging it, so the rest of the app can read it later.
 */
package com.solrorex.firabase;

import android.content.Intent;
import android.util.Log;

import com.solrorex.netUtils.MyPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService  {
    private static final String TAG = "MyFirebaseIIDService";
    String refreshedToken;
    MyPreferences myPreferences;

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public void onNewToken(String s) {
        Log.e("NEW_TOKEN", s);
        refreshedToken = s;
        Log.e(TAG, "Refreshed token: " + refreshedToken);
        // If creating the preferences or writing to them throws, the stack trace is printed and
        // this token is not stored.
        try {
            myPreferences = new MyPreferences(MyFirebaseInstanceIDService.this);
            myPreferences.setPreferences(MyPreferences.refreshedtoken, refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
