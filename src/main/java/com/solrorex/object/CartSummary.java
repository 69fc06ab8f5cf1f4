/*
 * Holds one cart line as public fields with no behaviour: ids, names, prices, quantities and
 * totals. Room fills each field from the column of the same name, so renaming a field stops that
 * column from being read.
 */
package com.solrorex.object;

/**
 * Room result of CartItemDao.getCartSummary: the columns of one cart_table row.
 */
public class CartSummary {
    public int id;
    public int order_item_id;
    public int cid;
    public int display_order;
    public int cart_id;
    public int order_id;
    public String order_item_name;
    public String image;
    public String category_name;
    public String order_item_code;
    public float order_item_original_price;
    public float order_item_selling_price;
    public float order_item_discount;
    public float order_item_discount_amount;
    public float order_item_qty;
    public float order_item_sub_total;
    public float approved_amount;
    public float approved_qty;
    public float return_qty;
    public double stock_qty;
}
