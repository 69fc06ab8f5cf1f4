/*
 * Launches the splash screen under different saved sign-ins and network states and reports which
 * activity it starts next. Media permissions are granted first, so the splash does not stop at a
 * permission request. The main looper is then advanced 600 ms so work the splash posts with a
 * delay runs.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashTest extends BackEndTestCase {

    /** Launches the app as a user allowing its media permissions; returns the screen it opens, or null. */
    private static String launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null result means no activity was started within those 600 ms.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensSignIn() {
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void storedSignInsOpenTheirOwnHome() {
        signedIn(MyPreferences.eid, "1");
        assertEquals(EmployeeDashboardActivity.class.getName(), launch());

        // Preferences are cleared between cases so a key left from the case before, such as eid,
        // cannot decide the next launch.
        new MyPreferences(context()).clearPreferences();
        signedIn(MyPreferences.chef_id, "1", MyPreferences.branch_id, "1");
        assertEquals(ChefDashboardActivity.class.getName(), launch());

        new MyPreferences(context()).clearPreferences();
        // A stored uid leads to the customer dashboard only together with a branch_id; with the
        // uid alone the splash asks for a branch first.
        signedIn(MyPreferences.uid, "1", MyPreferences.branch_id, "1");
        assertEquals(DashboardActivity.class.getName(), launch());

        new MyPreferences(context()).clearPreferences();
        signedIn(MyPreferences.uid, "1");
        assertEquals(SelectBranchActivity.class.getName(), launch());
    }

    @Test
    public void offlineShowsTheNoConnectionDialog() {
        // A null active network makes the splash show the no-connection dialog and start nothing.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertNull(launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
