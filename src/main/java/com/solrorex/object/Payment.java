/*
 * Holds one payment entry with contact, branch and reference details, float debit and credit, and
 * an int status.
 */
package com.solrorex.object;

public class Payment {

    public String payment_type, bill_no, reference_type, phone, address, pincode, details, entry_date, cbid, aid,
            employee_aid, reference_id, id, email, type, ref_no, employee_account_no, created_date, employee_id, branch_name, opening, status_slug;
    public float debit, credit;
    /**
     * status is an int, separate from the String status_slug.
     */
    public int status;
    public String isActive;
    public String isDelete;
}
