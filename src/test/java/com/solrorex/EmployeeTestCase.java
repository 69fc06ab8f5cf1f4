package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * What the employee job tests share: signing in through the login screen, following the app from
 * one screen to the next, and reading and touching what a screen shows.
 * A tall screen keeps the short seeded lists on screen whole.
 */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class EmployeeTestCase extends BackEndTestCase {
    static final String ADMIN = "admin@example.com", SALES = "sales@example.com";

    /** Signs in through the login screen as the given seeded employee; returns the dashboard it opens. */
    static EmployeeDashboardActivity signInAs(String email) {
        EmployeeDashboardActivity dashboard = signIn(EmployeeDashboardActivity.class, R.id.llEmployee, email, email.equals(ADMIN) ? "admin123" : "sales123");
        settle();
        return dashboard;
    }

    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Before
    public void forgetScreens() {
        requestCodes.clear();
    }

    /** Builds and shows the activity the given one started last, as the system would. */
    static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        Integer requestCode = null;
        for (IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.filterEquals(next) && Objects.equals(started.intent.getStringExtra("destination"), next.getStringExtra("destination")))
                requestCode = started.requestCode;
        }
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            if (requestCode != null) requestCodes.put(opened, requestCode);
            settle();
            return opened;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands a finished screen's result back to the screen that started it for a result, under the
     * request code it was started with (Robolectric's own receiveResult looks the code up by intent
     * filter, which all TransportActivity screens share).
     */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue("the screen did not finish", finished.isFinishing());
        assertTrue("the screen was not started for a result", requestCodes.containsKey(finished));
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(caller, requestCodes.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** Runs what is due on the main thread, with time moving on a little for layouts and animations. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a view shows (visible text views only), in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Waits for the list to show rows and returns them (the laid-out ones). */
    static List<View> rows(RecyclerView list) {
        waitUntil("rows in the list", () -> list.getChildCount() > 0);
        settle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The laid-out row showing the given text. */
    static View row(RecyclerView list, String text) {
        for (View r : rows(list)) if (texts(r).contains(text)) return r;
        fail("no row shows " + text);
        return null;
    }

    /** Picks the suggestion with the given text, as a user typing and tapping it does; waits for it to be offered. */
    static void pick(AutoCompleteTextView field, String text) {
        waitUntil(text + " offered", () -> indexOf(field.getAdapter(), text) >= 0);
        field.requestFocus();
        field.showDropDown();
        settle();
        field.setListSelection(indexOf(field.getAdapter(), text));
        field.performCompletion();
        settle();
        assertEquals(text, field.getText().toString());
    }

    private static int indexOf(ListAdapter adapter, String text) {
        if (adapter != null) for (int i = 0; i < adapter.getCount(); i++) if (text.equals(String.valueOf(adapter.getItem(i)))) return i;
        return -1;
    }
}
