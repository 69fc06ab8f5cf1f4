/*
 * Drives the customer dashboard against the local back end. Each test stores a signed-in customer
 * or employee in the preferences, builds the screen, then runs the main looper with waitUntil
 * until the network answers have filled the views, and only then clicks and asserts. Cart changes
 * are read back from two places: the toolbar's cart badge and each product card's quantity field.
 * A product card is found by its name through Screens.row and is looked up afresh after every
 * change. Other tests cover a failing server, the terms text, logging out, very large balances,
 * and broadcast receivers after a screen is destroyed.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;

public class DashboardTest extends BackEndTestCase {

    /**
     * Stores customer 1 at branch 1 the way a sign-in would, then creates, starts and resumes the
     * dashboard. Callers wait with waitUntil before they read any view the loads fill.
     */
    private static DashboardActivity openDashboard() {
        signedIn(MyPreferences.uid, "1", MyPreferences.branch_id, "1", MyPreferences.branch_name, "Green Leaf - Downtown");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * The badge is not in the activity layout but in the cart menu item's action view, so it is
     * reached through the toolbar's menu.
     */
    private static TextView cartCount(DashboardActivity dashboard) {
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.menu_cart).getActionView().findViewById(R.id.tvCartCount);
    }

    @Test
    public void aServerErrorLeavesTheDashboardUp() throws IOException {
        // Every request gets status 500 here. The test passes only if the main layout still
        // becomes shown and one more settle runs without an exception; the finally block stops
        // only this failing server.
        HttpServer failing = failingServer(new ArrayList<>());
        try {
            DashboardActivity dashboard = openDashboard();
            waitUntil("the answer", () -> dashboard.findViewById(R.id.llMain).isShown());
            settle();
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void customerSeesTheDashboardAndChangesTheCartFromIt() {
        DashboardActivity dashboard = openDashboard();
        RecyclerView top = dashboard.findViewById(R.id.rvTop);
        RecyclerView fresh = dashboard.findViewById(R.id.rvNew);
        RecyclerView orders = dashboard.findViewById(R.id.rvOrders);
        // All three lists must have bound rows before any row is searched for by name.
        waitUntil("the dashboard", () -> orders.getChildCount() > 0 && top.getChildCount() > 0 && fresh.getChildCount() > 0);

        // The balance comes from its own answer, so it is awaited separately; the text is the
        // rupee sign followed by 39.40.
        waitUntil("the balance", () -> "\u20B939.40".equals(((TextView) dashboard.findViewById(R.id.tvBalance)).getText().toString()));
        assertEquals(3, ((ViewPager) dashboard.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertNotNull(Screens.row(top, "Tomatoes"));
        assertNotNull(Screens.row(fresh, "Bananas"));
        // Counted through the adapter, because the list may lay out fewer child views than it
        // holds.
        assertEquals(5, orders.getAdapter().getItemCount());

        View tomatoes = Screens.row(top, "Tomatoes");
        tomatoes.findViewById(R.id.tvAdd).performClick();
        // One tap on Add sets the badge to 1 and the card's field to 1.0. The row is found again
        // rather than reusing the view held from before the click.
        waitUntil("the cart count", () -> cartCount(dashboard).getText().toString().equals("1"));
        assertEquals("1.0", ((EditText) Screens.row(top, "Tomatoes").findViewById(R.id.tvQuantity)).getText().toString());

        // Each minus here lowers the quantity by half a unit: 1.0 becomes 0.5, then 0.5 becomes
        // none. At that point the badge is hidden and the Add button shows again.
        Screens.row(top, "Tomatoes").findViewById(R.id.ivMinus).performClick();
        waitUntil("half a unit", () -> ((EditText) Screens.row(top, "Tomatoes").findViewById(R.id.tvQuantity)).getText().toString().equals("0.5"));
        Screens.row(top, "Tomatoes").findViewById(R.id.ivMinus).performClick();
        waitUntil("an empty cart", () -> cartCount(dashboard).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, Screens.row(top, "Tomatoes").findViewById(R.id.tvAdd).getVisibility());

        // Tapping the first order starts a TransportActivity with destination order_detail. The
        // test builds it from that intent by hand, and it counts as loaded once its content shows
        // the order number read from the tapped row.
        orders.getChildAt(0).performClick();
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("order_detail", detail.getStringExtra("destination"));
        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class, detail).setup().get();
        String orderNo = ((TextView) orders.getChildAt(0).findViewById(R.id.single_order_no)).getText().toString();
        waitUntil("the order detail", () -> Screens.withText(transport.findViewById(android.R.id.content), orderNo) != null);
    }

    /** Types a quantity into a product card and presses Enter. */
    private static void enter(View card, String quantity) {
        EditText field = card.findViewById(R.id.tvQuantity);
        field.setText(quantity);
        // Only a key-down is sent; settle then runs whatever the card posts to the main thread in
        // answer.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    @Test
    public void customerWithHiddenPricesTypesQuantitiesOnTheDashboard() {
        // Customer 3 at branch 4 with the price flag "0". The price views on both lists become
        // INVISIBLE rather than GONE, so the cards keep their layout space.
        signedIn(MyPreferences.uid, "3", MyPreferences.branch_id, "4", MyPreferences.branch_name, "Sunrise Hotel - Main",
                MyPreferences.customer_price_flag, "0");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView top = dashboard.findViewById(R.id.rvTop);
        RecyclerView fresh = dashboard.findViewById(R.id.rvNew);
        waitUntil("the products", () -> Screens.row(top, "Tomatoes") != null && Screens.row(fresh, "Apples") != null);
        assertEquals(View.INVISIBLE, Screens.row(top, "Tomatoes").findViewById(R.id.tvAmount).getVisibility());
        assertEquals(View.INVISIBLE, Screens.row(fresh, "Apples").findViewById(R.id.tvAmount).getVisibility());

        Screens.row(top, "Tomatoes").findViewById(R.id.tvAdd).performClick();
        waitUntil("tomatoes in the cart", () -> cartCount(dashboard).getText().toString().equals("1"));
        Screens.row(fresh, "Apples").findViewById(R.id.tvAdd).performClick();
        waitUntil("apples in the cart", () -> cartCount(dashboard).getText().toString().equals("2"));
        // A blank field and a lone dot must be taken without a crash; 401 is refused with the
        // out-of-stock toast.
        enter(Screens.row(top, "Tomatoes"), "");
        enter(Screens.row(fresh, "Apples"), ".");
        enter(Screens.row(fresh, "Apples"), "401");
        assertEquals("Item quantity out of stock", ShadowToast.getTextOfLatestToast());
        // Plus still works after the refused entries and brings the apples to 2.0.
        Screens.row(fresh, "Apples").findViewById(R.id.ivPlus).performClick();
        waitUntil("two apples", () -> ((EditText) Screens.row(fresh, "Apples").findViewById(R.id.tvQuantity)).getText().toString().equals("2.0"));
    }

    @Test
    public void termsShowTheServersText() {
        DashboardActivity dashboard = openDashboard();
        // The terms view is looked up inside the condition, because it may not exist until the
        // terms page is shown.
        dashboard.findViewById(R.id.nav_terms).performClick();
        waitUntil("the terms", () -> {
            TextView terms = dashboard.findViewById(R.id.term_condition_txt);
            return terms != null && terms.isShown()
                    && terms.getText().toString().contains("Orders placed before 6 pm are delivered the next working day.");
        });
    }

    /** Logs out through the drawer and its confirm dialog; asserts sign-in opens on a cleared store. */
    private static void logsOut(Activity dashboard) {
        // Confirming in the latest dialog must start sign-in with FLAG_ACTIVITY_CLEAR_TASK, finish
        // the dashboard and leave the preferences file with no entries at all.
        dashboard.findViewById(R.id.nav_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dashboard.isFinishing());
        assertTrue(context().getSharedPreferences(MyPreferences.PREFS_NAME, 0).getAll().isEmpty());
    }

    @Test
    public void customerAndEmployeeLogOut() {
        logsOut(openDashboard());
        // The second logout runs on the employee dashboard, after the first logout has emptied the
        // store.
        logsOut(Screens.employeeDashboard());
    }

    @Test
    public void balancesOfMillionsAreShownToTheCent() throws IOException {
        // Records a payment of 1234567.89 directly through the app's Retrofit client, before any
        // screen loads.
        RetrofitClient.getClient().create(RequestInterface.class).addPayment("2", "1", "1234567.89", "Cash", "").execute();
        TextView customer = openDashboard().findViewById(R.id.tvBalance);
        TextView employee = Screens.employeeDashboard().findViewById(R.id.tvBalance);
        waitUntil("the balances", () -> customer.getText().length() > 0 && employee.getText().length() > 0);
        // The customer's balance is 39.40 − 1234567.89 = −1234528.49, and the employee figure is
        // 60.00 above the payment. Both must keep every digit down to the cent.
        assertEquals("\u20B9-1234528.49", customer.getText().toString());
        assertEquals("\u20B91234627.89", employee.getText().toString());
    }

    @Test
    public void screensStopHearingCartBroadcastsOnceDestroyed() {
        Screens.employeeDashboard();
        signedIn(MyPreferences.uid, "1", MyPreferences.branch_id, "1", MyPreferences.branch_name, "Green Leaf - Downtown");
        // Clearing the LocalBroadcastManager singleton drops the receivers registered by the
        // employee dashboard built above, so each send below can reach only the screen under test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Intent broadcast = new Intent("notification");
        ActivityController<?>[] screens = {Robolectric.buildActivity(DashboardActivity.class),
                Robolectric.buildActivity(EmployeeDashboardActivity.class),
                Robolectric.buildActivity(TransportActivity.class, new Intent().putExtra("destination", "pdf_report"))};
        for (ActivityController<?> screen : screens) {
            screen.setup();
            // sendBroadcast returns true only while some registered receiver matches
            // "notification": true after setup, and false once the screen is destroyed.
            assertTrue(LocalBroadcastManager.getInstance(context()).sendBroadcast(broadcast));
            screen.pause().stop().destroy();
            assertFalse(LocalBroadcastManager.getInstance(context()).sendBroadcast(broadcast));
        }
    }
}
