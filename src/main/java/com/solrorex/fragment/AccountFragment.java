/*
 * Shows the account ledger for a date range that starts eight days back and ends now. The range is
 * sent as yyyy-MM-dd strings, and a change to either end, or any resume, refetches the rows and
 * totals. Requests pick the employee or the customer endpoints from the stored ids. The statement
 * button has the server build a file, then starts DownloadService with a receiver; when the
 * service reports that same path back, the file is opened.
 */
package com.solrorex.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.solrorex.adapter.AccountAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.AccountModel;
import com.solrorex.service.DownloadResultReciver;
import com.solrorex.service.DownloadService;
import com.solrorex.utils.LogUtils;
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
 * Account ledger between two dates with its debit, credit and closing totals. The statement PDF is
 * generated on the server, downloaded through DownloadService and then opened. Employees (eid set)
 * use the employee account endpoints; customers use uid and the branch account id.
 */
public class AccountFragment extends BaseFragment implements DownloadResultReciver.Receiver {

    private MyPreferences myPreferences;
    private RecyclerView rvAccount;
    private ProgressBar progressBar;
    private AccountAdapter accountAdapter;
    private RelativeLayout llFromDate, llToDate;
    private TextView tvFromDate, tvToDate, tvDebit, tvCredit, tvClosingBalance;
    private Button btnStatement;
    /**
     * Both calendars start at the moment of creation; onCreate moves fromCalendar back eight days,
     * and each pick replaces only the date, keeping the time of day.
     */
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    /**
     * The ends of the range in yyyy-MM-dd form, the form every request sends; updateViews and the
     * picker callbacks keep them in step with the calendars.
     */
    private String fromDate = "", toDate = "";
    /**
     * Server path of the statement last requested; onReceiveResult opens a file only when the
     * download result names this path.
     */
    private String statementPath = "";
    private ArrayList<AccountModel> accounts = new ArrayList<>();
    public DownloadResultReciver resultReciver;
    /**
     * Gson needs this captured generic type to build a List of AccountModel instead of a list of
     * untyped maps.
     */
    private Type accountType = new TypeToken<List<AccountModel>>() {
    }.getType();

    public static AccountFragment getInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already logged the arguments, and sets the default
        // from date to eight days before now.
        fromCalendar.add(Calendar.DATE, -8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        myPreferences = new MyPreferences(getActivity());
        // A Handler built with no looper binds to the thread running onCreateView, the main
        // thread, so download results arrive there.
        resultReciver = new DownloadResultReciver(new Handler());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews finds the views that updateViews writes to and that
        // setListeners attaches to.
        initViews(view);
        updateViews();
        setListeners();

        resultReciver.setReceiver(this);
    }

    private void updateViews() {
        fromDate = GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");
        tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }

