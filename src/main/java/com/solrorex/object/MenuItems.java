/*
 * Holds a product record as public fields with no logic. id is a String, vat_tax_id is an int,
 * stock_qty and purchase_price are ints, and discount, other_tax and isExcludingTax are Strings.
 */
package com.solrorex.object;

public class MenuItems {
    public String id, product_name, display_name, vat_tax;
    public int category_id, vat_tax_id;
    public int product_cart_in;
    public float mrp_price, selling_price, discount_price;
    public String sku, packaging_type, image, barcode_no, warranty_period, value;
    public String product_code, created_date;
    public int stock_qty, purchase_price;
    public String unit_name, category_name, vat_tax_amount, other_tax_amount, vat_tax_name;
    public float orignal_price, discount_amount;
    public String isExcludingTax, other_tax, discount;
}
