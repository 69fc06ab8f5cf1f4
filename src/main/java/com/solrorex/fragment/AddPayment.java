/*
 * Builds a form that records a payment against a customer's branch and submits it to a server
 * through Retrofit. After the view exists, customers for the employee id stored in MyPreferences
 * are fetched, and picking a customer loads that customer's branches into a second auto-complete
 * field. The listeners keep shared fields (ids, branch name, payment type, calendar) that isValid
 * checks before addPayment posts the form. On an acknowledged reply the hosting activity gets the
 * result Constants.CODE_REFRESH and is finished.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class AddPayment extends BaseFragment {

    private AutoCompleteTextView tvCustomer, tvBranch;
    /**
     * tvCounter shows the live remark length against a 300 character mark.
     */
    private TextView tvDate, tvCounter;
    private EditText etRemark, etAmount;
    /**
     * Filled in initViews; entry 0 is a hint, not a real payment type.
     */
    private ArrayList<String> paymentType = new ArrayList<>();
    /**
     * Holds the spinner's current text, which can be the hint, so isValid rejects the hint as well
     * as empty.
     */
    private String selected_payment = "";


    // date picker
    private DatePickerDialog datePickerDialog;

    /**
     * Shared by the date dialog callback, which overwrites only year, month and day, so the time
     * of day stays whatever it was when this calendar was created.
     */
    Calendar c = Calendar.getInstance();
    /**
     * Written by the date row's click handler each time it is tapped.
     */
    private int mYear, mMonth, mDay;
    private String myFormat = "dd/MM/yyyy";
    private SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

    /**
     * These lists back the two adapters; the network callbacks fill them through the adapters
     * rather than directly.
     */
    private ArrayList<CustomerModel> customers = new ArrayList<>();
    private ArrayList<BranchModel> branches = new ArrayList<>();
    private ArrayAdapter<CustomerModel> customerAdapter;
    private ArrayAdapter<BranchModel> branchAdapter;
    private ArrayAdapter<String> paymentAdapter;
    private Button btnNext;
    /**
     * cuid is only used to request branches; cbid is the branch id sent by addPayment and is reset
     * to null whenever a new customer is picked.
     */
    private String cuid, cbid;
    private LinearLayout llDatePicker, llPayment;
    private Spinner spPayment;
    private MyPreferences myPreferences;
    /**
     * Text of the branch field at the moment a branch was picked; isValid requires the field to
     * still match it.
     */
    private String branch_name;

    public static AddPayment getInstance() {

        return new AddPayment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here so it exists before onViewCreated calls fetchCustomer, which reads the
        // employee id from it.
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_add_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners and fetchCustomer use the views and
        // adapters it assigns.
        initViews(view);
        setListeners();
        fetchCustomer();
    }

    private void setListeners() {

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: 305 characters shows "305/300" in red; the field itself still accepts
                // the extra text.
                int count = etRemark.length();
                tvCounter.setText(count + "/" + "300");
                if (count > 300) {
                    tvCounter.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    tvCounter.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        spPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView selectedText = (TextView) view;
                // The case-insensitive match catches the hint entry "Select payment type..", so
                // only real types get black text.
                if (!spPayment.getSelectedItem().toString().equalsIgnoreCase("select payment type..")) {
                    selectedText.setTextColor(getResources().getColor(R.color.black));
                }

                // Stored even for the hint, which the spinner reports as selected at start since
                // it sits at position 0.
                selected_payment = spPayment.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // With threshold 0 this opens the full list on touch without typing; returning false lets
        // the normal touch handling (focus, cursor) go on.
        tvCustomer.setOnTouchListener((view, motionEvent) -> {
            tvCustomer.showDropDown();
            return false;
        });

        tvBranch.setOnTouchListener((view, motionEvent) -> {
            tvBranch.showDropDown();
            return false;
        });

        tvCustomer.setOnItemClickListener((parent, view, position, id) -> {

            // load the branches of the selected customer
            CustomerModel customerModel = (CustomerModel) parent.getItemAtPosition(position);
            // Item comes from the adapter's filtered view, so the position matches what the user
            // tapped.
            cuid = customerModel.id;
            // the branch picked for the previous customer goes with it
            cbid = branch_name = null;
            // Clearing the text with the ids means isValid fails on branch until a branch of the
            // new customer is picked.
            tvBranch.setText("");
            getAllBranches(cuid);

        });

        tvBranch.setOnItemClickListener((parent, view, position, id) -> {
            BranchModel branchModel = (BranchModel) parent.getItemAtPosition(position);
            cbid = branchModel.id;
            // Recorded so later typing in the branch field can be detected: any edit makes the
            // text differ from this value.
            branch_name = tvBranch.getText().toString();
        });

        btnNext.setOnClickListener(v -> {
            // Values are logged only after every check passes; addPayment then reads them straight
            // from the fields.
            if (isValid()) {
                LogUtils.e(cbid);
                LogUtils.e(tvDate.getText().toString());
                LogUtils.e(etAmount.getText().toString());
                LogUtils.e(selected_payment);
                LogUtils.e(etRemark.getText().toString());
                addPayment();
            }
        });

        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // Upper bound is four months from today; e.g. tapped on the 10th of January, days
                // up to the 10th of May are allowed.
                calendar.add(Calendar.MONTH, 4);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Bounds are reset on every tap so they follow the current day rather than the day
                // the dialog was built.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // Built once at the end of setListeners; the click handler only adjusts its bounds and
        // shows it.
        datePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            // Month is zero-based here, as Calendar expects, so the picker's value can be passed
            // straight through.
            c.set(year, month, dayOfMonth);
            tvDate.setText(sdf.format(c.getTime()));

            // This second write is what the field finally shows, in dd/MM/yyyy form.
            tvDate.setText(GlobalElements.formatMiliToDesireFormat(c.getTimeInMillis(), "dd/MM/yyyy"));
        }, mYear, mMonth, mDay);
    }

    /**
     * Sends employee id, branch id, amount, payment type and remark; Retrofit runs the call off
     * the main thread and returns to the callback.
     */
    private void addPayment() {
        try {

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.addPayment(myPreferences.getPreferences(MyPreferences.eid),
                    cbid,
                    etAmount.getText().toString(),
                    selected_payment,
                    etRemark.getText().toString());

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        // For a non-2xx reply Retrofit gives a null body, so this throws and the
                        // catch below only prints the trace.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("payment_responce", json_response);

                        // ack 1 means saved: the activity's own intent goes back with
                        // CODE_REFRESH; any other ack shows the server's ack_msg.
                        if (json.getInt("ack") == 1) {
                            Intent intent = getActivity().getIntent();
                            getActivity().setResult(Constants.CODE_REFRESH, intent);
                            getActivity().finish();

                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures are only printed; the user sees no message and can press
                    // the button again.
                    System.out.print("error" + t.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in screen order and stop at the first failure, showing one toast and returning
     * false.
     */
    private boolean isValid() {
        if (Validation.isNullOrEmpty(tvCustomer.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please select customer");
            return false;
        } else if (Validation.isNullOrEmpty(tvBranch.getText().toString()) || !tvBranch.getText().toString().equals(branch_name)) {
            ToastUtils.makeToast(getActivity(), "Please select branch");
            return false;
        } else if (Validation.isNullOrEmpty(tvDate.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please select date");
            return false;
        } else if (Validation.isNullOrEmpty(selected_payment) || selected_payment.equalsIgnoreCase("select payment type..")) {
            ToastUtils.makeToast(getActivity(), "Please select payment type");
            return false;
        } else if (Validation.isNullOrEmpty(etAmount.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter amount");
            return false;
        } else if (Validation.isNullOrEmpty(etRemark.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please select remark");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called once from onViewCreated; the reply replaces the customer list shown by tvCustomer.
     */
    private void fetchCustomer() {
        Log.e("eid", myPreferences.getPreferences(MyPreferences.eid));
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.getAllCustomer(
                    myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("customer_responce>>", json_response);
                        // Cleared before ack is checked, so a rejected reply leaves the list empty
                        // rather than stale.
                        customerAdapter.clear();
                        Type customerType = new TypeToken<List<CustomerModel>>() {
                        }.getType();
                        if (json.getInt("ack") == 1) {
                            JSONArray array = json.getJSONArray("result");
                            // Gson maps each element of "result" onto CustomerModel; the parsed
                            // list is added in one step.
                            customerAdapter.addAll(new Gson().<List<CustomerModel>>fromJson(array.toString(), customerType));
                            customerAdapter.notifyDataSetChanged();
                            Log.e("customerList", new Gson().toJson(customers));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        // Refilled through the adapter, as for branches, since a name typed before
                        // this reply leaves the adapter showing its own copy.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the customer id from the customer pick; each call replaces the branch list when its
     * reply arrives.
     */
    private void getAllBranches(String id) {
        Log.e("id", id);
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.getAllBranches(id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("branch_responce>>", json_response);
                        // through the adapter: once its filter has run it shows its own copy
                        branchAdapter.clear();
                        Type branchType = new TypeToken<List<BranchModel>>() {
                        }.getType();
                        // Same ack and "result" handling as fetchCustomer, with branches parsed
                        // into BranchModel.
                        if (json.getInt("ack") == 1) {
                            JSONArray array = json.getJSONArray("result");
                            branchAdapter.addAll(new Gson().<List<BranchModel>>fromJson(array.toString(), branchType));
                            branchAdapter.notifyDataSetChanged();
                            Log.e("branchList", new Gson().toJson(branches));
                        } else {
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));
                        }
                        // The branch text was cleared on the customer pick, so normally this
                        // filter shows the whole new list.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews(View view) {
        // IDs come from fragment_add_note, which this screen uses for its layout.
        tvCustomer = view.findViewById(R.id.autoCustomer);
        tvBranch = view.findViewById(R.id.autoBranch);
        etRemark = view.findViewById(R.id.etRemark);
        etAmount = view.findViewById(R.id.etAmount);
        tvCounter = view.findViewById(R.id.tvWordCounter);
        btnNext = view.findViewById(R.id.btnConfirm);
        tvDate = view.findViewById(R.id.tvDate);
        llDatePicker = view.findViewById(R.id.llDatePicker);
        llPayment = view.findViewById(R.id.llPayment);
        spPayment = view.findViewById(R.id.spPayment);

        // The payment row is made visible here so the spinner can be used on this screen.
        llPayment.setVisibility(View.VISIBLE);
        // Threshold 0 lets the drop-down open with no typed characters, which the touch listeners
        // rely on.
        tvCustomer.setThreshold(0);
        tvBranch.setThreshold(0);

        // Each adapter wraps its field list; the drop-down shows each model's toString.
        customerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, customers);
        tvCustomer.setAdapter(customerAdapter);

        branchAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, branches);
        tvBranch.setAdapter(branchAdapter);

        // Entry 0 is the hint; the spinner starts on it, and isEnabled below keeps it from being
        // picked again.
        paymentType.add("Select payment type..");
        paymentType.add("Cash");
        paymentType.add("Online");
        paymentType.add("Cheque");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item_layout, paymentType) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 is the hint row; returning false greys it out of selection in the
                // drop-down.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses the default row, then colours only the hint row gray so it reads as a
                // prompt.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        // Drop-down rows use the same custom layout as the closed spinner, and getDropDownView
        // casts it to TextView.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item_layout);
        spPayment.setAdapter(spinnerArrayAdapter);

    }
}
