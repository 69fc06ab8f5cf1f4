/*
 * Hosts a single screen fragment in flContainer, chosen by the "destination" intent extra, under a
 * toolbar that shows an optional title, the branch or employee name and a cart badge.
 * manageIntents copies the intent extras into fields, and onCreate then looks up the views,
 * commits the chosen fragment and wires the listeners. The whole intent extras bundle becomes the
 * fragment's arguments, so callers pass screen data in the same intent. A local broadcast keeps
 * the cart badge in step with the cart table. onBackPressed picks between normal back, a jump to
 * the dashboard and a plain close.
 */
package com.solrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.fragment.AddCreditNote;
import com.solrorex.fragment.AddPayment;
import com.solrorex.fragment.AddRepoFragment;
import com.solrorex.fragment.ApproveOrdersFirstFragment;
import com.solrorex.fragment.ApproveOrdersSecondfragment;
import com.solrorex.fragment.ChatFragment;
import com.solrorex.fragment.CreateDispatchFirstFragment;
import com.solrorex.fragment.CreateDispatchSecondFragment;
import com.solrorex.fragment.CreateDispatchThirdFragment;
import com.solrorex.fragment.DeliveriesSecondFragment;
import com.solrorex.fragment.DispatchDisplayInfoDetailFragment;
import com.solrorex.fragment.OrderDetailFragment;
import com.solrorex.fragment.ReturnDetailFragment;
import com.solrorex.fragment.SalesInvoiceFragment;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.OrderHistoryModel;
import com.solrorex.utils.ToastUtils;
import com.google.android.material.appbar.AppBarLayout;

public class TransportActivity extends BaseActivity {

    /**
     * finish mirrors the "finish" intent extra and, when true, makes back use the default
     * behaviour; it is separate from the finish() method called in onBackPressed.
     */
    private boolean hideToolbar, finish, hideBottombar;
    private TextView tvScreenTitle, tvBranch;
    private AppBarLayout appBarLayout;
    private ImageView ivBack;
    /**
     * destination selects the fragment in handleNavigation and is only assigned in manageIntents;
     * screenName comes from the "name" extra.
     */
    private String destination, screenName;
    private MyPreferences myPreferences;
    /**
     * Starts true and is set false only for create_dispatch_third; it matters only when this
     * activity is the task root, where true sends back to DashboardActivity and false just closes.
     */
    private boolean shouldGoBack = true;
    private TextView tvCartCount;
    private LinearLayout llCart;
    private OrderHistoryModel historyModel;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        myPreferences = new MyPreferences(this);
        // Runs after myPreferences is created, since it reads the branch and employee name from
        // it, and before the title and listener setup, which use the views it looks up.
        initView();

        // The layout's own title stays unless a non-empty name extra was passed.
        if (!Validation.isNullOrEmpty(screenName)) {
            tvScreenTitle.setText(screenName);
        }



