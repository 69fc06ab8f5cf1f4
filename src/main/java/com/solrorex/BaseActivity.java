/*
 * Runs a fixed startup sequence for subclasses: after the platform onCreate, it logs every intent
 * extra as key and value, then calls initViews, an empty hook subclasses override to bind views.
 * updateBranchName reads the stored branch id and name to fill or hide tvBranchName.
 */
package com.solrorex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.utils.LogUtils;

public class BaseActivity extends AppCompatActivity {
    protected MyPreferences myPreferences;
    /**
     * When left null, updateBranchName does nothing.
     */
    protected TextView tvBranchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are logged before initViews, so subclass view setup runs after this step.
        manageIntents();
        initViews();
    }

    protected void manageIntents(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Null extra values are logged as the text NULL.
                LogUtils.w("##EXTRAS##",key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }

    protected void initViews(){}

    protected void updateBranchName(){
        if (tvBranchName != null){
            // The branch name is shown only when a branch id is stored; with none the view is
            // hidden. Assumes myPreferences was set by the subclass.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.branch_id))){
                String brName = myPreferences.getPreferences(MyPreferences.branch_name);
                tvBranchName.setText(brName);
                tvBranchName.setOnClickListener(view -> {

                });
            }else {
                tvBranchName.setVisibility(View.GONE);
            }
        }
    }
}
