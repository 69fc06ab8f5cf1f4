/*
 * Lists support tickets for a date range and lets the user open one or create a new one. The range
 * starts eight days back and ends today; picking either end in a date dialog refetches the list at
 * once, and onResume fetches it each time the screen comes back while online. Tickets go into
 * chatList, which the adapter shows, and tapping one starts TransportActivity with the ticket as
 * JSON. The floating button opens a subject dialog whose confirmed text is posted as a new ticket
 * and placed at the top of the list.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.SupportAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.SupportModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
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

public class SupportFragment extends BaseFragment {

    private RecyclerView recycleview;
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    SupportAdapter adapter;
    MyPreferences myPreferences;
    private RelativeLayout llFromDate, llToDate;
    private TextView tvFromDate, tvToDate;
    /**
     * The two calendars hold the chosen range ends; each bounds the other end's date picker and
     * feeds its displayed label.
     */
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    /**
     * Day, month and year of each picked end; the month is zero-based, as the date picker gives
     * it.
     */
    int fromDay, fromMonth, fromYear, toDay, toMonth, toYear;
    /**
     * Range ends in yyyy-MM-dd form as sent to the server; updateViews fills both before onResume
     * makes the first fetch.
     */
    private String fromDate = "", toDate = "";
    private SimpleDateFormat dateFormatter;

    ArrayList<SupportModel> chatList = new ArrayList<>();
    /**
     * Gson needs this token for List<SupportModel> because generic type arguments are erased at
     * runtime.
     */
    private Type chatType = new TypeToken<List<SupportModel>>() {
    }.getType();

    public SupportFragment() { // Required empty public constructor
    }

    public static SupportFragment getInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        myPreferences = new MyPreferences(getActivity());
        return view;
    }

    /**
     * Views must be bound before updateViews writes the date labels; the first list load is left
     * to onResume, which follows in the lifecycle.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
    }

    /**
     * Example: on day 20 of a month the from end becomes day 12 of the same month; on day 5
     * Calendar.add rolls it back into the previous month.
     */
    private void updateViews() {
        //set default date from last 8 days.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -8);

        // These yyyy-MM-dd strings go to the server, while the labels below use dd/MM/yyyy for
        // display.
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");

        tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }

    private void setListeners() {
        fab.setOnClickListener(view -> {
            try {
                // The dialog is rebuilt on every tap, so its text field and counter start empty
                // each time.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                // A transparent window background lets the inflated layout's own background show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = factory.inflate(R.layout.dialog_remark, null);
                TextView tvHeading = dialogView.findViewById(R.id.tvHeading);

                EditText etRemark = dialogView.findViewById(R.id.etRemark);
                final TextView tvCounter = dialogView.findViewById(R.id.tvWordCounter);
                Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

                tvHeading.setText("Subject");
                etRemark.setHint("Enter Subject");

                etRemark.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Shows the length out of 300, e.g. 312 characters gives 312/300 in red;
                        // the colour is the only effect, since confirm checks the text only with
                        // Validation.isNullOrEmpty.
                        int lengthOfEditText = etRemark.length();
                        tvCounter.setText(lengthOfEditText + "/" + 300);
                        if (lengthOfEditText > 300) {
                            tvCounter.setTextColor(getResources().getColor(R.color.colorRed));
                        } else {
                            tvCounter.setTextColor(getResources().getColor(R.color.black));
                        }

                    }
                });

                btnCancel.setOnClickListener(v -> alertDialog.dismiss());
                etRemark.setError(null);
                // An empty subject keeps the dialog open with an error on the field; otherwise the
                // subject is posted and the dialog closes without waiting for the reply.
                btnConfirm.setOnClickListener(v -> {

                    if (Validation.isNullOrEmpty(etRemark.getText().toString())) {
                        etRemark.setError("Please enter subject");
                    } else {
                        addSupport(etRemark.getText().toString());
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setView(dialogView);
                // Not cancelable, so back presses and outside touches leave it open and only the
                // two buttons close it.
                alertDialog.setCancelable(false);
                alertDialog.show();


            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        llFromDate.setOnClickListener(view -> {
            // The picker month is zero-based, so it is raised by one and both parts are
            // zero-padded; e.g. month 2 and day 7 of 2024 give 2024-03-07.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                fromDay = dayOfMonth;
                fromMonth = month;
                fromYear = year;

                fromDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", (dayOfMonth));

                // fromCalendar is updated too, so the label and the to-picker's minimum follow the
                // new choice.
                fromCalendar.set(year, month, dayOfMonth);
                tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                // Each pick reloads the list straight away with the new range.
                getSupport();
            }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // Caps the from-picker at the current to end, so this picker cannot put the start
            // after the end.
            if (!Validation.isNullOrEmpty(toDate))
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
        });

        llToDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                toDay = dayOfMonth;
                toMonth = month;
                toYear = year;

                toDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", (dayOfMonth));

                // toCalendar is updated too, so the label and the from-picker's maximum follow the
                // new choice.
                toCalendar.set(year, month, dayOfMonth);
                tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                getSupport();
            }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // Sets the to-picker's minimum to the current from end, so the end cannot be picked
            // before the start.
            if (!Validation.isNullOrEmpty(fromDate))
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
        });
    }

    /**
     * Posts a new ticket with the stored uid and the subject; on ack 1 the result object is copied
     * into a SupportModel and shown first in the list.
     */
    private void addSupport(String subject) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.addSupport(myPreferences.getPreferences(MyPreferences.uid), subject);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            String id = result.getString("id");
                            SupportModel supportModel = new SupportModel();
                            supportModel.id = id;
                            supportModel.subject = result.getString("subject");
                            supportModel.created_date = result.getString("created_date");
                            supportModel.last_message = result.getString("last_message");
                            supportModel.new_message_count = result.getInt("new_message_count");
                            // An empty list takes a full refresh; otherwise the row is inserted at
                            // position 0 with an insert animation and the list scrolls up to it.
                            if (chatList.isEmpty()) {
                                chatList.add(supportModel);
                                adapter.notifyDataSetChanged();
                            } else {
                                chatList.add(0, supportModel);
                                adapter.notifyItemInserted(0);
                                recycleview.smoothScrollToPosition(0);
                            }
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));
                        } else {
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Ticket not created");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches tickets from fromDate to toDate; when an eid is stored the request goes with an
     * empty uid, otherwise the stored uid is sent.
     */
    private void getSupport() {
        try {
            if (getActivity() != null) {
                // runOnUiThread runs the block at once when already on the main thread, or posts
                // it there otherwise; the spinner replaces the list while loading.
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    recycleview.setVisibility(View.GONE);
                });
            }
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
                call = request.getSupport("", fromDate, toDate);
            } else {
                call = request.getSupport(myPreferences.getPreferences(MyPreferences.uid), fromDate, toDate);
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                recycleview.setVisibility(View.VISIBLE);
                            });
                        }
                        String json_response = response.body().string();
                        // Cleared before parsing, so each load replaces the list rather than
                        // adding to it; the adapter is told of the clear at once.
                        chatList.clear();
                        adapter.notifyDataSetChanged();
                        JSONObject json = new JSONObject(json_response);

                        LogUtils.e(json_response);
                        // Any ack other than 1 leaves the list empty after the clear above, and no
                        // message is shown.
                        if (json.getInt("ack") == 1) {
                            // Here result is a JSON array mapped through chatType, unlike the
                            // single object addSupport reads.
                            chatList.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), chatType));
                            adapter.notifyDataSetChanged();
                        }

                        LogUtils.e(String.valueOf(chatList.size()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure both the spinner and the list are hidden, and no message is
                    // shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            recycleview.setVisibility(View.GONE);
                        });
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refetches on every resume, so returning from a ticket's chat window reloads the list for the
     * current range.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            getSupport();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void initViews(View view) {
        recycleview = view.findViewById(R.id.rvSupport);
        fab = view.findViewById(R.id.fab);
        progressBar = view.findViewById(R.id.pbLoading);

        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);

        // A row tap labels the ticket as TICKET # plus its id, e.g. id 42 gives TICKET #42, and
        // starts TransportActivity with destination chat_window and the whole model as JSON.
        adapter = new SupportAdapter(getActivity(), chatList, (position, data) -> {
            SupportModel supportModel = (SupportModel) data;
            String ticket_id = "TICKET #" + supportModel.id;
            startActivity(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "chat_window")
                    .putExtra("name", ticket_id)
                    .putExtra("chatModel", new Gson().toJson(supportModel)));
        });
        recycleview.setAdapter(adapter);
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }
}
