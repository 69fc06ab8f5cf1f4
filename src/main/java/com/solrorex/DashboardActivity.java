/*
 * Runs the main screen after login: a navigation drawer whose entries each swap a fragment into
 * the nav_host_fragment container through changeFragment, plus a toolbar menu that shows a cart
 * badge and the branch or employee name. On every resume it fetches the customer detail by stored
 * uid, shows the balance, saves server flags into MyPreferences and builds the branch list,
 * choosing the branch itself when only one exists and otherwise opening SelectBranchActivity. Two
 * receivers keep the badges current: a local "notification" broadcast sets the cart count, and a
 * "com.solrorex.onMessageReceived" broadcast re-reads the stored notification count. Back presses
 * return to the dashboard fragment before leaving the app.
 */
package com.solrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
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
import androidx.recyclerview.widget.RecyclerView;

import com.github.pavlospt.CircleView;
import com.solrorex.adapter.DashboardAdapter;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.firabase.MyFirebaseMessagingService;
import com.solrorex.fragment.AccountFragment;
import com.solrorex.fragment.CreateOrderFragment;
import com.solrorex.fragment.CreditNoteFragment;
import com.solrorex.fragment.DashboardFragment;
import com.solrorex.fragment.DispatchHistoryFragment;
import com.solrorex.fragment.InvoicesFragment;
import com.solrorex.fragment.NotificationFragment;
import com.solrorex.fragment.OrderHistoryFragment;
import com.solrorex.fragment.ProfileFragment;
import com.solrorex.fragment.RepoVisitFragment;
import com.solrorex.fragment.ReturnOrderFragment;
import com.solrorex.fragment.SupportFragment;
import com.solrorex.fragment.TermConditionFragment;
import com.solrorex.interfaces.ChangeFragmentInterface;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.DashboardModel;
import com.solrorex.object.GeneralModel;
import com.solrorex.utils.ToastUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the DashboardAdapter callback target: Logout does nothing here, while
 * selectBranchIntercommunication opens the branch picker.
 */
public class DashboardActivity extends BaseActivity implements DashboardAdapter.intercommunication {
    CircleView notification_count;
    MyPreferences myPreferences;
    RecyclerView recyclerView;
    ArrayList<DashboardModel> data=new ArrayList<>();
    TextView branch_name,closing_balance;
    TextView user_name;
    ImageView notification_img;
    LinearLayout notification;
    /**
     * receiver is recreated and registered in every onResume and unregistered in onStop;
     * cartCountReceiver is registered once in setListeners and removed in onDestroy.
     */
    BroadcastReceiver receiver, cartCountReceiver;

    private ChangeFragmentInterface fragmentInterface;

    private DrawerLayout drawer;
    private TextView tvScreenTitle;
    TextView tvBranch,tvVersion,tvChangeBranch;
    /**
     * Last cart count taken from the local broadcast; onPrepareOptionsMenu reads it, and any value
     * of 0 or below hides the cart badge.
     */
    int counts;
    LinearLayout llDashboard, llCreateOrder, llInvoice, llCreditNote,
            llDispatch, llRepo, llAccount, llProfile, llSupport, llNotification, llOrderHistory, llReturnOrder, llTerms, llLogout;
    /**
     * Rebuilt on each customer-detail response; index 0 is always a "Select Branch" placeholder
     * with empty id and aid "0", so real branches start at index 1.
     */
    ArrayList<GeneralModel> branchModels = new ArrayList<GeneralModel>();
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so the flag is added first.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        setContentView(R.layout.activity_dashboard);
        myPreferences = new MyPreferences(this);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        recyclerView = findViewById(R.id.dashboard_recycler);
        notification = findViewById(R.id.notification);
        notification_img = findViewById(R.id.notification_img);
        closing_balance = findViewById(R.id.tvBalance);
        branch_name = findViewById(R.id.tvBranch);
        tvChangeBranch = findViewById(R.id.tvChangeBranch);
        tvVersion = findViewById(R.id.tvVersion);

        notification_count = findViewById(R.id.dashboard_notification_count);

