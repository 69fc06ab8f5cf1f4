package com.solrorex.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; null messages are logged as "null".
 */
public class LogUtils {
    private static final String TAG = "Solrorex";

    public static void e(String message) {
        Log.e(TAG, "" + message);
    }

    /**
     * w takes the caller's tag; only e uses the fixed "Solrorex" tag.
     */
    public static void w(String tag, String message) {
        Log.w(tag, "" + message);
    }
}