        handleNavigation();

        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });
        // The branch label is enabled only when neither a chef id nor an employee id is stored;
        // while it is disabled, the click listener set below does not fire.
        if (Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id)) &&
                Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            tvBranch.setEnabled(true);
        } else {
            tvBranch.setEnabled(false);
        }
        tvBranch.setOnClickListener(view -> {
            startActivity(new Intent(this, SelectBranchActivity.class));
        });
        llCart.setOnClickListener(view -> {
            // The receiver below clears the badge text when the cart has no rows, so empty text is
            // read as an empty cart; a badge showing any count opens CartCheckout.
            if (Validation.isNullOrEmpty(tvCartCount.getText().toString())) {
                ToastUtils.makeToast(this, "Sorry!! It seems you have no items in your cart");
            } else {
                startActivity(new Intent(this, CartCheckout.class));
            }
        });
        // The receiver registered here is kept in the broadcastReceiver field, which onDestroy
        // unregisters.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver = new BroadcastReceiver() {
                                                                     @Override
                                                                     public void onReceive(Context context, Intent intent) {
                                                                         // Only broadcasts on the "notification" action that
                                                                         // carry refresh=true recount the cart; the rest are
                                                                         // ignored.
                                                                         if (intent.getBooleanExtra("refresh", false)) {
                                                                             // Cart rows are counted on a new thread and the
                                                                             // result is applied through runOnUiThread, because
                                                                             // views may only be changed on the UI thread.
                                                                             // Example: 3 rows show a visible badge "3"; 0 rows
                                                                             // clear the text and hide the badge.
                                                                             new Thread(() -> {
                                                                                 int counts = GlobalElements.getAppDatabase().cartDao().getAll().size();
                                                                                 runOnUiThread(() -> {
                                                                                     if (counts > 0) {
                                                                                         tvCartCount.setVisibility(View.VISIBLE);
                                                                                         tvCartCount.setText(String.valueOf(counts));
                                                                                     } else {
                                                                                         tvCartCount.setText("");
                                                                                         tvCartCount.setVisibility(View.GONE);
                                                                                     }
                                                                                 });
                                                                             }).start();
                                                                         }
                                                                     }
                                                                 }, new IntentFilter("notification")
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void handleNavigation() {
        // Each check is a separate if with a case-insensitive match, and the names are distinct,
        // so at most one matches. An unmatched destination commits no fragment and leaves
        // shouldGoBack true.
        if (destination.equalsIgnoreCase("order_detail")) {
            shouldGoBack = true;
            changeFragment(OrderDetailFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("return_info")) {
            shouldGoBack = true;
            changeFragment(ReturnDetailFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("distpatch_detail")) {
            shouldGoBack = true;
            changeFragment(DispatchDisplayInfoDetailFragment.getInstance());
        }
        // pdf_report sets shouldGoBack but commits no fragment.
        if (destination.equalsIgnoreCase("pdf_report")) {
            shouldGoBack = true;
        }
        if (destination.equalsIgnoreCase("chat_window")) {
            shouldGoBack = true;
            changeFragment(ChatFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("approve_order")) {
            shouldGoBack = true;
            changeFragment(ApproveOrdersFirstFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("second_approve")) {
            shouldGoBack = true;
            changeFragment(ApproveOrdersSecondfragment.getInstance());
        }
        if (destination.equalsIgnoreCase("create_dispatch_first")) {
            shouldGoBack = true;
            changeFragment(CreateDispatchFirstFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("create_dispatch_second")) {
            shouldGoBack = true;
            changeFragment(CreateDispatchSecondFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("create_dispatch_third")) {
            // The only destination that sets shouldGoBack false, so at the task root back closes
            // without opening the dashboard.
            shouldGoBack = false;
            changeFragment(CreateDispatchThirdFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("sales_invoice")) {
            shouldGoBack = true;
            changeFragment(SalesInvoiceFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("add_repo")) {
            shouldGoBack = true;
            changeFragment(AddRepoFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("add_note")) {
            shouldGoBack = true;
            changeFragment(AddCreditNote.getInstance());
        }
        if (destination.equalsIgnoreCase("add_payment")) {
            shouldGoBack = true;
            changeFragment(AddPayment.getInstance());
        }
        if (destination.equalsIgnoreCase("deliver_second")) {
            shouldGoBack = true;
            changeFragment(DeliveriesSecondFragment.getInstance());
        }
    }

    private void changeFragment(Fragment fragment) {
        if (getIntent() != null) {
            // All intent extras, including destination and name, become the arguments of the
            // fragment returned by getInstance() before it is attached.
            fragment.setArguments(getIntent().getExtras());
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment flContainer holds; commit schedules the transaction
        // rather than running it at once.
        transaction.replace(R.id.flContainer, fragment);
        transaction.commit();
    }

    private void initView() {
        tvScreenTitle = findViewById(R.id.tvScreenTitle);
        appBarLayout = findViewById(R.id.Appbar);
        ivBack = findViewById(R.id.ivBack);
        tvBranch = findViewById(R.id.tvBranchName);
        tvCartCount = findViewById(R.id.tvCartCount);
        llCart = findViewById(R.id.llCart);
        // A non-empty eid shows the employee name; otherwise the stored branch name is shown.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            tvBranch.setText(myPreferences.getPreferences(MyPreferences.emp_name));
        } else {
            tvBranch.setText(myPreferences.getPreferences(MyPreferences.branch_name));
        }

    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        if (getIntent() != null) {
            destination = getIntent().getStringExtra("destination");
            screenName = getIntent().getStringExtra("name");
            // Missing boolean extras default to false, so without "finish" back follows the
            // task-root rules in onBackPressed.
            hideToolbar = getIntent().getBooleanExtra("hideToolbar", false);
            finish = getIntent().getBooleanExtra("finish", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: the finish extra or a non-root activity gets the default back; at
        // the task root, shouldGoBack true finishes and starts DashboardActivity, and false only
        // finishes. Example: create_dispatch_third opened as the task root with finish=false just
        // closes.
        if (finish) {
            super.onBackPressed();
        } else if (!isTaskRoot()) {
            super.onBackPressed();
        } else if (shouldGoBack) {
            finish();
            Intent i = new Intent(this, DashboardActivity.class);
            startActivity(i);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in setListeners and runs before super.onDestroy, so refresh
        // broadcasts stop arriving once the activity is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
