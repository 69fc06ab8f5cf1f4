package com.solrorex.custom;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for a linear list that calls onLoadMore once each time the last row comes into
 * view while scrolling down.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    /**
     * Item count at the last onLoadMore call. A further call waits until the count changes, so a
     * load that adds nothing stops the calls.
     */
    private int requestedAtCount = -1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        // Only downward scrolling can trigger a load.
        if (dy > 0 && itemCount != requestedAtCount
                && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            requestedAtCount = itemCount;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
