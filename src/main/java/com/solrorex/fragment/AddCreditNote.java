/*
 * Lets the user enter a credit note by picking a customer, then one of that customer's branches, a
 * date, an amount and a remark, and sends them to the server. onViewCreated binds the views and
 * adapters, sets the listeners and requests the customer list at once. Picking a customer clears
 * any branch choice and requests that customer's branches. The ids cuid and cbid and the picked
 * texts customer_name and branch_name are shared by the list click listeners, isValid and
 * createNote. The Next button calls createNote only after isValid passes, and a reply with ack 1
 * finishes the host activity with Constants.CODE_REFRESH as its result.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorex.R;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.BranchModel;
import com.solrorex.object.CustomerModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCreditNote extends BaseFragment {

    private AutoCompleteTextView tvCustomer, tvBranch;
    private EditText etAmount, etRemark;
    private DatePickerDialog datePickerDialog;
    private TextView tvCounter, tvDate;
    private Button btnNext;
    /**
     * Created in onCreateView, which runs before onViewCreated, so it is ready when fetchCustomer
     * reads the eid preference from it.
     */
    private MyPreferences myPreferences;
    private ArrayList<CustomerModel> customers = new ArrayList<>();
    private ArrayAdapter<CustomerModel> customerAdapter;

    private ArrayList<BranchModel> branches = new ArrayList<>();
    private ArrayAdapter<BranchModel> branchAdapter;

    /**
     * Set from the date four months ahead each time the date row is clicked.
     */
    private int mYear, mMonth, mDay;
    private String myFormat = "dd/MM/yyyy";
    /**
     * Locale.US keeps the digits ASCII on any device locale, and the pattern matches the format
     * createNote expects when it reformats the text of tvDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
    /**
     * cuid and cbid are the ids sent with the note; customer_name and branch_name hold the field
     * text at the moment an item was picked, and isValid compares the current text against them.
     */
    private String branch_name, cuid,cbid,customer_name;
    /**
     * Holds the date last picked; the dialog callback overwrites its fields on each pick.
     */
    Calendar c = Calendar.getInstance();
    private LinearLayout llDatePicker;

    /**
     * Returns a fresh fragment with no arguments; all of its state is built in the view callbacks.
     */
    public static AddCreditNote getInstance(){
        return new AddCreditNote();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_add_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners and the fetchCustomer reply both use the
        // views and adapters it assigns.
        initViews(view);
        setListeners();
        fetchCustomer();
    }

    private void setListeners(){
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters, not words: a 301-character remark shows "301/300" in red,
                // while 300 stays black. Typing past the limit is not blocked here, and isValid
                // does not check the length.
                int count = etRemark.length();
                tvCounter.setText(count+"/300");
                if (count > 300){
                    tvCounter.setTextColor(getResources().getColor(R.color.colorRed));
                }else {
                    tvCounter.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
        // showDropDown opens the list on touch without waiting for typed text, and returning false
        // lets the field still handle the touch as usual (focus, cursor).
        tvCustomer.setOnTouchListener((view, motionEvent) -> {
            tvCustomer.showDropDown();
            return false;
        });
        tvBranch.setOnTouchListener((view, motionEvent) -> {
            tvBranch.showDropDown();
            return false;
        });
        tvCustomer.setOnItemClickListener((adapterView, view, position, id) -> {
            CustomerModel selection = (CustomerModel) adapterView.getItemAtPosition(position);
            // By the time this listener runs, the field has already been given the picked item's
            // text, so this stores exactly what isValid will later compare against.
            customer_name = tvCustomer.getText().toString();
            // The branch picked for the previous customer is dropped with its text.
            cbid = branch_name = null;
            tvBranch.setText("");
            // cuid is assigned inside the argument, so the new id is stored before its branches
            // are requested.
            getAllBranches(cuid = selection.id);
        });
        tvBranch.setOnItemClickListener((adapterView, view, position, id) -> {
            BranchModel selectedBranch = (BranchModel) adapterView.getItemAtPosition(position);
            // cbid changes only when an item is picked from the list; typing in the field leaves
            // it as it was, and isValid then finds the text no longer matches branch_name.
            cbid = selectedBranch.id;
            branch_name = tvBranch.getText().toString();
        });
        btnNext.setOnClickListener(view -> {
            if (isValid())
                createNote();
        });
        // Selectable dates range from today up to four months ahead
        llDatePicker.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            // Calendar carries the overflow into the year, so month index 10 plus four becomes
            // month index 2 of the next year.
            c.add(Calendar.MONTH, 4);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // The minimum is the current moment, so days before today cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            datePickerDialog.show();
        });
        // month arrives zero-based, the same as in Calendar, so it goes straight into c.set
        // without adjustment.
        datePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            c.set(year, month, dayOfMonth);
            tvDate.setText(sdf.format(c.getTime()));
            tvDate.setText(GlobalElements
                    .formatMiliToDesireFormat(c.getTimeInMillis(), "dd/MM/yyyy"));
        },mYear, mMonth, mDay);
    }

    private void createNote(){
        try {
            // The shown dd/MM/yyyy text is sent as dd-MM-yyyy; only the separators change.
            String date = GlobalElements.formatDate(tvDate.getText().toString(),"dd/MM/yyyy","dd-MM-yyyy");
            LogUtils.e("cbid"+cbid);
            LogUtils.e("amount"+etAmount.getText().toString());
            LogUtils.e("date"+date);
            LogUtils.e("remark"+etRemark.getText().toString());
            LogUtils.e("cuid"+cuid);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Arguments go in the order branch id, amount, date, remark, customer id, and the
            // amount is sent as the raw text of the field.
            Call<ResponseBody> call = request.addCreditNote(cbid,etAmount.getText().toString(),date,
                    etRemark.getText().toString(),cuid);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The reply is parsed as JSON, and its ack field decides success (1) or
                        // failure (any other value).
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("note_responce",json_response);
                        if (json.getInt("ack") == 1){
                            // The activity's own intent is returned as the result data with
                            // Constants.CODE_REFRESH, and then the activity is finished.
                            Intent intent = getActivity().getIntent();
                            getActivity().setResult(Constants.CODE_REFRESH,intent);
                            getActivity().finish();
                        }else {
                            // On any other ack value, the server's ack_msg is shown and the form
                            // stays open for another try.
                            ToastUtils.makeToast(getActivity(),json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        // A missing body or unparsable JSON ends here; it is only printed, and the
                        // screen does not change.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures are printed to standard output only, with no message on
                    // screen.
                    System.out.print("error" + t.getMessage());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are checked in screen order and only the first empty one is reported. Customer and
     * branch must still show the text of the item last picked from their lists.
     */
    private boolean isValid(){
        // A name picked as "ABC" and then edited to "AB" no longer equals customer_name, so it is
        // rejected even though it is not empty.
        if (Validation.isNullOrEmpty(tvCustomer.getText().toString()) || !tvCustomer.getText().toString().equals(customer_name)){
            ToastUtils.makeToast(getActivity(),"Please select customer");
            return false;
        }else if (Validation.isNullOrEmpty(tvBranch.getText().toString()) || !tvBranch.getText().toString().equals(branch_name)){
            ToastUtils.makeToast(getActivity(),"Please select branch");
            return false;
        }else if (Validation.isNullOrEmpty(tvDate.getText().toString())){
            ToastUtils.makeToast(getActivity(),"Please select date");
            return false;
        }else if (Validation.isNullOrEmpty(etAmount.getText().toString())){
            ToastUtils.makeToast(getActivity(),"Please enter amount");
            return false;
        }else if (Validation.isNullOrEmpty(etRemark.getText().toString())){
            ToastUtils.makeToast(getActivity(),"Please select remark");
            return false;
        }else {
            return true;
        }
    }

    private void fetchCustomer(){
        // The eid preference selects which customers the server returns.
        Log.e("eid",myPreferences.getPreferences(MyPreferences.eid));
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getAllCustomer(myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("customer_responce>>",json_response);
                        // Emptied on every reply, success or not, so a failed lookup shows an
                        // empty list.
                        customerAdapter.clear();
                        Type listType = new TypeToken<List<CustomerModel>>() {}.getType();

                        if (json.getInt("ack") == 1) {
                            JSONArray result = json.getJSONArray("result");
                            // Gson maps each element of the result array onto CustomerModel by
                            // field name. The dropdown shows each model's toString, as
                            // ArrayAdapter does by default.
                            customerAdapter.addAll(new Gson().<List<CustomerModel>>fromJson(result.toString(),listType));
                            // Filled through the adapter and then notified, since once its filter
                            // has run (a name typed before this reply) it shows its own copy.
                            customerAdapter.notifyDataSetChanged();

                            Log.e("customerList",new Gson().toJson(customers));
                        }else {
                            ToastUtils.makeToast(getActivity(),json.getString("ack_msg"));
                        }
                        // Re-runs the filter with the current text, so the dropdown matches both
                        // the new list and anything typed while the reply was pending.
                        customerAdapter.getFilter().filter(tvCustomer.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllBranches(String customerId){
        Log.e("id",customerId);
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Requests the branches for the customer id that was just picked.
            Call<ResponseBody> call = request.getAllBranches(customerId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("branch_responce>>",json_response);
                        // As with customers, the old branches are dropped before ack is checked,
                        // so a failed lookup leaves no stale branches from the previous customer.
                        // They go through the adapter, whose filter may hold its own copy.
                        branchAdapter.clear();
                        Type listType = new TypeToken<List<BranchModel>>() {}.getType();

                        if (json.getInt("ack") == 1) {
                            JSONArray result = json.getJSONArray("result");
                            // Filled through the adapter, the same way as the customers, and then
                            // notified.
                            branchAdapter.addAll(new Gson().<List<BranchModel>>fromJson(result.toString(),listType));
                            branchAdapter.notifyDataSetChanged();
                            Log.e("branchList",new Gson().toJson(branches));
                        }else {
                            ToastUtils.makeToast(getActivity(),""+json.getString("ack_msg"));
                        }
                        // A filter that has run shows its own copy, so it runs again on the new list.
                        branchAdapter.getFilter().filter(tvBranch.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view){
        // These ids come from the fragment_add_note layout that onCreateView inflates.
        tvCustomer = view.findViewById(R.id.autoCustomer);
        tvBranch = view.findViewById(R.id.autoBranch);
        etRemark = view.findViewById(R.id.etRemark);
        etAmount = view.findViewById(R.id.etAmount);
        tvCounter = view.findViewById(R.id.tvWordCounter);
        btnNext = view.findViewById(R.id.btnConfirm);
        tvDate = view.findViewById(R.id.tvDate);
        llDatePicker = view.findViewById(R.id.llDatePicker);

        tvCustomer.setThreshold(0);
        tvBranch.setThreshold(0);

        // Both adapters wrap the lists declared as fields, which is why the lists are never
        // reassigned. Once a filter has run, an adapter shows a copy, so both lists are
        // refilled through their adapters.
        customerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,customers);
        tvCustomer.setAdapter(customerAdapter);

        branchAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,branches);
        tvBranch.setAdapter(branchAdapter);
    }
}
