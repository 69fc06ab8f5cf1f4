/*
 * Shows the customer terms and conditions. Once the view exists, it binds four views, shows a
 * spinner and fetches the terms in the background through RequestInterface.getTermsCondition. The
 * JSON reply is used only when ack equals 1. In that case result.customer_term_condition goes
 * through GlobalElements.fromHtml into the text view and the card is shown. An empty value hides
 * the card and shows a toast, and any other ack shows ack_msg as a toast. A network failure hides
 * both the spinner and the content area, so the screen stays blank.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.solrorex.R;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermConditionFragment extends BaseFragment {

    private TextView termConditionTxt;
    private ProgressBar progressBar;
    private LinearLayout llMain;
    private CardView cvTerms;

    public static TermConditionFragment getInstance() {
        return new TermConditionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_term_condition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run before getTerms, because the visibility switch and the request
        // callbacks use the fields it fills.
        initViews(view);
        getTerms();
    }

    private void initViews(View view) {
        termConditionTxt = view.findViewById(R.id.term_condition_txt);
        progressBar = view.findViewById(R.id.pbLoading);
        llMain = view.findViewById(R.id.llMain);
        // The card is looked up by the cvOrderItem id. If the layout lacks that id, cvTerms stays
        // null and the success branch throws inside the try, so the terms are never shown.
        cvTerms = view.findViewById(R.id.cvOrderItem);
    }

    private void getTerms() {
        try {
            // A detached fragment gets null from getActivity, so the visibility switch is skipped,
            // but the request is still sent.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    llMain.setVisibility(View.GONE);
                });
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getTermsCondition();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                // The spinner is cleared and the content area shown before the
                                // body is parsed, so the area stays visible even when the parsing
                                // below fails.
                                progressBar.setVisibility(View.GONE);
                                llMain.setVisibility(View.VISIBLE);
                            });
                        // body() is null for non-2xx replies. The NullPointerException that
                        // follows, like a JSON error or a missing key, goes to the catch and only
                        // prints a stack trace, with no message to the user.
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            if (!Validation.isNullOrEmpty(result.getString("customer_term_condition"))) {
                                // The "" + prefix turns whatever fromHtml returns into a String
                                // through toString before it reaches setText.
                                termConditionTxt.setText("" + GlobalElements.fromHtml("" + result.getString("customer_term_condition")));
                                cvTerms.setVisibility(View.VISIBLE);
                            } else {
                                cvTerms.setVisibility(View.GONE);
                                ToastUtils.makeToast(getActivity(), "Terms and conditions not found!!");
                            }
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            // Unlike the response path, a failure keeps llMain hidden.
                            llMain.setVisibility(View.GONE);
                        });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
