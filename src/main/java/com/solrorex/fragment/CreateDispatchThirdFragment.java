/*
 * Final dispatch step: lists the order's products, passed as JSON under "orderDetails", in a
 * RecyclerView through ReturnOrderBottomsheetAdapter. Each adapter callback makes getItemTotal
 * rescan return_qty on every product, sum it into finalTotal, and rebuild the id/qty list. Confirm
 * sends createDispatch with that list, the billing details, the store id and the dispatch date,
 * but only when finalTotal is above zero. An ack of 1 sets CODE_REFRESH on the host activity and
 * finishes it, which the previous step relays upward.
 */
package com.solrorex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ReturnOrderBottomsheetAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.object.ItemIdQtyModel;
import com.solrorex.object.OrderHistoryModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateDispatchThirdFragment extends BaseFragment {
    /**
     * The same list is given to the adapter, and getItemTotal reads return_qty from its items
     * after each callback.
     */
    ArrayList<CartItem> cartItems = new ArrayList<>();
    private Button btnConfirm;
    private RecyclerView rvItems;
    /**
     * Holds the sum of selected quantities, not a price, and gates the Confirm button.
     */
    private float finalTotal;
    private MyPreferences myPreferences;
    private OrderHistoryModel orderHistoryModel;
    private ReturnOrderBottomsheetAdapter itemAdapter;
    private ArrayList<ItemIdQtyModel> selectedItem = new ArrayList<>();
    private Button btnBack;
    private TextView tvOrderNo;
    private ItemIdQtyModel itemModel;
    /**
     * Holds the item payload for the request, one map with "qty" and "id" per item whose
     * return_qty is positive.
     */
    private ArrayList<HashMap<String, String>> selected = new ArrayList<>();

    public static CreateDispatchThirdFragment getInstance() {
        return new CreateDispatchThirdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        if (getArguments() != null) {
            orderHistoryModel = new Gson().fromJson(getArguments().getString("orderDetails"), OrderHistoryModel.class);
            // Products are copied before inflation so initViews can hand cartItems to the adapter;
            // this requires products to be non-null.
            cartItems.addAll(orderHistoryModel.products);
        }

        return inflater.inflate(R.layout.fragment_third_create_dispatch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
    }

    private void setListeners() {
        btnConfirm.setOnClickListener(view -> {
            // finalTotal stays 0 until the adapter callback first fires, so pressing Confirm
            // before any quantity changes only shows the toast.
            if (finalTotal > 0) {
                createDispatch();
            } else
                ToastUtils.makeToast(getActivity(), "Please select items you want to dispatch");
        });

        btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
    }


    private void createDispatch() {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // selected is serialized to a JSON array such as [{"qty":"2","id":"15"}], and
            // billing_details is sent as a JSON object string.
            Call<ResponseBody> call = request.createDispatch(orderHistoryModel.getId(),
                    new Gson().toJson(selected),
                    new Gson().toJson(orderHistoryModel.billing_details),
                    orderHistoryModel.getStore_id(),
                    orderHistoryModel.getDispatch_date());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Any parse error, a missing "ack", or a null body is caught below and
                        // only printed.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        if (json.getInt("ack") == 1) {
                            Intent intent;
                            intent = getActivity().getIntent();
                            // The CODE_REFRESH result is what
                            // CreateDispatchSecondFragment.onActivityResult watches for to close
                            // its own screen too.
                            getActivity().setResult(Constants.CODE_REFRESH, intent);
                            getActivity().finish();
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        } else {
                            // For any other ack the server message is shown and the user stays on
                            // this screen.
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is only printed and gives the user no feedback.
                    System.out.print("error" + t.getMessage());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        btnConfirm = view.findViewById(R.id.btnConfirm);
        rvItems = view.findViewById(R.id.rvItems);
        btnBack = view.findViewById(R.id.btnThirdBack);
        tvOrderNo = view.findViewById(R.id.tvOrderNo);
        // Needs orderHistoryModel from onCreateView, so it fails if no arguments were supplied.
        tvOrderNo.setText("Order No: #" + orderHistoryModel.getOrder_no());

        itemAdapter = new ReturnOrderBottomsheetAdapter(getActivity(),
                false,
                false,
                cartItems,
                (position, data) -> {


                    getItemTotal();
                });

        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvItems.setAdapter(itemAdapter);

    }

    private void getItemTotal() {
        // For return_qty values 2, 0 and 3, total becomes 5 and two entries are built, for the
        // first and third items.
        float total = 0;
        // Both lists are cleared on each call, so repeated callbacks replace the selection instead
        // of adding duplicates.
        selected.clear();
        selectedItem.clear();
        for (int i = 0; i < cartItems.size(); i++) {
            Log.e("total::", String.valueOf(total));
            if (cartItems.get(i).return_qty > 0) {
                total += cartItems.get(i).return_qty;
                Log.e("total1::", String.valueOf(total));
                itemModel = new ItemIdQtyModel();
                itemModel.qty = String.valueOf(cartItems.get(i).return_qty);
                itemModel.id = String.valueOf(cartItems.get(i).id);
                selectedItem.add(itemModel);
            }

        }
        // The second pass turns each selected model into a string map, matching the JSON shape the
        // request sends.
        if (selectedItem != null && selectedItem.size() > 0) {
            for (ItemIdQtyModel i : selectedItem) {
                HashMap<String, String> hashMap = new HashMap<>();
                if (!Validation.isNullOrEmpty(itemModel.qty)) {
                    hashMap.put("qty", String.valueOf(i.qty));
                    hashMap.put("id", String.valueOf(i.id));
                    selected.add(hashMap);
                }
            }

        }
        LogUtils.e("selectedits:" + new Gson().toJson(selected));
        // Assigned only after the scan, so finalTotal always matches the list just rebuilt.
        finalTotal = total;
    }
}
