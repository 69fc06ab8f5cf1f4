package com.solrorex.object;

import java.util.ArrayList;

/**
 * An order row (dashboard "orders", order history) as read by Gson, and passed between screens as
 * the "orderDetails" JSON extra. The order fields come from DashboardOrders; the detail screen adds
 * the products, and the dispatch steps add the billing details, store and dispatch date.
 */
public class OrderHistoryModel extends DashboardOrders {

    public String cbid, customer_city, remarks, store_id, dispatch_date;
    /**
     * These start non-null, so an order whose JSON has no products or billing_details key gets an
     * empty list and an empty object.
     */
    public ArrayList<CartItem> products = new ArrayList<>();
    public BillingDetailsModel billing_details = new BillingDetailsModel();
    /**
     * Set by the list adapter from the employee's order.update right; serialised with the order so
     * the detail screen can read it.
     */
    private int updateRight;
    /**
     * Tells the list's click listener whether Cancel/Reject (true) or the card (false) was tapped.
     */
    private boolean removed;

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getCbid() {
        return cbid;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_date() {
        return order_date;
    }

    public int getOrder_status() {
        // order_status must hold an integer string; Integer.parseInt throws NumberFormatException
        // on null or other text.
        return Integer.parseInt(order_status);
    }

    public String getOrder_status_slug() {
        return order_status_slug;
    }

    public double getOrder_total_amount() {
        // The amount is parsed on every call: null throws NullPointerException, and non-numeric
        // text throws NumberFormatException.
        return Double.parseDouble(order_total_amount);
    }

    public double getOrder_grand_total() {
        // Same parsing rules as getOrder_total_amount.
        return Double.parseDouble(order_grand_total);
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public String getCustomer_pincode() {
        return customer_pincode;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public String getCustomer_city() {
        return customer_city;
    }

    public void setCustomer_city(String customer_city) {
        this.customer_city = customer_city;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getDispatch_date() {
        return dispatch_date;
    }

    public void setDispatch_date(String dispatch_date) {
        this.dispatch_date = dispatch_date;
    }

    public int getUpdateRight() {
        return updateRight;
    }

    public void setUpdateRight(int updateRight) {
        this.updateRight = updateRight;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
