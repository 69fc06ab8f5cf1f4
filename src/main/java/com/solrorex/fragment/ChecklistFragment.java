/*
 * Lists a driver's checklist entries for a date range and produces a downloadable file of that
 * range. updateViews sets the default range to the last eight days. Each date picker changes one
 * end of the range, writes its yyyy-MM-dd string and refetches through fetchChecklist, which
 * refills the shared checklists list behind the adapter. The download button asks the server to
 * generate the file, then hands its path to DownloadService together with resultReciver; when the
 * service reports back with a matching path, onReceiveResult opens the saved file with
 * DownloadService.openPdf. Each picker is bounded by the other end's calendar, so the pickers
 * cannot make the range inverted.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ChecklistAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.Checklist;
import com.solrorex.service.DownloadResultReciver;
import com.solrorex.service.DownloadService;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the logged-in employee's (driver's) checklist of dispatch items between two dates, and
 * downloads and opens its generated PDF through DownloadService.
 */
public class ChecklistFragment extends BaseFragment implements DownloadResultReciver.Receiver {

    private MyPreferences myPreferences;
    private RecyclerView rvChecklist;
    private ProgressBar progressBar;
    private RelativeLayout llFromDate, llToDate;
    private TextView tvFromDate, tvToDate;
    private Button btnDownload;
    private ChecklistAdapter checklistAdapter;
    private ArrayList<Checklist> checklists = new ArrayList<>();
    /**
     * The calendars hold the visible range, while fromDate and toDate hold the same dates as
     * yyyy-MM-dd strings for the server; each pair must change together.
     */
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    private String fromDate = "", toDate = "";
    private String filePath;
    /**
     * Public so it can be passed in the service intent. It is created in onCreateView and gets
     * this fragment as its receiver only in onViewCreated.
     */
    public DownloadResultReciver resultReciver;
    private Type checklistType = new TypeToken<List<Checklist>>() {
    }.getType();

    public static ChecklistFragment getInstance() {
        return new ChecklistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        resultReciver = new DownloadResultReciver(new Handler());
        return inflater.inflate(R.layout.fragment_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
        // Registered before any download can start, so a result from DownloadService reaches
        // onReceiveResult.
        resultReciver.setReceiver(this);
        if (GlobalElements.isConnectingToInternet(getActivity()))
            fetchChecklist();
        else
            GlobalElements.showDialog(getActivity());
    }

    private void initViews(View view) {
        rvChecklist = view.findViewById(R.id.rvChecklist);
        progressBar = view.findViewById(R.id.pbLoading);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        btnDownload = view.findViewById(R.id.btnDownload);

        checklistAdapter = new ChecklistAdapter(getActivity(), checklists);
        rvChecklist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvChecklist.setAdapter(checklistAdapter);
    }

    private void updateViews() {
        // Moves the start eight days back from now, so opening the screen on the 10th of a month
        // shows the 2nd to the 10th.
        fromCalendar.add(Calendar.DATE, -8);
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");
        // The labels use dd/MM/yyyy, while the request strings above use yyyy-MM-dd from the same
        // calendars.
        tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }

    private void setListeners() {
        llFromDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                // DatePicker months are zero-based, hence m + 1, and %02d pads to two digits, so
                // month index 2 and day 5 give "-03-05".
                fromDate = y + "-" + String.format("%02d", m + 1) + "-" + String.format("%02d", d);
                // Keeps the calendar in step with the string, so the label and the other picker's
                // limit use the new date.
                fromCalendar.set(y, m, d);
                tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                fetchChecklist();
            }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            // The start date cannot be picked after the current end date.
            datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
            datePickerDialog.show();
        });

        llToDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDate = y + "-" + String.format("%02d", m + 1) + "-" + String.format("%02d", d);
                toCalendar.set(y, m, d);
                tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                fetchChecklist();
            }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            // The end date cannot be picked before the current start date.
            datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
            datePickerDialog.show();
        });

        btnDownload.setOnClickListener(view -> generateChecklistFile());
    }

    private void fetchChecklist() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            // The list is hidden while loading and shown again only when a response arrives.
            rvChecklist.setVisibility(View.GONE);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getChecklist(myPreferences.getPreferences(MyPreferences.eid), fromDate, toDate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        rvChecklist.setVisibility(View.VISIBLE);
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("checklist", json_response);
                        // Cleared before the ack check, so an ack other than 1 leaves the list
                        // empty.
                        checklists.clear();
                        if (json.getInt("ack") == 1) {
                            checklists.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), checklistType));
                        }
                        checklistAdapter.notifyDataSetChanged();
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

    private void generateChecklistFile() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Cancelable, so the user can close it while the request runs; both callbacks also
            // dismiss it.
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.generateChecklistFile(myPreferences.getPreferences(MyPreferences.eid), toDate, fromDate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("checklist_file", json_response);
                        if (json.getInt("ack") == 1) {
                            // Kept in a field because onReceiveResult later compares it with the
                            // path the service reports.
                            filePath = json.getJSONObject("result").getString("path");
                            ToastUtils.makeToast(getActivity(), "Download Started");
                            Intent intent = new Intent(getActivity(), DownloadService.class);
                            intent.putExtra("file_url", filePath);
                            // lastIndexOf keeps the slash itself, so a path ending in
                            // "files/list.pdf" gives the name "/list.pdf".
                            intent.putExtra("file_name", filePath.substring(filePath.lastIndexOf("/")));
                            // The result receiver travels in the intent so the service can report
                            // back through this fragment's handler.
                            intent.putExtra("receiverTag", resultReciver);
                            getActivity().startService(intent);
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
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

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Matches only when a download was started from this screen and the service reports the
        // same path, ignoring case; any other result, including a null bundle, is ignored.
        if (resultData != null && filePath != null && filePath.equalsIgnoreCase(resultData.getString("filePath"))) {
            // The file name is rebuilt from filePath the same way as in the download intent, so
            // savedFile is given the same name the download used.
            DownloadService.openPdf(getActivity(), DownloadService.savedFile(filePath, filePath.substring(filePath.lastIndexOf("/"))));
        }
    }
}
