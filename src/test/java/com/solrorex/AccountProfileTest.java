/*
 * Drives the customer and employee dashboards under Robolectric and checks the rep-visit list, the
 * account ledger and its totals, the statement PDF, and the profile's premises tab. Each test
 * marks a user as signed in and opens a screen. It then idles the main looper with waitUntil until
 * the network answers show, and only then reads the visible texts.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** Sales-rep visits, the account ledger and statement, and the profile with the branch's premises. */
public class AccountProfileTest extends ListScreenTestCase {

    @Test
    public void customerReadsTheRepVisitsOfTheBranchWithoutChangingThem() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_repo, R.id.rvRepo);
        assertEquals(2, rows(dashboard, R.id.rvRepo).size());
        // A customer gets no add button and no delete icon on a visit, so the visits are read-only
        // for this role.
        assertFalse(dashboard.findViewById(R.id.fab).isShown());
        assertFalse(row(dashboard, R.id.rvRepo, "Quarterly price review").findViewById(R.id.ivDelete).isShown());

        dashboard.findViewById(R.id.llFromDate).performClick();
        pickDate(3);
        // After the from-date moves with pickDate(3), only one visit may remain. waitUntil keeps
        // idling the looper until the reloaded list shows it.
        waitUntil("the visits of the last three days", () -> rows(dashboard, R.id.rvRepo).size() == 1);
        row(dashboard, R.id.rvRepo, "Discussed the weekly vegetable order");
    }

    @Test
    public void customerReadsTheBranchLedgerAndDownloadsTheStatement() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_account, R.id.rvAccount);
        assertEquals(6, rows(dashboard, R.id.rvAccount).size());
        assertTrue(shown(row(dashboard, R.id.rvAccount, "Refrence No: #PAY-0002")).contains("₹150.00"));
        // totals reads debit, credit and closing balance in that order. 233.40 − 169.40 gives the
        // 64.00 closing balance.
        assertEquals(Arrays.asList("₹233.40", "₹169.40", "₹64.00"), totals(dashboard));

        dashboard.findViewById(R.id.btnStatement).performClick();
        // runDownload runs the DownloadService that the button started on this thread, so the
        // statement file is written before openedPdf reads it.
        runDownload(dashboard);
        String statement = openedPdf(dashboard);
        // The statement names the account ids it covers and repeats the closing balance the screen
        // shows.
        assertTrue(statement.contains("Accounts: [101]"));
        assertTrue(statement.contains("Closing balance: 64.00"));
    }

    @Test
    public void aLaterFromDateKeepsTheBalanceBroughtForward() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_account, R.id.rvAccount);

        dashboard.findViewById(R.id.llFromDate).performClick();
        pickDate(3);
        waitUntil("the entries of the last three days", () -> rows(dashboard, R.id.rvAccount).size() == 2);
        // With the later from-date, debit is 0.00 and credit 165.00, yet the closing balance stays
        // 64.00. So the earlier entries are carried into the balance rather than dropped.
        assertEquals(Arrays.asList("₹0.00", "₹165.00", "₹64.00"), totals(dashboard));
    }

    @Test
    public void anEmployeeReadsTheirOwnAccountAndStatement() {
        signedIn(EMPLOYEE);
        Activity dashboard = openFromDrawer(EmployeeDashboardActivity.class, R.id.nav_account, R.id.rvAccount);
        row(dashboard, R.id.rvAccount, "Refrence No: #PAY-0003");
        // The employee's own figures: 110.00 − 50.00 leaves a 60.00 closing balance.
        assertEquals(Arrays.asList("₹110.00", "₹50.00", "₹60.00"), totals(dashboard));

        dashboard.findViewById(R.id.btnStatement).performClick();
        runDownload(dashboard);
        // An employee's statement covers account 201, not the customer's 101.
        assertTrue(openedPdf(dashboard).contains("Accounts: [201]"));
    }

    @Test
    public void customerSeesTheProfileAndTheBranchPremises() {
        signedIn(CUSTOMER);
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.nav_setting).performClick();
        waitUntil("the basic information", () -> text(dashboard, R.id.bussiness_name).equals("Green Leaf Restaurant"));
        assertEquals("priya@greenleaf.example.com", text(dashboard, R.id.owner_email));
        assertEquals("50000", text(dashboard, R.id.trade_credit_limit));

        ((TabLayout) dashboard.findViewById(R.id.tlProfile)).getTabAt(1).view.performClick();
        // The premises list exists only after the second tab is selected. The null check keeps
        // rows from being called on a view that is not there yet.
        waitUntil("the premises", () -> dashboard.findViewById(R.id.recycleview) != null
                && rows(dashboard, R.id.recycleview).size() == 1);
        List<String> premises = rows(dashboard, R.id.recycleview).get(0);
        // containsAll ignores the order of the row's texts. The full list is the failure message,
        // so a mismatch shows what was found.
        assertTrue(premises.toString(), premises.containsAll(Arrays.asList("Green Leaf - Downtown",
                "downtown@greenleaf.example.com", "12 MG Road", "9820011001", "Pune", "India")));
    }

    private static List<String> totals(Activity dashboard) {
        // Always debit, credit, closing balance, the order the assertions compare against.
        return Arrays.asList(text(dashboard, R.id.tvDebit), text(dashboard, R.id.tvCredit), text(dashboard, R.id.tvClosingBalance));
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view reads as an empty string, so waitUntil conditions can poll before the
        // view exists instead of throwing.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
