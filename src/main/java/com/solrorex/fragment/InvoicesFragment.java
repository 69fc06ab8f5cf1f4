/*
 * Lists invoices for a chosen date range, marks those whose PDF is already on the device, and lets
 * the user download an invoice, open it, or view its details. updateViews seeds an eight-day
 * range, the date pickers change that range and refetch, and onResume fetches again on every
 * return while online. fetchInvoices loads the server list into invoices. checkIfInfoDownloded
 * then sets isDownloded from local files and copies invoices into feed, the list the adapter
 * shows. Downloads run in DownloadService, which reports back through resultReciver to
 * onReceiveResult; there the matching invoice is marked and the feed refreshed.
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
import com.solrorex.object.InvoicesModel;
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

public class InvoicesFragment extends BaseFragment implements DownloadResultReciver.Receiver {

    private MyPreferences myPreferences;
    private RecyclerView rvInvoice;
    private ProgressBar progressBar;
    private InvoicesAdapter invoicesAdapter;
    private RelativeLayout llFromDate, llToDate;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Range bounds shared by both pickers. Each picker opens on its own calendar and limits the
     * other end, so the from date cannot be picked after the to date, nor the to date before the
     * from date.
     */
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    int fromDay, fromMonth, fromYear;
    int toDay, toMonth, toYear;
    private TextView tvFromDate, tvToDate;
    /**
     * Range in yyyy-MM-dd form as sent to the server. updateViews sets both values before onResume
     * triggers the first fetch.
     */
    private String fromDate = "", toDate = "";
    private ArrayList<InvoicesModel> invoices = new ArrayList<>();
    String pathName;
    /**
     * Adapter's backing list. After each fetch or download result it is refilled from invoices
     * once the downloaded flags are set, so the adapter shows the same model objects.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Put into each download intent; onViewCreated registers this fragment as its receiver.
     */
    public DownloadResultReciver resultReciver;
    /**
     * Generic list type that Gson needs to parse the result array into InvoicesModel objects.
     */
    private Type invoiceType = new TypeToken<List<InvoicesModel>>(){}.getType();
    public static InvoicesFragment getInstance() {
        return new InvoicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoices, container, false);
        myPreferences = new MyPreferences(getActivity());
        resultReciver = new DownloadResultReciver(new Handler());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();

        resultReciver.setReceiver(this);
    }

    private void updateViews() {
        // Both calendars start at the current time, so the range runs from eight days ago up to
        // now.
        fromCalendar.add(Calendar.DATE,-8);
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");
        tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }

    private void setListeners() {

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        llFromDate.setOnClickListener(view -> {
            // DatePicker months are 0-based, so one is added before zero-padding: year Y, month 2,
            // day 7 gives "Y-03-07".
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDay = d;
                toMonth = m;
                toYear = y;
                fromDate = y + "-" + String.format("%02d",m+1) + "-" + String.format("%02d",d);
                // Only the date part of fromCalendar changes, keeping its time of day; the to
                // picker also uses this calendar as its lower bound.
                fromCalendar.set(y, m, d);
                tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                // Each pick refetches at once with the new range.
                fetchInvoices();
            }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // The limit is set after show. While toDate is set, the picker cannot go past the end
            // of the range.
            if(!Validation.isNullOrEmpty(toDate))
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
        });

        llToDate.setOnClickListener(view -> {
            // Mirrors the from picker, writing to toCalendar and toDate instead.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDay = d;
                toMonth = m;
                toYear = y;
                toDate = y + "-" + String.format("%02d",m+1) + "-" + String.format("%02d",d);
                toCalendar.set(y, m, d);
                tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                fetchInvoices();
            }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // While fromDate is set, the picker cannot go before the start of the range.
            if(!Validation.isNullOrEmpty(fromDate))
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
        });
    }

    private void initViews(View view) {
        rvInvoice = view.findViewById(R.id.rvInvoice);
        progressBar = view.findViewById(R.id.pbLoading);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);

        // Four row handlers by their bodies: the first downloads, the second opens a local PDF,
        // the third does nothing, and the fourth opens invoice details.
        invoicesAdapter = new InvoicesAdapter(getActivity(), feed, false,
                (position, data) -> {

                    InvoicesModel invoicesModel = (InvoicesModel) data;
                    // Keeps the last segment of the path with its leading slash, e.g.
                    // ".../inv.php?id=3&t=1" gives "/inv.php?id=3&t=1"; this is sent as the file
                    // name.
                    String pathName = invoicesModel.path.substring(invoicesModel.path.lastIndexOf("/"));

                    try {
                        ToastUtils.makeToast(getActivity(),"Download Started");
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("file_url",""+invoicesModel.path);
                        intent.putExtra("file_name",""+pathName);
                        // DownloadService reports completion through this receiver, which lands in
                        // onReceiveResult.
                        intent.putExtra("receiverTag", resultReciver);
                        getActivity().startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                (position, data) -> {
                    InvoicesModel invoicesModel = (InvoicesModel) data;
                    String pathName = invoicesModel.path.substring(invoicesModel.path.lastIndexOf("/"));
                    String new_string=null;
                    try {

                        URL url = new URL(invoicesModel.path);
                        String quaryname = url.getQuery();
                        int lastindex = quaryname.lastIndexOf('&');
                        String id = quaryname.substring(0,lastindex);
                        File f = new File(""+url);
                        String nm =  f.getName().replace("php","pdf");
                        int index = nm.lastIndexOf('?');
                        String name = nm.substring(0,index);
                        new_string = name.substring(0,name.lastIndexOf("."))
                                        + id + name.substring(name.lastIndexOf("."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    File folder;
                    // Android R and later look in the public Downloads folder under the derived
                    // name; older versions look under GlobalElements.directory on external storage
                    // using the slash-led path segment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + new_string);
                    }
                    else
                        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), GlobalElements.directory + "/" + pathName);

                    // Nothing happens when the file is absent.
                    if (folder.exists()) {
                        Uri uri;
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                            uri = Uri.fromFile(folder);
                        } else {
                            uri = FileProvider.getUriForFile(getActivity(), "com.solrorex.provider", folder);
                        }

                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(uri, "application/pdf");
                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            // With no app able to view PDFs, the error is only logged.
                            startActivity(target);
                        } catch (ActivityNotFoundException e) {
                            Log.e("error", e.getMessage());
                        }
                    }
                },
                (position, data) -> {

                },
                (position, data) -> {
                    // Opens TransportActivity on its sales invoice screen, passing the invoice id,
                    // cid and cbid.
                    InvoicesModel invoicesModel = (InvoicesModel) data;
                    startActivity(new Intent(getActivity(), TransportActivity.class)
                            .putExtra("destination", "sales_invoice")
                            .putExtra("name", "Sales Invoice")
                            .putExtra("invoice_id",invoicesModel.id)
                            .putExtra("cuid",invoicesModel.cid)
                            .putExtra("cbid",invoicesModel.cbid));
                });
        rvInvoice.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvInvoice.setAdapter(invoicesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on each resume, including a return from the PDF viewer, so the downloaded
        // flags are checked again. When offline, only a dialog is shown and the current list
        // stays.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchInvoices();
        } else {
            GlobalElements.showDialog(getActivity());

        }
    }

    private void fetchInvoices() {
        try {

            // Hides the list behind the spinner until the call ends.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.VISIBLE);
                rvInvoice.setVisibility(View.GONE);
            });

            LogUtils.e(fromDate);
            LogUtils.e(toDate);

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            // A stored eid selects the employee endpoint; otherwise the user and branch ids are
            // sent. Both calls pass toDate before fromDate.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
                call = request.getEmployeeInvoices(toDate, fromDate);
            else
                call = request.getInvoices(myPreferences.getPreferences(MyPreferences.uid),myPreferences.getPreferences(MyPreferences.branch_id),toDate, fromDate);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            rvInvoice.setVisibility(View.VISIBLE);
                        });
                        // For an unsuccessful HTTP response body() is null, so this throws before
                        // the lists are cleared. The spinner goes and the old list stays on
                        // screen.
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        invoices.clear();
                        feed.clear();
                        invoicesAdapter.notifyDataSetChanged();
                        // The lists are cleared before ack is checked, and the adapter told at
                        // once, so a response with ack other than 1 shows an empty feed.
                        if (json.getInt("ack") == 1) {
                            // If ack or result is missing, a JSON exception goes to the catch
                            // after the lists were already emptied.
                            invoices.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), invoiceType));
                            feed.addAll(invoices);
                            invoicesAdapter.notifyDataSetChanged();
                            // checkIfInfoDownloded clears feed again and refills it once the flags
                            // are set.
                            checkIfInfoDownloded();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // On a network failure both the spinner and the list are hidden, leaving the
                    // area blank.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        rvInvoice.setVisibility(View.GONE);
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkIfInfoDownloded(){

        // Flags are set on the invoices models, and feed is rebuilt at the end so the adapter
        // shows them.
        feed.clear();
        for(int i=0 ; i<invoices.size() ; i++){

            // Writes the shared pathName field on each pass, so only the last invoice's segment
            // remains afterwards.
            pathName = invoices.get(i).path.substring(invoices.get(i).path.lastIndexOf("/"));
            String new_string=null;
            // Uses the same name derivation as the open handler, so an invoice is flagged exactly
            // when that handler would find its file.
            try {

                URL url = new URL(invoices.get(i).path);
                // A path with no query, or with no "&" in it, throws here; as in the open handler,
                // the catch takes it, and that invoice is left unmarked.
                String quaryname = url.getQuery();
                int lastindex = quaryname.lastIndexOf('&');
                String id = quaryname.substring(0,lastindex);
                File f = new File(""+url);
                String nm =  f.getName().replace("php","pdf");
                int index = nm.lastIndexOf('?');
                String name = nm.substring(0,index);
                new_string = name.substring(0,name.lastIndexOf("."))
                               +id + name.substring(name.lastIndexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only an existing file sets the flag; nothing here clears it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + new_string);
                if (folder.exists()) {
                    invoices.get(i).isDownloded = true;
                }
            }
            else {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), GlobalElements.directory + "/" + pathName);
                if (folder.exists()) {
                    invoices.get(i).isDownloded = true;
                }
            }
        }

        feed.addAll(invoices);
        invoicesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results without data are ignored, and resultCode is not checked.
        if(resultData!=null) {
            Log.e("resultData::", resultData.getString("fileName"));

            // The service's filePath is compared with each invoice's path, ignoring case; a value
            // that matches no invoice changes no flag.
            String path = resultData.getString("filePath");
            resultData.getString("fileName");

            for (InvoicesModel invoiceModel : invoices) {
                if( invoiceModel.path.equalsIgnoreCase(path))
                    invoiceModel.isDownloded = true;
            }


            LogUtils.e(new Gson().toJson(invoices));

            // feed is rebuilt from invoices so the adapter shows the new flag.
            feed.clear();
            feed.addAll(invoices);
            LogUtils.e(new Gson().toJson(feed));
            invoicesAdapter.notifyDataSetChanged();
        }
    }



}
