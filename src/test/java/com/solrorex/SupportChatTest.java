/*
 * Tests the support screens reached from the navigation drawer: the ticket list, creating a ticket
 * from the floating button's dialog, and the chat inside a ticket as seen by a customer and by an
 * employee. Each test signs in as a seeded role, opens the list with openFromDrawer and reads it
 * through rows, which gives each row's shown texts, and row, which gives the row's view. A chat
 * bubble's side is read from the gravity of its ll_Main layout params: right for the viewer's own
 * messages, left for everyone else's.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Support tickets between two dates, a new ticket, and the chat inside a ticket. */
public class SupportChatTest extends ListScreenTestCase {

    @Test
    public void customerOpensANewTicket() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_support, R.id.rvSupport);
        // This customer starts with two tickets.
        assertEquals(2, rows(dashboard, R.id.rvSupport).size());

        dashboard.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRemark)).setText("Wrong item delivered");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // The list grows to three, and the new ticket comes first at index 0 as ticket number 4.
        waitUntil("the new ticket", () -> rows(dashboard, R.id.rvSupport).size() == 3);
        List<String> newest = rows(dashboard, R.id.rvSupport).get(0);
        assertTrue(newest.toString(), newest.containsAll(Arrays.asList("TICKET #4", "Wrong item delivered")));

        // Reopening reloads the list, so finding the row shows the ticket was kept and not only
        // added to the list in memory. The result of row is unused; the call itself is the check.
        reopen(dashboard, R.id.nav_support, R.id.rvSupport);
        row(dashboard, R.id.rvSupport, "Wrong item delivered");
    }

    @Test
    public void anEmptySubjectIsRefused() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_support, R.id.rvSupport);

        dashboard.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty subject sets an error on the field and leaves the dialog open.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please enter subject", ((EditText) dialog.findViewById(R.id.etRemark)).getError().toString());
        assertTrue(dialog.isShowing());

        // Cancelling must add nothing: the reloaded list still holds two tickets.
        dialog.findViewById(R.id.btnCancel).performClick();
        reopen(dashboard, R.id.nav_support, R.id.rvSupport);
        assertEquals(2, rows(dashboard, R.id.rvSupport).size());

        dashboard.findViewById(R.id.fab).performClick();
        Dialog unsent = ShadowDialog.getLatestDialog();
        ((EditText) unsent.findViewById(R.id.etRemark)).setText("Wrong item delivered");
        // The server is stopped before confirming, so the request fails and the screen must say
        // the ticket was not created.
        server.stop();
        unsent.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the unsent ticket told", () -> "Ticket not created".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void customerChatsInATicketAndSeesPushedReplies() {
        signedIn(CUSTOMER);
        Activity dashboard = openFromDrawer(DashboardActivity.class, R.id.nav_support, R.id.rvSupport);
        row(dashboard, R.id.rvSupport, "TICKET #1").findViewById(R.id.cvMain).performClick();
        Activity chat = open(dashboard);
        waitUntil("the messages", () -> rows(chat, R.id.rvChat).size() == 3);
        // The counter sits in an array so the anonymous observer can change it. onChanged fires
        // only for whole-list changes such as notifyDataSetChanged, not for item-range inserts.
        int[] rebinds = {0};
        ((RecyclerView) chat.findViewById(R.id.rvChat)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebinds[0]++;
            }
        });
        // In the customer's view its own message sits on the right and the employee's reply on the
        // left.
        assertEquals(Gravity.RIGHT, side(chat, "Our order arrived two hours late today."));
        assertEquals(Gravity.LEFT, side(chat, "Sorry about that, the van was held up. We will deliver first tomorrow."));

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Is tomorrow's slot confirmed?");
        chat.findViewById(R.id.btnSend).performClick();
        waitUntil("the sent message", () -> rows(chat, R.id.rvChat).size() == 4);
        assertEquals(Gravity.RIGHT, side(chat, "Is tomorrow's slot confirmed?"));

        // A push for ticket 3 arrives while ticket 1 is open. Only the push for ticket 1 may add a
        // row, so the count goes from 4 to 5 and the other text never shows.
        pushChat("3", "It is about another ticket.");
        pushChat("1", "Yes, first drop at 8 am.");
        waitUntil("the pushed reply", () -> rows(chat, R.id.rvChat).size() == 5);
        assertEquals(Gravity.LEFT, side(chat, "Yes, first drop at 8 am."));
        assertFalse(rows(chat, R.id.rvChat).toString().contains("It is about another ticket."));
        // New messages, sent or pushed, must be added with item notifications; any whole-list
        // change counted above fails this.
        assertEquals("whole-list rebinds asked for while showing new messages", 0, rebinds[0]);
    }

    @Test
    public void anEmployeeAnswersACustomersTicket() {
        signedIn(EMPLOYEE);
        Activity dashboard = openFromDrawer(EmployeeDashboardActivity.class, R.id.nav_support, R.id.rvSupport);
        row(dashboard, R.id.rvSupport, "Damaged milk cartons");
        row(dashboard, R.id.rvSupport, "TICKET #1").findViewById(R.id.cvMain).performClick();
        Activity chat = open(dashboard);
        waitUntil("the messages", () -> rows(chat, R.id.rvChat).size() == 3);
        // In the employee's view the sides flip: the employee's reply is now on the right and the
        // customer's thanks on the left.
        assertEquals(Gravity.RIGHT, side(chat, "Sorry about that, the van was held up. We will deliver first tomorrow."));
        assertEquals(Gravity.LEFT, side(chat, "Thank you."));

        ((EditText) chat.findViewById(R.id.etMessage)).setText("You are welcome.");
        chat.findViewById(R.id.btnSend).performClick();
        waitUntil("the sent answer", () -> rows(chat, R.id.rvChat).size() == 4);
        assertEquals(Gravity.RIGHT, side(chat, "You are welcome."));
    }

    /** Delivers a chat push from Sam Sales to customer 1, as Firebase would. */
    private static void pushChat(String ticket, String message) {
        // The message id is "90" followed by the ticket, so ticket "1" gives "901". isOwnMessage
        // "0" marks the message as someone else's.
        push("user_id", "1", "notification_type", "3", "support_ticket_id", ticket, "id", "90" + ticket, "isOwnMessage", "0",
                "message_typ", "0", "sender_name", "Sam Sales", "message", message, "datetime", "2026-01-01 10:00:00");
    }

    /** The side of the chat a message's bubble sits on. */
    private static int side(Activity chat, String message) {
        // The cast assumes ll_Main's parent is a LinearLayout; only then do its layout params
        // carry a gravity.
        return ((LinearLayout.LayoutParams) row(chat, R.id.rvChat, message).findViewById(R.id.ll_Main).getLayoutParams()).gravity;
    }
}
