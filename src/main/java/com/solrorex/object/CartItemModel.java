/*
 * Holds one cart line as plain data, with getters and setters and no logic. Ids and the name are
 * Strings; quantity, price and subtotal are doubles. Unlike the Room entity CartItem, it keeps ids
 * as Strings and is not registered with AppDatabase.
 */
package com.solrorex.object;

public class CartItemModel {

    /**
     * These fields are package-private, so code outside com.solrorex.object reaches them only
     * through the accessors.
     */
    String cart_item_id, cart_id, order_item_id, order_item_name;
    /**
     * The subtotal is never derived. Setting qty 2 and price 5 leaves order_item_sub_total at
     * whatever was last set, which is 0 by default, so callers must set it themselves.
     */
    double order_item_qty, order_item_selling_price, order_item_sub_total;
    /**
     * Unlike the other fields, stock_qty is public and also has accessors, so it can be changed
     * directly.
     */
    public double stock_qty;

    public double getStock_qty() {
        return stock_qty;
    }

    public void setStock_qty(double stock_qty) {
        this.stock_qty = stock_qty;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public String getCart_item_id() {
        return cart_item_id;
    }

    public void setCart_item_id(String cart_item_id) {
        this.cart_item_id = cart_item_id;
    }

    public String getOrder_item_id() {
        return order_item_id;
    }

    public void setOrder_item_id(String order_item_id) {
        this.order_item_id = order_item_id;
    }

    public String getOrder_item_name() {
        return order_item_name;
    }

    public void setOrder_item_name(String order_item_name) {
        this.order_item_name = order_item_name;
    }

    public double getOrder_item_selling_price() {
        return order_item_selling_price;
    }

    public void setOrder_item_selling_price(double order_item_selling_price) {
        this.order_item_selling_price = order_item_selling_price;
    }

    public double getOrder_item_sub_total() {
        return order_item_sub_total;
    }

    public void setOrder_item_sub_total(double order_item_sub_total) {
        this.order_item_sub_total = order_item_sub_total;
    }

    public double getOrder_item_qty() {
        return order_item_qty;
    }

    public void setOrder_item_qty(double order_item_qty) {
        this.order_item_qty = order_item_qty;
    }
}
