/*
 * Declares the Room queries over cart_table that AppDatabase.cartDao hands out; Room generates
 * their implementation.
 */
package com.solrorex.object;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface CartItemDao {

    @Query("SELECT * FROM cart_table")
    List<CartItem> getAll();

    /**
     * Room returns null when no row matches, and the first row when several share order_item_id.
     */
    @Query("SELECT * FROM cart_table WHERE order_item_id = :order_item_id")
    CartItem getCartItem(int order_item_id);

    /**
     * Runs the same query as getCartItem.
     */
    @Query("SELECT * FROM cart_table WHERE order_item_id = :order_item_id")
    CartItem getCartMenuItem(int order_item_id);

    /**
     * The price is bound as a float, the type of its column.
     */
    @Query("SELECT * FROM cart_table WHERE order_item_id = :order_item_id AND order_item_selling_price=:price")
    CartItem getCartMenuItem(int order_item_id, float price);

    /**
     * Room maps the first cart_table row onto CartSummary's fields whose names match its columns.
     */
    @Query("SELECT * FROM cart_table")
    CartSummary getCartSummary();

    /**
     * Returns 0 when nothing matches.
     */
    @Query("SELECT sum(approved_qty) FROM cart_table WHERE order_item_id = :itemId AND cid = :categoryId")
    float getMenuItemCartCounts(int itemId, int categoryId);

    @Insert
    void insertAll(CartItem... cartItems);

    /**
     * Matches the stored row by primary key id, not order_item_id, so the item must carry the id
     * it was stored with.
     */
    @Update
    void update(CartItem cartItem);

    /**
     * Deletes every row in the cart.
     */
    @Query("DELETE FROM cart_table")
    public void nukeTable();

    /**
     * Like update, this matches the row by id only.
     */
    @Delete
    void delete(CartItem cartItem);
}
