/*
 * Shows the details of one dispatch for an order: the order id and a flag that controls the
 * dispatch info card come from the fragment arguments, and initViews binds the views, applies the
 * visibility rules and wires the item list to its adapter. When the device is online, Get_Dispatch
 * first looks up a dispatch id for the order, then chains into getDispatchDetail, which fills the
 * text fields and refills the shared item list. initViews depends on myPreferences, which
 * onCreateView sets, and on order_id and from_dispatch, which manageIntents reads from the
 * arguments.
 */
package com.solrorex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.DispatchOrderItemDetailAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.DispatchCartItemModel;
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

public class DispatchDisplayInfoDetailFragment extends BaseFragment {

    /**
     * Order whose dispatch is looked up; it stays null when the fragment has no arguments.
     */
    String order_id;
    RecyclerView recycleview;
    DispatchOrderItemDetailAdapter adapter;
    /**
     * Shared with the adapter, so it is only cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same instance.
     */
    ArrayList<DispatchCartItemModel> dispatchItemList = new ArrayList<>();
    /**
     * Gson needs this full generic type so that fromJson builds DispatchCartItemModel objects
     * rather than generic maps.
     */
    private Type dispatchType = new TypeToken<List<DispatchCartItemModel>>() {
    }.getType();
    TextView subtotal, finaltotal, dispatch_no, dispatch_detail_customer_name, dispatch_billing_name, dispatch_billing_address, dispatch_billing_city, dispatch_billing_pincode, dispatch_billing_mobile, dispatch_billing_email, dispatch_detail_vehical_name, dispatch_detail_vehical_no, dispatch_detail_vehical_driver_name, dispatch_detail_vehical_driver_phone, dispatch_detail_vehical_driver_email, status, discount;
    MyPreferences myPreferences;
    /**
     * When true, the dispatch info card is shown; Bundle.getBoolean gives false when the key is
     * absent.
     */
    boolean from_dispatch;
    LinearLayout llTotal, llGrandTotal;
    CardView cvDispatchInfo;
    /**
     * Id of the first dispatch returned for the order, passed on to getDispatchDetail.
     */
    String dispatch_id;

    public static DispatchDisplayInfoDetailFragment getInstance() {
        return new DispatchDisplayInfoDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dispatch_display_info_detail, container, false);
        // Created here because initViews, run later from onViewCreated, reads these preferences.
        myPreferences = new MyPreferences(getActivity());
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // Arguments are optional; without them order_id remains null and from_dispatch keeps its
        // false default.
        if (getArguments() != null) {
            order_id = getArguments().getString("order_id");
            from_dispatch = getArguments().getBoolean("from_dispatch");
        }
    }

    private void initViews(View view) {
        recycleview = view.findViewById(R.id.rvDispatchItem);
        subtotal = view.findViewById(R.id.tvTotal);
        finaltotal = view.findViewById(R.id.tvGrandTotal);
        dispatch_no = view.findViewById(R.id.dispatch_no);
        cvDispatchInfo = view.findViewById(R.id.cvDispatchInfo);
        dispatch_detail_customer_name = view.findViewById(R.id.tvCustomerName);
        dispatch_billing_name = view.findViewById(R.id.tvBillingName);
        dispatch_billing_address = view.findViewById(R.id.tvBillingAddress);
        dispatch_billing_city = view.findViewById(R.id.tvBillingCity);
        dispatch_billing_pincode = view.findViewById(R.id.tvBillingPincode);
        dispatch_billing_mobile = view.findViewById(R.id.tvBillingPhone);
        dispatch_billing_email = view.findViewById(R.id.tvBillingEmail);
        llTotal = view.findViewById(R.id.llTotal);
        llGrandTotal = view.findViewById(R.id.llGrandTotal);
        status = view.findViewById(R.id.tvStatus);

        // The price flag is only consulted when uid is set and both eid and chef_id are empty; in
        // any other case the total rows keep the visibility from the layout.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            // A flag value of "0" hides both the subtotal and grand total rows; any other value
            // shows them.
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                llTotal.setVisibility(View.GONE);
                llGrandTotal.setVisibility(View.GONE);
            } else {
                llTotal.setVisibility(View.VISIBLE);
                llGrandTotal.setVisibility(View.VISIBLE);
            }
        }
        if (from_dispatch) {
            cvDispatchInfo.setVisibility(View.VISIBLE);
        } else {
            cvDispatchInfo.setVisibility(View.GONE);
        }
        // The adapter receives dispatchItemList itself, so later changes to that list show up
        // after notifyDataSetChanged.
        adapter = new DispatchOrderItemDetailAdapter(getActivity(), dispatchItemList);
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recycleview.setAdapter(adapter);
        // Offline, only a dialog is shown and no request is made, so the list and fields stay
        // empty.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            Get_Dispatch();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    /**
     * Shows a cancelable progress dialog and asks the server for the dispatches of order_id. On
     * ack 1 it takes the id of the first result entry and calls getDispatchDetail; otherwise it
     * shows ack_msg as a toast.
     */
    public void Get_Dispatch() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getDispatch(order_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Dismissed before parsing, so the dialog closes even if reading or
                        // parsing the body throws.
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        if (json.getInt("ack") == 1) {
                            // Only the first entry is used; for example, a result of
                            // [{"id":"12"},{"id":"13"}] loads the details of dispatch 12.
                            dispatch_id = json.getJSONArray("result").getJSONObject(0).getString("id");
                            getDispatchDetail(dispatch_id);
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        Log.e("dispatch::", dispatch_id);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request in the chain: it fetches one dispatch by id, writes its totals, billing,
     * customer, status and number fields, and parses its items into dispatchItemList. It shows no
     * dialog of its own, and the view fields it writes must already be bound by initViews.
     */
    public void getDispatchDetail(String dispatch_id) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getDispatchdetailInfo(dispatch_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        // Cleared before anything is added, so a repeated load replaces the items
                        // instead of appending duplicates.
                        dispatchItemList.clear();
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            // The amount is read as a double, turned into a string and passed to
                            // GlobalElements.DecimalFormat, with the currency symbol prefixed; for
                            // example, 1250.5 goes in as the string "1250.5".
                            subtotal.setText("" + GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat("" + result.getDouble("dispatch_subtotal")));
                            finaltotal.setText("" + GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat("" + result.getDouble("dispatch_grandtotal")));
                            dispatch_billing_name.setText("" + result.getString("dispatch_billing_name"));
                            dispatch_billing_address.setText("" + result.getString("dispatch_billing_address"));
                            dispatch_billing_city.setText("" + result.getString("dispatch_billing_city"));
                            dispatch_billing_pincode.setText("" + result.getString("dispatch_billing_pincode"));
                            dispatch_billing_mobile.setText("" + result.getString("dispatch_billing_phone"));
                            dispatch_billing_email.setText("" + result.getString("dispatch_billing_email"));
                            dispatch_detail_customer_name.setText("" + result.getString("dispatch_customer_name"));
                            status.setText("" + result.getString("status_slug"));
                            // The dispatch number is shown with a leading "#"; a value of "D101"
                            // is displayed as "#D101".
                            dispatch_no.setText("#" + result.getString("dispatch_no"));
                            // The items array is turned back into JSON text so that Gson can map
                            // each element to a DispatchCartItemModel using dispatchType.
                            dispatchItemList.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("items").toString(), dispatchType));
                            // Called after addAll so that the RecyclerView redraws with the new
                            // rows.
                            adapter.notifyDataSetChanged();
                        }
                        Log.e("dispatchItemList::", new Gson().toJson(dispatchItemList));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failures are only printed; the screen keeps whatever it showed before.
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
