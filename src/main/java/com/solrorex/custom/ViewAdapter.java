package com.solrorex.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Abstracts the interface to an underlying {@link AbsListView} implementation.
 */
public interface ViewAdapter {

    Context getContext();

    void onTouchEvent(MotionEvent ev);

    /**
     * vals needs room for two ints; like View.getLocationOnScreen, x comes first, then y.
     */
    void getLocationOnScreen(int[] vals);

    View getChildAt(int index);

    int getChildCount();

    int getWidth();

    int getChildPosition(View v);

    /**
     * Stops parents from intercepting touches during a gesture.
     */
    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    /**
     * Creates the scroll listener underlying the {@link ViewAdapter}.
     *
     * @param onScrollListener the scroll listener.
     */
    Object makeScrollListener(AbsListView.OnScrollListener onScrollListener);
}
