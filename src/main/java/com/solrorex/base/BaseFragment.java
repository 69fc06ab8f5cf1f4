package com.solrorex.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrorex.utils.LogUtils;

/**
 * Base for fragments: onCreate runs manageIntents, so subclasses read their arguments there before
 * any view code runs.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once per fragment instance and before onCreateView.
        manageIntents();
    }

    /**
     * Logs each argument as key : value, with NULL for null values, and nothing when there are no
     * arguments. Overrides should call super to keep this.
     */
    protected void manageIntents() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                LogUtils.w("##ARGUMENTS##", key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }
}
