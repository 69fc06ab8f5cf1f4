/*
 * Shows the second of two approval pages for one order. It rebuilds the order's cart items from a
 * JSON argument, lists them in an adapter that reports edits back, and sends an approve request
 * with the chosen items. onCreateView must run before initViews, because the order number and cart
 * list come from the arguments read there. Each adapter callback reruns getItemTotal, which
 * recomputes finalTotal and rebuilds the selected list. The confirm button reads finalTotal, and
 * approveOrder posts selected as JSON, finishing the hosting activity with result code 2 on a
 * success ack.
 */
package com.solrorex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ReturnOrderBottomsheetAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.object.ItemIdQtyModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApproveOrdersSecondfragment extends BaseFragment {

    private TextView tvOrderNo,tvPageNo;
    private Button btnConfirm;
    private ReturnOrderBottomsheetAdapter itemAdapter;
    private String id, cid,cbid,remark,date,orderNo;
    /**
     * Rebuilt on every total recalculation; holds one entry per cart item whose approved quantity
     * and approved amount are both above zero.
     */
    private ArrayList<ItemIdQtyModel> selectedItem = new ArrayList<>();
    private ItemIdQtyModel itemModel;
    /**
     * Request payload for approval: one map per selected item with keys qty, price and
     * return_item_id, serialized by Gson in approveOrder.
     */
    private ArrayList<HashMap<String, String>> selected = new ArrayList<>();
    /**
     * Sum of approved_qty times approved_amount over selected items; stays 0 until the adapter
     * first reports a change, so confirm is refused before any edit.
     */
    private float finalTotal;
    ArrayList<CartItem> cartItems = new ArrayList<>();
    private RecyclerView rvItems;
    /**
     * Captures the generic List<CartItem> type so Gson can deserialize the cartItems argument into
     * CartItem objects rather than plain maps.
     */
    private Type cartType = new TypeToken<List<CartItem>>() {
    }.getType();
    private LinearLayout llData,llFirst,llSecond;
    private ProgressBar progressBar;
    private MyPreferences myPreferences;

    public static ApproveOrdersSecondfragment getInstance() {
        return new ApproveOrdersSecondfragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        if (getArguments() != null) {
            // The cartItems argument is a JSON array whose items are appended here; this same list
            // is handed to the adapter in initViews and read by getItemTotal.
            cartItems.addAll(new Gson().fromJson(getArguments().getString("cartItems"), cartType));
            id = getArguments().getString("order_id") ;
            cid= getArguments().getString("cid");
            cbid= getArguments().getString("cbid");
            remark= getArguments().getString("remark");
            date= getArguments().getString("date");
            orderNo= getArguments().getString("order_no");

        }
        LogUtils.e("CartItem" + new Gson().toJson(cartItems));
        return inflater.inflate(R.layout.fragment_approve_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
    }

    private void approveOrder() {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Sends the action "approve" with cid, the stored eid preference, cbid, remark, date,
            // order id and the selected items as a JSON array, so selected must already have been
            // filled by getItemTotal.
            Call<ResponseBody> call = request.changeOrderStatus("approve",
                    cid, myPreferences.getPreferences(MyPreferences.eid),
                    cbid, remark, date, id,new Gson().toJson(selected));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("responce", json_response);
                        // ack 1 means success: the activity's own intent is returned with result
                        // code 2 and the activity is finished; any other ack only shows ack_msg.
                        if (json.getInt("ack") == 1) {
                            Intent intent = getActivity().getIntent();
                            getActivity().setResult(2, intent);
                            getActivity().finish();
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }else
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The fragment may be detached by the time this callback runs, so the views
                    // are only touched while an activity is attached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            llData.setVisibility(View.GONE);
                        });
                    }
                    System.out.print("" + "error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.pbLoading);
        llData=view.findViewById(R.id.llData);
        rvItems=view.findViewById(R.id.rvItems) ;
        tvOrderNo = view.findViewById(R.id.tvOrderNo);
        btnConfirm=view.findViewById(R.id.btnConfirm);
        tvPageNo=view.findViewById(R.id.tvPagerNo);
        llFirst=view.findViewById(R.id.llFirstPage);
        llSecond=view.findViewById(R.id.llSecondPage) ;
        // The layout holds both pages; this fragment shows only the second one and labels it 2/2.
        llFirst.setVisibility(View.GONE);
        llSecond.setVisibility(View.VISIBLE);
        tvPageNo.setText("2/2");
        tvOrderNo.setText("Order No: #" + orderNo);

        // The callback ignores position and data and recalculates from the whole list, so any edit
        // the adapter reports refreshes finalTotal and selected.
        itemAdapter = new ReturnOrderBottomsheetAdapter(getActivity(), false, true,
                cartItems, (position, data) -> {
           getItemTotal();
        });
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvItems.setAdapter(itemAdapter);
    }


    /**
     * Rebuilds selectedItem, selected and finalTotal from the current cart. Example: items with
     * qty 2 at 50.0 and qty 0 at 30.0 give one selected entry and a total of 100.0; an item with
     * qty 3 but amount 0 is skipped too.
     */
    private void getItemTotal() {
        float total=0;
        // Both lists are cleared first so repeated calls from the adapter don't pile up duplicate
        // entries.
        selectedItem.clear();
        selected.clear();
        for (int i = 0; i < cartItems.size(); i++) {
            Log.e("total::", String.valueOf(total));
            if (cartItems.get(i).approved_qty>0 && cartItems.get(i).approved_amount>0){
                total+=cartItems.get(i).approved_qty*cartItems.get(i).approved_amount;
                itemModel = new ItemIdQtyModel();
                itemModel.id = String.valueOf(cartItems.get(i).order_item_id);
                itemModel.qty = String.valueOf(cartItems.get(i).approved_qty);
                itemModel.price = String.valueOf(cartItems.get(i).approved_amount);
                selectedItem.add(itemModel);
            }

            Log.e("total1::", String.valueOf(total));
        }

        // Converts each kept item into the string map the server expects, with the order item id
        // sent under return_item_id.
        if (selectedItem != null && selectedItem.size() > 0) {
            for (ItemIdQtyModel i : selectedItem) {
                HashMap<String, String> hashMap = new HashMap<>();
                if (!(Validation.isNullOrEmpty(itemModel.qty))){
                    hashMap.put("qty",String.valueOf(i.qty));
                    hashMap.put("price",String.valueOf(i.price));
                    hashMap.put("return_item_id", String.valueOf(i.id));
                    selected.add(hashMap);
                }

            }
        }

        finalTotal=total;
    }

    private void setListeners() {
        btnConfirm.setOnClickListener(view -> {
           // A positive total implies at least one item has both a positive approved quantity and
           // amount; otherwise the user is prompted and nothing is sent.
           if (finalTotal > 0)
                approveOrder();
           else ToastUtils.makeToast(getActivity(),"Please select items you want to approve");
        });

    }

}
