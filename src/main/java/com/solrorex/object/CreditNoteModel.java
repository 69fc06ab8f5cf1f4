/*
 * Holds one credit note with its file link, dispatch and customer links, amount and status, all as
 * Strings.
 */
package com.solrorex.object;

public class CreditNoteModel {

    public String id, credit_type, file_url, return_id, dispatch_id,
            dispatch_no, customer_name, customer_id, customer_branch_id,
            note_date, credit_amount, isActive, isDelete, created_date,
            status, status_slug, path;

    /**
     * Starts false.
     */
    public boolean isDownloded;
}
