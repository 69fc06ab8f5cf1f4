/*
 * Runs an employee home screen built around a navigation drawer, where each drawer row swaps one
 * fragment into nav_host_fragment through changeFragment. onCreate binds the views and wires every
 * row in setListeners, then opens the dashboard fragment if an employee id is stored. The
 * dashboard's callback turns a destination string into a click on the matching row. Every onResume
 * asks the server for employee details, shows the closing balance and hides rows according to the
 * rights JSON kept in preferences. A local broadcast sets the cart count that the toolbar badge
 * reads through invalidateOptionsMenu, and logout clears preferences and restarts at the login
 * screen in a fresh task.
 */
package com.solrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.fragment.AccountFragment;
import com.solrorex.fragment.ChecklistFragment;
import com.solrorex.fragment.CreateOrderFragment;
import com.solrorex.fragment.CreditNoteFragment;
import com.solrorex.fragment.DeliveriesFirstFragment;
import com.solrorex.fragment.DispatchHistoryFragment;
import com.solrorex.fragment.EmployeeDashboardfragment;
import com.solrorex.fragment.InvoicesFragment;
import com.solrorex.fragment.NotificationFragment;
import com.solrorex.fragment.OrderHistoryFragment;
import com.solrorex.fragment.PaymentFragment;
import com.solrorex.fragment.ProfileFragment;
import com.solrorex.fragment.RepoVisitFragment;
import com.solrorex.fragment.ReturnOrderFragment;
import com.solrorex.fragment.SupportFragment;
import com.solrorex.fragment.TermConditionFragment;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.EmployeeRights;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeDashboardActivity extends BaseActivity {

    /**
     * closing_balance is filled by GetEmployeeDetail. branch_name is filled in onCreate with
     * "Name: " plus the stored employee name.
     */
    TextView closing_balance, branch_name;

    /**
     * Drawer rows. setUpRights shows or hides the rows tied to a right, while dashboard, support,
     * notification, terms and logout keep their layout visibility.
     */
    LinearLayout llDashboard, llCreateOrder, llInvoice, llOrderHistory, llCreditNote;

    LinearLayout llReturnOrder, llPayment;

    LinearLayout llDeliveries, llDispatch, llLogout;

    LinearLayout llProfile, llAccount, llSupport, llNotification, llRepo, llTerms;

    LinearLayout llChecklist;

    /**
     * Last cart count received by cartCountReceiver. It starts at 0, so the badge stays hidden
     * until a broadcast brings a positive value.
     */
    int counts;
    /**
     * cartCountReceiver is registered once in setListeners and must be unregistered in onDestroy
     * with the same LocalBroadcastManager.
     */
    BroadcastReceiver receiver, cartCountReceiver;
    /**
     * tvBranch here comes from the activity layout. onPrepareOptionsMenu uses a local tvBranch of
     * the same name, taken from the menu's action view.
     */
    TextView tvChangeBranch, tvBranch, tvVersion;
    MyPreferences myPreferences;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept as a field so every row listener can close the drawer before switching fragments.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // Must come before the findViewById calls below, which return null without the inflated
        // layout.
        setContentView(R.layout.activity_dashboard);
        myPreferences = new MyPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer. syncState makes the icon match
        // whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        closing_balance = findViewById(R.id.tvBalance);
        branch_name = findViewById(R.id.tvBranch);

        tvChangeBranch = findViewById(R.id.tvChangeBranch);
        tvVersion = findViewById(R.id.tvVersion);
        tvBranch = findViewById(R.id.tvBranchName);

        llDashboard = findViewById(R.id.nav_dashboard);
        llCreateOrder = findViewById(R.id.nav_createOrder);
        llOrderHistory = findViewById(R.id.nav_orderHistory);
        llReturnOrder = findViewById(R.id.nav_returnOrder);
        llInvoice = findViewById(R.id.nav_invoice);
        llCreditNote = findViewById(R.id.nav_createNote);
        llDispatch = findViewById(R.id.nav_dispatches);
        llDeliveries = findViewById(R.id.nav_deliveries);
        llRepo = findViewById(R.id.nav_repo);
        llChecklist = findViewById(R.id.nav_checklist);
        llAccount = findViewById(R.id.nav_account);
        llProfile = findViewById(R.id.nav_setting);
        llSupport = findViewById(R.id.nav_support);
        llNotification = findViewById(R.id.nav_notification);
        llTerms = findViewById(R.id.nav_terms);
        llLogout = findViewById(R.id.nav_logout);
        llPayment = findViewById(R.id.nav_payment);

        // Listeners must be attached before openDashboard, because it works by calling
        // performClick on llDashboard, and that does nothing without a listener.
        setListeners();
        openDashboard();
        // setUpRights never touches llProfile, so the profile row stays hidden for the life of the
        // activity.
        llProfile.setVisibility(View.GONE);

        tvVersion.setText("Version 3.1");
        tvChangeBranch.setVisibility(View.GONE);
        branch_name.setText("Name: " + myPreferences.getPreferences(MyPreferences.emp_name));

    }

    /**
     * Shows the dashboard only when an employee id is stored. With an empty id nothing is shown,
     * and onBackPressed from another fragment then does nothing, because it relies on this method.
     */
    private void openDashboard() {
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            llDashboard.performClick();
        }
    }

    private void setListeners() {
        // Each click builds a new dashboard fragment with a callback that routes a destination
        // string to the drawer row of the same section. For example, "Invoice" matches "invoice"
        // case-insensitively, so llInvoice is clicked and InvoicesFragment is shown titled
        // "Invoice". Empty or unknown destinations are ignored, and the name argument is not used.
        llDashboard.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(EmployeeDashboardfragment.getInstance(((name, destination) -> {
                if (!Validation.isNullOrEmpty(destination)) {
                    // The checks are independent ifs, but each compares against a different
                    // string, so at most one row is clicked per callback.
                    if (destination.equalsIgnoreCase("create_order"))
                        llCreateOrder.performClick();
                    if (destination.equalsIgnoreCase("order_history"))
                        llOrderHistory.performClick();
                    if (destination.equalsIgnoreCase("invoice"))
                        llInvoice.performClick();
                    if (destination.equalsIgnoreCase("repo_visit"))
                        llRepo.performClick();
                    if (destination.equalsIgnoreCase("deliveries"))
                        llDeliveries.performClick();
                    if (destination.equalsIgnoreCase("credit_note"))
                        llCreditNote.performClick();
                    if (destination.equalsIgnoreCase("terms_condition"))
                        llTerms.performClick();

                    if (destination.equalsIgnoreCase("dispatch"))
                        llDispatch.performClick();
                    if (destination.equalsIgnoreCase("return"))
                        llReturnOrder.performClick();
                    if (destination.equalsIgnoreCase("notification"))
                        llNotification.performClick();
                    if (destination.equalsIgnoreCase("support"))
                        llSupport.performClick();
                    if (destination.equalsIgnoreCase("account"))
                        llAccount.performClick();
                    if (destination.equalsIgnoreCase("payment"))
                        llPayment.performClick();
                    if (destination.equalsIgnoreCase("checklist"))
                        llChecklist.performClick();
                }
            })), "Dashboard");
        });
        // The remaining rows follow the dashboard's pattern without a callback: close the drawer,
        // then replace the fragment with a fixed toolbar title.
        llCreateOrder.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(CreateOrderFragment.getInstance(), "Create order");
        });
        llOrderHistory.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(OrderHistoryFragment.getInstance(), "Order History");
        });
        llReturnOrder.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(ReturnOrderFragment.getInstance(), "Return Order");
        });
        llInvoice.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(InvoicesFragment.getInstance(), "Invoice");
        });
        llCreditNote.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(CreditNoteFragment.getInstance(), "Credit Note");
        });
        llDispatch.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(DispatchHistoryFragment.getInstance(), "Dispatch");
        });
        llDeliveries.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(DeliveriesFirstFragment.getInstance(), "Deliveries");
        });
        llRepo.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(RepoVisitFragment.getInstance(), "Repo");
        });

        llAccount.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(AccountFragment.getInstance(), "Account");
        });

        llProfile.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(ProfileFragment.getInstance(), "Profile");
        });

        llSupport.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(SupportFragment.getInstance(), "Support");
        });
        llNotification.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(NotificationFragment.getInstance(), "Notification");
        });
        llTerms.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(TermConditionFragment.getInstance(), "Terms & Conditions");
        });
        llPayment.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(PaymentFragment.getInstance(), "Payment");
        });
        llChecklist.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            changeFragment(ChecklistFragment.getInstance(), "Checklist");
        });
        // Opens the confirmation dialog. Nothing is cleared until the user confirms.
        llLogout.setOnClickListener(v -> logout());

        // Updates the cart badge count when a refresh broadcast arrives, until onDestroy
        LocalBroadcastManager.getInstance(this).registerReceiver(cartCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("refresh", false)) {
                    counts = intent.getIntExtra("counts", 0);
                    invalidateOptionsMenu();
                    Log.e("received_count::", String.valueOf(counts));
                }
            }
        }, new IntentFilter("notification"));

    }

    /**
     * The fetch runs on every resume, so the balance and row visibility refresh after returning
     * from screens such as CartCheckout. When offline, a dialog is shown and the rows keep their
     * current visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalElements.isConnectingToInternet(this)) {
            GetEmployeeDetail();
        } else {
            GlobalElements.showDialog(this);
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu. The cart and branch items are hidden while
     * AccountFragment or ChecklistFragment fills the container, and are visible for every other
     * fragment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        Fragment openedFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (openedFragment instanceof AccountFragment || openedFragment instanceof ChecklistFragment) {
            menu.findItem(R.id.menu_cart).setVisible(false);
            menu.findItem(R.id.menu_branch).setVisible(false);
        }
        return true;
    }

    /**
     * Hidden items are still in the menu, so findItem returns them and their action views can be
     * set up on every pass. The cart click listener is replaced each time.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem cart = menu.findItem(R.id.menu_cart);
        MenuItem branch = menu.findItem(R.id.menu_branch);

        RelativeLayout cartRel = (RelativeLayout) cart.getActionView();

        RelativeLayout branchRel = (RelativeLayout) branch.getActionView();

        TextView tvCartCount = cartRel.findViewById(R.id.tvCartCount);
        LinearLayout llCart = cartRel.findViewById(R.id.llCart);
        TextView tvBranch = branchRel.findViewById(R.id.tvBranchName);
        llCart.setOnClickListener(view -> {
            // The badge text is "" whenever counts is 0 or less, so this check follows counts.
            // With counts 3 the text is "3" and CartCheckout opens. With counts 0 a toast is shown
            // instead.
            if (Validation.isNullOrEmpty(tvCartCount.getText().toString())) {
                ToastUtils.makeToast(this, "Sorry!! It seems you have no items in your cart");
            } else {
                startActivity(new Intent(this, CartCheckout.class));
            }

        });

        // The toolbar's branch item shows the employee name, not a branch.
        tvBranch.setText(myPreferences.getPreferences(MyPreferences.emp_name));

        if (counts > 0) {
            tvCartCount.setVisibility(View.VISIBLE);
            tvCartCount.setText(String.valueOf(counts));
        } else {
            tvCartCount.setText("");
            tvCartCount.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * This matches the single registration in setListeners. The receiver stays active while the
     * activity is stopped, so counts keep updating in the background.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartCountReceiver);
        super.onDestroy();
    }

    private boolean finish;

    /**
     * The drawer is closed first if it is open. Otherwise back finishes the activity from the
     * dashboard, or when no fragment is shown. From any other fragment it returns to the
     * dashboard. super is never called, so back stack entries are never popped here.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            Fragment openedFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

            if (openedFragment != null) {
                if (openedFragment instanceof EmployeeDashboardfragment || finish) {
                    finish();
                } else {
                    // This adds a new dashboard transaction rather than popping back to the old
                    // one, so the back stack keeps growing as the user moves around.
                    openDashboard();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Replaces the content container and records the transaction under the same back stack name
     * each time. commit runs asynchronously, and the title is set right away.
     */
    private void changeFragment(Fragment f, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.nav_host_fragment, f);
        transaction.addToBackStack("can_go_back");
        getSupportActionBar().setTitle(title);
        transaction.commit();
        // Rebuilds the menu so onCreateOptionsMenu can show or hide the cart and branch items for
        // the new fragment.
        invalidateOptionsMenu();
    }


    /**
     * Sends the stored employee id and handles the reply on Retrofit's callback. Network failures
     * are ignored, so the screen keeps its previous balance and rows. The outer try only covers
     * building and enqueuing the call.
     */
    private void GetEmployeeDetail() {
        try {
            Log.e("eid", myPreferences.getPreferences(MyPreferences.eid));
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getEmployeeDetail(myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // On a non-success HTTP status the body is null. The resulting exception
                        // is caught below and nothing on screen changes.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);

                        // Any ack other than 1 leaves the balance and rights unchanged. The raw
                        // response is still logged below.
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            // An empty closing_balance shows the currency symbol with "0.00". A
                            // value that is not numeric makes Double.parseDouble throw, and the
                            // catch then skips setUpRights as well.
                            if (!Validation.isNullOrEmpty(result.getString("closing_balance"))) {
                                closing_balance.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(Double.parseDouble(result.getString("closing_balance"))));
                            } else {
                                closing_balance.setText(GlobalElements.getCurrencySymbol() + "0.00");
                            }
                            // Rights are read from preferences rather than from this response, so
                            // they update only after a successful ack. This call runs after the
                            // balance is set.
                            setUpRights();

                            LogUtils.e("rights :" + new Gson().toJson(rights));
                        }
                        Log.e("uid::", json_response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the rights parsed by setUpRights, kept as a field so the response handler can log
     * them.
     */
    private EmployeeRights rights;

    /**
     * Each row is visible only when its section exists and its flag is non-zero, and a missing
     * section hides the row. For example, {"order":{"insert":0,"view":1}} hides create order,
     * shows order history and hides every other rights-driven row. If the stored string is empty,
     * Gson returns null and the first field access throws, which the catch in onResponse absorbs
     * and leaves the rows as they were.
     */
    private void setUpRights() {
        rights = new Gson().fromJson(myPreferences.getPreferences(MyPreferences.rights), EmployeeRights.class);

        // Create order depends on the insert flag, while the rows below depend on view flags.
        if (rights.order != null && rights.order.insert != 0) {
            llCreateOrder.setVisibility(View.VISIBLE);
        } else {
            llCreateOrder.setVisibility(View.GONE);
        }

        if (rights.order != null && rights.order.view != 0) {
            llOrderHistory.setVisibility(View.VISIBLE);
        } else {
            llOrderHistory.setVisibility(View.GONE);
        }

        if (rights.returns != null && rights.returns.view != 0) {
            llReturnOrder.setVisibility(View.VISIBLE);
        } else {
            llReturnOrder.setVisibility(View.GONE);
        }

        if (rights.invoice != null && rights.invoice.view != 0) {
            llInvoice.setVisibility(View.VISIBLE);
        } else {
            llInvoice.setVisibility(View.GONE);
        }

        if (rights.credit_note != null && rights.credit_note.view != 0) {
            llCreditNote.setVisibility(View.VISIBLE);
        } else {
            llCreditNote.setVisibility(View.GONE);
        }

        if (rights.dispatch != null && rights.dispatch.view != 0) {
            llDispatch.setVisibility(View.VISIBLE);
        } else {
            llDispatch.setVisibility(View.GONE);
        }

        if (rights.delivery != null && rights.delivery.view != 0) {
            llDeliveries.setVisibility(View.VISIBLE);
        } else {
            llDeliveries.setVisibility(View.GONE);
        }

        if (rights.visit != null && rights.visit.view != 0) {
            llRepo.setVisibility(View.VISIBLE);
        } else {
            llRepo.setVisibility(View.GONE);
        }

        // The checklist row is governed by the picklist section, and the repo row above by the
        // visit section.
        if (rights.picklist != null && rights.picklist.view != 0) {
            llChecklist.setVisibility(View.VISIBLE);
        } else {
            llChecklist.setVisibility(View.GONE);
        }

        if (rights.account != null && rights.account.view != 0) {
            llAccount.setVisibility(View.VISIBLE);
        } else {
            llAccount.setVisibility(View.GONE);
        }

        if (rights.payment != null && rights.payment.view != 0) {
            llPayment.setVisibility(View.VISIBLE);
        } else {
            llPayment.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a dialog from a custom layout. The transparent window background lets the layout's
     * own shape show, and setCancelable(false) means only the two buttons can close it.
     */
    private void logout() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);

        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        btnCancel.setOnClickListener(v -> alertDialog.dismiss());

        btnConfirm.setOnClickListener(v -> {

            // Clears every stored preference, including the employee id and rights. A later
            // dashboard would therefore open with nothing shown, since openDashboard requires the
            // id.
            myPreferences.clearPreferences();

            Intent i = new Intent(getApplicationContext(),
                    LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back from
            // the login screen cannot return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        });
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

}
