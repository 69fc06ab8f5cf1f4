/*
 * Signs a user in as a customer, employee or chef and stores the returned profile in MyPreferences
 * for the screens that follow. Tapping one of three row layouts marks a role. The submit button
 * validates the form, tries to read a device identifier into imei, and then waits for a Firebase
 * Messaging token before picking one of three login methods by the checked role. Each method shows
 * a progress dialog, posts an asynchronous Retrofit call and, when ack is 1, saves the result
 * fields and opens that role's next screen. On failure it clears that role's stored id, which
 * SplashActivity reads to decide whether a session exists.
 */
package com.solrorex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.EmployeeRights;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText email, password;
    private RadioButton rbCustomer, rbEmployee, rbChef;
    private RadioGroup rbGroup;
    private Button submit;
    private LinearLayout llCustomer, llEmployee, llChef;
    private MyPreferences myPreferences;
    /**
     * Both values go with the customer and employee logins. imei keeps its starting empty value
     * unless a phone-state read below succeeds. refreshedtoken is replaced by the Firebase token
     * before any login method runs.
     */
    private String imei = "", refreshedtoken = "";
    private ImageView ivCusCheck, ivEmpCheck, ivChefCheck;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        myPreferences = new MyPreferences(this);
        myPreferences.setPreferences(MyPreferences.refreshedtoken, refreshedtoken);
        refreshedtoken = myPreferences.getPreferences(MyPreferences.refreshedtoken);
        initView();
    }

    private void initView() {
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        submit = findViewById(R.id.submit);
        rbCustomer = findViewById(R.id.rbCustomer);
        rbEmployee = findViewById(R.id.rbEmployee);
        rbChef = findViewById(R.id.rbChef);
        ivCusCheck = findViewById(R.id.ivCustomerCheck);
        ivEmpCheck = findViewById(R.id.ivEmplyeeCheck);
        ivChefCheck = findViewById(R.id.ivChefCheck);
        llCustomer = findViewById(R.id.llCustomer);
        llEmployee = findViewById(R.id.llEmployee);
        llChef = findViewById(R.id.llChef);
        rbGroup = findViewById(R.id.rbGroup);
        setListners();
        // Starting with no role checked means the submit check for a missing login type applies
        // until the user taps a row.
        rbEmployee.setChecked(false);
        rbCustomer.setChecked(false);
        rbChef.setChecked(false);
    }

    /**
     * Each row listener shows its own check icon, checks its own radio, unchecks the other two and
     * gives its layout the primary-colour outline, so at most one role is checked at a time. The
     * submit path depends on this when it dispatches on the first checked radio, in customer,
     * employee, chef order.
     */
    private void setListners() {
        llCustomer.setOnClickListener(view -> {
            ivCusCheck.setVisibility(View.VISIBLE);
            ivEmpCheck.setVisibility(View.GONE);
            ivChefCheck.setVisibility(View.GONE);
            rbCustomer.setChecked(true);
            rbEmployee.setChecked(false);
            rbChef.setChecked(false);
            llCustomer.setBackgroundResource(R.drawable.rounded_corner_outline_colorprimary);
            llEmployee.setBackgroundResource(R.drawable.rounded_corner_outline_light_gray);
            llChef.setBackgroundResource(R.drawable.rounded_corner_outline_light_gray);
        });
        llEmployee.setOnClickListener(view -> {
            ivCusCheck.setVisibility(View.GONE);
            ivEmpCheck.setVisibility(View.VISIBLE);
            ivChefCheck.setVisibility(View.GONE);
            rbEmployee.setChecked(true);
            rbCustomer.setChecked(false);
            rbChef.setChecked(false);
            llCustomer.setBackgroundResource(R.drawable.rounded_corner_outline_light_gray);
            llEmployee.setBackgroundResource(R.drawable.rounded_corner_outline_colorprimary);
            llChef.setBackgroundResource(R.drawable.rounded_corner_outline_light_gray);
        });
        llChef.setOnClickListener(view -> {
            ivCusCheck.setVisibility(View.GONE);
            ivEmpCheck.setVisibility(View.GONE);
            ivChefCheck.setVisibility(View.VISIBLE);
            rbEmployee.setChecked(false);
            rbCustomer.setChecked(false);
            rbChef.setChecked(true);
            llCustomer.setBackgroundResource(R.drawable.rounded_corner_outline_light_gray);
            llEmployee.setBackgroundResource(R.drawable.rounded_corner_outline_light_gray);
            llChef.setBackgroundResource(R.drawable.rounded_corner_outline_colorprimary);
        });
        // The checks run in order and stop at the first failure: email format, then a non-blank
        // password, then a chosen role. For example, a valid email with an empty password shows
        // only the password error and makes no permission or network request.
        submit.setOnClickListener(view -> {
            if (!Validation.isValid(Validation.EMAIL, email.getText().toString())) {
                ToastUtils.makeToast(LoginActivity.this, "" + getResources().getString(R.string.login_emil_error));
            } else if (!Validation.isValid(Validation.BLANK_CHECK, password.getText().toString())) {
                ToastUtils.makeToast(LoginActivity.this, "" + getResources().getString(R.string.login_password_error));
            } else if (!rbCustomer.isChecked() && !rbEmployee.isChecked() && !rbChef.isChecked()) {
                ToastUtils.makeToast(LoginActivity.this, "Please select login type");
            } else {
                // Reading the identifier needs READ_PHONE_STATE. When that permission is missing,
                // only the permission dialog is requested. The code does not wait for the answer
                // and goes straight on to the token fetch, so this attempt sends imei with
                // whatever value it already holds, which is empty on the first try.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)
                            getSystemService(Context.TELEPHONY_SERVICE);
                    // From API 26 getImei is used, and if it throws, the ANDROID_ID secure setting
                    // takes its place. Older releases use getDeviceId with no fallback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            if (telephonyManager != null) {
                                try {
                                    imei = telephonyManager.getImei();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    imei = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                }
                            }
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(LoginActivity.this,
                                Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            if (telephonyManager != null) {
                                imei = telephonyManager.getDeviceId();
                            }
                        } else {
                            ActivityCompat.requestPermissions(LoginActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the identifier is only logged, so the login still
                    // goes ahead.
                    e.printStackTrace();
                }
                // The login request is sent only after Firebase returns a token. The token is sent
                // with the customer and employee requests, so a failed token fetch or an empty
                // token means no request is made, and the user is told so. Being offline shows the
                // no-connection dialog.
                try {
                    // The listener runs later, when the token task completes. The checked role and
                    // the form fields are therefore read at that moment, not at the moment submit
                    // was tapped.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                            task -> {
                                if (!task.isSuccessful()) {
                                    ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                                    return;
                                }
                                String token = task.getResult();
                                // The token is kept in both the field and preferences because
                                // LoginEmployee and LoginUser read the field when they build their
                                // requests.
                                refreshedtoken = token;
                                if (myPreferences != null) {
                                    myPreferences.setPreferences(MyPreferences.refreshedtoken,
                                            token);
                                }
                                if (!Validation.isNullOrEmpty(token)) {
                                    if (GlobalElements.isConnectingToInternet(LoginActivity.this)) {
                                        if (rbCustomer.isChecked()) {
                                            LoginUser();
                                        } else if (rbEmployee.isChecked()) {
                                            LoginEmployee();
                                        } else if (rbChef.isChecked()) {
                                            LoginChef();
                                        }
                                    } else {
                                        GlobalElements.showDialog(LoginActivity.this);
                                    }
                                } else {
                                    ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in a chef through the SubCustomer endpoint using only the email and password. When ack
     * is 1 it saves the chef and branch ids, names and phone, opens ChefDashboardActivity and
     * finishes this screen. Otherwise it shows the server's ack_msg.
     */
    private void LoginChef() {
        try {
            pd = new ProgressDialog(LoginActivity.this, R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // The dialog is cancelable, so the user can close it while the request continues.
            // Closing it does not cancel the call, so the callback still runs.
            pd.setCancelable(true);
            pd.show();

            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.SubCustomer(email.getText().toString(),
                    password.getText().toString());

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        // A non-2xx response has a null body, so this line throws. The catch below
                        // then tells the user and clears chef_id.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("Chefresponce::", json_response);
                        // Any missing key below throws a JSONException into the catch. chef_id is
                        // written first, so a result with cid but no branch_name still ends with
                        // chef_id cleared to empty. SplashActivity will then not treat the device
                        // as a logged-in chef.
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            myPreferences.setPreferences(MyPreferences.chef_id,
                                    result.getString("cid"));
                            myPreferences.setPreferences(MyPreferences.branch_id,
                                    result.getString("cbid"));
                            myPreferences.setPreferences(MyPreferences.chef_name,
                                    result.getString("name"));
                            myPreferences.setPreferences(MyPreferences.chef_uname,
                                    result.getString("username"));
                            myPreferences.setPreferences(MyPreferences.chef_phone,
                                    result.getString("phone"));
                            myPreferences.setPreferences(MyPreferences.branch_name,
                                    result.getString("branch_name"));
                            startActivity(new Intent(LoginActivity.this,
                                    ChefDashboardActivity.class));
                            // finish only schedules this activity's destruction, so the log lines
                            // after it still run.
                            finish();
                            LogUtils.e(myPreferences.getPreferences(MyPreferences.chef_id));
                            LogUtils.e(myPreferences.getPreferences(MyPreferences.branch_id));
                            LogUtils.e(myPreferences.getPreferences(MyPreferences.chef_name));
                        } else {
                            ToastUtils.makeToast(LoginActivity.this,
                                    "" + json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("exception::", e.getLocalizedMessage());
                        ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                        myPreferences.setPreferences(MyPreferences.chef_id, "");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This callback is reached on transport errors such as no connection or a
                    // timeout. Clearing chef_id here keeps SplashActivity from routing to the chef
                    // dashboard.
                    pd.dismiss();
                    Log.e("error", t.getMessage());
                    ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                    myPreferences.setPreferences(MyPreferences.chef_id, "");
                }
            });
        } catch (Exception e) {
            // This catch handles exceptions thrown while creating the dialog, the client or the
            // call, before any callback can run.
            e.printStackTrace();
            myPreferences.setPreferences(MyPreferences.chef_id, "");
        }
    }

    /**
     * Logs in an employee with the email, password, imei and Firebase token. When ack is 1 it
     * stores the id, first name, admin type and the employee account id as branch_aid, saves the
     * rights, and then opens EmployeeDashboardActivity.
     */
    private void LoginEmployee() {
        try {
            pd = new ProgressDialog(LoginActivity.this, R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();

            Log.e("imei::", imei);
            Log.e("token::", refreshedtoken);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.LoginEmployee(email.getText().toString(),
                    password.getText().toString(), imei, refreshedtoken);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("Empresponce::", json_response);
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            myPreferences.setPreferences(MyPreferences.eid,
                                    result.getString("id"));
                            myPreferences.setPreferences(MyPreferences.emp_name,
                                    result.getString("first_name"));
                            myPreferences.setPreferences(MyPreferences.admin_type,
                                    result.getString("admin_type"));
                            // branch_aid comes from result.employee_account.id. A result without
                            // employee_account throws here, and the catch then clears the eid
                            // written just above.
                            myPreferences.setPreferences(MyPreferences.branch_aid,
                                    result.getJSONObject("employee_account").getString("id"));

                            // The rights object is parsed into EmployeeRights and serialised
                            // again. The stored string therefore holds the fields EmployeeRights
                            // maps, in Gson's form, and readers of MyPreferences.rights can parse
                            // it back into the same class.
                            EmployeeRights rights = new Gson().fromJson(result.getJSONObject("rights").toString(),
                                    EmployeeRights.class);
                            myPreferences.setPreferences(MyPreferences.rights,
                                    new Gson().toJson(rights));

                            startActivity(new Intent(LoginActivity.this,
                                    EmployeeDashboardActivity.class));
                            finish();
                            LogUtils.e(myPreferences.getPreferences(MyPreferences.eid));
                            LogUtils.e(myPreferences.getPreferences(MyPreferences.emp_name));
                            LogUtils.e(myPreferences.getPreferences(MyPreferences.admin_type));
                            LogUtils.e(new Gson().toJson(rights));
                        } else {
                            // If ack is not 1 and ack_msg is absent, getString throws, and the
                            // catch shows the generic message and clears eid.
                            ToastUtils.makeToast(LoginActivity.this,
                                    "" + json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("exception::", e.getLocalizedMessage());
                        ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                        myPreferences.setPreferences(MyPreferences.eid, "");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    Log.e("error", t.getMessage());
                    ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                    myPreferences.setPreferences(MyPreferences.eid, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            myPreferences.setPreferences(MyPreferences.eid, "");
        }
    }

    /**
     * Logs in a customer with the email, password, imei and token. When ack is 1 it saves the
     * profile fields and goes to SelectBranchActivity, which loads the branches for the stored
     * uid. branch_id is not set here.
     */
    private void LoginUser() {
        try {
            pd = new ProgressDialog(LoginActivity.this, R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();

            Log.e("imei::", imei);
            Log.e("token::", refreshedtoken);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.LoginUser(email.getText().toString(),
                    password.getText().toString(), imei, refreshedtoken);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("Cusresponce::", json_response);
                        // Any ack other than 1 shows the server's ack_msg and leaves every stored
                        // id as it was.
                        if (json.getInt("ack") == 1) {
                            JSONObject result = json.getJSONObject("result");
                            myPreferences.setPreferences(MyPreferences.uid,
                                    result.getString("id"));
                            myPreferences.setPreferences(MyPreferences.name,
                                    result.getString("name"));
                            myPreferences.setPreferences(MyPreferences.email,
                                    result.getString("email"));
                            myPreferences.setPreferences(MyPreferences.address,
                                    result.getString("address"));
                            myPreferences.setPreferences(MyPreferences.telephone,
                                    result.getString("telephone"));
                            myPreferences.setPreferences(MyPreferences.cellphone,
                                    result.getString("cellphone"));
                            Intent i = new Intent(LoginActivity.this,
                                    SelectBranchActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastUtils.makeToast(LoginActivity.this,
                                    "" + json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("exception::", e.getLocalizedMessage());
                        ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                        // A result that has id but lacks a later key such as cellphone has uid
                        // written and then cleared here. SplashActivity's customer route therefore
                        // needs a login that fully succeeded.
                        myPreferences.setPreferences(MyPreferences.uid, "");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    Log.e("error", t.getMessage());
                    ToastUtils.makeToast(LoginActivity.this, "something goes wrong");
                    // Clearing uid on a transport failure means that a later launch opens the
                    // login screen instead of the customer screens.
                    myPreferences.setPreferences(MyPreferences.uid, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            myPreferences.setPreferences(MyPreferences.uid, "");
        }
    }



}
