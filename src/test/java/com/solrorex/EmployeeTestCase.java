package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * What the employee job tests share: signing in through the login screen, and reading and touching
 * what a screen shows.
 * A tall screen keeps the short seeded lists on screen whole.
 */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class EmployeeTestCase extends BackEndTestCase {
    /**
     * Seeded employee logins; their passwords are chosen in signInAs.
     */
    static final String ADMIN = "admin@example.com", SALES = "sales@example.com";

    /** Signs in through the login screen as the given seeded employee; returns the dashboard it opens. */
    static EmployeeDashboardActivity signInAs(String email) {
        // Any email other than ADMIN signs in with the sales password.
        EmployeeDashboardActivity dashboard = signIn(EmployeeDashboardActivity.class, R.id.llEmployee, email, email.equals(ADMIN) ? "admin123" : "sales123");
        settle();
        return dashboard;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the list to show rows and returns them (the laid-out ones). */
    static List<View> rows(RecyclerView list) {
        // Only laid-out children are returned; rows scrolled off screen are missed, which is why
        // the screen is tall.
        waitUntil("rows in the list", () -> list.getChildCount() > 0);
        settle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The laid-out row showing the given text. */
    static View row(RecyclerView list, String text) {
        for (View r : rows(list)) if (texts(r).contains(text)) return r;
        // fail throws, so the return below is never reached.
        fail("no row shows " + text);
        return null;
    }

    /** Picks the suggestion with the given text, as a user typing and tapping it does; waits for it to be offered. */
    static void pick(AutoCompleteTextView field, String text) {
        // Suggestions can load after the dialog opens, so the test waits until the text is
        // offered.
        waitUntil(text + " offered", () -> indexOf(field.getAdapter(), text) >= 0);
        field.requestFocus();
        // performCompletion takes the list selection only while the drop-down is showing, so focus
        // and the drop-down come first.
        field.showDropDown();
        settle();
        field.setListSelection(indexOf(field.getAdapter(), text));
        field.performCompletion();
        settle();
        assertEquals(text, field.getText().toString());
    }

    /** Picks an entry in each list of a choice dialog (customer and branch, or driver and vehicle) and confirms it. */
    static void chooseAndConfirm(Dialog choose, String first, String second) {
        pick(choose.findViewById(R.id.autoCustomer), first);
        pick(choose.findViewById(R.id.autoBranch), second);
        choose.findViewById(R.id.btnConfirm).performClick();
        settle();
    }

    private static int indexOf(ListAdapter adapter, String text) {
        // Items are matched by their string form. A missing adapter or a missing text gives -1.
        if (adapter != null) for (int i = 0; i < adapter.getCount(); i++) if (text.equals(String.valueOf(adapter.getItem(i)))) return i;
        return -1;
    }
}
