/*
 * Stand-in for Task from Google Play services' Tasks API (com.google.android.gms:play-services-tasks).
 * The original library can't be had here; only the members this app calls are provided.
 */
package com.google.android.gms.tasks;

/**
 * The outcome of an asynchronous operation, handed to listeners once it is complete.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /**
     * The listener is called on the main thread, after the current main-thread work has finished.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
