/*
 * Runs a signed-in customer, or an employee with every document right, through the invoice, credit
 * note, dispatch and return lists that the drawer opens. Rows are found by a text they show. A
 * document moves through download and view like this: tap Download, let the download run, then the
 * row's last texts change from Download to View, and View opens a PDF whose text is checked. Other
 * tests cover the detail screen a dispatch row opens, the to-date picker narrowing a list to
 * nothing, a download failing after the server stops, and an employee seeing other customers'
 * documents.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Invoices, credit notes and dispatches between two dates, their PDFs and the dispatch detail. */
public class DocumentListsTest extends ListScreenTestCase {

    @Test
    public void customerDownloadsAnInvoiceAndLaterOpensTheSavedCopy() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_invoice, R.id.rvInvoice);
        // The seeded customer has three invoices in the default date range.
        assertEquals(3, rows(dashboard, R.id.rvInvoice).size());

        row(dashboard, R.id.rvInvoice, "Sales invoice No: #INV-0003").findViewById(R.id.tvDownload).performClick();
        runDownload(dashboard);
        View invoice = row(dashboard, R.id.rvInvoice, "Sales invoice No: #INV-0003");
        // Once the download has run, Download is no longer among the row's visible texts.
        assertFalse(shown(invoice).contains("Download"));
        invoice.findViewById(R.id.tvView).performClick();
        assertTrue(openedPdf(dashboard).contains("Sales Invoice INV-0003"));

        // Reopening the entry rebuilds the list, so a View found now comes from the copy saved
        // earlier and not from the row's earlier state.
        reopen(dashboard, R.id.nav_invoice, R.id.rvInvoice);
        invoice = row(dashboard, R.id.rvInvoice, "Sales invoice No: #INV-0003");
        // The row's last two visible texts are the document type and its action, here ["Invoice",
        // "View"].
        assertEquals(Arrays.asList("Invoice", "View"), tail(shown(invoice)));
        invoice.findViewById(R.id.tvView).performClick();
        assertTrue(openedPdf(dashboard).contains("Sales Invoice INV-0003"));
        // downloadStarted drains the application's started services, so false means no
        // DownloadService start since the previous look; the saved PDF opened without a new
        // download.
        assertFalse(downloadStarted(dashboard));
    }

    @Test
    public void customerDownloadsAndOpensACreditNote() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_createNote, R.id.rvNote);
        assertEquals(2, rows(dashboard, R.id.rvNote).size());
        // A credit note has no number to find it by, so its row is found by its amount, 15.00.
        assertTrue(shown(row(dashboard, R.id.rvNote, "15.00")).contains("Adjusted"));

        row(dashboard, R.id.rvNote, "15.00").findViewById(R.id.tvDownload).performClick();
        runDownload(dashboard);
        row(dashboard, R.id.rvNote, "15.00").findViewById(R.id.tvView).performClick();
        assertTrue(openedPdf(dashboard).contains("Credit Note CN-0003"));
    }

    @Test
    public void customerDownloadsADispatchNoteAndOpensTheDispatch() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_dispatches, R.id.rvDispatch);
        assertEquals(2, rows(dashboard, R.id.rvDispatch).size());

        row(dashboard, R.id.rvDispatch, "Dispatch No: #DSP-0003").findViewById(R.id.tvDownload).performClick();
        runDownload(dashboard);
        row(dashboard, R.id.rvDispatch, "Dispatch No: #DSP-0003").findViewById(R.id.tvView).performClick();
        assertTrue(openedPdf(dashboard).contains("Dispatch DSP-0003"));

        // Tapping the row's main layout, not its Download or View text, opens the dispatch detail.
        row(dashboard, R.id.rvDispatch, "Dispatch No: #DSP-0003").findViewById(R.id.llMainLayout).performClick();
        Activity detail = open(dashboard);
        waitUntil("the dispatch lines", () -> rows(detail, R.id.rvDispatchItem).size() == 2);
        // containsAll ignores order, and the list itself is the failure message, so a miss prints
        // every text the detail showed.
        List<String> seen = shown(detail.findViewById(R.id.flContainer));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("#DSP-0003", "Dispatched", "12 MG Road",
                "downtown@greenleaf.example.com", "Potatoes", "Basmati Rice 10kg")));
    }

    @Test
    public void narrowingTheDatesNarrowsTheListDownToNothing() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_invoice, R.id.rvInvoice);

        dashboard.findViewById(R.id.llToDate).performClick();
        // A to-date five days back leaves two of the three invoices, and row throws if INV-0001 is
        // not one of them.
        pickDate(5);
        waitUntil("the invoices up to five days ago", () -> rows(dashboard, R.id.rvInvoice).size() == 2);
        row(dashboard, R.id.rvInvoice, "Sales invoice No: #INV-0001");

        dashboard.findViewById(R.id.llToDate).performClick();
        // Seven days back leaves none, so the list must be able to show zero rows.
        pickDate(7);
        waitUntil("an empty list", () -> rows(dashboard, R.id.rvInvoice).isEmpty());

        reopen(dashboard, R.id.nav_dispatches, R.id.rvDispatch);
        dashboard.findViewById(R.id.llToDate).performClick();
        pickDate(30);
        waitUntil("no dispatches", () -> rows(dashboard, R.id.rvDispatch).isEmpty());
    }

    @Test
    public void theReturnListFindsItsDownloadToo() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_returnOrder, R.id.rvOrders);
        View first = ((RecyclerView) dashboard.findViewById(R.id.rvOrders)).getChildAt(0);
        // The return number is not fixed by this test, so the first row's first visible text
        // serves as its key after the download.
        String returnNo = shown(first).get(0);

        first.findViewById(R.id.tvDownload).performClick();
        runDownload(dashboard);
        row(dashboard, R.id.rvOrders, returnNo).findViewById(R.id.tvView).performClick();
        assertTrue(openedPdf(dashboard).contains("Return "));
    }

    @Test
    public void aFailedDownloadLeavesTheRowToDownloadAgain() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_invoice, R.id.rvInvoice);
        row(dashboard, R.id.rvInvoice, "Sales invoice No: #INV-0003").findViewById(R.id.tvDownload).performClick();
        // The server is stopped after the tap but before the download runs, so the download itself
        // is what fails.
        server.stop();
        runDownload(dashboard);
        assertEquals(Arrays.asList("Invoice", "Download"), tail(shown(row(dashboard, R.id.rvInvoice, "Sales invoice No: #INV-0003"))));
    }

    @Test
    public void anEmployeeSeesTheDocumentsOfEveryCustomer() {
        signedIn(EMPLOYEE);
        Activity dashboard = openFromDrawer(EmployeeDashboardActivity.class, R.id.nav_invoice, R.id.rvInvoice);
        // Employee rows are matched by customer name; either name missing makes row throw.
        row(dashboard, R.id.rvInvoice, "Blue Bay Cafe");
        row(dashboard, R.id.rvInvoice, "Sunrise Hotel");
        reopen(dashboard, R.id.nav_createNote, R.id.rvNote);
        row(dashboard, R.id.rvNote, "Blue Bay Cafe");
        reopen(dashboard, R.id.nav_dispatches, R.id.rvDispatch);
        row(dashboard, R.id.rvDispatch, "Dispatch No: #DSP-0006");
    }

    /**
     * Returns the last two texts as a view backed by the given list; fewer than two texts gives a
     * negative start index, and subList throws.
     */
    private static List<String> tail(List<String> texts) {
        return texts.subList(texts.size() - 2, texts.size());
    }
}
