/*
 * Asks for a group of runtime permissions and calls onPermissionsGranted once every one is held,
 * either at once or after the system dialog answers. requestAppPermissions remembers the rationale
 * string id and then calls back, shows a non-cancellable explanation first, or requests directly.
 * onRequestPermissionsResult either calls back or toasts the remembered text.
 */
package com.solrorex.netUtils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Activity that asks for a set of runtime permissions and calls onPermissionsGranted once all of
 * them are held. A refusal shows the rationale text as a toast.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    private static final String KEY_RATIONALE = "rationaleStringId";
    /**
     * The text id from the latest requestAppPermissions call. It is kept across recreation because
     * the result can arrive in a new instance.
     */
    private int rationaleStringId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            rationaleStringId = savedInstanceState.getInt(KEY_RATIONALE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RATIONALE, rationaleStringId);
    }

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] permissions, final int stringId, final int requestCode) {
        rationaleStringId = stringId;
        boolean allGranted = true;
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // Only permissions not yet held are checked. One request for a rationale on any of
                // them is enough to show the dialog before asking.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (allGranted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            new AlertDialog.Builder(this)
                    .setMessage(stringId)
                    .setCancelable(false)
                    .setPositiveButton("GRANT", (dialog, which) ->
                            ActivityCompat.requestPermissions(this, permissions, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a refusal, so the toast is shown instead of the
        // callback.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(this, rationaleStringId, Toast.LENGTH_LONG).show();
        }
    }
}
