/*
 * Lists dispatch records for a date range and lets the user download, open or inspect each one.
 * onViewCreated binds the views and sets the range to the last eight days. It then wires the two
 * date pickers and runs fetchDispatches, which sends the range to one of two endpoints depending
 * on whether an employee id is stored. Each response refills dispatches, checkIfInfoDownloded
 * marks rows whose PDF already exists on disk, and the rows are copied into feed, the list the
 * adapter renders. Downloads run in DownloadService, which reports back through resultReciver to
 * onReceiveResult, and that method flags the matching row and refreshes the list again.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.InvoicesAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.DispatchDetailInifoModel;
import com.solrorex.service.DownloadResultReciver;
import com.solrorex.service.DownloadService;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the receiver callback so the download service can report finished files back to this
 * screen.
 */
public class DispatchHistoryFragment extends BaseFragment implements DownloadResultReciver.Receiver{

    private RecyclerView rvDispatch;
    private InvoicesAdapter dispatchAdapter;
    private ProgressBar progressBar;
    private RelativeLayout llFromDate,llToDate;
    private TextView tvFromDate,tvToDate;

    private MyPreferences myPreferences;
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    private SimpleDateFormat dateFormatter;
    private String fromDate = "" , toDate = "";

    /**
     * Rows from the last parsed response, and where the downloaded flags are written. feed is a
     * copy of these rows handed to the adapter, so every change must be copied across before
     * notifyDataSetChanged.
     */
    private ArrayList<DispatchDetailInifoModel> dispatches = new ArrayList<>();
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Gson needs this reflective Type to deserialize the JSON array into a typed list instead of a
     * list of maps.
     */
    private Type dispatchType = new TypeToken<List<DispatchDetailInifoModel>>(){}.getType();
    /**
     * Created in onCreateView and put into each download intent; its receiver is set to this
     * fragment in onViewCreated.
     */
    public DownloadResultReciver resultReciver;

