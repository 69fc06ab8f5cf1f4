/*
 * Shows the customer details of an order received as JSON under the "orderDetails" argument and
 * copies them into the order's billing details. On Next it starts TransportActivity at
 * "create_dispatch_third" with the updated order re-serialized, using request code CODE_REFRESH.
 * When a result with code CODE_REFRESH comes back, it hands the same code and its own launching
 * intent to its host activity and finishes it. This passes a successful dispatch back up the chain
 * of screens.
 */
package com.solrorex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.object.OrderHistoryModel;
import com.google.gson.Gson;

import java.util.HashMap;

public class CreateDispatchSecondFragment extends BaseFragment {
    private Button btnNext;
    private Button btnBack;
    private TextView tvOrderNo;

    private TextView tvComanyName;
    private TextView tvAddress;
    private TextView tvPostcode;
    private TextView tvCity;
    private TextView tvEmail;
    private TextView tvPhone;
    private OrderHistoryModel orderHistoryModel;

    public static CreateDispatchSecondFragment getInstance() {
        return new CreateDispatchSecondFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The order is parsed here, before the view exists, because initViews, setListeners
            // and setViews in onViewCreated all read orderHistoryModel.
            orderHistoryModel = new Gson().fromJson(getArguments().getString("orderDetails"), OrderHistoryModel.class);
        }
        return inflater.inflate(R.layout.fragment_second_create_dispatch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, since setListeners and setViews dereference the widget fields
        // it assigns.
        initViews(view);
        setListeners();
        setViews();
    }

    private void setViews() {
        // An order_no of 1042, for example, is shown as "Order No: #1042".
        tvOrderNo.setText("Order No: #" + orderHistoryModel.getOrder_no());
        tvComanyName.setText(orderHistoryModel.getCustomer_name());
        tvAddress.setText(orderHistoryModel.getCustomer_address());
        tvPostcode.setText(orderHistoryModel.getCustomer_pincode());
        tvCity.setText(orderHistoryModel.getCustomer_city());
        tvEmail.setText(orderHistoryModel.getCustomer_email());
        tvPhone.setText(orderHistoryModel.getCustomer_phone());

    }

    private void setListeners() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("billing_address", orderHistoryModel.getCustomer_address());
        hashMap.put("billing_company_name", orderHistoryModel.getCustomer_name());
        hashMap.put("billing_phone", orderHistoryModel.getCustomer_phone());
        hashMap.put("billing_email", orderHistoryModel.getCustomer_email());
        hashMap.put("billing_city", orderHistoryModel.getCustomer_city());
        hashMap.put("billing_pincode", orderHistoryModel.getCustomer_pincode());

        {
            // The customer fields are written into billing_details so that the JSON sent to the
            // next screen, and later to the dispatch request, carries them as billing data. This
            // needs billing_details to be non-null after Gson parsing.
            orderHistoryModel.billing_details.billing_address = orderHistoryModel.getCustomer_address();
            orderHistoryModel.billing_details.billing_city = orderHistoryModel.getCustomer_city();
            orderHistoryModel.billing_details.billing_company_name = orderHistoryModel.getCustomer_name();
            orderHistoryModel.billing_details.billing_email = orderHistoryModel.getCustomer_email();
            orderHistoryModel.billing_details.billing_phone = orderHistoryModel.getCustomer_phone();
            orderHistoryModel.billing_details.billing_pincode = orderHistoryModel.getCustomer_pincode();

        }

        // The model is serialized when the button is clicked, so the JSON includes the
        // billing_details values assigned above.
        btnNext.setOnClickListener(view -> startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "create_dispatch_third")
                        .putExtra("name", "Create Dispatch")
                        .putExtra("orderDetails", new Gson().toJson(orderHistoryModel))
                , Constants.CODE_REFRESH));

        btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child result equal to CODE_REFRESH closes this
        // screen, whatever the request code.
        if (resultCode == Constants.CODE_REFRESH) {
            Intent intent = getActivity().getIntent();
            // The host activity's own launching intent is returned as the result data.
            getActivity().setResult(Constants.CODE_REFRESH, intent);
            getActivity().finish();
        }
    }

    private void initViews(View view) {
        btnNext = view.findViewById(R.id.btnSecNext);
        btnBack = view.findViewById(R.id.btnBack);
        tvComanyName = view.findViewById(R.id.etComapanyName);
        tvAddress = view.findViewById(R.id.etBilling_address);
        tvPostcode = view.findViewById(R.id.etBilling_post_code);
        tvEmail = view.findViewById(R.id.etBilling_email);
        tvCity = view.findViewById(R.id.etBilling_city);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvOrderNo = view.findViewById(R.id.tvOrderNo);
    }
}
