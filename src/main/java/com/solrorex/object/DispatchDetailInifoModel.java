/*
 * Holds the full detail of one dispatch as public fields with no logic: numbers and dates,
 * transport and driver details, payment, tax and total amounts, signature and photo references,
 * and separate billing and customer address groups. Only dispatch_grandtotal is numeric; every
 * other amount is a String.
 */
package com.solrorex.object;

public class DispatchDetailInifoModel {
    public String id, dispatch_no, dispatch_date, dispatch_customer_gst_no, order_id, sales_invoice_file_url;
    public String dispatch_actual_date, dispatch_actual_lr_no, dispatch_actual_transport_type,
            dispatch_actual_vehical_number, dispatch_actual_driver_name, dispatch_actual_driver_number, dispatch_actual_special_note;
    public String sales_id, tax_amount, other_tax_amount, status;
    /**
     * The only float field. Other amounts such as dispatch_subtotal, dispatch_tax and
     * credit_amount are Strings, so they must be parsed, and checked for null, before any
     * arithmetic.
     */
    public float dispatch_grandtotal;
    public String dispatch_signature, dispatch_photo, dispatch_email,dispatch_gst_no,status_slug,
            dispatch_payment_remain_to_pay,dispatch_credit_note_url,dispatch_delivery_address,dispatch_delivery_pincode,credit_amount;
    public String dispatch_subtotal, dispatch_discount, dispatch_tax, dispatch_transport_charge, dispatch_total_amount;
    public String sales_invoice_id, dispatch_inform_to, dispatch_suggested_transportation, path;
    public String dispatch_way_bill_require, dispatch_packing_standard, dispatch_goods_per_order,
            dispatch_against_c_form, dispatch_contact_person, dispatch_contact_owner, payment_due_date, purchase_total;
    public String created_by, created_by_type, created_date;
    public String credit_note_id, dispatch_payment_receive, dispatch_payment_amount;
    public String driver_id, vehical_id;
    /**
     * The billing and customer addresses are independent field groups, and nothing here copies one
     * into the other.
     */
    public String dispatch_billing_name, dispatch_billing_phone, dispatch_billing_pincode, dispatch_billing_address, dispatch_billing_city, dispatch_billing_state, dispatch_billing_country,dispatch_billing_email,
            dispatch_customer_name, dispatch_customer_phone, dispatch_customer_pincode, dispatch_customer_address, dispatch_customer_city, dispatch_customer_state, dispatch_customer_country;

    public String store_id, dispatched_qty, dispatcher_id, dispatcher_type, dispatch_collect_invoice, dispatch_cid, dispatch_cbid, isActive, isDelete;
    /**
     * Starts false; nothing in this class sets it.
     */
    public boolean isDownloded;
}
