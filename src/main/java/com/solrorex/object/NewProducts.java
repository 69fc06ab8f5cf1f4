/*
 * Holds a product entry; quantity starts at 0f, and every price except mrp_price is a String.
 */
package com.solrorex.object;

public class NewProducts {
    public String product_name, display_name, category_id;
    public float quantity = 0f, mrp_price, stock_qty;
    public String sku, packaging_type, image_path;
    public int id, cid, cart_id;
    public String purchase_price, category_name, orignal_price, selling_price;
}