    public static DispatchHistoryFragment getInstance(){
        return new DispatchHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dispatch_history, container, false);
        myPreferences = new MyPreferences(getActivity());
        // The Handler is created on the thread running onCreateView, which is the main thread for
        // fragment callbacks.
        resultReciver = new DownloadResultReciver(new Handler());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
        // Offline, only the dialog is shown and the list stays empty, but picking a date later
        // calls fetchDispatches without checking the connection.
        if(GlobalElements.isConnectingToInternet(getActivity())) {
            fetchDispatches();
        }else{
            GlobalElements.showDialog(getActivity());
        }
        resultReciver.setReceiver(this);
    }

    /**
     * Sets the default range, from eight days before today to today. The yyyy-MM-dd strings go to
     * the server and the dd/MM/yyyy strings to the labels. For a today of the 10th, from becomes
     * the 2nd, and Calendar.add rolls into the previous month when needed. fromCalendar is a
     * field, so each call moves it back another eight days from wherever it stands.
     */
    private void updateViews(){
        fromCalendar.add(Calendar.DAY_OF_MONTH, -8);
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis() , "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis() , "yyyy-MM-dd");
        tvToDate.setText("To: "+GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis() , "dd/MM/yyyy"));
        tvFromDate.setText("From: "+GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis() , "dd/MM/yyyy"));
    }

    /**
     * Picker callbacks receive a zero-based month, hence m+1, padded to two digits: month index 2
     * and day 5 give -03-05, matching the yyyy-MM-dd form built in updateViews. Each pick
     * refetches at once.
     */
    private void setListeners(){
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy" , Locale.US);
        llFromDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDay = d;
                toMonth = m;
                toYear = y;
                fromDate = y+"-"+String.format("%02d",(m+1))+"-"+String.format("%02d",d);
                // Only year, month and day change here; the time of day stays. This calendar is
                // also the minimum offered by the to picker.
                fromCalendar.set(y,m,d);
                tvFromDate.setText("From: "+GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis() , "dd/MM/yyyy"));
                fetchDispatches();
            }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // The from picker is capped at the current to date and the to picker starts no earlier
            // than the current from date, so the dialogs cannot produce an inverted range.
            if(!Validation.isNullOrEmpty(toDate)) {
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
            }
        });
        llToDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDay = d;
                toMonth = m;
                toYear = y;
                // Mirrors the from picker for the end of the range.
                toDate = y+"-"+String.format("%02d",(m+1))+"-"+String.format("%02d",d);
                toCalendar.set(y,m,d);
                tvToDate.setText("To: "+GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis() , "dd/MM/yyyy"));
                fetchDispatches();
            }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            if(!Validation.isNullOrEmpty(fromDate)) {
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
            }
        });
    }

    int toDay , toMonth , toYear , fromDay , fromMonth , fromYear;

    private void initViews(View view){
        rvDispatch = view.findViewById(R.id.rvDispatch);
        progressBar = view.findViewById(R.id.pbLoading);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);

        // Four callbacks are passed in this order: start a download, open the downloaded PDF, open
        // the detail screen, and a fourth that does nothing here.
        dispatchAdapter = new InvoicesAdapter(getActivity(), feed, false, (position, data) -> {
            DispatchDetailInifoModel dispatchModel = (DispatchDetailInifoModel) data;
            // pathName keeps the leading '/' of the last path segment, e.g. /print.php?id=5&t=1.
            // It names the file under the older storage directory below Android 11.
            String pathName = dispatchModel.path.substring(dispatchModel.path.lastIndexOf("/"));
            try {
                ToastUtils.makeToast(getActivity(), "Download Started");
                Intent intent = new Intent(getActivity(), DownloadService.class);
                intent.putExtra("file_url", "" + dispatchModel.path);
                intent.putExtra("file_name", "" + pathName);
                // The receiver travels inside the intent so the service can report completion to
                // onReceiveResult.
                intent.putExtra("receiverTag", resultReciver);
                getActivity().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (position, data) -> {
            DispatchDetailInifoModel dispatchModel = (DispatchDetailInifoModel) data;
            String pathName = dispatchModel.path.substring(dispatchModel.path.lastIndexOf("/"));
            String new_string = null;
            try {
                URL url = new URL(dispatchModel.path);

                // Build the local file name from the script name (php -> pdf) plus the query before the last '&'
                String quaryname= url.getQuery();
                // Worked example for a last segment print.php?id=5&t=1: the query is id=5&t=1, the
                // part before the last '&' is id=5, the name becomes print.pdf?id=5&t=1, cutting
                // at '?' gives print.pdf, and the result is printid=5.pdf. replace changes every
                // php in the segment, query included. Any failure leaves new_string null.
                int lastindex = quaryname.lastIndexOf('&');
                String id= quaryname.substring(0 , lastindex);

                File f= new File(""+url);
                String nm= f.getName().replace("php" , "pdf");
                int index= nm.lastIndexOf('?');
                String name = nm.substring(0,index);
                new_string = (name.substring(0, name.lastIndexOf("."))+(id)+(name.substring(name.lastIndexOf("."))));

            }catch (Exception e){
                e.printStackTrace();
            }
            File folder;
            // From Android 11 the file is looked up in the public Downloads folder under the
            // derived name. Earlier versions look under GlobalElements.directory on external
            // storage using the raw last segment. These paths must stay identical to those in
            // checkIfInfoDownloded, or rows marked as downloaded will not open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + new_string);
            }else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        GlobalElements.directory + "/" +pathName);
            }
            // If no file exists at that path the tap does nothing.
            if (folder.exists()) {
                Uri uri;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(folder);
                }else{
                    uri = FileProvider.getUriForFile(getActivity(), "com.solrorex.provider", folder);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // With no app able to view PDFs the exception is only logged.
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    Log.e("error" , e.getMessage());
                }
            }
        }, (position, data) -> {
            DispatchDetailInifoModel detailInifoModel = (DispatchDetailInifoModel) data;
            // Opens TransportActivity at the distpatch_detail destination, passing the row's
            // order_id and a from_dispatch flag.
            startActivity(new Intent(getActivity(), TransportActivity.class).putExtra("destination" , "distpatch_detail")
                    .putExtra("name", "Dispatches").putExtra("order_id",detailInifoModel.order_id).putExtra("from_dispatch", true));
        }, (position, data) -> {

        });
        rvDispatch.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvDispatch.setAdapter(dispatchAdapter);
    }

    /**
     * Shows the spinner, requests the range held in fromDate and toDate, and refreshes the list
     * when the response arrives. Earlier calls are not cancelled, so the last response to arrive
     * decides the rows shown.
     */
    private void fetchDispatches(){
        try{
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    rvDispatch.setVisibility(View.GONE);
                });
            }
            LogUtils.e(myPreferences.getPreferences(MyPreferences.uid));
            LogUtils.e(myPreferences.getPreferences(MyPreferences.branch_id));
            LogUtils.e(fromDate);
            LogUtils.e(toDate );

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call ;
            // A stored employee id selects the employee endpoint, which takes only the dates.
            // Otherwise the stored uid and branch_id are sent along with the dates.
            if(!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
                call = request.getEmployeeDispatches( fromDate , toDate );
            }else{
                call = request.getDispatches(myPreferences.getPreferences(MyPreferences.uid) , myPreferences.getPreferences(MyPreferences.branch_id) , fromDate , toDate );
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvDispatch.setVisibility(View.VISIBLE);
                            });
                        }
                        // Retrofit gives a null body for an error response. The resulting
                        // exception lands in the catch before dispatches is cleared, so the
                        // previous rows stay on screen.
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        // The list is cleared before checking ack, so a non-1 ack shows no rows.
                        dispatches.clear();
                        // result is read only when ack is 1. A missing ack key throws a
                        // JSONException into the catch.
                        if(json.getInt("ack")==1) {
                            dispatches.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), dispatchType));
                        }
                        // Marks the rows already on disk and copies them into feed; this is where
                        // a fetch result reaches the adapter.
                        checkIfInfoDownloded();
                        Log.e("dispatches:" , new Gson().toJson(dispatches));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both the spinner and the list are hidden, so the screen
                    // stays blank until the next date pick.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            rvDispatch.setVisibility(View.GONE);
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Recomputes each row's downloaded flag from the filesystem, using the same names as the open
     * action. Flags are only ever set to true here. Rows are new Gson objects on each fetch, so a
     * true flag does not carry over from an earlier fetch.
     */
    private void checkIfInfoDownloded(){

        for (int i = 0; i < dispatches.size(); i++) {
            String pathName = dispatches.get(i).path.substring(dispatches.get(i).path.lastIndexOf("/"));
            String new_string = null;
            try {
                URL url = new URL(dispatches.get(i).path);

                // Build the local file name from the script name (php -> pdf) plus the query before the last '&'
                String quaryname= url.getQuery();
                int lastindex = quaryname.lastIndexOf('&');
                String id= quaryname.substring(0 , lastindex);

                File f= new File(""+url);
                String nm= f.getName().replace("php" , "pdf");
                int index= nm.lastIndexOf('?');
                String name = nm.substring(0,index);
                new_string = (name.substring(0, name.lastIndexOf("."))+(id)+(name.substring(name.lastIndexOf("."))));
            }catch (Exception e){
                // As in the open action, a path with no query or no '&' leaves new_string null,
                // and the row is simply not marked as downloaded.
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + new_string);
                if (folder.exists()) {
                    dispatches.get(i).isDownloded = true;
                }
            } else {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        GlobalElements.directory + "/" + pathName );
                if (folder.exists()) {
                    dispatches.get(i).isDownloded = true;
                }
            }
        }
        // feed is the list the adapter holds, so it is refilled in place and not replaced.
        feed.clear();
        feed.addAll(dispatches);
        dispatchAdapter.notifyDataSetChanged();
    }

    /**
     * resultCode is not checked, so any result carrying a Bundle counts. The returned filePath is
     * compared, ignoring case, with each row's server path (the value sent as file_url), and every
     * match is flagged. The flag lasts until the next fetch recomputes it from disk.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if(resultData != null) {
            Log.e("resultData::", resultData.getString("fileName"));
            String path = resultData.getString("filePath");
            resultData.getString("fileName");

            for (DispatchDetailInifoModel dispatchModel : dispatches) {
                if (dispatchModel.path.equalsIgnoreCase(path)) {
                    dispatchModel.isDownloded = true;
                }
            }
            feed.clear();
            feed.addAll(dispatches);
            LogUtils.e(new Gson().toJson(dispatches));
            dispatchAdapter.notifyDataSetChanged();
        }
    }
}
