package com.solrorex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackEndServer;

/**
 * Runs each test against a fresh stand-in back end on this machine, as the app's RetrofitClient reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackEndTestCase {
    protected BackEndServer server;

    @Before
    public void startBackEnd() {
        server = BackEndServer.start(0);
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    /**
     * Public Downloads under external storage, as on a device (Robolectric keeps them apart), and
     * FileProvider roots read afresh: it caches them statically, with the last test's storage.
     */
    @Before
    public void downloadsUnderExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores what a sign-in stores, so that a job can start where the user finds it. */
    protected static void signedIn(String... keysAndValues) {
        MyPreferences preferences = new MyPreferences(context());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            preferences.setPreferences(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
