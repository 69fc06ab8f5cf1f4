/*
 * Loads the order history for the signed-in user and shows it in a RecyclerView, with the highest
 * id first. An employee is identified by eid, and a customer or chef by uid. One adapter callback
 * routes CANCEL/REJECT and row taps; a second opens the approve screen. Every screen opened from
 * here uses the request code CODE_REFRESH, and the list is fetched again when any of them returns.
 * cancelOrder and rejectOrder both end in showResult, which shows the server message and fetches
 * again after a successful change.
 */
package com.solrorex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.OrderHistoryAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.OrderHistoryModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order history, newest first. Customers and chefs see their own orders, employees the orders of
 * their customers. A row opens the order detail; CANCEL asks a customer for a reason, REJECT asks
 * an employee to confirm; APPROVE opens the approve pages. The list reloads on return.
 */
public class OrderHistoryFragment extends BaseFragment {

    private RecyclerView rvOrders;
    private ProgressBar progressBar;
    private TextView tvNoData;
    private OrderHistoryAdapter orderHistoryAdapter;
    private ArrayList<OrderHistoryModel> orders = new ArrayList<>();
    private Type orderType = new TypeToken<List<OrderHistoryModel>>() {
    }.getType();
    /**
     * MyPreferences returns "" for unset keys, so an empty eid means a customer or chef. uid stays
     * null when neither uid nor chef_id is stored.
     */
    private String uid, eid;
    MyPreferences myPreferences;

    public static OrderHistoryFragment getInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        myPreferences = new MyPreferences(getActivity());
        eid = myPreferences.getPreferences(MyPreferences.eid);
        // A stored customer uid is used first; chef_id is used only when uid is empty.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            uid = myPreferences.getPreferences(MyPreferences.chef_id);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchOrders();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void initViews(View view) {
        rvOrders = view.findViewById(R.id.rvOrders);
        progressBar = view.findViewById(R.id.pbLoading);
        tvNoData = view.findViewById(R.id.tvNoData);

        // The adapter marks the model as removed when CANCEL/REJECT was pressed and as not
        // removed when the card itself was tapped.
        orderHistoryAdapter = new OrderHistoryAdapter(getActivity(), false, orders, (position, data) -> {
            OrderHistoryModel historyModel = (OrderHistoryModel) data;
            if (historyModel.isRemoved()) {
                // No eid means a customer or chef, who can cancel with a reason; an employee gets
                // a reject confirmation instead.
                if (Validation.isNullOrEmpty(eid)) {
                    OrderDetailFragment.askCancelReason(getActivity(), reason -> cancelOrder(historyModel, (String) reason));
                } else {
                    OrderDetailFragment.openRejectOrderDialog(getActivity(), () -> rejectOrder(historyModel));
                }
            } else {
                Intent i = new Intent(getActivity(), TransportActivity.class);
                i.putExtra("destination", "order_detail");
                i.putExtra("name", "Order Details");
                i.putExtra("orderDetails", new Gson().toJson(historyModel));
                // The whole model goes to the detail screen as JSON under the same "orderDetails"
                // key the dispatch screens read.
                startActivityForResult(i, Constants.CODE_REFRESH);
            }
        }, (position, data) -> {
            OrderHistoryModel historyModel = (OrderHistoryModel) data;
            // Only the order id and its branch id cbid are passed to the approve screen, not the
            // whole model.
            startActivityForResult(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "approve_order").putExtra("name", "Approve Order").putExtra("order_id", historyModel.getId()).putExtra("cbid", historyModel.getCbid()), Constants.CODE_REFRESH);
        });
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvOrders.setAdapter(orderHistoryAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This tests the request code, so the list reloads whenever any screen opened from here
        // returns, whatever its result.
        if (requestCode == Constants.CODE_REFRESH) {
            fetchOrders();
        }
    }

    /**
     * Employees load by eid; customers by uid, chefs by chef_id. Rows are sorted by id, highest
     * (newest) first.
     */
    private void fetchOrders() {
        try {
            // getActivity is null once the fragment is detached, so each UI update is skipped in
            // that case rather than run.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                });
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            // The same eid test as in the adapter callback decides which endpoint is called.
            if (!Validation.isNullOrEmpty(eid)) {
                call = request.getEmployeeOrderHistory(eid);
            } else {
                call = request.getCustomerOrderHistory(uid);
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Starts empty, so if parsing fails before the Gson assignment, or ack is not
                    // 1, the list is cleared and "no data" is shown.
                    List<OrderHistoryModel> result = new ArrayList<>();
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        if (json.getInt("ack") == 1) {
                            result = new Gson().fromJson(json.getJSONArray("result").toString(), orderType);
                            // Ids are compared as numbers, not strings: "9", "105", "12" become
                            // 105, 12, 9, whereas comparing strings would put "9" first.
                            Collections.sort(result, (a, b) -> Long.compare(Long.parseLong(b.getId()), Long.parseLong(a.getId())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // result is reassigned above, so it is not effectively final; this copy lets
                    // the lambda capture it.
                    List<OrderHistoryModel> loaded = result;
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            orders.clear();
                            orders.addAll(loaded);
                            orderHistoryAdapter.notifyDataSetChanged();
                            // The list and the adapter are changed together on the UI thread, and
                            // the empty-state text follows the new size.
                            tvNoData.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                        });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure the old rows stay and tvNoData stays hidden; only the spinner
                    // stops.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelOrder(OrderHistoryModel historyModel, String reason) {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // The server receives only the order id and the reason text the customer entered.
            Call<ResponseBody> call = request.cancelOrder(historyModel.getId(), reason);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        // The progress dialog closes before parsing, so it also closes when the
                        // body cannot be read.
                        showResult(json.getString("ack_msg"), json.getInt("ack") == 1);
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
     * Same request as the detail screen's reject, with the order's own branch.
     */
    private void rejectOrder(OrderHistoryModel historyModel) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Sends the status "reject" with the customer id, this employee's eid, and the order's
            // branch, remarks, date and id. No progress dialog is shown for this call.
            Call<ResponseBody> call = request.changeOrderStatus("reject",
                    historyModel.getCid(),
                    eid,
                    historyModel.getCbid(),
                    historyModel.getRemarks(), historyModel.getOrder_date(),
                    historyModel.getId(),
                    null);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("responce", json_response);
                        showResult(json.getString("ack_msg"), json.getInt("ack") == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server message and reloads the list when the change was accepted.
     */
    private void showResult(String message, boolean success) {
        // Posted to the UI thread because the toast and fetchOrders touch views; a reload happens
        // only when ack was 1.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                ToastUtils.makeToast(getActivity(), message);
                if (success) {
                    fetchOrders();
                }
            });
    }
}
