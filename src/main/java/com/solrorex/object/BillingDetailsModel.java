/*
 * Holds a billing company's name, email, phone, address, city and pincode as Strings.
 */
package com.solrorex.object;

public class BillingDetailsModel {
    public String billing_company_name, billing_email, billing_phone, billing_address, billing_city, billing_pincode;
}
