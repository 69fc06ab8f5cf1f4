/*
 * Declares the Room database, version 1, whose only table is CartItem's cart_table; cartDao
 * returns the Room-generated DAO.
 */
package com.solrorex.object;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {CartItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract CartItemDao cartDao();
}
