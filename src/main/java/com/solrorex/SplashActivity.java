/*
 * Shows the splash layout, asks for runtime permissions after half a second, and once they are
 * granted routes to the screen that matches the stored session. The permission set depends on the
 * API level. The grant handler for request code 20 creates the app folder on external storage,
 * checks the connection, and then picks the login screen, the employee or chef dashboard, or the
 * customer dashboard or branch selection from the ids in MyPreferences.
 */
package com.solrorex;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RuntimePermissionsActivity;

import java.io.File;

public class SplashActivity extends RuntimePermissionsActivity {
    MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        myPreferences = new MyPreferences(this);
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // From API 33 the media read permissions replace the phone-state and storage
                    // permissions asked for on older releases. Both requests use code 20, the code
                    // onPermissionsGranted checks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestAppPermissions(new String[]{
                                        Manifest.permission.READ_MEDIA_VIDEO,
                                        Manifest.permission.READ_MEDIA_IMAGES},
                                R.string.runtime_permissions_txt, 20);
                    } else {
                        requestAppPermissions(new String[]{
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                R.string.runtime_permissions_txt, 20);
                    }

                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == 20) {
            try {
                // The folder is created only if it does not exist yet, and the routing below runs
                // whether or not that creation succeeds.
                File folder = new File(Environment.getExternalStorageDirectory().
                        getAbsolutePath(), "" + GlobalElements.directory);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                if (GlobalElements.isConnectingToInternet(SplashActivity.this)) {
                    // The ids are checked in a fixed order, so when several are stored the first
                    // match wins: with both eid and uid set, the employee dashboard opens. With
                    // none set, the login screen opens. A customer uid leads to DashboardActivity
                    // when branch_id is stored, and to SelectBranchActivity otherwise.
                    if (Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) &&
                            Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) &&
                            Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
                        Intent i = new Intent(SplashActivity.this, EmployeeDashboardActivity.class);
                        startActivity(i);
                        finish();
                    } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
                        Intent i = new Intent(SplashActivity.this, ChefDashboardActivity.class);
                        startActivity(i);
                        finish();
                    }else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
                        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.branch_id))) {
                            Intent i = new Intent(SplashActivity.this, DashboardActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(SplashActivity.this, SelectBranchActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                } else {
                    // When offline, the no-connection dialog is shown and no screen is started.
                    GlobalElements.showDialog(SplashActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
