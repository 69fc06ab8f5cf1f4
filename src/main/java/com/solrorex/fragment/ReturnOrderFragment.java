/*
 * Lists the user's return records, and lets each one be opened in detail, have its document
 * downloaded, or have a downloaded copy opened as a PDF. onViewCreated builds the list and
 * adapter, fetches the records when a connection is available, and registers this fragment on
 * resultReciver. The download callback passes that receiver to DownloadService, whose results
 * arrive in onReceiveResult and flag the matching record. checkIfInfoDownloded also sets the
 * downloaded state after each load, by looking for each record's file under
 * GlobalElements.directory on external storage.
 */
package com.solrorex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.ReturnOrderAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.ReturnHistoryModel;
import com.solrorex.service.DownloadResultReciver;
import com.solrorex.service.DownloadService;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReturnOrderFragment extends BaseFragment implements DownloadResultReciver.Receiver{

    private RecyclerView rvOrders;
    private ProgressBar progressBar;
    MyPreferences myPreferences;
    private ReturnOrderAdapter orderAdapter;
    /**
     * Taken from the eid preference when present, else from uid, else left null.
     */
    private String uid = null;
    /**
     * The adapter holds this instance; it is refilled in place, and its isDownloded flags are set
     * directly on the records.
     */
    private ArrayList<ReturnHistoryModel> returnHistory = new ArrayList<>();
    private Type returnType = new TypeToken<List<ReturnHistoryModel>>() {}.getType();

    String pathName;
    public DownloadResultReciver resultReciver;

    public static ReturnOrderFragment getInstance() {
        return new ReturnOrderFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_order, container, false);
        myPreferences = new MyPreferences(getActivity());

        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            uid = myPreferences.getPreferences(MyPreferences.eid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        }

        // new Handler() binds to the Looper of the calling thread, the main thread during
        // onCreateView.
        resultReciver = new DownloadResultReciver(new Handler());

        return  view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchReturnOrders();
        } else {
            GlobalElements.showDialog(getActivity());
        }
        // Registering after the fetch starts is early enough, because the receiver only reaches
        // DownloadService when a download is tapped.
        resultReciver.setReceiver(this);

    }

    private void fetchReturnOrders() {
        try {

            // Shows the spinner and hides the list while the request runs; onResponse swaps them
            // back.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {

                    progressBar.setVisibility(View.VISIBLE);
                    rvOrders.setVisibility(View.GONE);

                });


            final RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.getReturnItem();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvOrders.setVisibility(View.VISIBLE);
                            });
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        // The list is cleared before the ack check, so an ack other than 1 leaves
                        // an empty list plus a toast of the server's ack_msg.
                        returnHistory.clear();
                        if (json.getInt("ack") == 1) {

                            // Here result is itself the array of records, unlike the detail call
                            // in ReturnDetailFragment, which reads result.items.
                            returnHistory.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), returnType));

                            orderAdapter.notifyDataSetChanged();
                            // Runs after the list is filled, so each new record can be flagged
                            // from files already on the device.
                            checkIfInfoDownloded();
                        }else{
                            ToastUtils.makeToast(getActivity(),json.getString("ack_msg"));
                        }

                        LogUtils.e(new Gson().toJson(returnHistory));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);

                        });
                    System.out.print("error" + t.getMessage());
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkIfInfoDownloded() {
        for (int i=0;i<returnHistory.size();i++){

            // The file name is everything from the last "/" of path, slash included, so
            // "a/b/r12.pdf" gives "/r12.pdf". A path without "/" makes substring(-1) throw, which
            // ends the loop and lands in onResponse's catch.
            pathName = returnHistory.get(i).path.substring(returnHistory.get(i).path.lastIndexOf("/"));

            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),GlobalElements.directory+"/"+pathName);

            // Only sets the flag to true and never clears it.
            if(folder.exists()){

                returnHistory.get(i).isDownloded = true;

            }
        }
        orderAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {

        rvOrders = view.findViewById(R.id.rvOrders);
        progressBar = view.findViewById(R.id.pbLoading);

        orderAdapter = new ReturnOrderAdapter(getActivity(), returnHistory,
                (position, data) -> {

                    ReturnHistoryModel returnModel = (ReturnHistoryModel) data;

                    Log.e("returnModel::",new Gson().toJson(returnModel));

                    // The record travels as JSON under "returnDetail", the same key
                    // ReturnDetailFragment decodes from its arguments.
                    startActivity(new Intent(getActivity(), TransportActivity.class)
                            .putExtra("destination", "return_info")
                            .putExtra("name", "Return Details")
                            .putExtra("returnDetail",new Gson().toJson(returnModel)));
                }, (position, data) -> {

                ReturnHistoryModel returnModel = (ReturnHistoryModel) data;

                String pathName = returnModel.path.substring(returnModel.path.lastIndexOf("/"));
            try{

                ToastUtils.makeToast(getActivity(),"Download Started");

                Intent intent = new Intent(getActivity(), DownloadService.class);
                // Joining with "" turns a null value into the text "null" rather than a null
                // extra. The receiver goes in under "receiverTag" so the service can report back
                // to onReceiveResult.
                intent.putExtra("file_url", "" + returnModel.path);
                intent.putExtra("file_name", "" + pathName);
                intent.putExtra("receiverTag", resultReciver);
                getActivity().startService(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        },(position,data)->{

            ReturnHistoryModel returnModel = (ReturnHistoryModel) data;

            String pathName = returnModel.path.substring(returnModel.path.lastIndexOf("/"));

            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),GlobalElements.directory+"/"+pathName);

            // Nothing happens unless the file exists at the same location checkIfInfoDownloded
            // checks.
            if(folder.exists()){

                Uri uri;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(folder);
                } else {
                    uri = FileProvider.getUriForFile(getActivity(), "com.solrorex.provider", folder);

                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app open the content URI. If no
                // PDF viewer is installed, startActivity throws ActivityNotFoundException, which
                // is only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("error", e.getMessage());
                }
            }

        });

        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvOrders.setAdapter(orderAdapter);


    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Records are matched by comparing their whole path, ignoring case, with the "filePath"
        // extra, so a row changes only if the service reports back the same URL it was given as
        // file_url.
        if (resultData != null) {
            Log.e("resultData::", resultData.getString("fileName"));

            String path = resultData.getString("filePath");

            resultData.getString("fileName");

            for (ReturnHistoryModel returnModel : returnHistory){

                if(returnModel.path.equalsIgnoreCase(path)){

                    returnModel.isDownloded = true;

                }

            }

            LogUtils.e(new Gson().toJson(returnHistory));

            // Refreshes every row so the adapter redraws the newly flagged records.
            orderAdapter.notifyDataSetChanged();
        }

    }
}
