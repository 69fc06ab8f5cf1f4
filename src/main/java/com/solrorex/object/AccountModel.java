/*
 * Holds one account entry as text fields plus float debit and credit amounts.
 */
package com.solrorex.object;

public class AccountModel {
    public String id, aid, entry_date, details, type, reference_table, reference_id, cid, customer_account_no;
    public float debit, credit;
}
