/*
 * Holds one product as it appears in a list or cart: ids, names, pricing, tax, stock and a chosen
 * quantity. The fields are private behind plain getters and setters, which store values without
 * checks or derived math. It implements Serializable, and every field is a primitive or a String,
 * so the whole object can go through Java serialization. MenuItems uses the same field names with
 * other types for id, stock, purchase price, discount and taxes, so copying between the two needs
 * conversion.
 */
package com.solrorex.object;

import java.io.Serializable;

public class MenuItemModel implements Serializable {

    /**
     * Ints default to 0, so an unset id or cart_id reads as 0 rather than as missing.
     */
    private int id, cart_id, category_id, cid, product_cart_in;
    /**
     * quantity is set to 0f explicitly, the same as the default; the price and discount fields
     * also start at 0 until a setter runs.
     */
    private float quantity = 0f, mrp_price, selling_price, orignal_price, discount, discount_amount;
    /**
     * Strings start as null, so getters such as getVat_tax or getImage return null until set.
     * vat_tax and vat_tax_id are text here, while other_tax is an int.
     */
    private String product_name, warranty_period, vat_tax_name, vat_tax, vat_tax_id, display_name, sku, packaging_type, barcode_no,
            value, image, product_code, created_date, unit_name, category_name;
    /**
     * This is the only field without accessors; it is read and written directly and starts false.
     */
    public boolean checked;
    /**
     * Stock, purchase price, discount_price and the tax amounts are doubles, while the prices
     * above are floats, so mixing them widens the floats to double.
     */
    private double purchase_price, stock_qty, discount_price, vat_tax_amount, other_tax_amount;
    /**
     * isExcludingTax is an int flag here but a String in MenuItems.
     */
    private int other_tax, isExcludingTax;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public float getQuantity() {
        return quantity;
    }

    /**
     * Any float is accepted, including a negative value or NaN; nothing here bounds the quantity.
     */
    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public float getMrp_price() {
        return mrp_price;
    }

    public void setMrp_price(float mrp_price) {
        this.mrp_price = mrp_price;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public float getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(float selling_price) {
        this.selling_price = selling_price;
    }

    public double getPurchase_price() {
        return purchase_price;
    }

    public void setPurchase_price(double purchase_price) {
        this.purchase_price = purchase_price;
    }

    public String getPackaging_type() {
        return packaging_type;
    }

    public void setPackaging_type(String packaging_type) {
        this.packaging_type = packaging_type;
    }

    public String getBarcode_no() {
        return barcode_no;
    }

    public void setBarcode_no(String barcode_no) {
        this.barcode_no = barcode_no;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getVat_tax() {
        return vat_tax;
    }

    public void setVat_tax(String vat_tax) {
        this.vat_tax = vat_tax;
    }

    public double getStock_qty() {
        return stock_qty;
    }

    /**
     * Stock is a double here but an int in MenuItems, so 2.5 units can be held here but not there.
     */
    public void setStock_qty(double stock_qty) {
        this.stock_qty = stock_qty;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getWarranty_period() {
        return warranty_period;
    }

    public void setWarranty_period(String warranty_period) {
        this.warranty_period = warranty_period;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOther_tax() {
        return other_tax;
    }

    public void setOther_tax(int other_tax) {
        this.other_tax = other_tax;
    }

    public int getIsExcludingTax() {
        return isExcludingTax;
    }

    public void setIsExcludingTax(int isExcludingTax) {
        this.isExcludingTax = isExcludingTax;
    }

    public String getVat_tax_id() {
        return vat_tax_id;
    }

    /**
     * vat_tax_id is a String here but an int in MenuItems.
     */
    public void setVat_tax_id(String vat_tax_id) {
        this.vat_tax_id = vat_tax_id;
    }

    public String getVat_tax_name() {
        return vat_tax_name;
    }

    public void setVat_tax_name(String vat_tax_name) {
        this.vat_tax_name = vat_tax_name;
    }

    public double getVat_tax_amount() {
        return vat_tax_amount;
    }

    public void setVat_tax_amount(double vat_tax_amount) {
        this.vat_tax_amount = vat_tax_amount;
    }

    public double getOther_tax_amount() {
        return other_tax_amount;
    }

    public void setOther_tax_amount(double other_tax_amount) {
        this.other_tax_amount = other_tax_amount;
    }

    public float getOrignal_price() {
        return orignal_price;
    }

    public void setOrignal_price(float orignal_price) {
        this.orignal_price = orignal_price;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getDiscount_amount() {
        return discount_amount;
    }

    /**
     * The value is stored as given and never recomputed. For example, price 100 with discount 10
     * leaves discount_amount at whatever was last set.
     */
    public void setDiscount_amount(float discount_amount) {
        this.discount_amount = discount_amount;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    /**
     * discount_price is likewise independent of selling_price and discount.
     */
    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getProduct_cart_in() {
        return product_cart_in;
    }

    public void setProduct_cart_in(int product_cart_in) {
        this.product_cart_in = product_cart_in;
    }
}
