package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends BackEndTestCase {
    @Test
    public void customerSignsInAndChoosesABranch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.llCustomer).performClick();
        ((EditText) login.findViewById(R.id.email)).setText("greenleaf@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("green123");
        login.findViewById(R.id.submit).performClick();

        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectBranchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", new MyPreferences(login).getPreferences(MyPreferences.uid));
    }
}
