/*
 * Stand-in for OnCompleteListener from Google Play services' Tasks API
 * (com.google.android.gms:play-services-tasks). The original library can't be had here.
 */
package com.google.android.gms.tasks;

/**
 * Called when a Task completes.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
