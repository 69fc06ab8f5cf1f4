/*
 * Drives the login screen for each login type and checks where a sign-in leads: on success, the
 * activity started next and the values saved in MyPreferences; on failure, the toast or dialog
 * shown and that no activity was started. Each test gets a LoginActivity back from submit and
 * reads the outcome through Robolectric shadows. Server answers are awaited with waitUntil, while
 * the form checks are asserted at once. The last test also swaps in a server that always fails and
 * records each request, to see where the password is sent.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solrorex.netUtils.MyPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignInTest extends BackEndTestCase {
    @Test
    public void customerSignsInAndChoosesABranch() {
        LoginActivity login = submit(R.id.llCustomer, "greenleaf@example.com", "green123");

        // peekNextStartedActivity only looks at the queued intent, so the wait leaves it in place
        // for getNextStartedActivity to take on the next line.
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectBranchActivity.class.getName(), next.getComponent().getClassName());
        // A customer sign-in saves the customer id under MyPreferences.uid. For this account the
        // test expects "1".
        assertEquals("1", new MyPreferences(login).getPreferences(MyPreferences.uid));
    }

    @Test
    public void employeeSignsInToTheEmployeeDashboard() {
        LoginActivity login = submit(R.id.llEmployee, "sales@example.com", "sales123");

        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(EmployeeDashboardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // An employee sign-in saves its id, first name and account under eid, emp_name and
        // branch_aid rather than under uid.
        MyPreferences preferences = new MyPreferences(login);
        assertEquals("2", preferences.getPreferences(MyPreferences.eid));
        assertEquals("Sam", preferences.getPreferences(MyPreferences.emp_name));
        assertEquals("202", preferences.getPreferences(MyPreferences.branch_aid));
    }

    @Test
    public void chefSignsInToTheChefDashboard() {
        LoginActivity login = submit(R.id.llChef, "chef@example.com", "chef123");

        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ChefDashboardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A chef sign-in saves its own id together with the id and name of its branch.
        MyPreferences preferences = new MyPreferences(login);
        assertEquals("1", preferences.getPreferences(MyPreferences.chef_id));
        assertEquals("1", preferences.getPreferences(MyPreferences.branch_id));
        assertEquals("Green Leaf - Downtown", preferences.getPreferences(MyPreferences.branch_name));
    }

    @Test
    public void badInputShowsItsMessageAndOpensNothing() {
        // These first three cases fail on the form itself: a malformed e-mail, an empty password
        // and row 0, which picks no login type. The toast is asserted straight after submit with
        // no wait, so each check must answer synchronously.
        LoginActivity login = submit(R.id.llCustomer, "greenleaf@", "green123");
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = submit(R.id.llCustomer, "greenleaf@example.com", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = submit(0, "greenleaf@example.com", "green123");
        assertEquals("Please select login type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A wrong password is only refused by the server, so the test waits for the server's
        // message before checking that nothing opened.
        LoginActivity wrong = submit(R.id.llCustomer, "greenleaf@example.com", "wrong");
        waitUntil("the server's answer", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // The uid must still read as unset after the refused sign-in.
        assertEquals("", new MyPreferences(wrong).getPreferences(MyPreferences.uid));
    }

    @Test
    public void failedSignInsSaySoAndPasswordsStayOutOfTheAddress() throws IOException {
        List<String> requests = new ArrayList<>();
        HttpServer failing = failingServer(requests);
        try {
            // One attempt is made per login type. ShadowToast.reset clears the previous round's
            // toast, so the wait cannot pass on an old "something goes wrong".
            for (int row : new int[]{R.id.llCustomer, R.id.llEmployee, R.id.llChef}) {
                ShadowToast.reset();
                LoginActivity login = submit(row, "greenleaf@example.com", "green123");
                waitUntil("the failure", () -> "something goes wrong".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(login).getNextStartedActivity());
            }
        } finally {
            // The server is stopped in finally, so a failing assertion does not leave it listening
            // for the rest of the run.
            failing.stop(0);
        }
        // Exactly one request per login type must have reached the failing server.
        assertEquals(3, requests.size());
        for (String request : requests) {
            // The first space-separated token of a recorded request is the part taken as the
            // address, and it must not carry the password. The same request must still end with
            // it, so the password is sent, just elsewhere.
            assertFalse(request, request.split(" ")[0].contains("password"));
            assertTrue(request, request.endsWith("password=green123"));
        }

        // Here the activity is built and filled by hand instead of through submit, because the
        // connectivity shadow has to report no active network before the form is sent.
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.findViewById(R.id.llCustomer).performClick();
        ((EditText) offline.findViewById(R.id.email)).setText("greenleaf@example.com");
        ((EditText) offline.findViewById(R.id.password)).setText("green123");
        offline.findViewById(R.id.submit).performClick();
        // After settle, the dialog's title is read through the AppCompat alertTitle id; no next
        // screen may have been started.
        settle();
        assertEquals("No Internet Connection", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