        tvScreenTitle = findViewById(R.id.tvScreenTitle);
        tvBranch = findViewById(R.id.tvBranchName);

        llDashboard = findViewById(R.id.nav_dashboard);
        llCreateOrder = findViewById(R.id.nav_createOrder);
        llOrderHistory = findViewById(R.id.nav_orderHistory);
        llReturnOrder = findViewById(R.id.nav_returnOrder);
        llInvoice = findViewById(R.id.nav_invoice);
        llCreditNote = findViewById(R.id.nav_createNote);
        llDispatch = findViewById(R.id.nav_dispatches);
        llRepo = findViewById(R.id.nav_repo);
        llAccount = findViewById(R.id.nav_account);
        llProfile = findViewById(R.id.nav_setting);
        llSupport = findViewById(R.id.nav_support);
        llNotification = findViewById(R.id.nav_notification);
        llTerms = findViewById(R.id.nav_terms);

        llLogout = findViewById(R.id.nav_logout);

        // Listeners must be attached before openDashboard and the "type" check below, because both
        // use performClick, which runs nothing if no listener is set.
        setListeners();

        openDashboard();
        // A tapped push notification (extra "type") opens the notification list.
        if (getIntent().hasExtra("type")) {
            llNotification.performClick();
        }


        tvVersion.setText("Version 3.1");

