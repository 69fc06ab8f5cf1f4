package com.solrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the document, account and support job tests share: a signed-in customer or employee, drawer
 * screens, list rows, date pickers, the download service and the PDF viewer the app opens.
 * A tall screen keeps the short seeded lists on screen whole.
 */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class ListScreenTestCase extends BackEndTestCase {
    /** Green Leaf Restaurant signed in on its Downtown branch (account 101). */
    static final String[] CUSTOMER = {"uid", "1", "name", "Green Leaf Restaurant", "branch_id", "1",
            "branch_name", "Green Leaf - Downtown", "branch_aid", "101", "customer_price_flag", "1"};
    /** Asha Admin signed in (employee account 201) with every right the screens here look at. */
    static final String[] EMPLOYEE = {"eid", "1", "emp_name", "Asha", "admin_type", "1", "branch_aid", "201",
            "rights", allRights("invoice", "credit_note", "dispatch", "account", "support_ticket")};

    /** Opens the signed-in user's dashboard and the drawer entry; returns the dashboard once the list shows rows. */
    static Activity openFromDrawer(Class<? extends Activity> dashboard, int entry, int list) {
        // setup runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(dashboard).setup().get();
        return reopen(activity, entry, list);
    }

    /** Taps a drawer entry of an open dashboard and waits until its list shows rows. */
    static Activity reopen(Activity dashboard, int entry, int list) {
        dashboard.findViewById(entry).performClick();
        waitUntil("the list", () -> {
            RecyclerView rv = dashboard.findViewById(list);
            // The list can be absent until its fragment is attached. isShown rejects a list that
            // exists but is hidden.
            return rv != null && rv.isShown() && rv.getChildCount() > 0;
        });
        return dashboard;
    }

    /** The texts a user sees, in order, under a view. */
    static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are invisible or gone are skipped along with everything under them, and so
        // are empty texts. Buttons and fields are TextViews too, so their text counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Each row of a list as the texts it shows. */
    static List<List<String>> rows(Activity activity, int list) {
        // Running pending main-thread work first lets the list bind and lay out before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(list);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(shown(rv.getChildAt(i)));
        }
        return out;
    }

    /** The row of a list that shows the given text. */
    static View row(Activity activity, int list, String text) {
        RecyclerView rv = activity.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shown(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        // The failure lists every row's texts to show what was there instead.
        throw new AssertionError("no row shows " + text + " in " + rows(activity, list));
    }

    /** Picks a date in the open date picker, daysAgo days before today, and confirms it. */
    static void pickDate(int daysAgo) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A negative daysAgo moves into the future. Calendar rolls across month and year, so 3
        // days ago from the 2nd lands at the end of the previous month.
        day.add(Calendar.DATE, -daysAgo);
        // Calendar and DatePickerDialog both count months from 0, so the month passes straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String allRights(String... sections) {
        StringBuilder json = new StringBuilder("{");
        for (String section : sections) {
            // A comma goes before every section but the first. For example, ("invoice",
            // "dispatch") gives {"invoice":{...},"dispatch":{...}} with all four rights set to 1.
            json.append(json.length() > 1 ? "," : "").append('"').append(section)
                    .append("\":{\"insert\":1,\"update\":1,\"view\":1,\"delete\":1}");
        }
        return json.append('}').toString();
    }

    /** True when the screen started a download since the last look. */
    static boolean downloadStarted(Activity activity) {
        Intent started;
        // Each call takes started services off the queue, including ones that are not downloads,
        // so a later call sees only newer starts.
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
