/*
 * Drives the admin's dashboard through whole order jobs: placing an order for a customer,
 * approving and rejecting orders, creating dispatches and delivering pending dispatches in
 * batches. It also covers a failed further page of deliveries and the checks on driver, vehicle
 * and branch choices. Each test signs in as ADMIN and clicks views found by id. It follows each
 * screen a click starts with open(...), then hands results back with returnTo(...) from the
 * innermost screen outward. Small private helpers find rows by a text they show, read a row's
 * texts, tap a row's clickable part and type into a row's field.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RetrofitClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmployeeOrderJobsTest extends EmployeeTestCase {

    /**
     * Clicks the order history tab on every call before reading rvOrders, so callers can use it
     * from whichever tab the dashboard is on.
     */
    private static RecyclerView orders(EmployeeDashboardActivity dashboard) {
        dashboard.findViewById(R.id.nav_orderHistory).performClick();
        settle();
        return dashboard.findViewById(R.id.rvOrders);
    }

    /** The status the order history on screen shows for the order. */
    private static String status(EmployeeDashboardActivity dashboard, String orderNo) {
        // Reads the current rvOrders without switching tabs, so the dashboard must already be on
        // order history, as it is after orders() or detail().
        return ((TextView) row(dashboard.findViewById(R.id.rvOrders), "Order No: #" + orderNo).findViewById(R.id.orderStatus)).getText().toString();
    }

    /** Opens an order's detail from the order history, loaded. */
    private static Activity detail(EmployeeDashboardActivity dashboard, String orderNo) {
        // Rows are matched by the full label "Order No: #" plus the number, exactly as the history
        // shows it.
        row(orders(dashboard), "Order No: #" + orderNo).performClick();
        Activity detail = open(dashboard);
        rows(detail.findViewById(R.id.rvOrderItem));
        return detail;
    }

    /**
     * Turns each item row into the list of its texts, so a whole order's lines can be compared at
     * once, e.g. [[Potatoes, Qty: , 2.0, ₹1.60]].
     */
    private static List<List<String>> lines(Activity detail) {
        List<List<String>> out = new ArrayList<>();
        for (View line : rows(detail.findViewById(R.id.rvOrderItem))) out.add(texts(line));
        return out;
    }

    private static void tap(RecyclerView list, String text) {
        // Delivery rows, whose text starts with "Dispatch No", take the click on llMain and every
        // other row on llItem; the choice depends only on that prefix of the searched text.
        row(list, text).findViewById(text.startsWith("Dispatch No") ? R.id.llMain : R.id.llItem).performClick();
        settle();
    }

    /**
     * Setting the text is followed by settle so the row's handling of the new quantity has run
     * before the caller goes on.
     */
    private static void type(View row, int field, String text) {
        ((EditText) row.findViewById(field)).setText(text);
        settle();
    }

    @Test
    public void createAnOrderForACustomer() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        // The dashboard tile is reached through its "Create order" text, but the click goes to its
        // llRights part.
        row(dashboard.findViewById(R.id.rvDashboardItem), "Create order").findViewById(R.id.llRights).performClick();
        settle();
        Dialog choose = dialog();
        // The opening dialog asks for a customer and then one of its branches before the menu can
        // be used.
        chooseAndConfirm(choose, "Green Leaf Restaurant", "Green Leaf - Harbour");
        RecyclerView menu = dashboard.findViewById(R.id.rvMenu);
        // tvAdd puts one Potatoes into the cart and brings up the checkout bar; the ivPlus click
        // then raises it to 2, which the row shows as "2.0".
        row(menu, "Potatoes").findViewById(R.id.tvAdd).performClick();
        waitUntil("the checkout bar", () -> dashboard.findViewById(R.id.llMiniSnippet).isShown());
        row(menu, "Potatoes").findViewById(R.id.ivPlus).performClick();
        waitUntil("two in the cart", () -> texts(row(menu, "Potatoes")).contains("2.0"));

        dashboard.findViewById(R.id.llMiniSnippet).performClick();
        Activity cart = open(dashboard);
        assertTrue(texts(rows(cart.findViewById(R.id.rvCart)).get(0)).containsAll(Arrays.asList("Potatoes", "2.0")));
        cart.findViewById(R.id.btnCheckout).performClick();
        Activity confirm = open(cart);
        rows(confirm.findViewById(R.id.rvProducts));
        ((EditText) confirm.findViewById(R.id.etRemark)).setText("Leave at the back door");
        confirm.findViewById(R.id.btnPlaceOrder).performClick();
        waitUntil("the order placed", confirm::isFinishing);
        // ORD-0013 is the number the test expects the back end to give the next order placed.
        assertEquals("Order #ORD-0013 placed successfully", toast());
        // Results go back innermost first: confirm to cart, then cart to the dashboard.
        returnTo(cart, confirm);
        returnTo(dashboard, cart);

        View placed = row(orders(dashboard), "Order No: #ORD-0013");
        assertEquals(Arrays.asList("Green Leaf Restaurant", "Pending"),
                Arrays.asList(texts(placed.findViewById(R.id.tvCustomerName)).get(0), texts(placed.findViewById(R.id.orderStatus)).get(0)));
        Activity detail = detail(dashboard, "ORD-0013");
        // Only one line is expected, with its quantity split as "Qty: " and "2.0" and its price
        // shown in rupees.
        assertEquals(Arrays.asList(Arrays.asList("Potatoes", "Qty: ", "2.0", "₹1.60")), lines(detail));
    }

    @Test
    public void approveAnOrderAndRejectAnother() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        Activity detail = detail(dashboard, "ORD-0010");
        detail.findViewById(R.id.btnApprove).performClick();
        // Approving asks for confirmation in a dialog before the first approval step opens.
        dialog().findViewById(R.id.btnConfirm).performClick();
        Activity first = open(detail);
        EditText date = first.findViewById(R.id.etDate), remark = first.findViewById(R.id.etRemark);
        // The form is waited on until its date has been filled from the order; only then are date
        // and remark overwritten.
        waitUntil("the order loaded", () -> date.getText().length() > 0);
        // The date is typed as day/month/year; the history later shows the same date as "31 Dec,
        // 2030".
        date.setText("31/12/2030");
        remark.setText("Bananas halved after a call");
        first.findViewById(R.id.btnNext).performClick();
        Activity second = open(first);
        RecyclerView items = second.findViewById(R.id.rvItems);
        // Tapping a row selects that item for approval; Bananas is approved with 6, half of the
        // 12.0 that ORD-0010 shows in its detail.
        tap(items, "Tomatoes");
        tap(items, "Wheat Flour 10kg");
        type(row(items, "Bananas"), R.id.etQty, "6");
        second.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the approval", second::isFinishing);
        assertEquals("Order #ORD-0010 approved successfully", toast());
        returnTo(first, second);
        // Once the second step's result has reached it, the first step has finished as well.
        assertTrue(first.isFinishing());
        returnTo(dashboard, detail);
        waitUntil("the new status", () -> status(dashboard, "ORD-0010").equals("Approved"));
        assertTrue(texts(row(orders(dashboard), "Order No: #ORD-0010")).contains("31 Dec, 2030"));

        Activity other = detail(dashboard, "ORD-0011");
        // For this pending order the detail's btnCancel is labelled "Reject".
        Button reject = other.findViewById(R.id.btnCancel);
        assertEquals("Reject", reject.getText().toString());
        reject.performClick();
        dialog().findViewById(R.id.btnConfirm).performClick();
        waitUntil("the rejection", other::isFinishing);
        assertEquals("Order #ORD-0011 rejected", toast());
        returnTo(dashboard, other);
        waitUntil("the new status", () -> status(dashboard, "ORD-0011").equals("Rejected"));
    }

    /** Goes through the three dispatch steps of an approved order up to its quantities page. */
    private static Activity[] dispatchSteps(Activity detail) {
        // Starts dispatch from the detail, so callers must pass the detail of an order that offers
        // btnCreateDispatch.
        detail.findViewById(R.id.btnCreateDispatch).performClick();
        Activity first = open(detail);
        Spinner stores = first.findViewById(R.id.spStore);
        // Waits for both stores to load, then picks the second one, at index 1.
        waitUntil("the stores", () -> stores.getCount() == 2);
        stores.setSelection(1);
        first.findViewById(R.id.llDatePicker).performClick();
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        first.findViewById(R.id.btnNext).performClick();
        Activity second = open(first);
        // The second step is passed without changes.
        second.findViewById(R.id.btnSecNext).performClick();
        // Returns the three steps in the order they opened, so callers can hand results back from
        // index 2 down to 0.
        return new Activity[]{first, second, open(second)};
    }

    @Test
    public void createADispatchForAnApprovedOrder() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        Activity detail = detail(dashboard, "ORD-0006");
        Activity[] steps = dispatchSteps(detail);
        Activity third = steps[2];
        RecyclerView items = third.findViewById(R.id.rvItems);
        // Onions is selected with its offered quantity, while Cheddar Cheese gets 3 typed in.
        tap(items, "Onions");
        type(row(items, "Cheddar Cheese"), R.id.etQty, "3");
        third.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the dispatch", third::isFinishing);
        assertEquals("Dispatch #DSP-0007 created successfully", toast());
        // Each step gets the result of the one it opened, innermost first; the detail then
        // finishes, and the order shows as partly dispatched.
        returnTo(steps[1], third);
        returnTo(steps[0], steps[1]);
        returnTo(detail, steps[0]);
        assertTrue(detail.isFinishing());
        returnTo(dashboard, detail);
        waitUntil("the new status", () -> status(dashboard, "ORD-0006").equals("Partially Dispatched"));

        // The new dispatch is looked for in the dispatch tab, under the customer of ORD-0006.
        dashboard.findViewById(R.id.nav_dispatches).performClick();
        settle();
        View dispatch = row(dashboard.findViewById(R.id.rvDispatch), "Dispatch No: #DSP-0007");
        assertTrue(texts(dispatch).contains("Green Leaf Restaurant"));
    }

    @Test
    public void aDispatchTakesNoMoreThanIsLeftToDispatch() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        Activity third = dispatchSteps(detail(dashboard, "ORD-0006"))[2];
        RecyclerView items = third.findViewById(R.id.rvItems);
        // Typing 5 is refused at once with a toast, while 3 was accepted in the test above, so
        // what is left of Cheddar Cheese lies between 3 and 4.
        type(row(items, "Cheddar Cheese"), R.id.etQty, "5");
        assertEquals("Item quantity out of stock quantity", toast());
        // The refused quantity leaves no item selected, so confirm is refused too and the screen
        // stays open.
        third.findViewById(R.id.btnConfirm).performClick();
        settle();
        assertEquals("Please select items you want to dispatch", toast());
        assertFalse(third.isFinishing());
    }

    /**
     * Clicks the deliveries tab on each call, then returns its list of pending dispatches.
     */
    private static RecyclerView pending(EmployeeDashboardActivity dashboard) {
        dashboard.findViewById(R.id.nav_deliveries).performClick();
        settle();
        return dashboard.findViewById(R.id.rvDeliveries);
    }

    /**
     * Keeps only the first text of each row's tvDispatchNo, in list order, e.g. "Dispatch No:
     * #DSP-0003".
     */
    private static List<String> pendingNumbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) out.add(texts(r.findViewById(R.id.tvDispatchNo)).get(0));
        return out;
    }

    /** Continues to the second deliveries page and confirms there with the given driver and vehicle. */
    private static void deliver(EmployeeDashboardActivity dashboard, String driver, String vehicle) {
        dashboard.findViewById(R.id.btnConfirm).performClick();
        Activity second = open(dashboard);
        Dialog choose = dialog();
        chooseAndConfirm(choose, driver, vehicle);
        second.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the delivery", second::isFinishing);
        returnTo(dashboard, second);
    }

    @Test
    public void deliverSeveralPendingDispatches() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        RecyclerView list = pending(dashboard);
        // Three dispatches wait at first; two of them are sent together below.
        assertEquals(Arrays.asList("Dispatch No: #DSP-0003", "Dispatch No: #DSP-0004", "Dispatch No: #DSP-0006"), pendingNumbers(list));
        tap(list, "Dispatch No: #DSP-0003");
        tap(list, "Dispatch No: #DSP-0006");
        deliver(dashboard, "Ravi Kumar", "Tata Ace");
        // The toast counts the delivered dispatches and names them in order; only DSP-0004 should
        // stay pending.
        assertEquals("2 dispatch(es) delivered: DSP-0003, DSP-0006", toast());
        assertEquals(Arrays.asList("Dispatch No: #DSP-0004"), pendingNumbers(pending(dashboard)));
    }

    @Test
    public void aDeselectedDispatchDropsOnlyItself() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        RecyclerView list = pending(dashboard);
        // DSP-0004 is tapped twice, which should clear it alone and leave DSP-0003 and DSP-0006
        // selected.
        tap(list, "Dispatch No: #DSP-0003");
        tap(list, "Dispatch No: #DSP-0004");
        tap(list, "Dispatch No: #DSP-0006");
        tap(list, "Dispatch No: #DSP-0004");
        deliver(dashboard, "Lena Ortiz", "Ashok Leyland Dost");
        assertEquals(Arrays.asList("Dispatch No: #DSP-0004"), pendingNumbers(pending(dashboard)));
    }

    @Test
    public void aReusedRowShowsItsOwnDispatchSelection() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        RecyclerView list = pending(dashboard);
        // All three pending rows must be loaded so position 2 exists for the rebinding below.
        waitUntil("the pending deliveries", () -> list.getAdapter().getItemCount() == 3);
        // One row view bound to DSP-0003, then reused for DSP-0006, as a longer list does on scrolling.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 0);
        // Clicking the bound row selects DSP-0003 through this view.
        reused.itemView.findViewById(R.id.llMain).performClick();
        adapter.bindViewHolder(reused, 2);
        // After rebinding to DSP-0006, which is unselected, the box must be unchecked even though
        // the view was checked for DSP-0003.
        assertFalse(((CheckBox) reused.itemView.findViewById(R.id.cbDeliveries)).isChecked());
        reused.itemView.findViewById(R.id.llMain).performClick();
        deliver(dashboard, "Ravi Kumar", "Tata Ace");
        // The toast proves both dispatches were selected through the one view.
        assertEquals("2 dispatch(es) delivered: DSP-0003, DSP-0006", toast());
    }

    /** Drags the list back a little from its last row, as a finger does; a drag that shows the last row asks for the next page. */
    private static void dragBackFromTheEnd(RecyclerView list) {
        // Scrolls to the last row first, so the drag that follows begins with the list at its end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // The move must exceed the touch slop to count as a drag; e.g. with a slop of 8 the finger
        // goes from y 1 to y 17.
        int y = 1 + 2 * ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time, with the move 50 ms and the lift 100 ms after
        // it; moving the finger down scrolls the content back toward the start.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
        settle();
    }

    /**
     * With room for one row, drags for the next page while the server is down, then again with a
     * server that records the request; returns that request.
     */
    private String furtherPageAfterAFailure(Activity screen) throws IOException {
        RecyclerView list = screen.findViewById(R.id.rvDeliveries);
        // The number of rows is kept so the failed page can be shown to add none.
        int shown = list.getAdapter().getItemCount();
        // Shrinking the list to the height of its first row makes the last row reachable only by
        // scrolling, which the drag needs.
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, list.getChildAt(0).getHeight()));
        settle();
        // A server is made and at once stopped, so the page asked for next gets no answer.
        failingServer(new ArrayList<>()).stop(0);
        dragBackFromTheEnd(list);
        // When the load spinner goes away, llData must still be shown and the row count must be
        // unchanged.
        waitUntil("the failed page", () -> screen.findViewById(R.id.pbLoadMore).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llData).getVisibility());
        assertEquals(shown, list.getAdapter().getItemCount());
        List<String> requests = new ArrayList<>();
        // This second server lists the requests it gets, so the repeated page can be read back.
        HttpServer recording = failingServer(requests);
        dragBackFromTheEnd(list);
        // Waits for both a recorded request and the spinner gone, so the request's handling has
        // ended before the server stops.
        waitUntil("the page asked again", () -> !requests.isEmpty() && screen.findViewById(R.id.pbLoadMore).getVisibility() != View.VISIBLE);
        recording.stop(0);
        // The base URL is pointed back at the main server, so the steps after this method reach
        // it.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl());
        return requests.get(0);
    }

    @Test
    public void aFurtherPageLostToTheNetworkKeepsTheRowsAndIsAskedForAgain() throws IOException {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        tap(pending(dashboard), "Dispatch No: #DSP-0004");
        // Both the dashboard and the vehicle's load page must ask again with offset 10,10, the
        // comma written as %2C in the query.
        assertTrue(furtherPageAfterAFailure(dashboard).contains("&offset=10%2C10 "));
        dashboard.findViewById(R.id.btnConfirm).performClick();
        Activity second = open(dashboard);
        chooseAndConfirm(dialog(), "Ravi Kumar", "Tata Ace");
        // The second page's two rows must be there before its list is shrunk to one row.
        waitUntil("the vehicle's load", () -> ((RecyclerView) second.findViewById(R.id.rvDeliveries)).getChildCount() == 2);
        assertTrue(furtherPageAfterAFailure(second).contains("&offset=10%2C10 "));
    }

    @Test
    public void deliveriesNeedADriverAndAVehicle() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        tap(pending(dashboard), "Dispatch No: #DSP-0004");
        dashboard.findViewById(R.id.btnConfirm).performClick();
        Activity second = open(dashboard);
        Dialog choose = dialog();
        // Confirming with nothing chosen puts "Please select driver" on the driver field.
        choose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please select driver", ((TextView) choose.findViewById(R.id.autoCustomer)).getError().toString());
        ((TextView) choose.findViewById(R.id.autoCustomer)).setText("Ravi Kumar");
        choose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please select driver", ((TextView) choose.findViewById(R.id.autoCustomer)).getError().toString());
        // Only the driver is flagged; the vehicle field carries no error at this point.
        assertNull(((TextView) choose.findViewById(R.id.autoBranch)).getError());
        // After the dialog is cancelled, confirming the page without a vehicle is refused by toast
        // and the page stays open.
        choose.findViewById(R.id.btnCancel).performClick();
        second.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the answer", () -> "Please select a vehicle".equals(toast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void anotherCustomerNeedsItsOwnBranchPicked() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_createOrder).performClick();
        settle();
        Dialog choose = dialog();
        chooseAndConfirm(choose, "Green Leaf Restaurant", "Green Leaf - Harbour");
        // The change-branch link lives in the view of the fragment inside nav_host_fragment.
        dashboard.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).requireView().findViewById(R.id.tvChangeBranch).performClick();
        settle();
        Dialog change = dialog();
        pick(change.findViewById(R.id.autoCustomer), "Blue Bay Cafe");
        AutoCompleteTextView branch = change.findViewById(R.id.autoBranch);
        change.findViewById(R.id.btnConfirm).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails plainly instead
        // of throwing.
        assertEquals("Please select branch", String.valueOf(branch.getError()));
        pick(branch, "Blue Bay Cafe");
        change.findViewById(R.id.btnConfirm).performClick();
        settle();
        // Picking Blue Bay Cafe's branch and confirming stores its id, "3", as the branch_id
        // preference.
        assertEquals("3", new MyPreferences(dashboard).getPreferences(MyPreferences.branch_id));
    }
}
