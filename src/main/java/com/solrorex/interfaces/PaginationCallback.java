package com.solrorex.interfaces;

/**
 * Asks the owner of a paged list to load the next page.
 */
public interface PaginationCallback {
    /**
     * Carries no page number; the owner keeps track of the next page.
     */
    void callNextPage();
}
