/*
 * Holds one sales invoice: number, customer address, dates, status, order and dispatch links, and
 * amounts.
 */
package com.solrorex.object;

public class InvoicesModel {
    public String id, sales_invoice_no, customer_name, customer_address, customer_city, customer_country, customer_pincode;
    public String sales_invoice_date, sales_invoice_file_url, status, order_id, dispatch_id, invoice_qty;
    public String tax_amount, other_tax_amount, status_slug;
    /**
     * Only the grand total is a float; subtotal, tax and discount are Strings.
     */
    public float invoice_grandtotal;
    public String sales_id, invoice_subtotal, invoice_due_date, invoice_terms_payment, cbid, cid, vehical_id, isCommissioned, isActive, isDelete, created_date;
    public String dispatcher_id, dispatcher_type, created_by, created_by_type, invoice_discount, purchase_total, path;
    /**
     * Starts false.
     */
    public boolean isDownloded;
}
