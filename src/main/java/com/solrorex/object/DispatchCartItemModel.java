/*
 * Holds one item line of a dispatch with its order link, prices, taxes and quantities as public
 * fields.
 */
package com.solrorex.object;

public class DispatchCartItemModel {

    public String id, dispatch_id, order_id, order_item_id, dispatch_item_id,
            dispatch_item_name, dispatch_item_code, dispatch_item_orignal_price,
            dispatch_item_discount, dispatch_item_discount_amount, dispatch_item_tax_id,
            dispatch_item_other_tax,dispatch_item_other_tax_amount, dispatch_item_vat_tax,
            dispatch_item_vat_tax_amount,dispatch_item_credit_qty, dispatch_item_sub_total,
            dispatch_item_grand_total, remark, purchase_price, driver_id, vehical_id, created_date;
    /**
     * Only quantity and selling price are floats.
     */
    public float dispatch_item_qty, dispatch_item_selling_price;
    /**
     * These quantities are Strings, so they must be parsed, and may be null, before they are
     * compared with dispatch_item_qty.
     */
    public String order_qty, remaining_qty;
}
