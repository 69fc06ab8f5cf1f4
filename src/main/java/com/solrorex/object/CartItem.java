/*
 * Defines the Room row stored in cart_table, one cart line per row, with its product key
 * order_item_id, prices, discount, quantities and approval figures. AppDatabase registers it as
 * its only entity, and CartItemDao reads and writes it. Room identifies a row by the generated id,
 * while equals compares only order_item_id.
 */
package com.solrorex.object;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "cart_table")
public class CartItem {

    /**
     * Room treats an id of 0 as unset on insert and assigns the next rowid, so new items should
     * leave it at 0.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "order_item_id")
    public int order_item_id;

    @ColumnInfo(name = "cid")
    public int cid;
    public int display_order;

    @ColumnInfo(name = "cart_id")
    public int cart_id;

    @ColumnInfo(name = "order_id")
    public int order_id;

    @ColumnInfo(name = "order_item_name")
    public String order_item_name;

    @ColumnInfo(name = "image")
    public String image;

    @ColumnInfo(name = "category_name")
    public String category_name;

    @ColumnInfo(name = "order_item_code")
    public String order_item_code;

    @ColumnInfo(name = "order_item_original_price")
    public float order_item_original_price;

    @ColumnInfo(name = "order_item_selling_price")
    public float order_item_selling_price;

    @ColumnInfo(name = "order_item_discount")
    public float order_item_discount;

    @ColumnInfo(name = "order_item_discount_amount")
    public float order_item_discount_amount;

    @ColumnInfo(name = "order_item_qty")
    public float order_item_qty;

    @ColumnInfo(name = "order_item_sub_total")
    public float order_item_sub_total;

    @ColumnInfo(name = "approved_amount")
    public float approved_amount;

    @ColumnInfo(name = "approved_qty")
    public float approved_qty;

    @ColumnInfo(name = "return_qty")
    public float return_qty;

    public double stock_qty;


    /**
     * Equality ignores id and every other field, so two rows with different ids but the same
     * order_item_id are equal. List.contains or remove on a list from getAll therefore matches by
     * product.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CartItem cartItem = (CartItem) o;
        return order_item_id == cartItem.order_item_id;
    }
}
