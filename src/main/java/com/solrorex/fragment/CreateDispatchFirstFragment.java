/*
 * Handles the first step of creating a dispatch: it loads the store list into a spinner and lets
 * the user pick a dispatch date no earlier than today. When both are set, it writes the store id
 * and date into the order and opens the second step through TransportActivity. The order is parsed
 * from JSON in the arguments before any view work, because initViews reads its number. A
 * CODE_REFRESH result from the second step is passed up the chain, which closes this screen as
 * well.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.OrderHistoryModel;
import com.solrorex.object.StoreModel;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First dispatch step: picks the store and the dispatch date of the order passed as JSON under
 * "orderDetails", writes them into the order and passes it on to the second step.
 */
public class CreateDispatchFirstFragment extends BaseFragment {

    private TextView tvOrderNo, tvDate;
    private Spinner spStore;
    private LinearLayout llDatePicker;
    private Button btnNext, btnBack;
    private OrderHistoryModel orderHistoryModel;
    /**
     * Stays null until a date is picked, so the Next check can tell that no date has been chosen
     * yet; it holds the yyyy-MM-dd form that is sent on.
     */
    private String dispatchDate;
    /**
     * Keeps the last picked date, so reopening the picker starts on that date rather than on
     * today.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The same list object is handed to storeAdapter, so fetchStores refills it in place and only
     * has to notify the adapter.
     */
    private ArrayList<StoreModel> stores = new ArrayList<>();
    private ArrayAdapter<StoreModel> storeAdapter;
    /**
     * Gives Gson the generic element type of the "result" array, which a plain class literal
     * cannot carry.
     */
    private Type storeType = new TypeToken<List<StoreModel>>() {
    }.getType();

    public static CreateDispatchFirstFragment getInstance() {
        return new CreateDispatchFirstFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, orderHistoryModel stays null, so this screen must be opened with
        // "orderDetails".
        if (getArguments() != null) {
            orderHistoryModel = new Gson().fromJson(getArguments().getString("orderDetails"), OrderHistoryModel.class);
        }
        return inflater.inflate(R.layout.fragment_first_create_dispatch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        // Offline, the store list stays empty, so Next keeps reporting that no store is selected.
        if (GlobalElements.isConnectingToInternet(getActivity()))
            fetchStores();
        else
            GlobalElements.showDialog(getActivity());
    }

    private void initViews(View view) {
        tvOrderNo = view.findViewById(R.id.tvOrderNo);
        spStore = view.findViewById(R.id.spStore);
        llDatePicker = view.findViewById(R.id.llDatePicker);
        tvDate = view.findViewById(R.id.tvDate);
        btnNext = view.findViewById(R.id.btnNext);
        btnBack = view.findViewById(R.id.btnBack);

        tvOrderNo.setText("Order No: #" + orderHistoryModel.getOrder_no());
        // The same layout is used for the closed spinner and for its drop-down rows; each row
        // shows the StoreModel's toString.
        storeAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item_layout, stores);
        storeAdapter.setDropDownViewResource(R.layout.custom_spinner_item_layout);
        spStore.setAdapter(storeAdapter);
    }

    private void setListeners() {
        llDatePicker.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                // DatePickerDialog gives a zero-based month, which Calendar.set also expects, so
                // y, m and d pass straight through.
                calendar.set(y, m, d);
                // The date is kept in two forms: yyyy-MM-dd goes into the order, and dd/MM/yyyy is
                // only shown in tvDate.
                dispatchDate = GlobalElements.formatMiliToDesireFormat(calendar.getTimeInMillis(), "yyyy-MM-dd");
                tvDate.setText(GlobalElements.formatMiliToDesireFormat(calendar.getTimeInMillis(), "dd/MM/yyyy"));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Dates before the current moment cannot be picked, so the dispatch date is today or
            // later.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            datePickerDialog.show();
        });

        btnNext.setOnClickListener(view -> {
            // getSelectedItem is null while the adapter is empty, for example before fetchStores
            // returns or after a response whose ack is not 1.
            StoreModel store = (StoreModel) spStore.getSelectedItem();
            if (store == null) {
                ToastUtils.makeToast(getActivity(), "Please select store");
            } else if (Validation.isNullOrEmpty(dispatchDate)) {
                ToastUtils.makeToast(getActivity(), "Please select dispatch date");
            } else {
                // The order object itself is changed and then serialised again, so the second step
                // receives the original order plus store_id and dispatch_date.
                orderHistoryModel.setStore_id(store.id);
                orderHistoryModel.setDispatch_date(dispatchDate);
                startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                                .putExtra("destination", "create_dispatch_second")
                                .putExtra("name", "Create Dispatch")
                                .putExtra("orderDetails", new Gson().toJson(orderHistoryModel))
                        , Constants.CODE_REFRESH);
            }
        });

        btnBack.setOnClickListener(view -> getActivity().onBackPressed());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This tests the result code, not the request code. Only when the second step returns
        // CODE_REFRESH is this activity closed with the same code and its own intent, so the
        // refresh reaches whatever opened it.
        if (resultCode == Constants.CODE_REFRESH) {
            Intent intent = getActivity().getIntent();
            getActivity().setResult(Constants.CODE_REFRESH, intent);
            getActivity().finish();
        }
    }

    /**
     * The progress dialog can be cancelled by the user, but that only hides it; the request keeps
     * running.
     */
    private void fetchStores() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getAllStores();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("stores", json_response);
                        // The list is cleared before ack is checked, so a rejected response
                        // empties the spinner and shows the server's ack_msg instead.
                        stores.clear();
                        if (json.getInt("ack") == 1) {
                            stores.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), storeType));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        storeAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure leaves the current store list as it was; only the dialog
                    // is closed.
                    pd.dismiss();
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
