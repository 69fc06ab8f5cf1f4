package com.solrorex.custom;

/**
 * Paging position of a list request: rows to skip and rows per page.
 */
public class QueryParameters {
    /**
     * Both fields are 0 until a caller sets them.
     */
    public int offset;
    public int limit;
}
