/*
 * Shows one sales invoice's dates and line items and sends back the items the user picks.
 * onCreateView reads invoice_id, cuid and cbid from the arguments, and onViewCreated binds the
 * views and, when online, fetches the invoice. The response fills the dates, the invoice number
 * and the shared items list that the adapter displays. updateInvoice later sends those stored
 * dates and number with the chosen rows, so it depends on getSalesDetails having filled them
 * first; until then they are null.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.SalesInvoiceAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.SalesInvoiceModel;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SalesInvoiceFragment extends BaseFragment {

    /**
     * Keys read from the fragment arguments; they stay null when no arguments are given and are
     * passed as they are to the details request.
     */
    private String invoice_id, cuid, cbid;
    /**
     * Backing list shared with itemAdapter and handed to the bottom sheet; it is cleared and
     * refilled in place rather than replaced, so the adapter keeps seeing the same list object.
     */
    private ArrayList<SalesInvoiceModel> items = new ArrayList<>();
    private ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Rows chosen in the bottom sheet, serialised to JSON for the update call; the confirm button
     * sends whatever is held here, which is the empty list until the sheet has returned data.
     */
    private ArrayList<HashMap<String, String>> selected = new ArrayList<>();

    private TextView tvModify;
    private RecyclerView rvItem;

    /**
     * Gson needs this token for List<SalesInvoiceModel> because generic type arguments are erased
     * at runtime.
     */
    private Type itemType = new TypeToken<List<SalesInvoiceModel>>() {
    }.getType();
    private TextView tvInvoiceDate, tvDueDate;
    private MyPreferences myPreferences;
    /**
     * Filled from the details response, expected in yyyy-MM-dd form, and passed back unchanged to
     * the update request.
     */
    private String dueDate, invoiceDate, invoiceNo;
    private SalesInvoiceAdapter itemAdapter;
    private Button btnConfirm;

    public SalesInvoiceFragment() {  // Required empty public constructor
    }

    /**
     * Builds an instance without arguments; a caller that needs the invoice keys must add them
     * with setArguments before the fragment is shown.
     */
    public static SalesInvoiceFragment getInstance() {
        return new SalesInvoiceFragment();
    }

    /**
     * Reads the arguments here so the ids are ready before onViewCreated starts the network call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            invoice_id = getArguments().getString("invoice_id");
            cuid = getArguments().getString("cuid");
            cbid = getArguments().getString("cbid");
        }
        myPreferences = new MyPreferences(getActivity());

        return inflater.inflate(R.layout.fragment_sales_invoice, container, false);
    }

    /**
     * initViews must run before setListeners and getSalesDetails, since both use the views and the
     * adapter it creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            getSalesDetails();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void setListeners() {
        selected.clear();
        // Opens the item sheet on the current items; when the sheet dismisses with data, that data
        // replaces selected and is sent at once.
        tvModify.setOnClickListener(view -> {
            InvoiceItemsBottomsheet invoiceItemsBottomsheet = InvoiceItemsBottomsheet.getInstance(items);
            invoiceItemsBottomsheet.show(getChildFragmentManager(), "invoice_items");
            invoiceItemsBottomsheet.setDialogDismiss(data -> {
                // Unchecked cast: the callback's data is taken to be the list of row maps.
                selected = (ArrayList<HashMap<String, String>>) data;
                Log.e("array", new Gson().toJson(selected));
                updateInvoice(selected);
            });
        });
        btnConfirm.setOnClickListener(view -> {
            updateInvoice(selected);
        });
    }

    /**
     * enqueue runs the request in the background, and on Android Retrofit delivers the callbacks
     * on the main thread, which lets them touch views and toasts.
     */
    private void updateInvoice(ArrayList<HashMap<String, String>> selected) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.updateInvoice(invoiceDate, invoiceNo, dueDate, new Gson().toJson(selected));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // For a non-2xx response Retrofit gives a null body, so this throws and
                        // the catch below shows the failure toast.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("updateResponce", json_response);
                        // ack 1 means success and closes the host activity. Any other ack only
                        // shows the server's message, and the items stay for another try.
                        if (json.getInt("ack") == 1) {
                            items.clear();
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                            // Finishing the host activity removes this screen once the update is
                            // accepted.
                            getActivity().finish();
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        Log.e("items_size", new Gson().toJson(items));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Invoice not updated");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                    if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Invoice not updated");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the invoice header and items for the argument ids plus the eid stored in preferences.
     */
    private void getSalesDetails() {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getSalesDetails(cuid, cbid, myPreferences.getPreferences(MyPreferences.eid), invoice_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // Cleared before the ack check, so a response with any ack other than 1
                        // also empties the list.
                        items.clear();
                        Log.e("responce", json_response);
                        if (json.getInt("ack") == 1) {
                            // The three values are kept raw for updateInvoice; only the text views
                            // get the dd/MM/yyyy form, e.g. 2024-03-07 becomes 07/03/2024.
                            invoiceDate = json.getJSONObject("result").getString("sales_invoice_date");
                            dueDate = json.getJSONObject("result").getString("invoice_due_date");
                            invoiceNo = json.getJSONObject("result").getString("sales_invoice_no");

                            tvInvoiceDate.setText(GlobalElements.formatDate(invoiceDate, "yyyy-MM-dd", "dd/MM/yyyy"));
                            tvDueDate.setText(GlobalElements.formatDate(dueDate, "yyyy-MM-dd", "dd/MM/yyyy"));

                            // The items array is turned back into text so Gson can map it to
                            // SalesInvoiceModel objects through itemType.
                            items.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("items").toString(), itemType));
                            itemAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        Log.e("items_size", new Gson().toJson(items));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Invoice details not loaded");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                    if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Invoice details not loaded");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is built on the items field itself, so later clear and addAll calls on that list
     * show up after a notify.
     */
    private void initViews(View view) {
        tvInvoiceDate = view.findViewById(R.id.tvInvoice);
        tvDueDate = view.findViewById(R.id.tvDueDate);
        tvModify = view.findViewById(R.id.tvModify);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        rvItem = view.findViewById(R.id.rvItems);
        itemAdapter = new SalesInvoiceAdapter(getActivity(), items);
        rvItem.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvItem.setAdapter(itemAdapter);
    }
}
