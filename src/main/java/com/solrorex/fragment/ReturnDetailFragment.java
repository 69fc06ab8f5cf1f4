/*
 * Shows one return record passed in as JSON, then loads its line items from the server.
 * onCreateView decodes the "returnDetail" argument into returnHistoryModel. onViewCreated then
 * wires the views, fills the header labels from that model and starts an asynchronous request. The
 * request's callback refills returnItems, the same list instance that ReturnOrderItemAdapter
 * holds. The model must exist before onViewCreated, because setupData and fetchReturnItems both
 * read its fields.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ReturnOrderItemAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.ReturnHistoryModel;
import com.solrorex.object.ReturnItem;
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

public class ReturnDetailFragment extends BaseFragment {

    private TextView tvReturnNo,tvDate,tvStatus,tvTotal;
    private RecyclerView rvItems;
    private MyPreferences myPreferences;
    private ReturnOrderItemAdapter orderAdapter;
    /**
     * The adapter shares this list by reference, so it is changed in place with clear/addAll;
     * notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<ReturnItem> returnItems = new ArrayList<>();
    /**
     * Gson needs the full generic type to build ReturnItem objects; with a raw List it would
     * produce maps instead.
     */
    private Type returnType = new TypeToken<List<ReturnItem>>() {}.getType();
    private ReturnHistoryModel returnHistoryModel;

    public static ReturnDetailFragment getInstance() {

        return new ReturnDetailFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_details, container, false);

        myPreferences = new MyPreferences(getActivity());

        // Without arguments the model stays null, and setupData then fails on its first field
        // access, so callers must supply the "returnDetail" string.
        if (getArguments() != null) {

            returnHistoryModel = new Gson().fromJson(getArguments().getString("returnDetail"), ReturnHistoryModel.class);

        }

        Log.e("returnModel::",new Gson().toJson(returnHistoryModel));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: setupData writes to the TextViews it looks up, and the fetch
        // callback notifies the adapter it creates.
        initViews(view);
        setupData();
        fetchReturnItems();
    }

    private void fetchReturnItems() {
        try {

            final RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            // All three request values come from the model decoded in onCreateView: eid, the
            // return id and vehical_id.
            Call<ResponseBody> call = request.getReturnDetails(returnHistoryModel.eid,returnHistoryModel.id,returnHistoryModel.vehical_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        // The list is cleared before the ack check, so a reply with ack other than
                        // 1 leaves it empty. A reply with no body or with malformed JSON throws
                        // before this point, and the old rows stay.
                        returnItems.clear();
                        if (json.getInt("ack") == 1) {

                            // The items sit under result.items; the array is turned back into a
                            // string so Gson can map it with returnType.
                            returnItems.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("items").toString(), returnType));

                            orderAdapter.notifyDataSetChanged();
                        }

                        LogUtils.e(new Gson().toJson(returnItems));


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

    private void setupData() {
        // Fields are shown as received with two exceptions: the date goes from the dd-MM-yyyy
        // source pattern to the dd MMM, yyyy display pattern, and the total gets the currency
        // symbol in front of the GlobalElements.df output.
        tvReturnNo.setText("#"+returnHistoryModel.return_no);
        tvDate.setText(GlobalElements.formatDate(returnHistoryModel.created_date,"dd-MM-yyyy","dd MMM, yyyy"));
        tvStatus.setText(returnHistoryModel.status_slug);
        tvTotal.setText(GlobalElements.getCurrencySymbol()+GlobalElements.df.format(returnHistoryModel.total_amount));

    }

    private void initViews(View view) {

        tvReturnNo = view.findViewById(R.id.tvReturnNo);
        tvDate = view.findViewById(R.id.tvDate);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvTotal = view.findViewById(R.id.tvTotal);

        rvItems = view.findViewById(R.id.rvItems);
        orderAdapter = new ReturnOrderItemAdapter(getActivity(), returnItems);

        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvItems.setAdapter(orderAdapter);

    }
}
