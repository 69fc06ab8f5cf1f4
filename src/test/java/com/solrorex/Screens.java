package com.solrorex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the start, dashboard and notification tests share: reaching a screen and finding what it shows. */
final class Screens {
    private Screens() {
    }

    /** Signs in through the login screen as the seeded employee Sam Sales; returns the dashboard it opens. */
    static EmployeeDashboardActivity employeeDashboard() {
        return BackEndTestCase.signIn(EmployeeDashboardActivity.class, R.id.llEmployee, "sales@example.com", "sales123");
    }

    /** The shown TextView under root whose text equals text, or null. */
    static TextView withText(View root, String text) {
        // Only visible views are searched, and a hidden or gone parent hides its whole subtree, so
        // a visible child inside it is never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order, and the first match wins, so when texts repeat the
                // earliest one is returned.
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
        // Returns the direct child of the list, the whole row, not the TextView found inside it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
