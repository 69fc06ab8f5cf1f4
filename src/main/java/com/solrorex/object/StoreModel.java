/*
 * Holds a store id and name; toString returns store_name for display.
 */
package com.solrorex.object;

public class StoreModel {

    public String id, store_name;

    @Override
    public String toString() {
        return store_name;
    }
}
