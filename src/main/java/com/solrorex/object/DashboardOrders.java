/*
 * Holds one order summary, with customer contact and address, dates, totals and status, all as
 * Strings.
 */
package com.solrorex.object;

public class DashboardOrders {

    public String id, cid, customer_address, customer_pincode, customer_name, customer_email, customer_phone, created_date, order_date, order_total_amount, order_discount_amount,
            order_grand_total, order_status, order_status_slug, sales_id, order_no;
}
