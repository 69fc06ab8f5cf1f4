/*
 * Lets the user pick a driver and a vehicle in a dialog, loads that pair's dispatch rows ten at a
 * time, and sends the chosen delivery ids for confirmation. onViewCreated binds the views,
 * attaches the listeners and opens the dialog. The dialog builds fresh dropdown adapters, fills
 * them with fetchVehicalAndDeliveries, and on confirm resets paging and asks fetchVehicalLoad for
 * the first page. Dragging to the end of the list requests later offsets, and each reply rebuilds
 * the shown list from newItems, which holds every row loaded so far. btnConfirm posts
 * selectedDeliveries with the picked ids, and on success finishes the host activity with
 * CODE_REFRESH.
 */
package com.solrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.DeliveriesAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CustomerModel;
import com.solrorex.object.DeliveryDispatch;
import com.solrorex.object.VehicalModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveriesSecondFragment extends BaseFragment {

    private RecyclerView rvDeliveries;
    private ProgressBar pbMain, pbLoadMore;
    private LinearLayoutManager layoutManager;
    private ArrayAdapter<CustomerModel> driverAdapter;
    private ArrayAdapter<VehicalModel> vehicalAdapter;
    /**
     * Both dropdown lists are wrapped again by new adapters each time the dialog opens, and each
     * opening appends a new server reply. Both dialog buttons empty them so that entries are not
     * repeated.
     */
    private ArrayList<CustomerModel> drivers = new ArrayList<>();
    private ArrayList<VehicalModel> vehicals = new ArrayList<>();
    /**
     * The ids and vehical_no change only when an item is picked from a dropdown. driver_name and
     * vehical_name keep the field text at that moment, and the dialog's confirm check compares
     * against them.
     */
    private String driver_id, vehical_id, vehical_no, driver_name, vehical_name;
    private TextView tvDriverName, tvVehicalName, tvvehicalNo, tvChange, tvPremises,
            tvDispatch, tvTotal, tvSelectCustomer;
    private Button btnConfirm;
    private LinearLayout llData, llSelectCustomer;
    private CardView cvItem;
    /**
     * These are the totals from the first page, already formatted for display by upDateViews.
     * Later pages do not change them.
     */
    private String premises, dispacthes, collectPayment;
    private MyPreferences myPreferences;
    private DeliveriesAdapter deliveriesAdapter;
    /**
     * Delivery ids parsed from the "selected" argument. confirmDeliveries sends them back as a
     * JSON array.
     */
    private ArrayList<String> selectedDeliveries = new ArrayList<>();
    /**
     * deliveries is the list handed to DeliveriesAdapter and is refilled on every page reply.
     * newItems collects all rows since the last first-page request, so it can rebuild deliveries.
     */
    private ArrayList<Object> deliveries = new ArrayList<>();
    private ArrayList<Object> newItems = new ArrayList<>();
    /**
     * Gson needs these tokens to know the element type of each list, because
     * List<CustomerModel>.class cannot carry it after type erasure.
     */
    Type driverType = new TypeToken<List<CustomerModel>>() {
    }.getType();
    Type vehicalType = new TypeToken<List<VehicalModel>>() {
    }.getType();
    Type deliveryType = new TypeToken<List<DeliveryDispatch>>() {
    }.getType();
    Type selectedType = new TypeToken<List<String>>() {
    }.getType();


    //scrolling
    private boolean isScrolling = false;
    /**
     * Offset of the last page requested. It is sent as "offset,10", so the third page goes out as
     * "20,10".
     */
    private int pageIndex = 0;

    /**
     * The new instance has no arguments, so selectedDeliveries stays empty unless the caller sets
     * them.
     */
    public static DeliveriesSecondFragment getInstance() {
        return new DeliveriesSecondFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built here because the fetch and confirm calls read their ids from these preferences.
        myPreferences = new MyPreferences(getActivity());
        if (getArguments() != null) {
            // Expects a JSON array of strings under "selected", for example ["12","15"]. These
            // become the ids that confirmDeliveries sends.
            selectedDeliveries.addAll(new Gson().fromJson(getArguments().getString("selected"), selectedType));
            Log.e("array", new Gson().toJson(selectedDeliveries));
        }
        return inflater.inflate(R.layout.fragment_deliveries, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run first, because the listeners attach to the views it looks up. The
        // dialog opens last, once the prompt and the adapter it drives exist.
        initViews(view);
        setLinterners();

        //call dialog
        openSelectionDialog();
    }

    private void setLinterners() {
        rvDeliveries.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a finger drag sets the flag. Flings and settling leave it as
                // it is.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // currentItem and scrollOutItems are only logged. The trigger uses lastItem and
                // totalItem.
                int currentItem = layoutManager.getChildCount();
                int totalItem = layoutManager.getItemCount();
                int scrollOutItems = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();

                // Fires once the last adapter position is on screen after a user drag, unless a
                // page is still loading (its small loader shows). Clearing isScrolling makes the
                // next page wait for a new drag, so one fling cannot load the same offset more
                // than once.
                if (isScrolling && pbLoadMore.getVisibility() != View.VISIBLE && (lastItem + 1) == totalItem) {
                    LogUtils.e("currentItem :" + currentItem);
                    LogUtils.e("scrollout : " + scrollOutItems);
                    LogUtils.e("lastItem :" + lastItem);
                    isScrolling = false;

                    //page index
                    pageIndex = pageIndex + 10;

                    try {
                        //fetch
                        fetchVehicalLoad(pageIndex + ",10");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("ScrollError: " + e.getLocalizedMessage());
                    }
                }
            }
        });

        // Reopening the dialog fetches the drivers and vehicles again into new adapters.
        tvChange.setOnClickListener(view -> {
            //open selection dialog
            openSelectionDialog();
        });

        btnConfirm.setOnClickListener(view -> {
            // Sends whatever ids the fields hold at the time of the tap.
            confirmDeliveries(driver_id, vehical_id);
        });

        tvSelectCustomer.setOnClickListener(view -> {
            //open selection dialog
            openSelectionDialog();
        });
    }

    private void initViews(View view) {
        rvDeliveries = view.findViewById(R.id.rvDeliveries);
        pbMain = view.findViewById(R.id.pbMainLoading);
        pbLoadMore = view.findViewById(R.id.pbLoadMore);
        tvDriverName = view.findViewById(R.id.tvCustomerName);
        tvVehicalName = view.findViewById(R.id.tvVehicalName);
        tvvehicalNo = view.findViewById(R.id.tvVehicalNo);
        tvChange = view.findViewById(R.id.tvChange);
        llData = view.findViewById(R.id.llData);
        cvItem = view.findViewById(R.id.cvOrderItem);
        tvPremises = view.findViewById(R.id.tvTotPremises);
        tvDispatch = view.findViewById(R.id.tvTotDispatch);
        tvTotal = view.findViewById(R.id.tvCollect);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        llSelectCustomer = view.findViewById(R.id.llSelectCustomer);
        tvSelectCustomer = view.findViewById(R.id.tvSelectCustomer);

        // On first creation both ids are null, so the prompt to choose is shown instead of data.
        // If the view is built again while the fragment keeps earlier picks, the prompt stays
        // hidden.
        if (Validation.isNullOrEmpty(driver_id) && Validation.isNullOrEmpty(vehical_id)) {
            llSelectCustomer.setVisibility(View.VISIBLE);
            pbMain.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        } else {
            llSelectCustomer.setVisibility(View.GONE);
        }

        //recycler view
        deliveriesAdapter = new DeliveriesAdapter(getActivity(), deliveries, (position, data) -> {

        });
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvDeliveries.setLayoutManager(layoutManager);
        rvDeliveries.setAdapter(deliveriesAdapter);
    }

    /**
     * Loads the driver and vehicle lists for the dialog's dropdowns. It adds them through
     * driverAdapter and vehicalAdapter, so it must run after openSelectionDialog has assigned
     * those.
     */
    private void fetchVehicalAndDeliveries() {
        try {
            LogUtils.e(myPreferences.getPreferences(MyPreferences.uid));
            LogUtils.e(myPreferences.getPreferences(MyPreferences.branch_id));
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getVehicalandDriver();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        // A non-success reply has a null body. The resulting exception is caught,
                        // and both dropdowns stay empty.
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        // Expects {"ack":1,"result":{"employee":[...],"vehical":[...]}}. Any other
                        // ack adds nothing.
                        if (json.getInt("ack") == 1) {
                            //fetch drivers
                            driverAdapter.addAll(new Gson().<List<CustomerModel>>fromJson(json.getJSONObject("result").getJSONArray("employee").toString(), driverType));
                            driverAdapter.notifyDataSetChanged();

                            //fetch vehicals
                            vehicalAdapter.addAll(new Gson().<List<VehicalModel>>fromJson(json.getJSONObject("result")
                                    .getJSONArray("vehical").toString(), vehicalType));
                            vehicalAdapter.notifyDataSetChanged();
                            // Filled through the adapters and their filters reset, since a name
                            // typed before this reply leaves an adapter showing its own copy.
                            driverAdapter.getFilter().filter(null);
                            vehicalAdapter.getFilter().filter(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A network failure is ignored, and the dropdowns stay empty.
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSelectionDialog() {
        // The transparent window background lets the inflated layout draw its own shape.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_select_customer, null);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
        AutoCompleteTextView autoDriver = dialogView.findViewById(R.id.autoCustomer);
        AutoCompleteTextView autoVehical = dialogView.findViewById(R.id.autoBranch);
        autoDriver.setHint("Search driver");
        autoVehical.setHint("Search vehical");
        // Suggestions appear after one typed character.
        autoDriver.setThreshold(1);
        autoVehical.setThreshold(1);
        // The fields are assigned here so that the fetch callback fills the adapters this dialog
        // shows.
        autoDriver.setAdapter(driverAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, drivers));
        autoVehical.setAdapter(vehicalAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, vehicals));

        //fetch data
        fetchVehicalAndDeliveries();

        // Touching a field shows the whole list at once. Returning false lets normal touch
        // handling, such as focus and cursor, still run.
        autoDriver.setOnTouchListener((view, motionEvent) -> {
            autoDriver.showDropDown();
            return false;
        });

        autoVehical.setOnTouchListener((view, motionEvent) -> {
            autoVehical.showDropDown();
            return false;
        });

        // The vehicle field stays locked until a driver is picked in this dialog, because each
        // opening disables it again.
        autoVehical.setEnabled(false);
        autoDriver.setOnItemClickListener((adapterView, view, position, l) -> {
            CustomerModel selection = (CustomerModel) adapterView.getItemAtPosition(position);
            // After a pick the field shows the chosen item's text, which is stored so the confirm
            // check can match it.
            driver_id = selection.id;
            driver_name = autoDriver.getText().toString();
            autoVehical.setEnabled(true);
        });

        autoVehical.setOnItemClickListener((adapterView, view, position, l) -> {
            VehicalModel selectedVehicle = (VehicalModel) adapterView.getItemAtPosition(position);
            vehical_no = selectedVehicle.vehical_no;
            vehical_id = selectedVehicle.id;
            vehical_name = autoVehical.getText().toString();
        });

        btnCancel.setOnClickListener(view -> {
            // Emptied so the next opening's fetch does not append a second copy.
            drivers.clear();
            vehicals.clear();
            alertDialog.dismiss();
        });

        btnConfirm.setOnClickListener(view -> {
            // Text that was typed but never chosen from the list leaves driver_id and vehical_id
            // at their earlier values, which may still be null, so each field must still show
            // the name last picked from its list.
            if (Validation.isNullOrEmpty(autoDriver.getText().toString()) || !autoDriver.getText().toString().equals(driver_name)) {
                autoDriver.setError("Please select driver");
                autoDriver.requestFocus();
            } else if (Validation.isNullOrEmpty(autoVehical.getText().toString()) || !autoVehical.getText().toString().equals(vehical_name)) {
                autoVehical.setError("Please select vehicle");
                autoVehical.requestFocus();
            } else {
                // The dropdown lists are dropped after a good pick, since a later opening fetches
                // them again.
                drivers.clear();
                vehicals.clear();
                llSelectCustomer.setVisibility(View.GONE);
                try {
                    //refresh array
                    if (newItems != null && newItems.size() > 0) {
                        newItems.clear();
                    }

                    //make page 0
                    pageIndex = 0;
                    fetchVehicalLoad(pageIndex + ",10");
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    LogUtils.e("dialog fetch error: " + e.getLocalizedMessage());
                }

                //dismiss
                alertDialog.dismiss();
            }
        });
        // Back or an outside tap closes the dialog without running either button's code.
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * page has the form "offset,count". "0,10" marks a first page, which swaps the data area for
     * the full loader, while any other page shows only the small loader at the bottom.
     */
    private void fetchVehicalLoad(String page) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (page.equals("0,10")) {
                        pbMain.setVisibility(View.VISIBLE);
                        llData.setVisibility(View.GONE);
                    } else {
                        pbLoadMore.setVisibility(View.VISIBLE);
                    }
                });
            }
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // The vehicle id goes before the driver id, in the order getVehicalLoad takes them.
            Call<ResponseBody> call = request.getVehicalLoad(vehical_id, driver_id, page);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null) {
                            // The spinners are reset whatever the parse outcome is. The data area
                            // is shown even when ack is not 1, with the rows loaded so far.
                            getActivity().runOnUiThread(() -> {
                                pbMain.setVisibility(View.GONE);
                                pbLoadMore.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                            });
                        }
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e("confirm" + jsonResponse);
                        // Cleared before the ack check. For a follow-on page the earlier rows stay
                        // only in newItems until loadMore copies them back; when ack is not 1 or
                        // the reply does not parse, they are shown again as they were (none for a
                        // first page).
                        deliveries.clear();
                        if (json.getInt("ack") == 1) {
                            premises = json.getJSONObject("result").getString("total_premises");
                            // total_dispatch and total_grantotal arrive as strings. A non-numeric
                            // value throws here, and the catch below restores the earlier rows.
                            float dispatch = Float.parseFloat(json.getJSONObject("result").getString("total_dispatch"));
                            float total = Float.parseFloat(json.getJSONObject("result").getString("total_grantotal"));

                            //parse data
                            deliveries.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("dispatch").toString(), deliveryType));
                            // Example: the first page gives 10 rows and newItems holds 10. The
                            // second page refills deliveries with its 10, and loadMore brings
                            // newItems to 20 and copies all 20 back.
                            if (!page.equals("0,10")) {
                                loadMore();
                            } else {
                                // Example: with total 250, collectPayment becomes the currency
                                // symbol followed by 250 formatted through GlobalElements.df.
                                dispacthes = GlobalElements.df.format(dispatch);
                                collectPayment = GlobalElements.getCurrencySymbol() + GlobalElements.df.format(total);
                                upDateViews();
                                // Copies the first page into the emptied accumulator, so later
                                // pages are appended after it.
                                newItems.addAll(deliveries);
                                deliveriesAdapter.notifyDataSetChanged();
                                LogUtils.e("newData :" + new Gson().toJson(newItems));
                            }
                        } else {
                            deliveries.addAll(newItems);
                            deliveriesAdapter.notifyDataSetChanged();
                        }
                        LogUtils.e(new Gson().toJson(deliveries));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Cleared again, because the failure may come after rows from the new page
                        // were already added.
                        deliveries.clear();
                        deliveries.addAll(newItems);
                        deliveriesAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // On a network failure the spinners are hidden. A first page hides the data area
                    // too; a load-more page keeps the rows already loaded and steps its offset
                    // back, so the next drag asks for that page again.
                    if (!page.equals("0,10")) {
                        // Example: the offset moved to 20 for this request, so it drops back to 10
                        // and the next drag asks for "20,10" again.
                        pageIndex = pageIndex - 10;
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            pbMain.setVisibility(View.GONE);
                            llData.setVisibility(page.equals("0,10") ? View.GONE : View.VISIBLE);
                            pbLoadMore.setVisibility(View.GONE);
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("fetch Error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Appends the page just received to newItems and shows the combined list. The size check skips
     * the refresh only when nothing has loaded at all.
     */
    private void loadMore() {
        newItems.addAll(deliveries);
        if (newItems.size() > 0) {
            deliveries.clear();
            deliveries.addAll(newItems);
            deliveriesAdapter.notifyDataSetChanged();
        }
        LogUtils.e("newList :" + deliveries.size());
        LogUtils.e("newListData :" + new Gson().toJson(deliveries));
    }

    /**
     * Runs only for first pages. It shows the card with the names picked in the dialog and the
     * totals from that reply.
     */
    private void upDateViews() {
        //update
        cvItem.setVisibility(View.VISIBLE);
        tvDriverName.setText(driver_name);
        tvVehicalName.setText(vehical_name);
        tvvehicalNo.setText(vehical_no);
        tvPremises.setText(premises);
        tvDispatch.setText(dispacthes);
        tvTotal.setText(collectPayment);
    }

    /**
     * Sends the employee id and admin type from preferences, the vehicle and driver ids, and the
     * selected ids as JSON, for example ["12","15"].
     */
    private void confirmDeliveries(String driver_id, String vehical_id) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.confirmDelivery(myPreferences.getPreferences(MyPreferences.eid),
                    myPreferences.getPreferences(MyPreferences.admin_type), vehical_id, driver_id,
                    new Gson().toJson(selectedDeliveries));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e("confirm" + jsonResponse);
                        if (json.getInt("ack") == 1) {
                            // Html.fromHtml strips markup from the success message before the
                            // toast. The failure branch shows ack_msg as it came.
                            String message = String.valueOf(Html.fromHtml(json.getString("ack_msg")));
                            ToastUtils.makeToast(getActivity(), message);
                            // The host activity returns its own starting intent with CODE_REFRESH,
                            // so whatever started it can reload after the confirmation.
                            Intent intent = getActivity().getIntent();
                            getActivity().setResult(Constants.CODE_REFRESH, intent);
                            getActivity().finish();
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A network failure shows nothing and leaves the screen as it is.
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
