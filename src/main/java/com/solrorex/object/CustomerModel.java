/*
 * Holds a customer id and name; toString returns the name for display.
 */
package com.solrorex.object;

public class CustomerModel {

    public String id, name;

    @Override
    public String toString() {
        return name;
    }
}
