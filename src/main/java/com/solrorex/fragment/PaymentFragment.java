/*
 * Shows the payments tied to the stored employee eid and lets a tapped payment be given a new
 * payment type. The floating button opens the add-payment screen through TransportActivity. The
 * list is fetched once the view exists, after a status change the server accepts, and after a
 * child screen returns with result code CODE_REFRESH. The shared payments list backs the adapter,
 * so each fetch clears and refills it in place.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.PaymentAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.Payment;
import com.solrorex.utils.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

/**
 * Lists the logged-in employee's payments, changes a payment's type (and with it its status) and
 * opens the add-payment screen, reloading when it reports CODE_REFRESH.
 */
public class PaymentFragment extends BaseFragment {

    /**
     * Both the dialog labels and the values sent to the server come from here; dialog item index i
     * sends PAYMENT_TYPES[i], for example 1 sends "Online".
     */
    private static final String[] PAYMENT_TYPES = {"Cash", "Online", "Cheque"};

    private MyPreferences myPreferences;
    private RecyclerView rvPayment;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    private PaymentAdapter paymentAdapter;
    /**
     * Owned by this fragment and handed to PaymentAdapter, so clearing and refilling it plus
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<Payment> payments = new ArrayList<>();
    private Type paymentType = new TypeToken<List<Payment>>() {
    }.getType();

    public static PaymentFragment getInstance() {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        fab.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "add_payment")
                .putExtra("name", "Add Payment"), Constants.CODE_REFRESH));
        if (GlobalElements.isConnectingToInternet(getActivity()))
            fetchPayments();
        else
            GlobalElements.showDialog(getActivity());
    }

    private void initViews(View view) {
        rvPayment = view.findViewById(R.id.rvPayment);
        progressBar = view.findViewById(R.id.pbLoading);
        fab = view.findViewById(R.id.fab);

        // A row tap does not open a detail screen; it opens the payment-type chooser for that
        // row's Payment.
        paymentAdapter = new PaymentAdapter(getActivity(), payments, (position, data) -> selectPaymentType((Payment) data));
        rvPayment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvPayment.setAdapter(paymentAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This tests the result code, so the add-payment screen has to set CODE_REFRESH for the
        // list to reload.
        if (resultCode == Constants.CODE_REFRESH) {
            fetchPayments();
        }
    }

    private void selectPaymentType(Payment payment) {
        // The dialog has no cancel button; dismissing it sends nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle("Select payment type")
                .setItems(PAYMENT_TYPES, (dialog, which) -> changePaymentStatus(payment, PAYMENT_TYPES[which]))
                .show();
    }

    private void fetchPayments() {
        try {
            // The list is hidden while loading and shown again when a response arrives.
            progressBar.setVisibility(View.VISIBLE);
            rvPayment.setVisibility(View.GONE);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // An empty eid is still sent; whatever the server returns for it decides the list.
            Call<ResponseBody> call = request.getPayment(myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        rvPayment.setVisibility(View.VISIBLE);
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("payments", json_response);
                        // The list is cleared before ack is checked, so a response whose ack is
                        // not 1 shows an empty list.
                        payments.clear();
                        if (json.getInt("ack") == 1) {
                            payments.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), paymentType));
                        }
                        paymentAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changePaymentStatus(Payment payment, String type) {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // The request sends the payment id, its branch cbid, the chosen type string and the
            // acting employee's eid.
            Call<ResponseBody> call = request.changePaymentStatus(payment.id, payment.cbid, type,
                    myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("payment_status", json_response);
                        // The server message is shown either way; the list is reloaded only when
                        // ack is 1.
                        ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        if (json.getInt("ack") == 1) {
                            fetchPayments();
                        }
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
}
