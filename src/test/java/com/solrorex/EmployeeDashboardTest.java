/*
 * Signs in through the login screen as the seeded admin or sales employee and checks the employee
 * dashboard against the employee's rights. The admin sees the closing balance and fourteen tiles
 * in a fixed order. Each tile puts one fragment in the nav host, and Back returns to the dashboard
 * fragment. The sales employee sees ten of those tiles and the matching drawer entries, and on the
 * order history and invoice screens gets no approve, reject or edit action.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.fragment.AccountFragment;
import com.solrorex.fragment.ChecklistFragment;
import com.solrorex.fragment.CreateOrderFragment;
import com.solrorex.fragment.CreditNoteFragment;
import com.solrorex.fragment.DeliveriesFirstFragment;
import com.solrorex.fragment.DispatchHistoryFragment;
import com.solrorex.fragment.EmployeeDashboardfragment;
import com.solrorex.fragment.InvoicesFragment;
import com.solrorex.fragment.NotificationFragment;
import com.solrorex.fragment.OrderHistoryFragment;
import com.solrorex.fragment.PaymentFragment;
import com.solrorex.fragment.RepoVisitFragment;
import com.solrorex.fragment.ReturnOrderFragment;
import com.solrorex.fragment.SupportFragment;
import com.solrorex.fragment.TermConditionFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmployeeDashboardTest extends EmployeeTestCase {

    /**
     * Takes the first visible text of each laid-out tile as its name, so the result holds only
     * tiles that are on screen, in screen order.
     */
    private static List<String> tiles(EmployeeDashboardActivity dashboard) {
        List<String> names = new ArrayList<>();
        for (View tile : rows(dashboard.findViewById(R.id.rvDashboardItem))) names.add(texts(tile).get(0));
        return names;
    }

    /**
     * The fragment now in the nav host container, which is what a tile tap or Back replaces.
     */
    private static Fragment shown(EmployeeDashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void dashboardShowsBalanceAndEveryTileOpensItsScreen() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        TextView balance = dashboard.findViewById(R.id.tvBalance);
        // The balance is filled in later, so the test waits for any text before comparing the
        // exact amount.
        waitUntil("the closing balance", () -> balance.getText().length() > 0);
        assertEquals("₹60.00", balance.getText().toString());

        // Each entry pairs a tile name with the fragment class its tap must show; the order is the
        // expected tile order, and the same table drives both the name check and the tap loop.
        Object[][] screens = {
                {"Create order", CreateOrderFragment.class}, {"Order History", OrderHistoryFragment.class},
                {"Return order", ReturnOrderFragment.class}, {"Invoice", InvoicesFragment.class},
                {"Credit Note", CreditNoteFragment.class}, {"Dispatch", DispatchHistoryFragment.class},
                {"Deliveries", DeliveriesFirstFragment.class}, {"Repo visit", RepoVisitFragment.class},
                {"Checklist", ChecklistFragment.class}, {"Account", AccountFragment.class},
                {"Payment", PaymentFragment.class}, {"Notification", NotificationFragment.class},
                {"Support", SupportFragment.class}, {"Term & Condition", TermConditionFragment.class}};
        List<String> names = new ArrayList<>();
        for (Object[] screen : screens) names.add((String) screen[0]);
        assertEquals(names, tiles(dashboard));

        for (Object[] screen : screens) {
            // The tap goes to the tile's llRights view, found inside the row that shows the name.
            row(dashboard.findViewById(R.id.rvDashboardItem), (String) screen[0]).findViewById(R.id.llRights).performClick();
            // settle lets the fragment change finish before the nav host is read.
            settle();
            assertEquals(screen[1], shown(dashboard).getClass());
            // Back has to return to the dashboard fragment on every pass, or the next tile would
            // not be in the list for row to find.
            dashboard.onBackPressed();
            settle();
            assertTrue(shown(dashboard) instanceof EmployeeDashboardfragment);
        }
    }

    @Test
    public void anEmployeeWithFewRightsSeesFewEntries() {
        // Compared with the admin list, this employee has no Credit Note, Deliveries, Checklist or
        // Account tile, and the hidden drawer entries checked below are the same four.
        EmployeeDashboardActivity dashboard = signInAs(SALES);
        waitUntil("the closing balance", () -> ((TextView) dashboard.findViewById(R.id.tvBalance)).getText().length() > 0);
        assertEquals(Arrays.asList("Create order", "Order History", "Return order", "Invoice", "Dispatch", "Repo visit",
                "Payment", "Notification", "Support", "Term & Condition"), tiles(dashboard));
        for (int hidden : new int[]{R.id.nav_createNote, R.id.nav_deliveries, R.id.nav_checklist, R.id.nav_account})
            assertEquals(View.GONE, dashboard.findViewById(hidden).getVisibility());
        for (int shown : new int[]{R.id.nav_createOrder, R.id.nav_invoice, R.id.nav_payment, R.id.nav_repo})
            assertEquals(View.VISIBLE, dashboard.findViewById(shown).getVisibility());

        // Without order.update a pending order offers no approve or reject; without invoice.update no edit.
        dashboard.findViewById(R.id.nav_orderHistory).performClick();
        settle();
        View pending = row(dashboard.findViewById(R.id.rvOrders), "Order No: #ORD-0010");
        // ORD-0010 is a pending order; its llAction block is gone, not just its buttons.
        assertEquals(View.GONE, pending.findViewById(R.id.llAction).getVisibility());
        dashboard.findViewById(R.id.nav_invoice).performClick();
        settle();
        RecyclerView invoices = dashboard.findViewById(R.id.rvInvoice);
        // Every laid-out invoice row is checked, and isShown also covers an edit view hidden
        // through one of its parents.
        for (View invoice : rows(invoices)) assertFalse(invoice.findViewById(R.id.tvEdit).isShown());
    }
}
