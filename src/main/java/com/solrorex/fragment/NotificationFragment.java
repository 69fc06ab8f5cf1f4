/*
 * Fetches and shows the signed-in user's notifications in a vertical list, once each time the view
 * is created, or shows a dialog instead when there is no internet connection. onViewCreated calls
 * initViews before fetchNotifaction because the network callbacks touch the progress bar, the list
 * and the adapter that initViews sets up. The request picks an employee or a user endpoint from
 * stored preferences. The JSON "result" array is parsed into the notifications list that the
 * adapter also reads, and the spinner is hidden again on response or failure.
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
import com.solrorex.adapter.NotificationAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.NotificationModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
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

public class NotificationFragment extends BaseFragment {

    private RecyclerView rvNotifications;

    private NotificationAdapter notificationAdapter;

    /**
     * The adapter is built over this exact list, so it is only ever changed in place and never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private ArrayList<NotificationModel> notifications = new ArrayList<>();

    /**
     * The TypeToken keeps the generic element type, so Gson builds NotificationModel objects
     * rather than generic maps.
     */
    private Type notificationType = new TypeToken<List<NotificationModel>>() {
    }.getType();

    private ProgressBar progressBar;

    MyPreferences myPreferences;

    public static NotificationFragment getInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here because onCreateView runs before onViewCreated, so the preferences exist
        // before fetchNotifaction reads them.
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Offline, no request is sent and the list stays empty behind the dialog.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchNotifaction();
        } else {
            GlobalElements.showDialog(getActivity());
        }

    }

    private void initViews(View view) {
        rvNotifications = view.findViewById(R.id.recycleview);
        progressBar = view.findViewById(R.id.pbLoading);
        notificationAdapter = new NotificationAdapter(getActivity(), notifications);
        rvNotifications.setAdapter(notificationAdapter);
        rvNotifications.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void fetchNotifaction() {
        try {
            // A detached fragment has no activity, so the UI update is skipped, but the request
            // below is still sent.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    rvNotifications.setVisibility(View.GONE);
                });
            // Each fetch asks the shared client for a fresh RequestInterface implementation.
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            // Employees have their own notification feed; other users are looked up by user id
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
                call = request.getEmployeeNotification(myPreferences.getPreferences(MyPreferences.eid));
            } else {
                call = request.getNotification(myPreferences.getPreferences(MyPreferences.uid));
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvNotifications.setVisibility(View.VISIBLE);
                            });
                        // Retrofit gives a null body for non-2xx responses, so this throws and the
                        // catch below swallows it; the spinner is already hidden and the list
                        // keeps its earlier rows.
                        String json_response = response.body().string();

                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        // An ack of 1 means success; any other value shows ack_msg as a toast, and
                        // a missing "ack" key throws JSONException into the catch.
                        if (json.getInt("ack") == 1) {
                            json.getJSONArray("result");
                            // Results replace the rows of an earlier fetch on this instance; the
                            // adapter holds this same list, so notifyDataSetChanged is enough to
                            // show the new rows.
                            notifications.clear();
                            notifications.addAll(new Gson()
                                    .fromJson(json.getJSONArray("result").toString(),
                                            notificationType));

                            notificationAdapter.notifyDataSetChanged();

                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        LogUtils.e(notifications.size() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both the spinner and the list are hidden, leaving a
                    // blank screen, and the error text is only printed to standard output.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            rvNotifications.setVisibility(View.GONE);
                        });
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
