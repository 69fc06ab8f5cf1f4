/*
 * Loads the customer details for the user id saved in preferences, keeps only the branch whose id
 * matches the saved branch id, and shows it in a vertical list. onCreateView inflates the layout
 * and creates the preferences helper, and onViewCreated wires the list before starting the
 * request. The callback refills the same `data` list that the adapter holds and then notifies the
 * adapter. The progress bar stays visible until a response or a failure arrives; after a failure,
 * both the spinner and the list stay hidden.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.PremisesInformationAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.PremisesInformationModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremisesInformationFragment extends  BaseFragment{

    ProgressBar progressBar;
    /**
     * The adapter receives this exact instance in initViews and the callback refills it in place,
     * so reassigning the field would leave the adapter showing the old list.
     */
    ArrayList<PremisesInformationModel> data = new ArrayList<>();
    PremisesInformationAdapter adapter;
    MyPreferences myPreferences;
    private RecyclerView recycleview;

    public PremisesInformationFragment() {
    }

    public static PremisesInformationFragment getInstance() {
        return new PremisesInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premises_information, container, false);
        // This is created before onViewCreated starts the request, which reads uid and branch_id
        // from it.
        myPreferences = new MyPreferences(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before getPremisesInformation, because the request code uses progressBar,
        // recycleview and adapter.
        initViews(view);

        getPremisesInformation();
    }

    private void initViews(View view) {

        recycleview = view.findViewById(R.id.recycleview);
        progressBar = view.findViewById(R.id.pbLoading);
        adapter = new PremisesInformationAdapter(getActivity(),data);
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recycleview.setAdapter(adapter);
    }

    private void getPremisesInformation() {
        try {
            // getActivity() returns null once the fragment is detached, and in that case the
            // visibility changes are skipped.
            if(getActivity()!=null) {
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    recycleview.setVisibility(View.GONE);
                });
            }
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // The saved uid is the only argument sent with the request.
            Call<ResponseBody> call = request.getcustomerDetail(myPreferences.getPreferences(MyPreferences.uid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                recycleview.setVisibility(View.VISIBLE);
                            });
                        }
                        // The body is parsed by hand with org.json; a missing key or bad JSON
                        // throws into the catch below, which only prints the trace and skips the
                        // adapter notify.
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);

                        // An ack of 1 means the result is used; any other value shows the server's
                        // ack_msg as a toast.
                        if (json.getInt("ack") == 1) {
                            JSONArray customer_branch = json.getJSONObject("result").getJSONArray("customer_branch");
                            // The list is cleared before refilling so that a repeated request does
                            // not append duplicates.
                            data.clear();
                            for (int i = 0; i < customer_branch.length(); i++) {
                                JSONObject c = customer_branch.getJSONObject(i);
                                // Ids are compared case-insensitively; for example, with branches
                                // "3", "7" and "9" and a saved branch_id of "7", only one model is
                                // added, and none if nothing matches.
                                if(c.getString("id").equalsIgnoreCase(myPreferences.getPreferences(MyPreferences.branch_id))) {
                                    PremisesInformationModel premises = new PremisesInformationModel();
                                    premises.setId(c.getString("id"));
                                    premises.setName(c.getString("branch_name"));
                                    premises.setEmail(c.getString("email"));
                                    premises.setAddress(c.getString("address"));
                                    premises.setPhone(c.getString("phone"));
                                    premises.setCity(c.getString("city"));
                                    premises.setCountry(c.getString("country"));
                                    data.add(premises);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The kept list is logged as JSON.
                            LogUtils.e(new Gson().toJson(data));

                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(() -> {
                            // Unlike onResponse, this also hides the list, so the screen shows
                            // neither the spinner nor the data.
                            progressBar.setVisibility(View.GONE);
                            recycleview.setVisibility(View.GONE);
                        });
                    }

                }
            });
        } catch (Exception e) {
            // Errors while building or enqueuing the call are only printed, which leaves the
            // progress bar visible.
            e.printStackTrace();
        }
    }
}
