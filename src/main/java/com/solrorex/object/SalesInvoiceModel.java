/*
 * Holds one sales invoice line. Quantity, subtotal, price and the approved figures are floats,
 * while tax, discount and grand total stay Strings.
 */
package com.solrorex.object;

public class SalesInvoiceModel {
    public String id, sales_invoice_id, item_id, created_date, tax, other_tax, tax_amount, other_tax_amount, item_discount_amount, item_discount,purchase_price,file_url;
    public String created_by, created_by_type, modified_by, modified_by_type, modified_date;
    public String isActive, isDelete, item_code,item_grandtotal;
    public String item_orignal_price, item_tax;
    public float item_qty, item_subtotal, item_price, approved_amount, approved_qty;
    public String item_name;
}
