/*
 * Starts the app as a launcher tap would inside Robolectric and follows each activity it starts,
 * until none has started for one second of wall-clock time. It then prints the shown texts and
 * writes a PNG of the final screen. Permission prompts met on the way are answered as granted, so
 * the run continues as it would for a user who allows them. main runs the class through JUnit as a
 * plain program and exits with 1 on any failure.
 */
package com.solrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrorex.netUtils.RetrofitClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import backend.BackEndServer;

/**
 * Starts the app as a phone's launcher does, against the stand-in back end, and shows the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Activity.requestPermissions starts an intent with this action
     * (PackageManager.ACTION_REQUEST_PERMISSIONS). The loop uses it to tell a permission prompt
     * apart from a change of screen.
     */
    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The backend.port property picks the port, and 0 lets the server take any free one. Its
        // base URL is handed over under RetrofitClient.BASE_URL_PROPERTY before any screen is
        // built.
        BackEndServer server = BackEndServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // quietSince resets only when a new screen opens, not when a permission is granted. So the
        // loop ends after a full second with no new screen.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            // idleFor runs posted main-thread work, delayed work included. The 50 ms sleep lets
            // work on other threads, which the looper does not run, make progress in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The application's shadow records activities started from any activity, not only from
            // the one held in activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            } else if (PERMISSION_PROMPT.equals(next.getAction())) {
                // The prompt is answered as the system would: the requested permissions are
                // granted, and onRequestPermissionsResult is called with PERMISSION_GRANTED for
                // each of them.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                System.out.println("Allowed: " + String.join(", ", request.requestedPermissions));
            } else {
                Class<?> screen = Class.forName(next.getComponent().getClassName());
                // The next screen is built from the recorded intent, so its extras reach it. This
                // loop never finishes or destroys the activity that came before.
                activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printText(decor);
        // The bitmap takes the decor view's size, which the @Config qualifiers put near 720 by
        // 1280 pixels (360 and 640 dp times xhdpi's factor of 2). NATIVE graphics mode lets draw
        // render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build.dir property picks the output folder and defaults to "target".
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Only TextViews that are shown are printed. An empty EditText prints its hint in brackets
     * instead. Groups are walked even when hidden, but isShown keeps their texts out.
     */
    private static void printText(View view) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                System.out.println("  [" + ((EditText) view).getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
