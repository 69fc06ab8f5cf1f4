/*
 * Shows a customer's business, owner and trade details as read-only form fields filled from a
 * server lookup. After the view is created, initViews binds every field and immediately queues the
 * request, then onViewCreated disables each field so the screen is display-only. The request uses
 * the uid stored in preferences; the progress bar is shown and the main layout hidden until a
 * reply arrives. A success ack copies values from the result object into the inputs, any other ack
 * clears them and shows the server message, and a network failure leaves both the progress bar and
 * the main layout hidden.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solrorex.R;
import com.solrorex.base.BaseFragment;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.utils.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasicInformationFragment extends BaseFragment{

    /**
     * Twenty-two inputs grouped by section (eight business, seven owner, seven trade); each is
     * filled from one key of the result object and disabled after binding.
     */
    private EditText bussinessName,bussinessApplicant,bussinessCity,bussinessPostCode,bussinessAddress,bussinessEmail,
    bussinessTel,bussinessCell,ownerName,ownerDesignation,ownerPostCode,ownerAddress,ownerEmail,ownerTel,ownerCell
    ,tradeName,tradeAddress,tradePostCode,tradeCreditLimit,tradeCreditLimitDay,tradeDiscount,tradePreffredTransport;
    private ProgressBar progressBar;
    private LinearLayout llMain;
    private MyPreferences myPreferences;

    public static BasicInformationFragment getInstance() {
        return new BasicInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_basic_information, container, false);
        // Created before the view is returned because onViewCreated calls initViews, which calls
        // getBasicInformation, which reads the stored uid through this object.
        myPreferences = new MyPreferences(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Disabling keeps every field display-only while setText in the response callback can
        // still fill it; the request was already queued by initViews, so this runs while the call
        // is in flight.
        bussinessName.setEnabled(false);
        bussinessApplicant.setEnabled(false);
        bussinessAddress.setEnabled(false);
        bussinessCell.setEnabled(false);
        bussinessCity.setEnabled(false);
        bussinessEmail.setEnabled(false);
        bussinessPostCode.setEnabled(false);
        bussinessTel.setEnabled(false);
        ownerName.setEnabled(false);
        ownerAddress.setEnabled(false);
        ownerCell.setEnabled(false);
        ownerDesignation.setEnabled(false);
        ownerEmail.setEnabled(false);
        ownerPostCode.setEnabled(false);
        ownerTel.setEnabled(false);
        tradeAddress.setEnabled(false);
        tradeCreditLimit.setEnabled(false);
        tradeCreditLimitDay.setEnabled(false);
        tradeDiscount.setEnabled(false);
        tradeName.setEnabled(false);
        tradePostCode.setEnabled(false);
        tradePreffredTransport.setEnabled(false);

    }

    private void initViews(View view) {
        bussinessName=view.findViewById(R.id.bussiness_name);
        bussinessApplicant=view.findViewById(R.id.bussiness_applicant);
        bussinessCity=view.findViewById(R.id.bussiness_city) ;
        bussinessPostCode=view.findViewById(R.id.bussiness_post_code);
        bussinessAddress= view.findViewById(R.id.bussiness_address);
        bussinessEmail=view.findViewById(R.id.bussiness_email);
        bussinessTel=view.findViewById(R.id.bussiness_tel);
        bussinessCell= view.findViewById(R.id.bussiness_cell);
        ownerName= view.findViewById(R.id.owner_name);
        ownerDesignation=view.findViewById(R.id.owner_designation);
        ownerPostCode=view.findViewById(R.id.owner_post_code);
        ownerAddress=view.findViewById(R.id.owner_address);
        ownerEmail=view.findViewById(R.id.owner_email);
        ownerTel=view.findViewById(R.id.owner_tel);
        ownerCell=view.findViewById(R.id.owner_cell);
        tradeName=view.findViewById(R.id.trade_name);
        tradeAddress=view.findViewById(R.id.trade_address);
        tradePostCode=view.findViewById(R.id.trade_post_code);
        tradeCreditLimit=view.findViewById(R.id.trade_credit_limit);
        tradeCreditLimitDay=view.findViewById(R.id.trade_credit_limit_day);
        tradeDiscount=view.findViewById(R.id.trade_discount);
        tradePreffredTransport=view.findViewById(R.id.trade_preffred_transport);
        progressBar = view.findViewById(R.id.pbLoading);
        llMain = view.findViewById(R.id.llMain);
        // The request starts here, so every field above must already be bound; the callback writes
        // into them directly without further lookups.
        getBasicInformation();
    }

    private void getBasicInformation() {
        try {
            // The activity check avoids calling runOnUiThread after the fragment has been
            // detached; the spinner stays visible and the form hidden until a callback arrives.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    llMain.setVisibility(View.GONE);
                });
            }
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Looks up the customer by the uid saved in preferences.
            Call<ResponseBody> call = request.getcustomerDetail(myPreferences.getPreferences(MyPreferences.uid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The loading state ends before parsing, so even an unparsable body leaves
                        // the form visible with whatever it held.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                llMain.setVisibility(View.VISIBLE);
                            });
                        }
                        String strResponse = response.body().string();
                        JSONObject json = new JSONObject(strResponse);
                        // On ack 1 each input takes one string from result; the JSON keys differ
                        // from the field names, for example pincode fills the business post code,
                        // owner_pincode the owner post code and transport_by the preferred
                        // transport field. getString throws when a key is absent, which skips
                        // every field after it and lands in the catch.
                        if (json.getInt("ack") == 1) {
                            JSONObject jsonObject=json.getJSONObject("result");
                            bussinessName.setText(jsonObject.getString("name"));
                            bussinessApplicant.setText(jsonObject.getString("applicant"));
                            bussinessAddress.setText(jsonObject.getString("address"));
                            bussinessCell.setText(jsonObject.getString("cellphone"));
                            bussinessCity.setText(jsonObject.getString("city"));
                            bussinessEmail.setText(jsonObject.getString("email"));
                            bussinessPostCode.setText(jsonObject.getString("pincode"));
                            bussinessTel.setText(jsonObject.getString("telephone"));
                            ownerName.setText(jsonObject.getString("owner_name"));
                            ownerAddress.setText(jsonObject.getString("owner_address"));
                            ownerCell.setText(jsonObject.getString("owner_cellphone"));
                            ownerDesignation.setText(jsonObject.getString("owner_designation"));
                            ownerEmail.setText(jsonObject.getString("owner_email"));
                            ownerPostCode.setText(jsonObject.getString("owner_pincode"));
                            ownerTel.setText(jsonObject.getString("owner_telephone"));
                            tradeAddress.setText(jsonObject.getString("trade_address"));
                            tradeCreditLimit.setText(jsonObject.getString("credit_limit"));
                            tradeCreditLimitDay.setText(jsonObject.getString("credit_limit_days"));
                            tradeDiscount.setText(jsonObject.getString("discount"));
                            tradeName.setText(jsonObject.getString("trade_name"));
                            tradePostCode.setText(jsonObject.getString("trade_pincode"));
                            tradePreffredTransport.setText(jsonObject.getString("transport_by"));

                        } else {
                            bussinessName.setText("");
                            bussinessApplicant.setText("");
                            bussinessAddress.setText("");
                            bussinessCell.setText("");
                            bussinessCity.setText("");
                            bussinessEmail.setText("");
                            bussinessPostCode.setText("");
                            bussinessTel.setText("");
                            ownerName.setText("");
                            ownerAddress.setText("");
                            ownerCell.setText("");
                            ownerDesignation.setText("");
                            ownerEmail.setText("");
                            ownerPostCode.setText("");
                            ownerTel.setText("");
                            tradeAddress.setText("");
                            tradeCreditLimit.setText("");
                            tradeCreditLimitDay.setText("");
                            tradeDiscount.setText("");
                            tradeName.setText("");
                            tradePostCode.setText("");
                            tradePreffredTransport.setText("");
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both the spinner and the form are hidden, leaving an
                    // empty screen with no message shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            llMain.setVisibility(View.GONE);
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
