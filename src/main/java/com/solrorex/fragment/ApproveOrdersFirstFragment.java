/*
 * Shows the first of two steps for approving an order: it loads one order's details, fills in the
 * order number, remark and date, and keeps the products for the next step. The order id and cbid
 * come from fragment arguments, and the details request also sends the uid stored in
 * MyPreferences. The Next button checks that date and remark are filled, then opens
 * TransportActivity for the second_approve destination with the products as JSON, the ids, the
 * order number and the edited remark and date. When that activity returns result code 2, this
 * screen goes back as well.
 */
package com.solrorex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.ReturnOrderBottomsheetAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.utils.LogUtils;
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

public class ApproveOrdersFirstFragment extends BaseFragment {

    private TextView tvOrderNo;
    private TextView tvPageNo;

    private Button btnNext;

    /**
     * orderNo and cid come from the details reply, while id and cbid come from the arguments; Next
     * passes all four on.
     */
    private String orderNo;
    private String id;
    private String cid;
    private String cbid;

    private MyPreferences myPreferences;
    private ProgressBar progressBar;
    private ReturnOrderBottomsheetAdapter itemAdapter;
    private RecyclerView rvItems;
    private LinearLayout llData;

    private LinearLayout llFirst;
    private LinearLayout llSecond;
    private CartItem cartItem;
    private EditText etRemark;
    private EditText etDate;
    private TextView tvCounter;
    private Button btnConfirm;
    private float finalTotal;
    private ArrayList<String> selectedItem = new ArrayList<>();
    /**
     * Holds the products from the latest reply; it is cleared on each reply that parses as JSON,
     * so a failed ack leaves it empty.
     */
    ArrayList<CartItem> cartItems = new ArrayList<>();
    /**
     * Built once per instance and reused by the Gson call in the details reply.
     */
    private Type cartType = new TypeToken<List<CartItem>>() {
    }.getType();


    public static ApproveOrdersFirstFragment getInstance() {
        return new ApproveOrdersFirstFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        // Without arguments, id and cbid stay null and are passed on as null.
        if (getArguments() != null) {
            id = getArguments().getString("order_id");
            cbid = getArguments().getString("cbid");
        }
        return inflater.inflate(R.layout.fragment_approve_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Without a connection, only the dialog is shown and no request is made; the listeners are
        // still set below.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            getOrderDetails();
        } else {
            GlobalElements.showDialog(getActivity());
        }
        setListeners();
    }

    public void getOrderDetails() {

        LogUtils.e("orders get successfully");

        try {
            if (getActivity() != null) {
                // The loader is shown and the content hidden until a reply arrives; the
                // getActivity check skips this once the fragment is detached.
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                });
            }
            RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> myCall = requestInterface.getOrderdetail(myPreferences.getPreferences(MyPreferences.uid), id);
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null) {
                            // The loader is hidden and the content shown on any reply, before
                            // parsing, even if ack is not 1 or the body fails to parse.
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                            });
                        }

                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        cartItems.clear();
                        Log.e("orderDetails", json_response);

                        if (json.getInt("ack") == 1) {

                            // Each field is read from result; a missing key throws, is caught
                            // below and stops the fill there, so the products added last stay
                            // empty.
                            orderNo = json.getJSONObject("result").getString("order_no");
                            cid = json.getJSONObject("result").getString("cid");
                            String remark = json.getJSONObject("result").getString("remarks");
                            String date = json.getJSONObject("result").getString("order_date");

                            tvOrderNo.setText("Order No: #" + orderNo);
                            Log.e("remarks::", remark);

                            if (!Validation.isNullOrEmpty(remark)) {
                                etRemark.setText(remark);
                                // Moves the cursor to the end so further typing adds to the loaded
                                // remark.
                                etRemark.setSelection(etRemark.getText().length());
                            }

                            if (!Validation.isNullOrEmpty(date)) {
                                // Passes the reply date to formatDate with dd-MM-yyyy as the input
                                // pattern and dd/MM/yyyy as the shown pattern.
                                etDate.setText(GlobalElements.formatDate(date, "dd-MM-yyyy", "dd/MM/yyyy"));
                                etDate.setSelection(etDate.getText().length());

                            }

                            // The products are stored but not shown on this page; they go to the
                            // second step as JSON.
                            cartItems.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("products").toString(), cartType));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both loader and content are hidden, so the data area
                    // stays blank.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            llData.setVisibility(View.GONE);
                        });
                    }
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.pbLoading);
        llData = view.findViewById(R.id.llData);
        tvOrderNo = view.findViewById(R.id.tvOrderNo);
        tvPageNo = view.findViewById(R.id.tvPagerNo);
        btnNext = view.findViewById(R.id.btnNext);
        llFirst = view.findViewById(R.id.llFirstPage);
        llSecond = view.findViewById(R.id.llSecondPage);
        etDate = view.findViewById(R.id.etDate);
        etRemark = view.findViewById(R.id.etRemark);
        tvCounter = view.findViewById(R.id.tvWordCounter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so returning from the second step shows page 1/2 again.
        tvPageNo.setText("1/2");
    }

    private void setListeners() {

        btnNext.setOnClickListener(view -> {

            if (isValid()) {
                // The remark and date are read from the fields at click time, so edits made here
                // reach the second step; request code 2 is sent, but onActivityResult checks only
                // the result code.
                startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "second_approve")
                        .putExtra("name", "Approve Order")
                        .putExtra("cartItems", new Gson().toJson(cartItems))
                        .putExtra("order_id", id)
                        .putExtra("cid", cid)
                        .putExtra("cbid", cbid)
                        .putExtra("order_no", orderNo)
                        .putExtra("remark", etRemark.getText().toString())
                        .putExtra("date", etDate.getText().toString()), 2);
            }
        });

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setListeners runs before the asynchronous reply arrives, so a loaded remark also
                // updates this counter; over 300 characters turns it red without blocking input.
                int size = etRemark.length();
                tvCounter.setText(size + "/300");

                if (size > 300) {
                    tvCounter.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    tvCounter.setTextColor(getResources().getColor(R.color.black));

                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the second step closes this screen too, through the activity's back
        // handling; any other code leaves it open.
        if (resultCode == 2) {
            Log.e("requestCode==", String.valueOf(requestCode));
            getActivity().onBackPressed();
        }
    }

    /**
     * Date is checked before remark; the first empty field gets the error and the focus, and the
     * later field is not flagged.
     */
    private boolean isValid() {

        etDate.setError(null);
        etRemark.setError(null);

        if (Validation.isNullOrEmpty(etDate.getText().toString())) {
            etDate.setError("Please enter date");
            etDate.requestFocus();
            return false;
        } else if (Validation.isNullOrEmpty(etRemark.getText().toString())) {
            etRemark.setError("Please enter remark");
            etRemark.requestFocus();
            return false;
        } else {
            return true;
        }

    }

}
