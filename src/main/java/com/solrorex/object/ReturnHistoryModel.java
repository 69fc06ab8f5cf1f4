/*
 * Holds one return: its number, customer branch and address, status, a float total amount and a
 * credit note link.
 */
package com.solrorex.object;

public class ReturnHistoryModel {

    public String id, cbid, cid, return_no, address, phone, pincode, city, country, modify_date, branch_name, status, vehical_id;
    public float total_amount;
    public String credit_note_id, price_list, status_slug, path;
    public String eid, email, created_date,isActive,isDelete;
    /**
     * Starts false.
     */
    public boolean isDownloded;
}
