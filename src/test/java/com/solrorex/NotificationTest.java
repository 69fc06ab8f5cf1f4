/*
 * Checks notifications for the customer and employee dashboards, and what happens when a push
 * arrives. Each dashboard's notification list shows its own entries and not the other user's.
 * Pushes are fed in through push, and what they post is read from the shadow NotificationManager.
 * tap rebuilds the screen a posted notification would open from the Intent saved in its content
 * PendingIntent. Covered cases are a push for a different user, the badge and stored count, the
 * notification channel, a chat push opening the ticket's chat, and a new token being stored.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

/** A tall screen keeps the short seeded lists on screen whole. */
@Config(qualifiers = "w400dp-h2000dp")
public class NotificationTest extends BackEndTestCase {
    private static DashboardActivity customerDashboard() {
        // Signs in customer 1 on the Downtown branch before the dashboard is built, so the
        // dashboard reads that branch when it is set up.
        signedIn(MyPreferences.uid, "1", MyPreferences.branch_id, "1", MyPreferences.branch_name, "Green Leaf - Downtown");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Opens the drawer's notification list and waits until it shows the given notification. */
    private static RecyclerView notificationList(Activity dashboard, String shown) {
        dashboard.findViewById(R.id.nav_notification).performClick();
        return shownList(dashboard, shown);
    }

    private static RecyclerView shownList(Activity screen, String shown) {
        // The container may not exist until the notification screen is attached, so the null check
        // guards the lookup until the given text shows up.
        waitUntil(shown, () -> screen.findViewById(R.id.recycleview) != null
                && Screens.row(screen.findViewById(R.id.recycleview), shown) != null);
        return screen.findViewById(R.id.recycleview);
    }

    private static List<Notification> posted() {
        // All notifications posted so far, read from the shadow of the system NotificationManager.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The screen a tap on the notification opens. */
    private static Activity tap(Notification notification) {
        // getSavedIntent returns the Intent inside the content PendingIntent, which is what a tap
        // would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Only two targets are handled: a class other than DashboardActivity is taken as
        // TransportActivity, and the assertion below fails if the Intent names anything else.
        Class<? extends Activity> screen = DashboardActivity.class.getName().equals(opened.getComponent().getClassName())
                ? DashboardActivity.class : TransportActivity.class;
        assertEquals(opened.getComponent().getClassName(), screen.getName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @Test
    public void customerAndEmployeeSeeTheirOwnNotifications() {
        // Screens.row returns null when no row shows the text, so each line checks that one list
        // lacks the other user's notification.
        assertNull(Screens.row(notificationList(customerDashboard(), "Price update"), "Monthly target"));
        assertNull(Screens.row(notificationList(Screens.employeeDashboard(), "New customer assigned"), "Price update"));
    }

    @Test
    public void pushIsPostedRaisesTheBadgeAndItsTapOpensTheList() {
        DashboardActivity dashboard = customerDashboard();
        View badge = dashboard.findViewById(R.id.dashboard_notification_count);
        assertEquals(View.GONE, badge.getVisibility());

        push("user_id", "2", "notification_type", "1", "notification_title", "Not yours", "notification_description", "x");
        // The push names user 2 while customer 1 is signed in, so nothing is posted.
        assertEquals(0, posted().size());

        push("user_id", "1", "notification_type", "1", "notification_title", "Fresh mangoes", "notification_description", "In stock <b>today</b>");
        waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // After one push the stored count reads "1", and the badge goes from gone to visible.
        assertEquals("1", new MyPreferences(context()).getPreferences(MyPreferences.notification_count));
        Notification notification = posted().get(0);
        assertEquals("Fresh mangoes", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel id must name a channel that is registered with the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // The tap opens the dashboard, which shows the notification list with a seeded entry.
        shownList(tap(notification), "Price update");
    }

    @Test
    public void chatPushTapOpensTheTicketsChat() {
        signedIn(MyPreferences.uid, "1", MyPreferences.branch_id, "1");
        // Type 3 carries the chat message fields and the ticket id, 1, that the tapped screen
        // opens.
        push("user_id", "1", "notification_type", "3", "id", "99", "sender_name", "Asha", "isOwnMessage", "0",
                "message_typ", "0", "message", "We will deliver first tomorrow.", "datetime", "2024-01-01 10:00:00",
                "support_ticket_id", "1");
        Notification notification = posted().get(0);
        assertNotNull(((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));

        Activity chat = tap(notification);
        // "Thank you." is a message in the ticket's chat, which proves the ticket's messages
        // loaded after the tap.
        waitUntil("the ticket's messages", () -> chat.findViewById(R.id.rvChat) != null
                && Screens.row(chat.findViewById(R.id.rvChat), "Thank you.") != null);
    }

    /** Firebase hands every messaging event, a new token too, to the one service that takes it. */
    @Test
    public void newTokenReachesTheStoredToken() {
        push("token", "token-2");
        // A push whose only key is token stores that value under refreshedtoken.
        assertEquals("token-2", new MyPreferences(context()).getPreferences(MyPreferences.refreshedtoken));
    }
}
