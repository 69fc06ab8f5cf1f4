/*
 * Holds one dispatch checklist item, with dimensions, packaging and media as Strings and quantity
 * and weight as floats.
 */
package com.solrorex.object;

public class Checklist {

    public String dispatch_item_id, length, width, height, packaging_type, unit_name, item_code, dispatch_item_name, depth, media_url;
    public float qty, weight;
}
