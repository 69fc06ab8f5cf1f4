/*
 * Wraps one private SharedPreferences file for the signed-in identity and session values, such as
 * uid, eid and chef_id, which screens read to pick endpoints. Reads default to "", so callers test
 * for empty strings rather than null. Writes use apply, so they return before the data is saved to
 * disk.
 */
package com.solrorex.netUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store for the signed-in identity and session settings, kept in SharedPreferences.
 */
public class MyPreferences {
    public static final String PREFS_NAME = "solrorex_prefs";

    /**
     * The constants are key names, not values; each one is passed to getPreferences or
     * setPreferences.
     */
    public static final String uid = "uid";
    public static final String eid = "eid";
    public static final String chef_id = "chef_id";
    public static final String name = "name";
    public static final String email = "email";
    public static final String address = "address";
    public static final String telephone = "telephone";
    public static final String cellphone = "cellphone";
    public static final String branch_id = "branch_id";
    public static final String branch_name = "branch_name";
    public static final String branch_aid = "branch_aid";
    public static final String customer_price_flag = "customer_price_flag";
    public static final String allowCancel = "allowCancel";
    public static final String notification_count = "notification_count";
    public static final String refreshedtoken = "refreshedtoken";
    public static final String rights = "rights";
    public static final String emp_name = "emp_name";
    public static final String admin_type = "admin_type";
    public static final String chef_name = "chef_name";
    public static final String chef_uname = "chef_uname";
    public static final String chef_phone = "chef_phone";

    private final SharedPreferences preferences;

    public MyPreferences(Context context) {
        // Every instance opens the same named file, so values written through one instance are
        // seen by all the others.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key that was never set or was set to null.
     */
    public String getPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void setPreferences(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * This removes every key, so every later read returns "" until values are set again.
     */
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }
}
