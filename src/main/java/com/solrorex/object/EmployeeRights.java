/*
 * Maps each app area, such as invoices, orders, dispatch and returns, to its own Permissions
 * object, together with a name and an int image.
 */
package com.solrorex.object;

import com.google.gson.annotations.SerializedName;

public class EmployeeRights {
    public String name;
    public int image;
    public Permissions invoice;
    public Permissions order;
    public Permissions customer;
    public Permissions payment;
    public Permissions dispatch;
    public Permissions account;
    public Permissions support_ticket;
    public Permissions customer_note;
    public Permissions picklist;
    public Permissions warhouse_checklist;
    public Permissions delivery_notificaton;
    public Permissions visit;
    public Permissions delivery;
    public Permissions sales_invoice;

    /**
     * Because return is a Java keyword, Gson reads the JSON key return into the field returns. The
     * other fields use their own names as keys.
     */
    @SerializedName("return")
    public Permissions returns;
    public Permissions credit_note;

}
