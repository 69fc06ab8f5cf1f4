package com.solrorex.custom;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast with a length flag and a kind (DANGER or SUCCESS); the kind does not change how it looks.
 */
public class Toaster {
    /**
     * Values for the type argument of show. Show never reads that argument, so any int works.
     */
    public static final int DANGER = 0;
    public static final int SUCCESS = 1;

    public static void show(Context context, String message, boolean longDuration, int type) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
