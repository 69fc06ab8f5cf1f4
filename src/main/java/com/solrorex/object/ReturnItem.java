/*
 * Holds one returned item line; qty, return_qty and return_price are floats, and the other amounts
 * are Strings.
 */
package com.solrorex.object;

public class ReturnItem {
    public String id, return_id, pid, item_code, item_name, return_subtotal, price;
    public float qty, return_qty, return_price;
    public String price_list_id, cbid, subtotal, isActive, isDelete, created_date;
}
