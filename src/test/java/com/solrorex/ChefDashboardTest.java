/*
 * Signs in through the login screen as the seeded chef and checks what ChefDashboardActivity shows
 * and hides. The chef sees the Downtown branch and its top items, but no invoice entry,
 * change-branch link or balance. From the drawer, a delivered order opens TransportActivity with
 * no dispatch or return button. The create-order, notification and terms screens show their seeded
 * content, and logging out, once the dialog is confirmed, returns to LoginActivity and clears the
 * stored chef id.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen keeps the chef's seven seeded orders on screen whole. */
@Config(qualifiers = "w400dp-h2000dp")
public class ChefDashboardTest extends BackEndTestCase {

    /**
     * Each test starts from this sign-in, using the chef's seeded email and password.
     */
    private static ChefDashboardActivity signInAsChef() {
        return signIn(ChefDashboardActivity.class, R.id.llChef, "chef@example.com", "chef123");
    }

    private static RecyclerView list(ChefDashboardActivity chef, int id) {
        // The null check comes before the cast because the list's view may not exist yet right
        // after a drawer tap; the wait also needs at least one laid-out row.
        waitUntil("the list", () -> chef.findViewById(id) != null && ((RecyclerView) chef.findViewById(id)).getChildCount() > 0);
        return chef.findViewById(id);
    }

    @Test
    public void chefSeesTheBranchDashboardAndADeliveredOrderWithoutActions() {
        ChefDashboardActivity chef = signInAsChef();
        assertEquals("Branch: Green Leaf - Downtown", ((TextView) chef.findViewById(R.id.tvBranch)).getText().toString());
        assertNotNull(Screens.row(list(chef, R.id.rvTop), "Tomatoes"));
        assertEquals(View.GONE, chef.findViewById(R.id.nav_invoice).getVisibility());
        assertEquals(View.GONE, chef.findViewById(R.id.tvChangeBranch).getVisibility());
        // It is the balance's parent that is checked to be gone, so the whole balance block is
        // hidden and not only its text.
        assertEquals(View.GONE, ((View) chef.findViewById(R.id.tvBalance).getParent()).getVisibility());

        chef.findViewById(R.id.nav_orderHistory).performClick();
        Screens.row(list(chef, R.id.rvOrders), "Delivered").performClick();
        Intent detail = shadowOf(chef).getNextStartedActivity();
        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class, detail).setup().get();
        waitUntil("the order lines", () -> ((RecyclerView) transport.findViewById(R.id.rvOrderItem)).getChildCount() > 0);
        // isShown is false when either the button or any of its ancestors is not visible, so
        // either way of hiding the button passes.
        assertFalse(transport.findViewById(R.id.btnDispatch).isShown());
        assertFalse(transport.findViewById(R.id.btnReturn).isShown());
    }

    @Test
    public void chefCreatesOrdersReadsNoticesAndTermsAndLogsOut() {
        ChefDashboardActivity chef = signInAsChef();
        chef.findViewById(R.id.nav_createOrder).performClick();
        assertNotNull(Screens.row(list(chef, R.id.rvMenu), "Tomatoes"));

        chef.findViewById(R.id.nav_notification).performClick();
        assertNotNull(Screens.row(list(chef, R.id.recycleview), "Holiday schedule"));

        chef.findViewById(R.id.nav_terms).performClick();
        waitUntil("the terms", () -> chef.findViewById(R.id.term_condition_txt) != null
                && ((TextView) chef.findViewById(R.id.term_condition_txt)).getText().toString().contains("Orders placed before 6 pm"));

        chef.findViewById(R.id.nav_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // The login screen's start is read from the application's shadow, not the chef activity's.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Logout leaves the chef id as an empty string.
        assertEquals("", new MyPreferences(chef).getPreferences(MyPreferences.chef_id));
    }
}
