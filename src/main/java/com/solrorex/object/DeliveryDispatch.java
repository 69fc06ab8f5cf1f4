/*
 * Holds a shorter dispatch summary: order number, billing contact and address, driver and vehicle
 * ids, items text and a float total.
 */
package com.solrorex.object;

public class DeliveryDispatch {

    public String id, order_no, dispatch_customer_name, dispatch_billing_name, dispatch_billing_email, dispatch_billing_phone,
            dispatch_billing_pincode, dispatch_billing_address, dispatch_billing_city, order_id, driver_id, vehical_id, items;
    public float dispatch_grandtotal;
}