    private void setListeners() {
        llFromDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                // DatePicker months are 0-based, hence m + 1; the padding turns month index 2 and
                // day 5 into "-03-05", the same yyyy-MM-dd form that updateViews produces.
                fromDate = y + "-" + String.format("%02d", m + 1) + "-" + String.format("%02d", d);
                fromCalendar.set(y, m, d);
                tvFromDate.setText("From: " + GlobalElements.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                // Every pick fetches with the new string at once; the calendar is also updated, so
                // the next picker opens on this date and bounds the other picker.
                fetchAccount();
            }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // The from picker cannot go past the current to date, and the to picker below cannot
            // go before the from date, so the pickers never invert the range.
            if (!Validation.isNullOrEmpty(toDate))
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
        });

        llToDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, y, m, d) -> {
                toDate = y + "-" + String.format("%02d", m + 1) + "-" + String.format("%02d", d);
                toCalendar.set(y, m, d);
                tvToDate.setText("To: " + GlobalElements.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                fetchAccount();
            }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            if (!Validation.isNullOrEmpty(fromDate))
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
        });

        btnStatement.setOnClickListener(view -> {
            // Generating a statement needs the network; when offline, only the no-connection
            // dialog is shown.
            if (GlobalElements.isConnectingToInternet(getActivity())) {
                generateStatement();
            } else {
                GlobalElements.showDialog(getActivity());
            }
        });
    }

    private void initViews(View view) {
        rvAccount = view.findViewById(R.id.rvAccount);
        progressBar = view.findViewById(R.id.pbLoading);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        tvDebit = view.findViewById(R.id.tvDebit);
        tvCredit = view.findViewById(R.id.tvCredit);
        tvClosingBalance = view.findViewById(R.id.tvClosingBalance);
        btnStatement = view.findViewById(R.id.btnStatement);

        accountAdapter = new AccountAdapter(getActivity(), accounts);
        rvAccount.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvAccount.setAdapter(accountAdapter);
        // The totals read 0.00 until the first response arrives.
        showTotals(0, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, including the first display, so returning from another screen
        // reloads the ledger.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchAccount();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void fetchAccount() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    rvAccount.setVisibility(View.GONE);
                });

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            // A stored eid marks an employee, whose endpoint gets only the branch account id,
            // while the customer endpoint also gets uid; both take the to date before the from
            // date.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
                call = request.getEmployeeAccount(myPreferences.getPreferences(MyPreferences.branch_aid), toDate, fromDate);
            else
                call = request.getAccount(myPreferences.getPreferences(MyPreferences.uid), myPreferences.getPreferences(MyPreferences.branch_aid), toDate, fromDate);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                rvAccount.setVisibility(View.VISIBLE);
                            });
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        // The list is cleared before the ack check, so a reply whose ack is not 1
                        // leaves an empty ledger rather than the previous rows.
                        accounts.clear();
                        if (json.getInt("ack") == 1) {
                            accounts.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), accountType));
                        }
                        accountAdapter.notifyDataSetChanged();
                        // Missing total keys count as 0 through optDouble, so the totals still
                        // show when the server omits them.
                        showTotals(json.optDouble("total_debit", 0), json.optDouble("total_credit", 0), json.optDouble("closing_balance", 0));
                    } catch (Exception e) {
                        // Parse errors, including a reply with no body, are only logged; the
                        // spinner was already hidden above.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure both the spinner and the list are hidden, leaving an
                    // empty area until the next fetch.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            rvAccount.setVisibility(View.GONE);
                        });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The period's debit and credit totals and the closing balance as the server reports them; the
     * closing balance carries the balance brought forward from before the from date.
     */
    private void showTotals(double debit, double credit, double closing) {
        tvDebit.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(debit));
        tvCredit.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(credit));
        tvClosingBalance.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(closing));
    }

    private void generateStatement() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Generating statement");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            // Employees send only eid, so their statement request carries no date range; customers
            // send uid, the range and the branch account id.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
                call = request.generateEmployeeFile(myPreferences.getPreferences(MyPreferences.eid));
            else
                call = request.generateFile(myPreferences.getPreferences(MyPreferences.uid), toDate, fromDate, myPreferences.getPreferences(MyPreferences.branch_aid));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String jsonResponse = response.body().string();
                        JSONObject json = new JSONObject(jsonResponse);
                        LogUtils.e(jsonResponse);
                        if (json.getInt("ack") == 1) {
                            // On ack 1 the server's file path starts the download; any other ack
                            // shows the server's ack_msg as a toast.
                            downloadStatement(json.getJSONObject("result").getString("path"));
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
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadStatement(String path) {
        // Saved before the service starts so that the download result can be matched against it.
        statementPath = path;
        // The name keeps its leading slash, so a path ending in "docs/statement.pdf" gives
        // "/statement.pdf"; onReceiveResult rebuilds the name the same way.
        String pathName = path.substring(path.lastIndexOf("/"));
        try {
            ToastUtils.makeToast(getActivity(), "Download Started");
            Intent intent = new Intent(getActivity(), DownloadService.class);
            intent.putExtra("file_url", "" + path);
            intent.putExtra("file_name", "" + pathName);
            // The receiver travels in the intent so the service can report back to this fragment's
            // resultReciver.
            intent.putExtra("receiverTag", resultReciver);
            getActivity().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The result code is not checked. The fragment must still be attached, since getActivity
        // is used to open the file, and the result's filePath must equal the path last requested,
        // ignoring case, so results of other downloads are ignored.
        if (resultData != null && isAdded() && statementPath.equalsIgnoreCase(resultData.getString("filePath"))) {
            // The saved file is located from the same path and slash-led name that
            // downloadStatement passed to the service.
            DownloadService.openPdf(getActivity(), DownloadService.savedFile(statementPath, statementPath.substring(statementPath.lastIndexOf("/"))));
        }
    }
}
