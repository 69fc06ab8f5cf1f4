/*
 * Holds one delivery: dispatch number and date, customer and billing addresses, status, driver and
 * vehicle ids, items text and a float grand total.
 */
package com.solrorex.object;

public class Deliveries {

    public String id, dispatch_no, dispatch_customer_name,dispatch_customer_phone,dispatch_customer_pincode,dispatch_customer_address,dispatch_customer_city,dispatch_customer_state,
            dispatch_customer_country,dispatch_billing_name,dispatch_billing_phone,dispatch_billing_pincode,dispatch_billing_address,dispatch_billing_city,dispatch_billing_state,
            dispatch_billing_country,dispatch_billing_email;
    public String dispatch_date, sales_invoice_file_url, status, order_id, store_id, items,driver_id, vehical_id, sales_id;
    /**
     * The only numeric amount here; every other field is text.
     */
    public float dispatch_grandtotal;
    /**
     * Starts false and is set only by callers.
     */
    public boolean isSelected;
}
