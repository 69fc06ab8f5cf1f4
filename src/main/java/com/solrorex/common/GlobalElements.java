package com.solrorex.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.room.Room;

import com.solrorex.object.AppDatabase;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: connectivity, number and date formatting, keyboard, HTML text, the download
 * folder name and the app's Room database.
 */
public class GlobalElements {
    /**
     * Folder under external storage where downloaded PDFs are kept.
     */
    public static final String directory = "Solrorex";

    /**
     * File name of the Room database; changing it opens a new, empty database.
     */
    public static final String DATABASE_NAME = "solrorex_db";

    /**
     * Two decimals with "." as separator whatever the device locale, so results can be parsed back.
     */
    public static final java.text.DecimalFormat df =
            new java.text.DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Format of server timestamps read by getDesiredFormattedDate.
     */
    public static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static Context appContext;
    private static AppDatabase appDatabase;

    /**
     * Called by AppController; a new context drops the database built for the previous one.
     */
    public static synchronized void setAppContext(Context context) {
        // The old database is closed before the context changes, so the next getAppDatabase builds
        // it against the new context.
        if (appDatabase != null) {
            appDatabase.close();
            appDatabase = null;
        }
        // The application context is stored so that this static field never keeps an activity
        // alive.
        appContext = context.getApplicationContext();
    }

    /**
     * The cart database. Main-thread queries are allowed because screens query it from the UI thread.
     */
    public static synchronized AppDatabase getAppDatabase() {
        // Built lazily on first use. setAppContext must have run before this, because the builder
        // needs appContext.
        if (appDatabase == null) {
            appDatabase = Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return appDatabase;
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user there is no internet connection.
     */
    public static void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static String getCurrencySymbol() {
        return "\u20B9";
    }

    /**
     * Formats a numeric string with two decimals, e.g. "12.5" gives "12.50".
     */
    public static String DecimalFormat(String value) {
        // A non-numeric string throws NumberFormatException; null throws too.
        return df.format(Double.parseDouble(value));
    }

    /**
     * Re-formats a date string from inPattern to outPattern; text that does not parse is returned
     * unchanged (null as "").
     */
    public static String formatDate(String value, String inPattern, String outPattern) {
        try {
            // A new SimpleDateFormat is made on each call because instances are not safe to share
            // across threads.
            Date date = new SimpleDateFormat(inPattern, Locale.US).parse(value);
            return new SimpleDateFormat(outPattern, Locale.US).format(date);
        } catch (Exception e) {
            // Also reached for a null value, since parse throws on null.
            return value == null ? "" : value;
        }
    }

    public static String formatMiliToDesireFormat(long millis, String pattern) {
        // The millis are shown in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Re-formats a server timestamp (SERVER_DATE_TIME) to outPattern.
     */
    public static String getDesiredFormattedDate(String value, String outPattern) {
        return formatDate(value, SERVER_DATE_TIME, outPattern);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * HTML text as styled text; null gives empty text.
     */
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        // The overload with flags exists from API 24 (N); older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
