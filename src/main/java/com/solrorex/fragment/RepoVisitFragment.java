/*
 * Shows a list of repo visits for one chosen customer and branch over a date range, and lets the
 * user add, delete and re-filter them. onViewCreated builds the views, sets a default range ending
 * today, and wires the listeners. It then opens the customer and branch picker when an eid
 * preference is set, or else goes straight to showing the stored choice. The picker fetches
 * customers for that eid, fetches branches for the picked customer, and saves the confirmed ids
 * and names into MyPreferences. fetchRepoVisits reads uid and branch_id from those preferences and
 * sends them with the fromDate and toDate strings. A date pick, a confirm, a delete or a result
 * code of 3 from the add screen each call fetchRepoVisits again.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.RepoVisitisAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.BranchModel;
import com.solrorex.object.CustomerModel;
import com.solrorex.object.RepoVisitModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepoVisitFragment extends BaseFragment {

    /**
     * The views below are bound in initViews, so they stay null until onViewCreated runs.
     */
    private RecyclerView rvRepo;
    private ProgressBar progressBar;
    private RepoVisitisAdapter repoAdapter;
    private RelativeLayout llFromDate, llToDate;
    private TextView tvFromDate, tvToDate, tvCustomerName, tvBranchName, tvChangeCustomer, tvSelectCustomer;
    private LinearLayout llSelectCustomer;
    private CardView cvBranch;
    private FloatingActionButton fab;
    int fromDay, fromMonth, fromYear, toDay, toMonth, toYear;
    /**
     * Both calendars start at the moment the fragment is built; updateViews then moves
     * fromCalendar back, and each date pick sets a new day on its calendar.
     */
    private Calendar fromCalendar = Calendar.getInstance(), toCalendar = Calendar.getInstance();
    /**
     * Request-form dates, as "yyyy-MM-dd", sent to the server; updateViews fills both before any
     * fetch.
     */
    private String fromDate = "", toDate = "";
    private MyPreferences myPreferences;
    /**
     * Backing list of repoAdapter; fetchRepoVisits clears and refills it in place, so the adapter
     * keeps the same list object.
     */
    private ArrayList<RepoVisitModel> repoVisits = new ArrayList<>();
    /**
     * Built once and reused by each fetchRepoVisits reply to parse the result array into
     * RepoVisitModel items.
     */
    private Type repoType = new TypeToken<List<RepoVisitModel>>() {
    }.getType();
    /**
     * customers and branches are the lists handed to the two drop-down adapters; each dialog open
     * makes new adapters over them.
     */
    ArrayAdapter<CustomerModel> customerAdapter;
    ArrayList<CustomerModel> customers = new ArrayList<>();
    ArrayAdapter<BranchModel> branchAdapter;
    ArrayList<BranchModel> branches = new ArrayList<>();
    /**
     * cname and bname hold the names last picked from the two lists, and cuid and cbid the
     * matching ids; confirm saves the ids only when the field text equals these names.
     */
    private String bname;
    private String cuid;
    private String cbid;
    private String cname;

    /**
     * Returns a new fragment with no arguments each time; all its state comes from MyPreferences
     * and user input.
     */
    public static RepoVisitFragment getInstance() {
        return new RepoVisitFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repo_visit, container, false);
        // Created here so that initViews, which reads the eid preference, can use it in
        // onViewCreated.
        myPreferences = new MyPreferences(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, since updateViews writes to the date text views and
        // setListeners attaches to views that initViews binds.
        initViews(view);
        updateViews();
        setListeners();

        // With an eid stored, the user picks a customer and branch before anything loads; without
        // one, the stored uid and branch_id are used directly.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            openSelectionDialog();
        } else {
            updateDetailViews();
        }
    }

    private void setListeners() {
        // The picker opens at the current fromCalendar day; picking a day updates both the request
        // string and the shown text, then reloads the list.
        llFromDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (datePicker, y, m, d) -> {
                        fromDay = d;
                        fromMonth = m;
                        fromYear = y;
                        // m is zero-based, so it is shifted by one; for m = 2 and d = 7 the result
                        // ends in "-03-07". %02d pads each part to two digits.
                        fromDate = y + "-" + String.format("%02d", (m + 1)) + "-" + String.format("%02d", d);
                        // set changes only year, month and day, so the time of day from
                        // construction stays; this value is later used as the end date picker's
                        // minimum.
                        fromCalendar.set(y, m, d);
                        tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                        fetchRepoVisits();
                    }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();

            // The start date may not lie after the chosen end date
            if (!Validation.isNullOrEmpty(toDate)) {
                // The limit is set after show; since updateViews fills toDate, this check passes
                // from the first open. toCalendar holds today until an end date is picked.
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
            }
        });

        llToDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (datePicker, y, m, d) -> {
                        toDay = d;
                        toMonth = m;
                        toYear = y;
                        toDate = y + "-" + String.format("%02d", (m + 1)) + "-" + String.format("%02d", d);
                        // Same handling as the start date: m + 1 for the request string,
                        // zero-based m for the calendar.
                        toCalendar.set(y, m, d);
                        tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                        fetchRepoVisits();
                    }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();

            // The end date may not lie before the chosen start date
            if (!Validation.isNullOrEmpty(fromDate)) {
                // fromCalendar sits eight days back by default, so the earliest end date starts
                // eight days before today.
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
            }

        });

        // Both texts open the same picker, and each open fetches the customer list again.
        tvChangeCustomer.setOnClickListener(v -> openSelectionDialog());
        tvSelectCustomer.setOnClickListener(v -> openSelectionDialog());

        // Opens the add screen through TransportActivity with "destination" set to "add_repo"; the
        // list reloads in onActivityResult.
        fab.setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "add_repo")
                        .putExtra("name", "Add Sales Repo"), 3));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 3 reloads the list; other results, such as a plain back press,
        // leave it unchanged.
        if (resultCode == 3) {
            fetchRepoVisits();

        }
    }

    private void updateViews() {
        // Default range starts eight days before today
        fromCalendar.add(Calendar.DAY_OF_MONTH, -8);
        // Only the request strings use "yyyy-MM-dd"; the labels below show the same days as
        // "dd/MM/yyyy".
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");
        tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }

    private void openSelectionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The transparent window lets the inflated layout draw its own background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_select_customer, null);
        final Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        final Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
        AutoCompleteTextView autoCustomer = dialogView.findViewById(R.id.autoCustomer);
        AutoCompleteTextView autoBranch = dialogView.findViewById(R.id.autoBranch);
        // A threshold of 1 filters after one typed character; the touch listeners below also show
        // the full list on touch.
        autoCustomer.setThreshold(1);
        autoBranch.setThreshold(1);
        // Prefills only when both names are already shown. cuid and cbid are not set by this; they
        // and the names picked with them stay from the last confirm, so confirming unchanged keeps
        // that choice.
        if (!Validation.isNullOrEmpty(tvCustomerName.getText().toString())&& !Validation.isNullOrEmpty(tvBranchName.getText().toString())) {
            autoCustomer.setText(tvCustomerName.getText().toString());
            autoCustomer.setSelection(autoCustomer.getText().length());
            autoBranch.setText(tvBranchName.getText().toString());
            autoBranch.setSelection(autoBranch.getText().length());
        }
        // The new adapters are stored in the fields, and the reply callbacks read those fields. If
        // the dialog is reopened before a reply arrives, the reply fills the newest adapters.
        autoCustomer.setAdapter(customerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, customers));
        autoBranch.setAdapter(branchAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, branches));

        // Returning false lets the field still take its normal touch handling, such as focus and
        // cursor placement, after the drop-down is shown.
        autoCustomer.setOnTouchListener((v, event) -> {
            autoCustomer.showDropDown();
            return false;
        });
        autoBranch.setOnTouchListener((v, event) -> {
            autoBranch.showDropDown();
            return false;
        });

        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Customers are requested for the eid preference, the same value that decides whether
            // this dialog opens at all.
            Call<ResponseBody> call = request.getAllCustomer(myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A reply with no body, as on an HTTP error, throws here; the catch below
                        // then leaves the customer list empty, since it was cleared on Cancel or
                        // Confirm.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("customer_responce>>", json_response);
                        // Cleared before the ack check, so an ack other than 1 leaves no customers
                        // to pick, and the toast shows the server's ack_msg.
                        customerAdapter.clear();

                        Type customerType = new TypeToken<List<CustomerModel>>() {
                        }.getType();

                        if (json.getInt("ack") == 1) {
                            JSONArray result = json.getJSONArray("result");
                            customerAdapter.addAll(new Gson().<List<CustomerModel>>fromJson(result.toString(), customerType));
                            customerAdapter.notifyDataSetChanged();

                            autoCustomer.invalidate();
                            Log.e("customerList", new Gson().toJson(customers));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        // Refilled through the adapter and its filter reset, as for branches, since
                        // a name typed before this reply leaves the adapter showing its own copy.
                        customerAdapter.getFilter().filter(null);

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

        autoCustomer.setOnItemClickListener((parent, view, position, id) -> {
            CustomerModel selection = (CustomerModel) parent.getItemAtPosition(position);
            // cuid is only set by picking from the list; typed text that matches a customer leaves
            // it unchanged. A new customer needs its own branch, so the branch must be picked again.
            cuid = selection.id;
            cname = selection.name;
            // Clearing bname makes Confirm fail until a branch of the new customer is picked. For
            // example, picking customer A, its branch, then customer B still shows A's branch
            // text, which no longer equals bname, so Confirm asks for a branch.
            bname = null;
            // Branches are fetched only after a customer is picked from the list, so the branch
            // drop-down is empty until then.
            getAllBranches(cuid);
        });

        autoBranch.setOnItemClickListener((parent, view, position, id) -> {
            BranchModel selectedBranch = (BranchModel) parent.getItemAtPosition(position);
            cbid = selectedBranch.id;
            // cbid is not cleared when the customer changes, but the bname check on Confirm keeps
            // a stale cbid from being saved.
            bname = selectedBranch.branch_name;

        });

        btnCancel.setOnClickListener(v -> {
                    // Emptying both lists means the next dialog open starts from freshly fetched
                    // customers and no branches.
                    customers.clear();
                    branches.clear();
                    alertDialog.dismiss();
                }
        );

        btnConfirm.setOnClickListener(v -> {
            // Each field must show the name last picked from its list, so the ids saved always
            // belong to the names saved.
            if (Validation.isNullOrEmpty(autoCustomer.getText().toString()) || !autoCustomer.getText().toString().equals(cname)) {
                autoCustomer.setError("Please select customer");
                autoCustomer.requestFocus();
            } else if (Validation.isNullOrEmpty(autoBranch.getText().toString()) || !autoBranch.getText().toString().equals(bname)) {
                autoBranch.setError("Please select branch");
                autoBranch.requestFocus();
            } else {
                customers.clear();
                branches.clear();
                // uid and branch_id are what fetchRepoVisits sends, so this save decides which
                // visits load next. The saved names are the field texts, which the checks above
                // made equal to cname and bname.
                myPreferences.setPreferences(MyPreferences.uid, cuid);
                myPreferences.setPreferences(MyPreferences.name, autoCustomer.getText().toString());
                myPreferences.setPreferences(MyPreferences.branch_name, autoBranch.getText().toString());
                myPreferences.setPreferences(MyPreferences.branch_id, cbid);

                Log.e("cid", myPreferences.getPreferences(MyPreferences.uid));
                Log.e("cname", myPreferences.getPreferences(MyPreferences.name));
                Log.e("bid", myPreferences.getPreferences(MyPreferences.branch_id));
                Log.e("branchname", myPreferences.getPreferences(MyPreferences.branch_name));
                // Runs before dismiss so the shown names and the list reload reflect the saved
                // choice.
                updateDetailViews();
                alertDialog.dismiss();
            }
        });


        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void updateDetailViews() {
        // Without an eid the branch card stays as the layout sets it, and only the stored uid and
        // branch_id drive the fetch.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
            cvBranch.setVisibility(View.VISIBLE);
            tvCustomerName.setText(myPreferences.getPreferences(MyPreferences.name));
            tvBranchName.setText(myPreferences.getPreferences(MyPreferences.branch_name));
        }
        // The prompt to select a customer is hidden whichever branch was taken.
        llSelectCustomer.setVisibility(View.GONE);
        fetchRepoVisits();
    }

    private void getAllBranches(String id) {
        // Called only from a customer pick, so id is the cuid of that pick.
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
                        // As with customers, the branch list is emptied before the ack check, so
                        // an ack other than 1 leaves no branch to pick.
                        branchAdapter.clear();
                        Type branchType = new TypeToken<List<BranchModel>>() {
                        }.getType();

                        if (json.getInt("ack") == 1) {
                            JSONArray result = json.getJSONArray("result");
                            // Items go in through the adapter rather than the branches list, and
                            // notifyDataSetChanged updates any open drop-down.
                            branchAdapter.addAll(new Gson().<List<BranchModel>>fromJson(result.toString(), branchType));
                            branchAdapter.notifyDataSetChanged();
                            Log.e("branchList", new Gson().toJson(branches));
                        } else {
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));
                        }
                        // The adapter is refilled itself and its filter reset, since once the field has
                        // filtered it the adapter shows its own copy of the list.
                        branchAdapter.getFilter().filter(null);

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
        rvRepo = view.findViewById(R.id.rvRepo);
        progressBar = view.findViewById(R.id.pbLoading);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        fab = view.findViewById(R.id.fab);
        cvBranch = view.findViewById(R.id.cvBranch);
        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvBranchName = view.findViewById(R.id.tvBranchName);
        tvChangeCustomer = view.findViewById(R.id.tvChangeBranch);
        llSelectCustomer = view.findViewById(R.id.llSelectCustomer);
        tvSelectCustomer = view.findViewById(R.id.tvSelectCustomer);

        // The add button appears only when an eid is stored; otherwise it keeps its layout state.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
            fab.show();

        // The adapter reports an item by position and data; the data is cast to RepoVisitModel and
        // only its id is passed on for deletion.
        repoAdapter = new RepoVisitisAdapter(getActivity(), repoVisits, (position, data) -> {
            RepoVisitModel model = (RepoVisitModel) data;
            openDeleteDialog(model.id);
        });
        // A vertical, non-reversed list over repoVisits, which fetchRepoVisits fills in place.
        rvRepo.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvRepo.setAdapter(repoAdapter);
    }

    private void openDeleteDialog(String sales_repo_id) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // The logout dialog layout is reused, with its heading, text and button labels replaced
        // below.
        View dialogView = layoutInflater.inflate(R.layout.dialog_logout, null);
        final TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        final TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        final Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        final Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
        tvHeading.setText("Delete Repo Visit");
        tvInfo.setText("Are you sure you want to delete selected sales repo visit record?");
        btnCancel.setText("No");
        btnConfirm.setText("Yes");

        btnCancel.setOnClickListener(v -> alertDialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // The request is sent before dismiss, but its reply arrives later and reloads the list
            // only on success.
            deleteRepo(sales_repo_id);
            alertDialog.dismiss();
        });

        alertDialog.setView(dialogView);
        // Not cancelable, so the dialog closes only through No or Yes.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void deleteRepo(String sales_repo_id) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.deleteRepoVisits(sales_repo_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("addRepo>>", json_response);

                        // Both outcomes show the server's ack_msg; only an ack of 1 triggers a
                        // reload, so a refused delete leaves the list as it was.
                        if (json.getInt("ack") == 1) {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                            fetchRepoVisits();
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

    private void fetchRepoVisits() {
        try {
            // The activity check skips UI updates when the fragment is no longer attached; the
            // request is still sent.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    rvRepo.setVisibility(View.GONE);
                });

            LogUtils.e(myPreferences.getPreferences(MyPreferences.uid));
            LogUtils.e(myPreferences.getPreferences(MyPreferences.branch_id));
            LogUtils.e(fromDate);
            LogUtils.e(toDate);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Sends the stored uid and branch_id with the current fromDate and toDate; with no
            // customer confirmed yet, these come from whatever the preferences already hold.
            Call<ResponseBody> call = request.getRepoVisits(myPreferences.getPreferences(MyPreferences.uid), myPreferences.getPreferences(MyPreferences.branch_id), fromDate, toDate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The spinner is hidden before the body is read, so even a reply that
                        // fails to parse leaves the list visible.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvRepo.setVisibility(View.VISIBLE);
                            });

                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);

                        LogUtils.e(jsonResponse);

                        // Cleared before the ack check, so a non-1 ack leaves the list empty; the
                        // adapter is told of the clear at once.
                        repoVisits.clear();
                        repoAdapter.notifyDataSetChanged();
                        if (json.getInt("ack") == 1) {
                            // repoType parses the result array; the list is added to in place so
                            // repoAdapter keeps showing the same list.
                            repoVisits.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), repoType));
                            repoAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        LogUtils.e(new Gson().toJson(repoVisits));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both the spinner and the list are hidden, so the screen
                    // shows neither until the next fetch.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            rvRepo.setVisibility(View.GONE);
                        });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
