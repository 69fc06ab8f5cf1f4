/*
 * Stand-in for Tasks from Google Play services' Tasks API (com.google.android.gms:play-services-tasks).
 * The original library can't be had here; only forResult is provided.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Factory for Task instances.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * A task that has already completed successfully with the given result.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
                Task<TResult> task = this;
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(task));
                return this;
            }
        };
    }
}
