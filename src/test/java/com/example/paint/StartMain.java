/*
 * Runs the app as a device would for a fixed stretch of time and records what it shows instead of
 * asserting. The server URL goes into the paint.server system property, and the GL version into
 * the shadow ActivityManager, before the launcher activity is built. Both are therefore in place
 * when setup() runs its create path. The main looper then alternates short real sleeps with
 * simulated time. The decor view, and any dialog still showing, is drawn into one bitmap, saved as
 * PNG and walked by printTexts.
 */
package com.example.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dataserver.DataServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): the host's part only. It starts the data server, points the
 * app at it, reports an OpenGL ES 2.0 device, launches the manifest's launcher activity in the
 * manifest's App, runs the main looper for 15 s of app time (6 s of real time), writes target/main-screen.png and
 * prints the texts on screen. Not a test (surefire runs *Test classes only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {
    @Test
    public void start() throws Exception {
        DataServer server = DataServer.start(0);
        System.setProperty("paint.server", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, so this starts whichever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each round gives the real background threads 40 ms and then runs 100 ms of queued
        // main-thread work, so results they post are delivered in later rounds.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(40); // background work (HTTP, image decoding) runs on real threads
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        View screen = activity.getWindow().getDecorView();
        // The xhdpi qualifier is 2 px per dp, so a decor view filling the 360 × 640 dp screen
        // gives a 720 × 1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the same canvas; for example, a 600 px wide dialog on a 720 px
            // screen moves (720 − 600) / 2 = 60 px right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("== " + dialog.getClass().getSimpleName());
            printTexts(window);
        }
        File file = new File("target/main-screen.png");
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality value of 100 has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    public static void printTexts(View view) {
        // A hidden view, or one with no visible area, is skipped along with its whole subtree, so
        // only text a user could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts print nothing; a TextView that is no ViewGroup ends the recursion at this
        // step.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
