/*
 * Builds the chef's home on the shared dashboard layout. It hides the drawer rows a chef cannot
 * use, wires the remaining rows to swap fragments into one host, and opens the dashboard first. A
 * local broadcast receiver stores the cart line count, and onPrepareOptionsMenu turns that count
 * into the toolbar badge after each invalidateOptionsMenu call. Back first closes the drawer, then
 * returns to the dashboard, and only then finishes the activity.
 */
package com.solrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrorex.custom.Validation;
import com.solrorex.fragment.CreateOrderFragment;
import com.solrorex.fragment.DashboardFragment;
import com.solrorex.fragment.NotificationFragment;
import com.solrorex.fragment.OrderHistoryFragment;
import com.solrorex.fragment.TermConditionFragment;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.utils.ToastUtils;

/**
 * Home of a chef (sub-customer) login: the shared dashboard layout with a drawer limited to the
 * chef's jobs (dashboard, create order, order history, notifications, terms, log out). The chef's
 * branch is fixed at login, so there is no branch change, and a chef has no account balance.
 */
public class ChefDashboardActivity extends BaseActivity {

    private DrawerLayout drawer;
    private LinearLayout llDashboard, llCreateOrder, llOrderHistory;
    /**
     * Cart line count from the last accepted broadcast; it starts at 0, which keeps the badge
     * hidden until a count arrives.
     */
    private int counts;

    /**
     * Broadcasts without refresh set to true are ignored; a missing counts extra reads as 0 and
     * hides the badge.
     */
    private final BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("refresh", false)) {
                counts = intent.getIntExtra("counts", 0);
                invalidateOptionsMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Drawing the status bar colour requires the system bar backgrounds flag set on the line
        // above.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        setContentView(R.layout.activity_dashboard);
        myPreferences = new MyPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ((TextView) findViewById(R.id.tvBranch)).setText("Branch: " + myPreferences.getPreferences(MyPreferences.branch_name));
        ((TextView) findViewById(R.id.tvVersion)).setText("Version 3.1");
        findViewById(R.id.tvChangeBranch).setVisibility(View.GONE);
        ((View) findViewById(R.id.tvBalance).getParent()).setVisibility(View.GONE);

        // Rows of the shared layout that belong to other roles; each id must exist in
        // activity_dashboard, or findViewById returns null and setVisibility throws.
        int[] hidden = {R.id.nav_returnOrder, R.id.nav_invoice, R.id.nav_createNote, R.id.nav_dispatches,
                R.id.nav_deliveries, R.id.nav_repo, R.id.nav_checklist, R.id.nav_account, R.id.nav_payment,
                R.id.nav_setting, R.id.nav_support};
        for (int id : hidden) {
            findViewById(id).setVisibility(View.GONE);
        }

        llDashboard = findViewById(R.id.nav_dashboard);
        llCreateOrder = findViewById(R.id.nav_createOrder);
        llOrderHistory = findViewById(R.id.nav_orderHistory);

        setListeners();
        // Paired with the unregister call in onDestroy; between the two calls every "notification"
        // broadcast can update the badge.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver, new IntentFilter("notification"));

        // Opens the dashboard through its own row listener, so setListeners must run before this
        // line.
        llDashboard.performClick();
    }

    private void setListeners() {
        // Dashboard cards report a destination string; create_order and order_history, compared
        // ignoring case, click the matching drawer row so title and back stack follow the drawer
        // path, and any other destination does nothing.
        llDashboard.setOnClickListener(v -> changeFragment(DashboardFragment.getInstance((name, destination) -> {
            if ("create_order".equalsIgnoreCase(destination)) {
                llCreateOrder.performClick();
            }
            if ("order_history".equalsIgnoreCase(destination)) {
                llOrderHistory.performClick();
            }
        }), "Dashboard"));
        llCreateOrder.setOnClickListener(v -> changeFragment(CreateOrderFragment.getInstance(), "Create order"));
        llOrderHistory.setOnClickListener(v -> changeFragment(OrderHistoryFragment.getInstance(), "Order History"));
        findViewById(R.id.nav_notification).setOnClickListener(v -> changeFragment(NotificationFragment.getInstance(), "Notification"));
        findViewById(R.id.nav_terms).setOnClickListener(v -> changeFragment(TermConditionFragment.getInstance(), "Terms & Conditions"));
        findViewById(R.id.nav_logout).setOnClickListener(v -> logout());
    }

    private void changeFragment(Fragment fragment, String title) {
        // The drawer is closed first, so a row tapped in the open drawer both navigates and hides
        // it.
        drawer.closeDrawer(GravityCompat.START);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment);
        // Every switch adds a back stack entry, including switching to the fragment already shown.
        transaction.addToBackStack("can_go_back");
        getSupportActionBar().setTitle(title);
        transaction.commit();
        // Rebuilds the toolbar menu so onPrepareOptionsMenu refreshes the badge and branch name
        // for the new screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after every invalidateOptionsMenu, so the click listener and texts are applied
        // again on the action views each time.
        MenuItem cart = menu.findItem(R.id.menu_cart);
        MenuItem branch = menu.findItem(R.id.menu_branch);
        RelativeLayout cartRel = (RelativeLayout) cart.getActionView();
        RelativeLayout branchRel = (RelativeLayout) branch.getActionView();

        TextView tvCartCount = cartRel.findViewById(R.id.tvCartCount);
        LinearLayout llCart = cartRel.findViewById(R.id.llCart);
        TextView tvBranch = branchRel.findViewById(R.id.tvBranchName);

        llCart.setOnClickListener(view -> {
            // Emptiness is judged from the badge text, which is set to blank below whenever counts
            // is 0, so the cart screen only opens after a positive count has been received.
            if (Validation.isNullOrEmpty(tvCartCount.getText().toString())) {
                ToastUtils.makeToast(this, "Sorry!! It seems you have no items in your cart");
            } else {
                startActivity(new Intent(this, CartCheckout.class));
            }
        });

        // Shows the branch chosen at login, read from preferences rather than from the drawer
        // header.
        tvBranch.setText(myPreferences.getPreferences(MyPreferences.branch_name));

        // Example: a broadcast with counts 3 shows "3"; counts 0 clears the text and hides the
        // badge.
        if (counts > 0) {
            tvCartCount.setVisibility(View.VISIBLE);
            tvCartCount.setText(String.valueOf(counts));
        } else {
            tvCartCount.setText("");
            tvCartCount.setVisibility(View.GONE);
        }
        return true;
    }

    private void logout() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        btnCancel.setOnClickListener(v -> alertDialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // Preferences are cleared before the login screen opens; the new-task and clear-task
            // flags remove every activity of the task, so back cannot return here.
            myPreferences.clearPreferences();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        });
        alertDialog.setView(dialogView);
        // Not cancelable, so only the two buttons close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment openedFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            // Any fragment other than the dashboard goes back to the dashboard through its drawer
            // row, which adds another back stack entry; only the dashboard, or an empty host,
            // finishes the activity.
            if (openedFragment != null && !(openedFragment instanceof DashboardFragment)) {
                llDashboard.performClick();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so the receiver cannot update a destroyed
        // activity's menu.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
        super.onDestroy();
    }
}
