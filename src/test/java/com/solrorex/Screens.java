package com.solrorex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the start, dashboard and notification tests share: reaching a screen and finding what it shows. */
final class Screens {
    private Screens() {
    }

    /** Signs in through the login screen as the seeded employee Sam Sales; returns the dashboard it opens. */
    static EmployeeDashboardActivity employeeDashboard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.llEmployee).performClick();
        ((EditText) login.findViewById(R.id.email)).setText("sales@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("sales123");
        login.findViewById(R.id.submit).performClick();
        BackEndTestCase.waitUntil("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(EmployeeDashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The shown TextView under root whose text equals text, or null. */
    static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of a list whose row shows the given text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