        // Analytics and the messaging service are started only when a connection is present;
        // offline launches skip both.
        if (GlobalElements.isConnectingToInternet(this)) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Sample User");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            Intent mService = new Intent(this, MyFirebaseMessagingService.class);
            startService(mService);
        }
    }


    /**
     * Loads the dashboard only when a uid is stored; with an empty uid the container stays as it
     * is. onBackPressed also calls this to leave another screen.
     */
    private void openDashboard() {
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            llDashboard.performClick();
        }
    }

    private void setListeners() {
        tvChangeBranch.setOnClickListener(v -> {
            selectBranch();
        });
        llDashboard.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.START);
            // The dashboard's landing callback is matched ignoring case: "create_order" or
            // "order_history" triggers that drawer entry's click so the title and back stack
            // change exactly as for a manual tap, while an empty or other type does nothing.
            changeFragment(DashboardFragment.getInstance((landing_name, landing_type) -> {
                if (!Validation.isNullOrEmpty(landing_type)) {
                    if (landing_type.equalsIgnoreCase("create_order")) {
                        llCreateOrder.performClick();
                    }
                    if (landing_type.equalsIgnoreCase("order_history")) {
                        llOrderHistory.performClick();
                    }
                }
            }), "Dashboard");
        });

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

        llLogout.setOnClickListener(v -> logout());


        // This receiver is registered on every onCreate and unregistered in onDestroy. It only
        // updates the cart count, then rebuilds the menu so onPrepareOptionsMenu shows it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                cartCountReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only intents with refresh set to true are acted on; a missing "counts"
                        // extra becomes 0 and hides the badge once the menu is rebuilt.
                        if (intent.getBooleanExtra("refresh", false)) {

                            counts = intent.getIntExtra("counts", 0);
                            invalidateOptionsMenu();
                            Log.e("received_count::", String.valueOf(counts));
                        }
                    }
                }, new IntentFilter("notification")
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from SelectBranchActivity refetches the detail and
        // picks up the newly saved branch.
        if (GlobalElements.isConnectingToInternet(this)) {

            GetUserDetail();
        } else {
            GlobalElements.showDialog(this);
        }
        try {
            // An empty stored count hides the notification circle; any other value is shown as its
            // title text as stored.
            if (myPreferences.getPreferences(MyPreferences.notification_count).equals("")) {
                notification_count.setVisibility(View.GONE);
            } else {
                notification_count.setVisibility(View.VISIBLE);
                notification_count.setTitleText("" + myPreferences.getPreferences(MyPreferences.notification_count));
                notification_count.setSubtitleText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Re-reads the same preference as above when a message broadcast arrives, so the badge
            // changes without a resume. Priority 1 only matters for ordered broadcasts.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    try {
                        if (myPreferences.getPreferences(MyPreferences.notification_count).equals("")) {
                            notification_count.setVisibility(View.GONE);
                        } else {
                            notification_count.setVisibility(View.VISIBLE);
                            notification_count.setTitleText("" + myPreferences.getPreferences(MyPreferences.notification_count));
                            notification_count.setSubtitleText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("com.solrorex.onMessageReceived");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        // While AccountFragment fills the container the cart and branch items are hidden;
        // changeFragment invalidates the menu so this check runs again after each screen change.
        Fragment openedFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (openedFragment instanceof AccountFragment) {
            menu.findItem(R.id.menu_cart).setVisible(false);
            menu.findItem(R.id.menu_branch).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemCart = menu.findItem(R.id.menu_cart);
        MenuItem itemBranch = menu.findItem(R.id.menu_branch);
        // Both items use custom action views from the menu layout, and their inner views are
        // looked up again on each prepare, which runs after every invalidateOptionsMenu.
        RelativeLayout relativeLayoutCart = (RelativeLayout) itemCart.getActionView();
        RelativeLayout relativeLayoutBranch = (RelativeLayout) itemBranch.getActionView();

        TextView tvCartCount = relativeLayoutCart.findViewById(R.id.tvCartCount);
        LinearLayout linearLayout = relativeLayoutCart.findViewById(R.id.llCart);
        TextView tvBranchName = relativeLayoutBranch.findViewById(R.id.tvBranchName);

        linearLayout.setOnClickListener(v -> {

            // The badge text is emptied whenever counts is 0 or below, so an empty badge means an
            // empty cart and checkout is not opened.
            if (Validation.isNullOrEmpty(tvCartCount.getText().toString())) {
                ToastUtils.makeToast(DashboardActivity.this, "Sorry!! It seems you have no items in your cart");
            } else {
                startActivity(new Intent(DashboardActivity.this, CartCheckout.class));
            }
        });

        // When an employee id is stored the toolbar shows the employee name instead of the branch
        // name.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
            tvBranchName.setText(myPreferences.getPreferences(MyPreferences.emp_name));
        else
            tvBranchName.setText(myPreferences.getPreferences(MyPreferences.branch_name));

        tvBranchName.setOnClickListener(v -> {
            selectBranch();
        });
        // For example counts 3 shows "3" on the badge, while 0 clears the text and hides it.
        if (counts > 0) {
            tvCartCount.setVisibility(View.VISIBLE);
            tvCartCount.setText(String.valueOf(counts));
        } else {
            tvCartCount.setText("");
            tvCartCount.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Replaces whatever the container holds and pushes the transaction under the same back-stack
     * name each time, so every drawer tap adds one entry. The title is set at once, though commit
     * applies the swap asynchronously.
     */
    private void changeFragment(Fragment fragment, String screen_name) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.nav_host_fragment, fragment);
        getSupportActionBar().setTitle(screen_name);
        ft.addToBackStack("can_go_back");
        ft.commit();
        invalidateOptionsMenu();
    }

    /**
     * Sends the stored uid to the customer-detail endpoint and handles the reply in Retrofit's
     * callback; onFailure is empty, so a failed call leaves the balance and branch label as they
     * were.
     */
    private void GetUserDetail() {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getcustomerDetail(myPreferences.getPreferences(MyPreferences.uid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // For a non-successful HTTP response Retrofit's body() is null, so this
                        // line throws and the catch leaves the screen untouched.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // Clearing first stops repeated resumes from appending the same branches
                        // twice.
                        branchModels.clear();
                        Log.e("uid::", json_response);
                        // An "ack" of 1 marks success; any other value falls to the
                        // placeholder-only branch below.
                        if (json.getInt("ack") == 1) {

                            JSONObject result = json.getJSONObject("result");
                            // The balance arrives as a string and is parsed as a double before
                            // formatting; a non-numeric value throws and skips every step after
                            // this one.
                            closing_balance.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(Double.parseDouble(result.getString("balance"))));
                            // The showPrice text is stored under customer_price_flag as received.
                            if (result.getString("showPrice") != null) {
                                if (result.getString("showPrice").equals("1")) {
                                    myPreferences.setPreferences(MyPreferences.customer_price_flag, result.getString("showPrice"));
                                } else
                                    myPreferences.setPreferences(MyPreferences.customer_price_flag, result.getString("showPrice"));

                            }

                            // allowCancel is saved only when non-empty, so an empty value keeps
                            // whatever was stored before.
                            if (!Validation.isNullOrEmpty(result.getString("allowCancel"))) {
                                myPreferences.setPreferences(MyPreferences.allowCancel, result.getString("allowCancel"));
                            }


                            // getJSONArray throws if "customer_branch" is absent, which skips the
                            // rest of this block after the balance and flags are already saved.
                            JSONArray customer_branch = result.getJSONArray("customer_branch");
                            GeneralModel m = new GeneralModel();
                            m.setId("");
                            m.setName("Select Branch");
                            m.setAid("0");
                            branchModels.add(m);
                            for (int i = 0; i < customer_branch.length(); i++) {
                                JSONObject d = customer_branch.getJSONObject(i);
                                m = new GeneralModel();
                                m.setId(d.getString("id"));
                                m.setName(d.getString("branch_name"));
                                m.setAid(d.getString("aid"));
                                branchModels.add(m);
                            }
                            // A size of 2 means the placeholder plus exactly one real branch; that
                            // branch is saved only if none is stored yet. Example: a single branch
                            // with id "12" and no saved branch stores id "12" with its name and
                            // aid, then the label below shows it.
                            if (branchModels.size() == 2 && myPreferences.getPreferences(MyPreferences.branch_id).equals("")) {

                                myPreferences.setPreferences(MyPreferences.branch_id, branchModels.get(1).getId());
                                myPreferences.setPreferences(MyPreferences.branch_name, branchModels.get(1).getName());
                                myPreferences.setPreferences(MyPreferences.branch_aid, branchModels.get(1).getAid());
                            }

                            // With two or more branches and none saved, branch_id stays empty and
                            // the picker opens; once a branch is saved the label shows "Branch: "
                            // plus its name.
                            if (myPreferences.getPreferences(MyPreferences.branch_id).equals("")) {
                                selectBranch();
                            } else
                                branch_name.setText("Branch: " + myPreferences.getPreferences(MyPreferences.branch_name));
                        } else {
                            // On a non-success ack the list holds only the placeholder and the
                            // picker opens.
                            GeneralModel m = new GeneralModel();
                            m.setId("");
                            m.setName("Select Branch");
                            m.setAid("0");
                            branchModels.add(m);
                            selectBranch();
                        }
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
     * Adapter callback left empty; logout goes through the drawer's logout entry and its dialog.
     */
    @Override
    public void Logout(int pos) {
    }

    @Override
    public void selectBranchIntercommunication() {
        selectBranch();
    }

    private void selectBranch() {
        startActivity(new Intent(DashboardActivity.this, SelectBranchActivity.class));
    }

    private void logout() {
        // The transparent background lets the custom dialog_logout layout supply its own shape,
        // and setCancelable(false) means only its two buttons close the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.dialog_logout, null);
        final Button btnCancel = v.findViewById(R.id.btnCancel);
        final Button btnConfirm = v.findViewById(R.id.btnConfirm);
        btnCancel.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        btnConfirm.setOnClickListener(view -> {
            // Clearing every preference removes uid and branch, so the next launch has no stored
            // session. CLEAR_TASK with NEW_TASK starts LoginActivity in a fresh task, so back
            // cannot return here.
            myPreferences.clearPreferences();

            Intent i = new Intent(getApplicationContext(),
                    LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        });
        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {

        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch keeps onStop from failing in that case.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in setListeners; each onCreate registers a new
        // cartCountReceiver and this removes it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartCountReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise a non-dashboard fragment leads to
        // openDashboard, which pushes a fresh dashboard rather than popping the back stack, and
        // does nothing when no uid is stored. On the dashboard or an empty container,
        // finishAffinity closes this activity and those below it in the task.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment openedFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (openedFragment != null && !(openedFragment instanceof DashboardFragment))
                openDashboard();
            else finishAffinity();
        }
    }

}
