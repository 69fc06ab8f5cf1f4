/*
 * Runs order jobs through the app's screens for customers, a chef and a sales employee: choosing
 * quantities, cart and checkout, history and detail, cancelling, returns and their PDF, stock
 * limits, empty carts, hidden prices and each role's own history. Each next screen is built by
 * Robolectric from the intent the previous activity started, and results are handed back by hand
 * with receiveResult. The private helpers sign a customer in through stored preferences and find
 * rows by scrolling the list and searching its children. They also read the cart badge and a row's
 * quantity, and tap or press Enter, then call settle.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order jobs of customers, chefs and employees (create order, cart and checkout, order history
 * and detail, cancelling, returns) run through the app's screens against the stand-in back end.
 */
public class OrderJobsTest extends BackEndTestCase {

    @Test
    public void customerChoosesQuantitiesInCreateOrder() {
        // Customer uid 1 of branch 1, used by most tests here.
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_createOrder));
        RecyclerView menu = home.findViewById(R.id.rvMenu);
        View tomatoes = row(menu, "Tomatoes");
        // The category strip holds four categories for this customer.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rvMenuCategory)).getAdapter().getItemCount());

        // The badge counts distinct items, not units: raising tomatoes to 2.0 leaves it at 1.
        tap(tomatoes.findViewById(R.id.tvAdd));
        waitUntil("badge 1", () -> "1".equals(badge(home)));
        waitUntil("1 tomato", () -> "1.0".equals(quantity(row(menu, "Tomatoes"))));
        tap(row(menu, "Tomatoes").findViewById(R.id.ivPlus));
        waitUntil("2 tomatoes", () -> "2.0".equals(quantity(row(menu, "Tomatoes"))));
        assertEquals("1", badge(home));

        ((EditText) home.findViewById(R.id.etSearch)).setText("pot");
        View potatoes = row(menu, "Potatoes");
        assertEquals(2, menu.getAdapter().getItemCount());
        tap(potatoes.findViewById(R.id.tvAdd));
        waitUntil("badge 2", () -> "2".equals(badge(home)));
        EditText typed = row(menu, "Potatoes").findViewById(R.id.tvQuantity);
        // A typed quantity is taken only on Enter, after which the row shows "12.0".
        typed.setText("12");
        enter(typed);
        waitUntil("12 potatoes", () -> "12.0".equals(quantity(row(menu, "Potatoes"))));
        assertEquals("2", badge(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llMiniSnippet).getVisibility());

        ((EditText) home.findViewById(R.id.etSearch)).setText("");
        // Picking the Dairy category scrolls the menu so that its first child shows "Dairy";
        // tapping that child leaves the cart as it was.
        tap(row(home.findViewById(R.id.rvMenuCategory), "Dairy"));
        waitUntil("the Dairy rows", () -> texts(menu.getChildAt(0)).contains("Dairy"));
        tap(menu.getChildAt(0));
        assertEquals("2", badge(home));
    }

    @Test
    public void customerChecksOutTheCart() {
        DashboardActivity home = customer("1", "1");
        // The top items list on the home tab feeds the same cart that the menu shows, so its 2
        // apples appear as "2.0" in rvMenu.
        tap(row(home.findViewById(R.id.rvTop), "Apples").findViewById(R.id.tvAdd));
        waitUntil("badge 1", () -> "1".equals(badge(home)));
        tap(row(home.findViewById(R.id.rvTop), "Apples").findViewById(R.id.ivPlus));
        tap(home.findViewById(R.id.nav_createOrder));
        waitUntil("the dashboard's 2 apples", () -> "2.0".equals(quantity(row(home.findViewById(R.id.rvMenu), "Apples"))));
        tap(row(home.findViewById(R.id.rvMenu), "Apples").findViewById(R.id.ivMinus));
        waitUntil("1 apple", () -> "1.0".equals(quantity(row(home.findViewById(R.id.rvMenu), "Apples"))));
        tap(row(home.findViewById(R.id.rvMenu), "Tomatoes").findViewById(R.id.tvAdd));
        waitUntil("badge 2", () -> "2".equals(badge(home)));

        tap(home.findViewById(R.id.llMiniSnippet));
        // The cart is built from the intent the dashboard started for a result, so its result can
        // be fed back below.
        Intent toCart = shadowOf(home).getNextStartedActivityForResult().intent;
        CartCheckout cart = Robolectric.buildActivity(CartCheckout.class, toCart).setup().get();
        RecyclerView lines = cart.findViewById(R.id.rvCart);
        tap(row(lines, "Tomatoes").findViewById(R.id.ivPlus));
        waitUntil("2 tomatoes", () -> "2.0".equals(quantity(row(lines, "Tomatoes"))));
        assertEquals("1.0", quantity(row(lines, "Apples")));
        // Minus goes from 1.0 to 0.5 here, and a further minus removes the line, leaving one.
        tap(row(lines, "Apples").findViewById(R.id.ivMinus));
        waitUntil("half an apple", () -> "0.5".equals(quantity(row(lines, "Apples"))));
        tap(row(lines, "Apples").findViewById(R.id.ivMinus));
        waitUntil("apples removed", () -> lines.getAdapter().getItemCount() == 1);

        tap(cart.findViewById(R.id.btnCheckout));
        Intent toConfirm = shadowOf(cart).getNextStartedActivityForResult().intent;
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, toConfirm).setup().get();
        RecyclerView products = confirm.findViewById(R.id.rvProducts);
        assertEquals("2.0", ((TextView) row(products, "Tomatoes").findViewById(R.id.list_product_qty_1)).getText().toString());
        ((EditText) confirm.findViewById(R.id.etRemark)).setText("Leave at the back door");
        tap(confirm.findViewById(R.id.btnPlaceOrder));
        waitUntil("the order placed", confirm::isFinishing);
        assertEquals("Order #ORD-0013 placed successfully", ShadowToast.getTextOfLatestToast());
        // Confirm's result makes the cart finish; the cart's result then reaches the dashboard,
        // whose badge is hidden and so read as "".
        shadowOf(cart).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), null);
        assertTrue(cart.isFinishing());
        shadowOf(home).receiveResult(toCart, shadowOf(cart).getResultCode(), null);
        settle();
        assertEquals("", badge(home));

        tap(home.findViewById(R.id.nav_orderHistory));
        View newest = row(home.findViewById(R.id.rvOrders), "Order No: #ORD-0013");
        assertEquals("Pending", ((TextView) newest.findViewById(R.id.orderStatus)).getText().toString());
    }

    @Test
    public void customerOpensAnOrderFromTheHistory() {
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_orderHistory));
        RecyclerView orders = home.findViewById(R.id.rvOrders);
        // Waits for a known row before shown() reads every position.
        row(orders, "Order No: #ORD-0010");
        // Customer 1's orders run newest first and skip numbers that belong to other customers.
        assertEquals(Arrays.asList("Order No: #ORD-0011", "Order No: #ORD-0010", "Order No: #ORD-0008", "Order No: #ORD-0006",
                "Order No: #ORD-0005", "Order No: #ORD-0003", "Order No: #ORD-0001"), shown(orders, R.id.single_order_no));

        Activity detail = openOrder(home, "Order No: #ORD-0010");
        assertEquals("Pending", text(detail.getWindow().getDecorView(), R.id.tvOrderStatus));
        View bananas = row(detail.findViewById(R.id.rvOrderItem), "Bananas");
        // Bananas is ordered 12.0 at ₹1.70; the order totals ₹92.80 with a grand total of ₹83.65.
        assertEquals("12.0", text(bananas, R.id.tvCount));
        assertEquals("\u20B91.70", text(bananas, R.id.tvPrice));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rvOrderItem)).getAdapter().getItemCount());
        assertEquals("\u20B992.80", text(detail.getWindow().getDecorView(), R.id.tvTotal));
        assertEquals("\u20B983.65", text(detail.getWindow().getDecorView(), R.id.tvGrandTotal));
        assertEquals("Please send ripe bananas", text(detail.getWindow().getDecorView(), R.id.tvRemark));
    }

    @Test
    public void customerCancelsOrdersFromTheDetailAndTheHistory() {
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_orderHistory));
        RecyclerView orders = home.findViewById(R.id.rvOrders);
        Activity detail = openOrder(home, "Order No: #ORD-0010");
        tap(detail.findViewById(R.id.btnCancel));
        giveReason("Ordered twice");
        waitUntil("the detail closed", detail::isFinishing);
        assertEquals("Order #ORD-0010 cancelled successfully", ShadowToast.getTextOfLatestToast());
        // The detail closes with RESULT_CANCELED, which is handed to the dashboard before the
        // history is waited on for "Cancelled".
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil("ORD-0010 cancelled", () -> "Cancelled".equals(text(row(orders, "Order No: #ORD-0010"), R.id.orderStatus)));

        // A second order is cancelled straight from its history row, through the same reason
        // dialog.
        tap(row(orders, "Order No: #ORD-0006").findViewById(R.id.tvCancel));
        giveReason("No longer needed");
        waitUntil("ORD-0006 cancelled", () -> "Cancelled".equals(text(row(orders, "Order No: #ORD-0006"), R.id.orderStatus)));
        assertEquals("Order #ORD-0006 cancelled successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerReturnsDeliveredItems() {
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_orderHistory));
        TransportActivity detail = (TransportActivity) openOrder(home, "Order No: #ORD-0001");
        row(detail.findViewById(R.id.rvOrderItem), "Milk 1L");
        tap(detail.findViewById(R.id.btnReturn));
        // The return sheet is the child fragment tagged "return_order" inside the fragment in
        // flContainer.
        View sheet = ((androidx.fragment.app.Fragment) detail.getSupportFragmentManager().findFragmentById(R.id.flContainer))
                .getChildFragmentManager().findFragmentByTag("return_order").requireView();
        EditText milk = row(sheet.findViewById(R.id.rvItems), "Milk 1L").findViewById(R.id.etQty);
        // 30 is more than was bought, so it is refused and the total stays ₹0.00; "." is not a
        // number and leaves it at ₹0.00; 4 gives ₹4.40, that is ₹1.10 each.
        milk.setText("30");
        assertEquals("Item quantity out of purchased quantity", ShadowToast.getTextOfLatestToast());
        assertEquals("\u20B90.00", text(sheet, R.id.tvTotal));
        milk.setText(".");
        assertEquals("\u20B90.00", text(sheet, R.id.tvTotal));
        milk.setText("4");
        assertEquals("\u20B94.40", text(sheet, R.id.tvTotal));
        tap(sheet.findViewById(R.id.llReturn));
        waitUntil("the return sent", detail::isFinishing);
        assertEquals("Return request #RTN-0004 submitted successfully", ShadowToast.getTextOfLatestToast());

        tap(home.findViewById(R.id.nav_returnOrder));
        RecyclerView returns = home.findViewById(R.id.rvOrders);
        View newest = row(returns, "Return No: #RTN-0004");
        tap(newest.findViewById(R.id.tvInfo));
        // The info screen is built from the dashboard's next plainly started activity and shows
        // the 4.0 returned.
        Activity info = Robolectric.buildActivity(TransportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("4.0", text(row(info.findViewById(R.id.rvItems), "Milk 1L"), R.id.tvSelectedQty));

        tap(newest.findViewById(R.id.tvDownload));
        Intent download = shadowOf(home).getNextStartedService();
        while (!download.getComponent().getClassName().endsWith("DownloadService")) download = shadowOf(home).getNextStartedService();
        // The download runs in the test's own thread through handleIntent, then the row shows
        // tvView.
        Robolectric.buildIntentService(com.solrorex.service.DownloadService.class, download).create().handleIntent();
        waitUntil("the PDF downloaded", () -> row(returns, "Return No: #RTN-0004").findViewById(R.id.tvView).getVisibility() == View.VISIBLE);
        tap(row(returns, "Return No: #RTN-0004").findViewById(R.id.tvView));
        // Viewing starts an ACTION_VIEW intent typed application/pdf.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aReturnThatCannotBeSentSaysSo() {
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_orderHistory));
        TransportActivity detail = (TransportActivity) openOrder(home, "Order No: #ORD-0001");
        tap(detail.findViewById(R.id.btnReturn));
        View sheet = ((androidx.fragment.app.Fragment) detail.getSupportFragmentManager().findFragmentById(R.id.flContainer))
                .getChildFragmentManager().findFragmentByTag("return_order").requireView();
        ((EditText) row(sheet.findViewById(R.id.rvItems), "Milk 1L").findViewById(R.id.etQty)).setText("4");
        // Stopping the server before submitting makes the return fail; the sheet stays shown with
        // a toast.
        server.stop();
        tap(sheet.findViewById(R.id.llReturn));
        waitUntil("the unsent return told", () -> "Return not placed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShown());
    }

    @Test
    public void cancellingNeedsAReasonAndAnOpenOrder() {
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_orderHistory));
        RecyclerView orders = home.findViewById(R.id.rvOrders);
        // A delivered order offers no Cancel; one shown before the order moved on is refused by the server.
        assertEquals(View.GONE, row(orders, "Order No: #ORD-0001").findViewById(R.id.llAction).getVisibility());
        // A hidden view still takes performClick, which stands for a Cancel button shown before
        // the order moved on.
        tap(row(orders, "Order No: #ORD-0001").findViewById(R.id.tvCancel));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // An empty reason is refused on the field and the dialog stays open.
        tap(dialog.findViewById(R.id.btnConfirm));
        assertEquals("Please enter reason", ((EditText) dialog.findViewById(R.id.etRemark)).getError().toString());
        assertTrue(dialog.isShowing());
        giveReason("Too late");
        // The server's refusal names the order and its state; the row still reads Delivered.
        waitUntil("the refusal", () -> "Order #ORD-0001 is Delivered and can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Delivered", text(row(orders, "Order No: #ORD-0001"), R.id.orderStatus));
        assertEquals(View.GONE, openOrder(home, "Order No: #ORD-0001").findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void quantitiesStayWithinStock() {
        DashboardActivity home = customer("1", "1");
        tap(home.findViewById(R.id.nav_createOrder));
        RecyclerView menu = home.findViewById(R.id.rvMenu);
        View oilRow = row(menu, "Olive Oil 5L");
        EditText oil = oilRow.findViewById(R.id.tvQuantity);
        // Olive Oil 5L allows at most 5, as 5 is accepted below, so 6 is refused and the row still
        // offers ADD.
        oil.setText("6");
        enter(oil);
        assertEquals("Item quantity out of stock", ShadowToast.getTextOfLatestToast());
        assertEquals("ADD", quantity(oilRow));
        // Clearing the field and pressing Enter comes before tapping ADD.
        oil.setText("");
        enter(oil);
        tap(oilRow.findViewById(R.id.tvAdd));
        waitUntil("1 L of oil", () -> "1.0".equals(quantity(row(menu, "Olive Oil 5L"))));
        // The row is looked up again since the view may now be bound differently.
        oil = row(menu, "Olive Oil 5L").findViewById(R.id.tvQuantity);
        oil.setText("5");
        enter(oil);
        waitUntil("5 L of oil", () -> "5.0".equals(quantity(row(menu, "Olive Oil 5L"))));

        tap(home.findViewById(R.id.llMiniSnippet));
        CartCheckout cart = Robolectric.buildActivity(CartCheckout.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        EditText line = row(cart.findViewById(R.id.rvCart), "Olive Oil 5L").findViewById(R.id.tvQuantity);
        // The cart refuses 7 on its own, the same way the menu did.
        line.setText("7");
        enter(line);
        assertEquals("Item quantity out of stock", ShadowToast.getTextOfLatestToast());
        line.setText("");
        enter(line);
        // At 5.0, plus goes to the server, whose answer is the toast; the cart then reloads at
        // 5.0.
        tap(row(cart.findViewById(R.id.rvCart), "Olive Oil 5L").findViewById(R.id.ivPlus));
        waitUntil("the server's answer", () -> "Only 5 can of Olive Oil 5L in stock".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the cart reloaded", () -> "5.0".equals(quantity(row(cart.findViewById(R.id.rvCart), "Olive Oil 5L"))));
    }

    @Test
    public void anEmptyCartSaysSoAndPlacesNothing() {
        // Customer uid 2 of branch 3 has an empty cart.
        DashboardActivity home = customer("2", "3");
        // Tapping the cart with nothing in it only shows a toast, so the cart screen is built
        // below without an intent.
        tap(home.findViewById(R.id.llCart));
        assertEquals("Sorry!! It seems you have no items in your cart", ShadowToast.getTextOfLatestToast());
        CartCheckout cart = Robolectric.buildActivity(CartCheckout.class).setup().get();
        waitUntil("the empty cart", () -> cart.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.btnCheckout).getVisibility());
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        waitUntil("the empty cart", () -> confirm.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // Placing from an empty confirm screen is refused with a toast.
        tap(confirm.findViewById(R.id.btnPlaceOrder));
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());
        tap(home.findViewById(R.id.nav_orderHistory));
        // The newest order is still ORD-0012, so nothing was placed.
        row(home.findViewById(R.id.rvOrders), "Order No: #ORD-0012");
        assertEquals("Order No: #ORD-0012", shown(home.findViewById(R.id.rvOrders), R.id.single_order_no).get(0));
    }

    @Test
    public void pricesStayHiddenWhenTheCustomerMayNotSeeThem() {
        // Customer uid 3 of branch 4 has customer_price_flag "0" once signed in.
        DashboardActivity home = customer("3", "4");
        assertEquals("0", new MyPreferences(home).getPreferences(MyPreferences.customer_price_flag));
        tap(home.findViewById(R.id.nav_orderHistory));
        Activity detail = openOrder(home, "Order No: #ORD-0007");
        // Line prices are INVISIBLE, keeping their space, while totals and grand totals are GONE.
        assertEquals(View.INVISIBLE, row(detail.findViewById(R.id.rvOrderItem), "Basmati Rice 10kg").findViewById(R.id.tvPrice).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llTotal).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llGrandTotal).getVisibility());

        tap(home.findViewById(R.id.nav_createOrder));
        View rice = row(home.findViewById(R.id.rvMenu), "Basmati Rice 10kg");
        // The menu, the cart and the confirm screen hide prices the same way for this customer.
        assertEquals(View.INVISIBLE, rice.findViewById(R.id.tvMenuPrice).getVisibility());
        tap(rice.findViewById(R.id.tvAdd));
        waitUntil("the checkout bar", () -> home.findViewById(R.id.llMiniSnippet).getVisibility() == View.VISIBLE);
        tap(home.findViewById(R.id.llMiniSnippet));
        CartCheckout cart = Robolectric.buildActivity(CartCheckout.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.INVISIBLE, row(cart.findViewById(R.id.rvCart), "Basmati Rice 10kg").findViewById(R.id.tvMenuPrice).getVisibility());
        tap(cart.findViewById(R.id.btnCheckout));
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
        View line = row(confirm.findViewById(R.id.rvProducts), "Basmati Rice 10kg");
        assertEquals(View.GONE, line.findViewById(R.id.layout_display_1).getVisibility());
    }

    @Test
    public void historyShowsEachRoleItsOwnOrders() {
        // The chef signs in through stored preferences alone, with chef_id, branch id and branch
        // name.
        signedIn(MyPreferences.chef_id, "1", MyPreferences.branch_id, "1", MyPreferences.branch_name, "Green Leaf - Downtown");
        ChefDashboardActivity chef = Robolectric.buildActivity(ChefDashboardActivity.class).setup().get();
        tap(chef.findViewById(R.id.nav_orderHistory));
        RecyclerView orders = chef.findViewById(R.id.rvOrders);
        View newest = row(orders, "Order No: #ORD-0011");
        // The chef sees seven orders, with no row actions and no Cancel in the detail.
        assertEquals(7, orders.getAdapter().getItemCount());
        assertEquals(View.GONE, newest.findViewById(R.id.llAction).getVisibility());
        Activity detail = openOrder(chef, "Order No: #ORD-0010");
        assertEquals(View.GONE, detail.findViewById(R.id.btnCancel).getVisibility());

        // chef_id is set empty before the employee signs in through the sign-in screen.
        signedIn(MyPreferences.chef_id, "");
        Activity sam = signIn(EmployeeDashboardActivity.class, R.id.llEmployee, "sales@example.com", "sales123");
        settle();
        tap(sam.findViewById(R.id.nav_orderHistory));
        RecyclerView all = sam.findViewById(R.id.rvOrders);
        assertEquals("Blue Bay Cafe", text(row(all, "Order No: #ORD-0012"), R.id.tvCustomerName));
        // The employee sees orders of every customer, e.g. ORD-0012 of Blue Bay Cafe, which
        // customer 1's list lacks.
        assertEquals(Arrays.asList("ORD-0012", "ORD-0011", "ORD-0010", "ORD-0009", "ORD-0008", "ORD-0006", "ORD-0005", "ORD-0003", "ORD-0002", "ORD-0001"),
                numbers(shown(all, R.id.single_order_no)));
    }

    /**
     * Keeps what follows the first '#', e.g. "Order No: #ORD-0012" gives "ORD-0012"; without a
     * '#', indexOf gives -1 and the whole string is kept.
     */
    private static List<String> numbers(List<String> rows) {
        List<String> out = new ArrayList<>();
        for (String r : rows) out.add(r.substring(r.indexOf('#') + 1));
        return out;
    }

    /**
     * Peeks instead of taking the started intent, so it stays queued for a later
     * getNextStartedActivityForResult, as the cancel test needs.
     */
    private static Activity openOrder(Activity home, String orderNo) {
        tap(row(home.findViewById(R.id.rvOrders), orderNo));
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        // The detail is always built as TransportActivity, then waited on until it has at least
        // one order line.
        Activity detail = Robolectric.buildActivity(TransportActivity.class, intent).setup().get();
        waitUntil("the order lines", () -> ((RecyclerView) detail.findViewById(R.id.rvOrderItem)).getAdapter().getItemCount() > 0);
        settle();
        return detail;
    }

    /**
     * Answers the latest dialog, which must be the reason dialog with etRemark.
     */
    private static void giveReason(String reason) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRemark)).setText(reason);
        tap(dialog.findViewById(R.id.btnConfirm));
    }

    /** The text of the given view in each row, in list order. */
    private static List<String> shown(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            settle();
            out.add(text(list.findViewHolderForAdapterPosition(p).itemView, id));
        }
        return out;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /**
     * Stores the customer's uid, branch id and a branch name made from the id, e.g. "1" gives
     * "Branch 1".
     */
    private static DashboardActivity customer(String uid, String branch) {
        signedIn(MyPreferences.uid, uid, MyPreferences.branch_id, branch, MyPreferences.branch_name, "Branch " + branch);
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Returns only once the allowCancel preference holds a value.
        waitUntil("the account header", () -> !new MyPreferences(home).getPreferences(MyPreferences.allowCancel).isEmpty());
        settle();
        return home;
    }

    /**
     * Gives "" when the badge view is missing or not visible, as with an empty cart.
     */
    private static String badge(Activity screen) {
        settle();
        TextView count = screen.findViewById(R.id.tvCartCount);
        return count == null || count.getVisibility() != View.VISIBLE ? "" : count.getText().toString();
    }

    /**
     * Gives "ADD" when llQuantity is not visible, that is when the item is not in the cart.
     */
    private static String quantity(View row) {
        return row.findViewById(R.id.llQuantity).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.tvQuantity)).getText().toString() : "ADD";
    }

    /**
     * The assertion fails when performClick returns false, meaning no click listener was attached.
     */
    private static void tap(View view) {
        assertTrue(view.performClick());
        settle();
    }

    /**
     * Sends both halves of an Enter press.
     */
    private static void enter(View field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The laid-out row showing the text, scrolling the list to it; waits for the list to show it. */
    private static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        // Each attempt scrolls through every position and checks all laid-out children, returning
        // the first whose texts contain the given text as one whole entry.
        waitUntil("a row showing " + text, () -> {
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                settle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }
}
