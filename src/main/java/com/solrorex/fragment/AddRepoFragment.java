/*
 * Shows a form for recording a repo visit, with a customer dropdown, a branch dropdown for the
 * chosen customer, a remark box with a 300-character counter, and a confirm button. When the view
 * is created, the views are bound, listeners are set and the customer list is requested. Picking a
 * customer stores its id and name in MyPreferences and requests that customer's branches; picking
 * a branch stores its id and name the same way. Confirm runs isValid, which compares the visible
 * text with the stored names, and only then does addRepo post the stored ids with the remark. The
 * cuid and cbid fields show that a pick happened on this form, while preferences carry the values
 * that are sent.
 */
package com.solrorex.fragment;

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
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.BranchModel;
import com.solrorex.object.CustomerModel;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRepoFragment extends BaseFragment {

    private AutoCompleteTextView tvCustomer;
    private AutoCompleteTextView tvBranch;
    private EditText etRemark;
    private TextView tvCounter;

    private Button btnConfirm;

    /**
     * These lists back the two adapters built in initViews; the fetch callbacks change them only
     * through the adapters.
     */
    ArrayList<CustomerModel> customers = new ArrayList<>();
    ArrayList<BranchModel> branches = new ArrayList<>();

    ArrayAdapter<CustomerModel> customerAdapter;
    ArrayAdapter<BranchModel> branchAdapter;

    /**
     * Set only by a customer pick; isValid rejects the form while it is null or empty.
     */
    private String cuid;        // Customer ID
    private String cbid;        // Branch ID, selected from dropdown

    private MyPreferences myPreferences;
    private LinearLayout llDatePicker;

    /**
     * Returns a new fragment with no arguments; nothing here reads getArguments.
     */
    public static AddRepoFragment getInstance() {
        return new AddRepoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MyPreferences is built before the view exists, so it is ready for every listener and
        // callback set up later in onViewCreated.
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_add_repo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners and fetchCustomer use the views and
        // adapters it assigns; fetchCustomer's reply writes into customerAdapter.
        initViews(view);
        setListeners();
        fetchCustomer();
    }

    private void setListeners() {

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // length counts characters, so 305 characters shows "305/300" in red; this
                // listener only warns and does nothing to stop typing past 300.
                int size = etRemark.length();
                tvCounter.setText(size + "/300");

                if (size > 300) {
                    tvCounter.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    tvCounter.setTextColor(getResources().getColor(R.color.black));

                }

            }
        });


        // Opening the list on touch shows the current entries without waiting for typed
        // characters; returning false passes the touch on to the view's normal handling, so focus
        // and cursor placement still work.
        tvCustomer.setOnTouchListener((view, motionEvent) -> {
            tvCustomer.showDropDown();
            return false;
        });
        tvBranch.setOnTouchListener((view, motionEvent) -> {
            tvBranch.showDropDown();
            return false;
        });

        tvCustomer.setOnItemClickListener((adapterView, view, position, id) -> {
            // The item is read through adapterView, which follows the adapter's current and
            // possibly filtered list, so the position is not looked up in the customers list.
            CustomerModel selection = (CustomerModel) (adapterView).getItemAtPosition(position);
            cuid = selection.id;
            // A branch picked for the previous customer is dropped with its text.
            cbid = null;
            tvBranch.setText("");

            // The saved name is the text the view shows after the pick; isValid later compares it
            // with the field's text to detect edits made after picking.
            myPreferences.setPreferences(MyPreferences.uid, cuid);
            myPreferences.setPreferences(MyPreferences.name, tvCustomer.getText().toString());
            // The branch text was just emptied, so the reply's filter pass in getAllBranches
            // normally filters on the empty string and keeps every branch visible.
            getAllBranches(cuid);
            Log.e("cid", myPreferences.getPreferences(MyPreferences.uid));
            Log.e("cname", myPreferences.getPreferences(MyPreferences.name));
        });

        // The branch id goes to preferences under branch_id, which addRepo sends. Picking a new
        // customer clears cbid, so isValid asks for a branch again before that value is sent.
        tvBranch.setOnItemClickListener((adapterView, view, position, id) -> {
            BranchModel selectedBranch = (BranchModel) adapterView.getItemAtPosition(position);
            cbid = selectedBranch.id;

            myPreferences.setPreferences(MyPreferences.branch_name, tvBranch.getText().toString());
            myPreferences.setPreferences(MyPreferences.branch_id, cbid);

            Log.e("bid", myPreferences.getPreferences(MyPreferences.branch_id));
            Log.e("branchname", myPreferences.getPreferences(MyPreferences.branch_name));
        });

        // Nothing is sent unless isValid passes; addRepo then reads its values from preferences,
        // not from the views.
        btnConfirm.setOnClickListener(view -> {
            if (isValid())
                addRepo();
        });

    }


    /**
     * Requests the customers for the employee id stored under eid and fills customerAdapter from
     * the reply's result array when ack is 1; any other ack shows ack_msg as a toast.
     */
    private void fetchCustomer() {

        try {
            RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> myCall = requestInterface.getAllCustomer(myPreferences.getPreferences(MyPreferences.eid));
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A missing body or a non-JSON reply throws before the clear below and is
                        // caught, leaving the list unchanged; a reply without ack throws only
                        // after the clear, which leaves the list empty.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("customer_responce>>", json_response);
                        // The list is cleared before ack is checked, so a non-1 ack leaves the
                        // dropdown empty. The adapter is refilled itself, since once its filter
                        // has run (a name typed before this reply) it shows its own copy.
                        customerAdapter.clear();
                        Type listType = new TypeToken<List<CustomerModel>>() {
                        }.getType();
                        if (json.getInt("ack") == 1) {
                            JSONArray array = json.getJSONArray("result");
                            // Gson maps each element of result onto CustomerModel, and the
                            // dropdown shows each item through its toString.
                            customerAdapter.addAll(new Gson().<List<CustomerModel>>fromJson(array.toString(), listType));
                            customerAdapter.notifyDataSetChanged();
                            Log.e("customerList", new Gson().toJson(customers));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        // The filter runs after every parsed reply, including one whose ack is not
                        // 1, so the shown list matches the text already in the field; typing "ab"
                        // keeps only entries whose text begins with, or has a word beginning with,
                        // "ab".
                        customerAdapter.getFilter().filter(tvCustomer.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only prints the message; the dropdown keeps what it held.
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same request-and-fill steps as fetchCustomer, keyed by the customer id passed in
     * from the customer pick.
     */
    private void getAllBranches(String id) {
        Log.e("id", id);

        try {
            RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> myCall = requestInterface.getAllBranches(id);
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("branch_responce>>", json_response);
                        // Cleared before the ack check, so an earlier customer's branches never
                        // stay listed after a failed reply. The adapter is refilled itself, since
                        // once its filter has run it shows its own copy of the list.
                        branchAdapter.clear();
                        Type listType = new TypeToken<List<BranchModel>>() {
                        }.getType();
                        // If ack is not 1, the toast shows and the branch list stays empty, so
                        // isValid keeps asking for a branch.
                        if (json.getInt("ack") == 1) {
                            JSONArray array = json.getJSONArray("result");
                            branchAdapter.addAll(new Gson().<List<BranchModel>>fromJson(array.toString(), listType));
                            branchAdapter.notifyDataSetChanged();
                            Log.e("branchList", new Gson().toJson(branches));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        // Right after a customer pick the field text is empty, so this filter
                        // shows the full branch list.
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

    /**
     * Sends uid, branch_id and eid from preferences together with the remark text. Preferences
     * outlive this fragment, so isValid first makes sure both were picked on this form.
     */
    private void addRepo() {
        Log.e("uid", myPreferences.getPreferences(MyPreferences.uid));
        Log.e("bid", myPreferences.getPreferences(MyPreferences.branch_id));

        try {
            RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
            // Each value sent comes from preferences, not from this fragment's fields, apart from
            // the remark text.
            Call<ResponseBody> myCall = requestInterface.addRepoVisits(
                    myPreferences.getPreferences(MyPreferences.uid),
                    myPreferences.getPreferences(MyPreferences.branch_id),
                    myPreferences.getPreferences(MyPreferences.eid),
                    etRemark.getText().toString()
            );
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("addRepo>>", json_response);
                        // On ack 1 the host activity finishes with result code 3; any other ack
                        // keeps the form open and only shows ack_msg.
                        if (json.getInt("ack") == 1) {
                            getActivity().getIntent();
                            getActivity().setResult(3);
                            getActivity().finish();
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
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
     * Customer and branch must be picked from their dropdowns on this form and still show the
     * picked text. Checks run in order: customer, branch, remark. Only the first failure is
     * reported.
     */
    private boolean isValid() {
        // Earlier errors on the dropdowns are cleared, although failures here are reported by
        // toast, not by setError.
        tvCustomer.setError(null);
        tvBranch.setError(null);

        // For example, picking "Alpha" stores the name "Alpha"; if the user then edits the text to
        // "Alph", the equals check fails and the customer toast shows even though cuid is still
        // set.
        if (Validation.isNullOrEmpty(tvCustomer.getText().toString()) || Validation.isNullOrEmpty(cuid)
                || !tvCustomer.getText().toString().equals(myPreferences.getPreferences(MyPreferences.name))) {
            ToastUtils.makeToast(getActivity(), "Please select customer");
            return false;
        } else if (Validation.isNullOrEmpty(tvBranch.getText().toString()) || Validation.isNullOrEmpty(cbid)
                || !tvBranch.getText().toString().equals(myPreferences.getPreferences(MyPreferences.branch_name))) {
            ToastUtils.makeToast(getActivity(), "Please select branch");
            return false;
        } else if (Validation.isNullOrEmpty(etRemark.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter remark");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds the views and builds both adapters on the platform's spinner dropdown item layout, so
     * each row shows the model's toString.
     */
    private void initViews(View view) {

        //dropdowns
        tvCustomer = view.findViewById(R.id.autoCustomer);
        tvBranch = view.findViewById(R.id.autoBranch);

        //input items
        etRemark = view.findViewById(R.id.etRemark);

        //word counter
        tvCounter = view.findViewById(R.id.tvWordCounter);


        //buttons

        btnConfirm = view.findViewById(R.id.btnConfirm);

        //arrayadapter
        customerAdapter = new ArrayAdapter<CustomerModel>(getActivity(), android.R.layout.simple_spinner_dropdown_item, customers);
        // The adapter wraps the customers list, which fetchCustomer refills through the adapter.
        tvCustomer.setAdapter(customerAdapter);

        // The branch adapter also wraps its list, which getAllBranches refills through the adapter.
        branchAdapter = new ArrayAdapter<BranchModel>(getActivity(), android.R.layout.simple_spinner_dropdown_item, branches);
        tvBranch.setAdapter(branchAdapter);

    }
}
