package com.solrorex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Issue6TmpExploreTest extends EmployeeTestCase {
    @Test
    public void employeeOrders() {
        EmployeeDashboardActivity home = signInAs(SALES);
        home.findViewById(R.id.nav_createOrder).performClick();
        settle();
        Dialog d = dialog();
        pick((AutoCompleteTextView) d.findViewById(R.id.autoCustomer), "Blue Bay Cafe");
        pick((AutoCompleteTextView) d.findViewById(R.id.autoBranch), "Blue Bay Cafe");
        d.findViewById(R.id.btnConfirm).performClick();
        settle();
        RecyclerView menu = home.findViewById(R.id.rvMenu);
        row(menu, "Tomatoes").findViewById(R.id.tvAdd).performClick();
        waitUntil("bar", () -> home.findViewById(R.id.llMiniSnippet).getVisibility() == View.VISIBLE);
        settle();
        System.out.println("XX badge " + ((TextView) home.findViewById(R.id.tvCartCount)).getText());
        home.findViewById(R.id.llCart).performClick();
        settle();
        CartCheckout cart = (CartCheckout) open(home);
        waitUntil("lines", () -> ((RecyclerView) cart.findViewById(R.id.rvCart)).getAdapter().getItemCount() == 1);
        cart.findViewById(R.id.btnCheckout).performClick();
        settle();
        Intent toConfirm = shadowOf(cart).peekNextStartedActivityForResult().intent;
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, toConfirm).setup().get();
        waitUntil("rows", () -> ((RecyclerView) confirm.findViewById(R.id.rvProducts)).getAdapter().getItemCount() == 1);
        confirm.findViewById(R.id.btnPlaceOrder).performClick();
        waitUntil("placed", confirm::isFinishing);
        System.out.println("XX toast " + toast());
    }

    @Test
    public void chefOrders() {
        signedIn(MyPreferences.chef_id, "1", MyPreferences.branch_id, "1", MyPreferences.branch_name, "Green Leaf - Downtown", MyPreferences.chef_name, "Chef Marco");
        ChefDashboardActivity home = Robolectric.buildActivity(ChefDashboardActivity.class).setup().get();
        settle();
        home.findViewById(R.id.nav_createOrder).performClick();
        settle();
        RecyclerView menu = home.findViewById(R.id.rvMenu);
        row(menu, "Onions").findViewById(R.id.tvAdd).performClick();
        waitUntil("bar", () -> home.findViewById(R.id.llMiniSnippet).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.llMiniSnippet).performClick();
        settle();
        Intent toCart = shadowOf(home).peekNextStartedActivityForResult().intent;
        CartCheckout cart = Robolectric.buildActivity(CartCheckout.class, toCart).setup().get();
        waitUntil("lines", () -> ((RecyclerView) cart.findViewById(R.id.rvCart)).getAdapter().getItemCount() == 1);
        cart.findViewById(R.id.btnCheckout).performClick();
        settle();
        Intent toConfirm = shadowOf(cart).peekNextStartedActivityForResult().intent;
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, toConfirm).setup().get();
        waitUntil("rows", () -> ((RecyclerView) confirm.findViewById(R.id.rvProducts)).getAdapter().getItemCount() == 1);
        confirm.findViewById(R.id.btnPlaceOrder).performClick();
        waitUntil("placed", confirm::isFinishing);
        System.out.println("XX chef toast " + toast());
        shadowOf(cart).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), null);
        shadowOf(home).receiveResult(toCart, shadowOf(cart).getResultCode(), null);
        settle();
        home.findViewById(R.id.nav_orderHistory).performClick();
        settle();
        View r = row(home.findViewById(R.id.rvOrders), "Order No: #ORD-0013");
        System.out.println("XX chef history " + texts(r));
    }
}
