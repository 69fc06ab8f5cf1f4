package com.solrorex;

import android.app.Application;

import com.solrorex.common.GlobalElements;

/**
 * Application class: hands the application context to GlobalElements so the Room database can be
 * built without a Context argument.
 */
public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any database access, which builds from this stored context.
        GlobalElements.setAppContext(this);
    }
}
