/*
 * Holds one support ticket summary, with its last message and an int count of new messages.
 */
package com.solrorex.object;

public class SupportModel {
    public String id, sales_repo_id, customer_id, subject, title, isActive, isDelete, created_date, last_message, last_seen_message;
    public int new_message_count;
}
