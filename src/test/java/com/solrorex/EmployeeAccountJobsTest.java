/*
 * Exercises an employee's account jobs through the employee dashboard against the local back end:
 * credit notes, payments, the checklist and its PDF, sales invoices, and repo visits. Each test
 * signs in as ADMIN and opens a drawer entry. For a form, it taps the floating button and builds
 * the started screen with open, which remembers the request code. Once the form finishes, returnTo
 * hands its result back so that the dashboard list shows the new entry. Rows are compared as their
 * visible texts. Validation tests type names without picking a suggestion and then check the toast
 * or field error while the form stays open.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmployeeAccountJobsTest extends EmployeeTestCase {

    /**
     * One list of visible texts per row, in row order, so that a whole list can be compared
     * against nested Arrays.asList values.
     */
    private static List<List<String>> shown(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        for (View r : rows(list)) out.add(texts(r));
        return out;
    }

    /**
     * Confirms the date dialog without changing it, so the date it opened on is the one chosen.
     */
    private static void pickToday(View datePicker) {
        datePicker.performClick();
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Fills the customer, branch and date shared by the credit note and payment forms. */
    private static void fillFor(Activity form, String customer, String branch) {
        // The customer must be picked before the branch: picking a customer empties the branch
        // field, so the reverse order would leave the branch blank.
        pick(form.findViewById(R.id.autoCustomer), customer);
        pick(form.findViewById(R.id.autoBranch), branch);
        pickToday(form.findViewById(R.id.llDatePicker));
    }

    @Test
    public void addACreditNote() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_createNote).performClick();
        settle();
        dashboard.findViewById(R.id.fab).performClick();
        Activity form = open(dashboard);
        fillFor(form, "Sunrise Hotel", "Sunrise Hotel - Airport");
        ((EditText) form.findViewById(R.id.etAmount)).setText("75.25");
        ((EditText) form.findViewById(R.id.etRemark)).setText("Goodwill credit");
        // The form finishes once the back end accepts the note. returnTo then delivers its result
        // under the stored request code, and the new note is expected in the first row.
        form.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the note added", form::isFinishing);
        returnTo(dashboard, form);
        waitUntil("the new note", () -> texts(rows(dashboard.findViewById(R.id.rvNote)).get(0)).contains("75.25"));
        assertTrue(texts(rows(dashboard.findViewById(R.id.rvNote)).get(0)).containsAll(Arrays.asList("Sunrise Hotel", "Issued")));
    }

    @Test
    public void anotherCustomerNeedsABranchOfItsOwn() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        // Both forms share the customer and branch fields, so the same check runs for each drawer
        // entry.
        for (int entry : new int[]{R.id.nav_createNote, R.id.nav_payment}) {
            dashboard.findViewById(entry).performClick();
            settle();
            dashboard.findViewById(R.id.fab).performClick();
            Activity form = open(dashboard);
            fillFor(form, "Sunrise Hotel", "Sunrise Hotel - Airport");
            TextView branch = form.findViewById(R.id.autoBranch);
            // Picking another customer empties the branch. Typing the old branch name back,
            // without picking it from the suggestions, is refused with a toast and the form stays
            // open.
            pick(form.findViewById(R.id.autoCustomer), "Blue Bay Cafe");
            assertEquals("", branch.getText().toString());
            branch.setText("Sunrise Hotel - Airport");
            form.findViewById(R.id.btnConfirm).performClick();
            settle();
            assertEquals("Please select branch", toast());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void changeAPaymentAndRecordOne() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_payment).performClick();
        settle();
        RecyclerView payments = dashboard.findViewById(R.id.rvPayment);
        // PAY-0003 starts as an Online payment that is still Pending.
        View pending = row(payments, "Bill No: #PAY-0003");
        assertTrue(texts(pending).containsAll(Arrays.asList("Type: Online", "Pending")));
        pending.findViewById(R.id.tvChange).performClick();
        ListView types = ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
        // settle lays out the dialog's list so that its third child exists before the click. That
        // entry sets the type to Cheque and the status to Approved.
        settle();
        types.performItemClick(types.getChildAt(2), 2, 2);
        waitUntil("the change", () -> texts(row(payments, "Bill No: #PAY-0003")).contains("Approved"));
        assertEquals("Payment status changed", toast());
        assertTrue(texts(row(payments, "Bill No: #PAY-0003")).contains("Type: Cheque"));

        dashboard.findViewById(R.id.fab).performClick();
        Activity form = open(dashboard);
        fillFor(form, "Blue Bay Cafe", "Blue Bay Cafe");
        settle();
        ((Spinner) form.findViewById(R.id.spPayment)).setSelection(2, false);
        ((EditText) form.findViewById(R.id.etAmount)).setText("120");
        ((EditText) form.findViewById(R.id.etRemark)).setText("Bank transfer");
        settle();
        form.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the payment recorded", form::isFinishing);
        returnTo(dashboard, form);
        // The new payment is numbered PAY-0005, tops the list, shows the amount to two decimals
        // and is Pending.
        waitUntil("the new payment", () -> texts(rows(payments).get(0)).contains("Bill No: #PAY-0005"));
        assertTrue(texts(rows(payments).get(0)).containsAll(Arrays.asList("₹120.00", "Blue Bay Cafe", "Type: Online", "Pending")));
    }

    @Test
    public void aPaymentNeedsItsType() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_payment).performClick();
        settle();
        dashboard.findViewById(R.id.fab).performClick();
        Activity form = open(dashboard);
        // Everything is filled except the payment spinner, which is left untouched; confirming is
        // refused with a toast.
        fillFor(form, "Blue Bay Cafe", "Blue Bay Cafe");
        ((EditText) form.findViewById(R.id.etAmount)).setText("120");
        ((EditText) form.findViewById(R.id.etRemark)).setText("Bank transfer");
        form.findViewById(R.id.btnConfirm).performClick();
        settle();
        assertEquals("Please select payment type", toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void checklistBetweenTwoDatesAndItsFile() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_checklist).performClick();
        settle();
        RecyclerView checklist = dashboard.findViewById(R.id.rvChecklist);
        // The full checklist has 8 rows. Moving the from date to two days ago leaves two rows.
        assertEquals(8, rows(checklist).size());
        LocalDate from = LocalDate.now().minusDays(2);
        dashboard.findViewById(R.id.llFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from 0, hence the minus one.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the shorter checklist", () -> rows(checklist).size() == 2);
        assertEquals(Arrays.asList(
                        Arrays.asList("Tomatoes", "SKU: ", "VEG-001", "Weight: ", "8.0 kg", "Packaging: ", "Crate", "Qty: ", "8.0"),
                        Arrays.asList("Onions", "SKU: ", "VEG-003", "Weight: ", "5.0 kg", "Packaging: ", "Sack", "Qty: ", "5.0")),
                shown(checklist));

        // runDownload runs the service's work on this thread. The PDF opened afterwards must list
        // only the filtered products, Tomatoes and Onions, and not Bananas.
        dashboard.findViewById(R.id.btnDownload).performClick();
        runDownload(dashboard);
        String pdf = openedPdf(dashboard);
        assertTrue(pdf.contains("Tomatoes") && pdf.contains("Onions") && !pdf.contains("Bananas"));
    }

    @Test
    public void editASalesInvoice() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_invoice).performClick();
        settle();
        RecyclerView invoices = dashboard.findViewById(R.id.rvInvoice);
        row(invoices, "Sales invoice No: #INV-0008").findViewById(R.id.tvEdit).performClick();
        Activity invoice = open(dashboard);
        // Before editing, Bananas at 20 × 1.70 gives a subtotal of 34.00.
        assertEquals(Arrays.asList(Arrays.asList("Bananas", "Product Code: FRU-002", "Qty: 20.0", "Price: ₹1.70", "Sub Total: ₹34.00")),
                shown(invoice.findViewById(R.id.rvItems)));
        invoice.findViewById(R.id.tvModify).performClick();
        settle();
        Dialog sheet = dialog();
        ((EditText) row(sheet.findViewById(R.id.rvItems), "Bananas").findViewById(R.id.etQty)).setText("18");
        settle();
        // Setting the quantity to 18 updates the sheet total straight away to 18 × 1.70 = 30.60.
        assertEquals("₹30.60", ((TextView) sheet.findViewById(R.id.tvTotal)).getText().toString());
        // llReturn saves the invoice; the screen finishes and the toast names the invoice number.
        sheet.findViewById(R.id.llReturn).performClick();
        waitUntil("the invoice saved", invoice::isFinishing);
        assertEquals("Invoice INV-0008 updated successfully", toast());

        // Opening the invoice again loads it from the back end, which now holds 18.0 and 30.60.
        row(invoices, "Sales invoice No: #INV-0008").findViewById(R.id.tvEdit).performClick();
        Activity again = open(dashboard);
        assertEquals(Arrays.asList(Arrays.asList("Bananas", "Product Code: FRU-002", "Qty: 18.0", "Price: ₹1.70", "Sub Total: ₹30.60")),
                shown(again.findViewById(R.id.rvItems)));
    }

    @Test
    public void anInvoiceOutOfReachSaysSoAndBackInTheItemSearchGoesBackOnce() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_invoice).performClick();
        settle();
        View edit = row(dashboard.findViewById(R.id.rvInvoice), "Sales invoice No: #INV-0008").findViewById(R.id.tvEdit);
        // The back end stops after the edit button is found but before it is tapped, so the
        // invoice screen opens while every request fails.
        server.stop();
        edit.performClick();
        Activity invoice = open(dashboard);
        waitUntil("the failed load told", () -> "Invoice details not loaded".equals(toast()));
        invoice.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the failed save told", () -> "Invoice not updated".equals(toast()));
        assertFalse(invoice.isFinishing());

        invoice.findViewById(R.id.tvModify).performClick();
        settle();
        View search = dialog().findViewById(R.id.etSearch);
        // A back press is sent as its down and up events. The count then requires exactly one
        // started screen, not one per event.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        int started = 0;
        while (shadowOf(invoice).getNextStartedActivity() != null) started++;
        assertEquals(1, started);
    }

    @Test
    public void searchTheSalesInvoiceItemsAndEditOne() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_invoice).performClick();
        settle();
        row(dashboard.findViewById(R.id.rvInvoice), "Sales invoice No: #INV-0009").findViewById(R.id.tvEdit).performClick();
        Activity invoice = open(dashboard);
        rows(invoice.findViewById(R.id.rvItems));
        invoice.findViewById(R.id.tvModify).performClick();
        settle();
        Dialog sheet = dialog();
        RecyclerView items = sheet.findViewById(R.id.rvItems);
        ((EditText) row(items, "Tomatoes").findViewById(R.id.etQty)).setText(".");
        settle();
        ((EditText) sheet.findViewById(R.id.etSearch)).setText("Milk");
        settle();
        ((EditText) row(items, "Milk 1L").findViewById(R.id.etQty)).setText("1");
        settle();
        assertEquals("\u20B91.10", ((TextView) sheet.findViewById(R.id.tvTotal)).getText().toString());
    }

    /**
     * Takes the first text of each row's remark view, in list order.
     */
    private static List<String> remarks(RecyclerView visits) {
        List<String> out = new ArrayList<>();
        for (View r : rows(visits)) out.add(texts(r.findViewById(R.id.tvRemark)).get(0));
        return out;
    }

    @Test
    public void logARepoVisitAndDeleteOne() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_repo).performClick();
        settle();
        Dialog choose = dialog();
        // The repo entry first asks for a customer and branch in a dialog; after that, only Green
        // Leaf's two visits are listed.
        chooseAndConfirm(choose, "Green Leaf Restaurant", "Green Leaf - Downtown");
        RecyclerView visits = dashboard.findViewById(R.id.rvRepo);
        assertEquals(Arrays.asList("Discussed the weekly vegetable order", "Quarterly price review"), remarks(visits));

        dashboard.findViewById(R.id.fab).performClick();
        Activity form = open(dashboard);
        pick(form.findViewById(R.id.autoCustomer), "Green Leaf Restaurant");
        pick(form.findViewById(R.id.autoBranch), "Green Leaf - Downtown");
        ((EditText) form.findViewById(R.id.etRemark)).setText("Checked the cold storage");
        form.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the visit logged", form::isFinishing);
        returnTo(dashboard, form);
        waitUntil("the new visit", () -> remarks(visits).size() == 3);
        View logged = rows(visits).get(0);
        // The logged visit comes first, with its remark and the signed-in employee's name.
        assertEquals(Arrays.asList("Checked the cold storage", "Asha Admin"),
                Arrays.asList(texts(logged.findViewById(R.id.tvRemark)).get(0), texts(logged.findViewById(R.id.tvSalesName)).get(0)));

        // Deleting asks for confirmation. Afterwards the remaining two visits keep their order,
        // newest first.
        row(visits, "Quarterly price review").findViewById(R.id.ivDelete).performClick();
        dialog().findViewById(R.id.btnConfirm).performClick();
        waitUntil("the visit deleted", () -> remarks(visits).size() == 2);
        assertEquals("Visit deleted successfully", toast());
        assertEquals(Arrays.asList("Checked the cold storage", "Discussed the weekly vegetable order"), remarks(visits));
    }

    @Test
    public void aRepoVisitGoesToTheCustomerAndBranchPickedOnItsForm() {
        EmployeeDashboardActivity dashboard = signInAs(ADMIN);
        dashboard.findViewById(R.id.nav_repo).performClick();
        settle();
        Dialog choose = dialog();
        AutoCompleteTextView chosen = choose.findViewById(R.id.autoCustomer);
        // Names typed into the dialog's fields without picking a suggestion put an error on the
        // customer field and leave the dialog open.
        chosen.setText("Green Leaf Restaurant");
        ((EditText) choose.findViewById(R.id.autoBranch)).setText("Green Leaf - Downtown");
        choose.findViewById(R.id.btnConfirm).performClick();
        settle();
        assertEquals("Please select customer", String.valueOf(chosen.getError()));
        assertTrue(choose.isShowing());
        chooseAndConfirm(choose, "Green Leaf Restaurant", "Green Leaf - Downtown");
        RecyclerView visits = dashboard.findViewById(R.id.rvRepo);

        dashboard.findViewById(R.id.fab).performClick();
        Activity form = open(dashboard);
        AutoCompleteTextView customer = form.findViewById(R.id.autoCustomer), branch = form.findViewById(R.id.autoBranch);
        customer.setText("Blue Bay Cafe");
        branch.setText("Blue Bay Cafe");
        ((EditText) form.findViewById(R.id.etRemark)).setText("Left the new price list");
        form.findViewById(R.id.btnConfirm).performClick();
        settle();
        // The form refuses typed names too, in this case with a toast.
        assertEquals("Please select customer", toast());
        pick(customer, "Blue Bay Cafe");
        // Picking the customer clears the typed branch, so the branch has to be picked after it.
        assertEquals("", branch.getText().toString());
        pick(branch, "Blue Bay Cafe");
        form.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the visit logged", form::isFinishing);
        returnTo(dashboard, form);
        // The list had been showing Green Leaf's visits, yet the new remark must appear in it.
        // Once the result comes back, the list follows the customer picked on the form.
        waitUntil("the visit among Blue Bay Cafe's", () -> remarks(visits).contains("Left the new price list"));
    }
}
