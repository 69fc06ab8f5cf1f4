/*
 * Shows the employee's home grid of module tiles. onViewCreated sets up a three-column grid. When
 * online, setUpRights reads the rights JSON saved in preferences and adds one tile per permitted
 * module, then three fixed tiles. Tapping a tile passes its display name to handelNavigation,
 * which maps it to a destination key and hands both to the ChangeFragmentInterface given to
 * getInstance; the actual screen change is left to that caller.
 */
package com.solrorex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.EmployeeDashboardAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.SpacesItemDecoration;
import com.solrorex.interfaces.ChangeFragmentInterface;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.EmployeeRights;
import com.google.gson.Gson;

import java.util.ArrayList;

public class EmployeeDashboardfragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Tiles shown by the adapter. The adapter holds this same list, so it is refilled in place.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    private EmployeeDashboardAdapter dashboardAdapter ;
    private EmployeeRights employeeRights;
    private MyPreferences myPreferences;
    /**
     * Kept in a plain field and not in the arguments Bundle. An instance the framework recreates
     * without getInstance has it null, and the null checks in handelNavigation then make every tap
     * do nothing.
     */
    private ChangeFragmentInterface changeFragmentInterface;

    public static EmployeeDashboardfragment getInstance(ChangeFragmentInterface changeFragmentInterface){
        EmployeeDashboardfragment dashboardFragment = new EmployeeDashboardfragment();
        dashboardFragment.changeFragmentInterface = changeFragmentInterface;
        return dashboardFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are created here, before onViewCreated reads the rights from them.
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_employee_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Offline, no tiles are added and only the dialog is shown, so the grid stays empty for
        // this view.
        if(GlobalElements.isConnectingToInternet(getActivity())){
            setUpRights();
        }else{
            GlobalElements.showDialog(getActivity());
        }
    }

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.rvDashboardItem);

        // Only the tile's display name is passed on, so it must equal, ignoring case, one of the
        // strings tested in handelNavigation.
        dashboardAdapter = new EmployeeDashboardAdapter(getActivity() , feed, (position, data) -> {
            EmployeeRights rights = (EmployeeRights) data;
            handelNavigation(rights.name);
        });
        // The column count is fixed at three.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity() , 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 3, false));
        recyclerView.setAdapter(dashboardAdapter);
    }

    /**
     * Matches the tile name ignoring case and forwards the name with its key. For example, Create
     * order gives create_order, Return order gives return, and Term & Condition gives
     * terms_condition. The names are distinct, so at most one branch fires, and an unknown name
     * does nothing. Renaming a tile in setUpRights without changing this chain cuts off its
     * navigation.
     */
    private void handelNavigation(String name) {
        if(name.equalsIgnoreCase("create order")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "create_order");
            }
        }
        if(name.equalsIgnoreCase("order history")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "order_history");
            }
        }
        if(name.equalsIgnoreCase("invoice")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "invoice");
            }
        }
        if(name.equalsIgnoreCase("repo visit")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "repo_visit");
            }
        }
        if(name.equalsIgnoreCase("deliveries")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "deliveries");
            }
        }
        if(name.equalsIgnoreCase("credit note")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "credit_note");
            }
        }
        if(name.equalsIgnoreCase("term & condition")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "terms_condition");
            }
        }
        if(name.equalsIgnoreCase("dispatch")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "dispatch");
            }
        }
        if(name.equalsIgnoreCase("return order")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "return");
            }
        }
        if(name.equalsIgnoreCase("notification")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "notification");
            }
        }
        if(name.equalsIgnoreCase("support")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "support");
            }
        }
        if(name.equalsIgnoreCase("account")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "account");
            }
        }
        if(name.equalsIgnoreCase("payment")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "payment");
            }
        }
        // The Checklist tile is granted by the picklist right but routes to the checklist key.
        if(name.equalsIgnoreCase("checklist")){
            if(changeFragmentInterface != null ) {
                changeFragmentInterface.onViewClick(name, "checklist");
            }
        }
    }

    /**
     * Counts whole 180dp columns that fit the screen width. For example, 1080 px at density 3.0 is
     * 360dp, giving 2 columns. The cast truncates, so a width of 500dp gives 2, not 2.7.
     */
    private int calculateNoOfColumns(Activity context) // columns of 180dp width
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        float columnWidthDp = 180;
        return (int) (screenWidthDp / columnWidthDp);
    }

    /**
     * Each module appears only when its flag is non-zero, in this fixed order. Notification,
     * Support and Terms are always added. feed is cleared first, so a view recreated on the same
     * instance shows each tile once.
     */
    private void setUpRights(){
        feed.clear();
        // Requires the rights preference to hold an EmployeeRights JSON object. Any module
        // sub-object may be absent, and the null checks treat that as no access.
        employeeRights = new Gson().fromJson(myPreferences.getPreferences(MyPreferences.rights) , EmployeeRights.class);
        EmployeeRights model ;

        // Order rights give two tiles: insert controls Create order and view controls Order
        // History.
        if (employeeRights.order != null && employeeRights.order.insert  != 0){
            model = new EmployeeRights();
            model.name = "Create order";
            model.image = R.drawable.create_order;
            feed.add(model);
        }
        if (employeeRights.order != null && employeeRights.order.view != 0){
            model = new EmployeeRights();
            model.name = "Order History";
            model.image = R.drawable.order_history;
            feed.add(model);
        }
        if(employeeRights.returns != null && employeeRights.returns.view != 0){
            model = new EmployeeRights();
            model.name = "Return order";
            model.image = R.drawable.return_order;
            feed.add(model);
        }
        if(employeeRights.invoice != null && employeeRights.invoice.view != 0){
            model = new EmployeeRights();
            model.name = "Invoice";
            model.image = R.drawable.invoice;
            feed.add(model);
        }
        if(employeeRights.credit_note != null && employeeRights.credit_note.view != 0){
            model = new EmployeeRights();
            model.name = "Credit Note";
            model.image = R.drawable.credit_note;
            feed.add(model);
        }
        if(employeeRights.dispatch != null && employeeRights.dispatch.view != 0){
            model = new EmployeeRights();
            model.name = "Dispatch";
            model.image = R.drawable.dispatch_info;
            feed.add(model);
        }
        // The Deliveries tile reuses the dispatch icon.
        if(employeeRights.delivery != null && employeeRights.delivery.view != 0 ){
            model = new EmployeeRights();
            model.name = "Deliveries";
            model.image = R.drawable.dispatch_info;
            feed.add(model);
        }
        if(employeeRights.visit != null && employeeRights.visit.view != 0){
            model = new EmployeeRights();
            model.name = "Repo visit";
            model.image = R.drawable.repo_visit;
            feed.add(model);
        }
        if(employeeRights.picklist != null && employeeRights.picklist.view != 0){
            model = new EmployeeRights();
            model.name = "Checklist";
            model.image = R.drawable.checklist;
            feed.add(model);
        }
        if(employeeRights.account != null && employeeRights.account.view != 0){
            model = new EmployeeRights();
            model.name = "Account";
            model.image = R.drawable.account;
            feed.add(model);
        }
        if(employeeRights.payment != null && employeeRights.payment.view != 0){
            model = new EmployeeRights();
            model.name = "Payment";
            model.image = R.drawable.payment;
            feed.add(model);
        }

        model = new EmployeeRights();
        model.name = "Notification";
        model.image = R.drawable.notification_list;
        feed.add(model);

        model = new EmployeeRights();
        model.name = "Support";
        model.image = R.drawable.support;
        feed.add(model);

        model = new EmployeeRights();
        model.name = "Term & Condition";
        model.image = R.drawable.terms;
        feed.add(model);

        Log.e("size" , ""+feed.size());
        // The adapter shares feed, so notifying it is enough to show the rebuilt tiles.
        dashboardAdapter.notifyDataSetChanged();
    }

}
