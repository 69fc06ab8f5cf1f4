/*
 * Holds four int flags, for insert, update, view and delete, on one area.
 */
package com.solrorex.object;

public class Permissions {
    public int insert;
    public int update;
    public int view;
    public int delete;
}
