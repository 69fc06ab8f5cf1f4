/*
 * Holds an item id, quantity and price, all as Strings.
 */
package com.solrorex.object;

public class ItemIdQtyModel {
    public String id, qty, price;
}
