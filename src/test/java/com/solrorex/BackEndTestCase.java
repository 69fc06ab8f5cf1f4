package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

    /**
     * Points the app at a server on this machine that answers every request with status 500 and
     * records each request's address and body; the caller stops it.
     */
    protected static HttpServer failingServer(List<String> requests) throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        return failing;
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

    /** Hands a push, as Firebase does, to the service that the manifest gives the messaging event. */
    @SuppressWarnings("unchecked")
    protected static void push(String... dataKeysAndValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName());
        for (int i = 0; i < dataKeysAndValues.length; i += 2) {
            message.putExtra(dataKeysAndValues[i], dataKeysAndValues[i + 1]);
        }
        ResolveInfo service = context().getPackageManager().resolveService(message, 0);
        try {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), message).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens sign-in, taps the account row (or none when rowId is 0), types the e-mail and password and submits. */
    protected static LoginActivity submit(int rowId, String email, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (rowId != 0) {
            login.findViewById(rowId).performClick();
        }
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /** Signs in through the login screen and returns the home screen it opens, shown. */
    protected static <T extends Activity> T signIn(Class<T> home, int rowId, String email, String password) {
        // Screens that earlier steps started are dropped, so the one waited for is the sign-in's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        LoginActivity login = submit(rowId, email, password);
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(home, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Before
    public void forgetScreens() {
        requestCodes.clear();
    }

    /** Builds and shows the activity the given one started last, as the system would. */
    static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        Integer requestCode = null;
        for (IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.filterEquals(next) && Objects.equals(started.intent.getStringExtra("destination"), next.getStringExtra("destination")))
                requestCode = started.requestCode;
        }
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            if (requestCode != null) requestCodes.put(opened, requestCode);
            settle();
            return opened;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands a finished screen's result back to the screen that started it for a result, under the
     * request code it was started with (Robolectric's own receiveResult looks the code up by intent
     * filter, which all TransportActivity screens share).
     */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue("the screen did not finish", finished.isFinishing());
        assertTrue("the screen was not started for a result", requestCodes.containsKey(finished));
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(caller, requestCodes.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** Runs what is due on the main thread, with time moving on a little for layouts and animations. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The texts a view shows (visible text views only), in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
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

    /**
     * Runs the download the screen asked for, as the system runs the started DownloadService. On a
     * device the answer reaches the screen through its ResultReceiver's main-thread Handler; the
     * Robolectric ResultReceiver answers on the calling thread, so the service's work runs here.
     */
    static void runDownload(Activity activity) {
        Intent[] download = new Intent[1];
        waitUntil("a download", () -> {
            Intent started = shadowOf(activity.getApplication()).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                download[0] = started;
            }
            return download[0] != null;
        });
        Intent started = download[0];
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, started));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the PDF the activity handed to a viewer: the file its URI names under the provider's external root. */
    static String openedPdf(Activity activity) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no viewer was opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("com.solrorex.provider", uri.getAuthority());
        assertEquals("external", uri.getPathSegments().get(0));
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
