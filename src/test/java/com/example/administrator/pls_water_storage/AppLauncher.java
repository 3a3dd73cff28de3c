/*
 * Robolectric brings the app up through its manifest launcher against a StorageService stub. The
 * server settings are committed before the activity is built, so they are already present when it
 * starts. Because the startup version check replies on an OkHttp thread, start idles the main
 * looper until that reply is logged. It then prints every visible text of the screen and its
 * showing dialogs through print, and paints them all onto one bitmap.
 */
package com.example.administrator.pls_water_storage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import storageservice.StorageService;

/**
 * Starts the app the way Android does (not part of the test suite; see the README): the
 * StorageService replacement on a free port, the server setting pointed at it, then the
 * application and the launcher activity from the manifest. Prints what the screen shows and saves
 * a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 binds any free port, and getPort reports the one actually bound.
        StorageService server = new StorageService(0, "stubs/storage-data.json");
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the values are stored before the activity
        // is created below.
        app.getSharedPreferences("PLS_ERP_SettingDB", Context.MODE_PRIVATE).edit()
                .putString("serverIP", "127.0.0.1").putString("port", String.valueOf(server.getPort())).commit();
        // The manifest's launcher intent decides which activity starts, so no class name is
        // hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start, resume and becoming visible, using the
        // class named in the intent's component.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // The version check logs its reply before handing it to the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs whatever the worker threads posted to the main looper. The loop stops
        // when an "xme" log starting with "res: " appears or after 10 seconds; a timeout does not
        // fail, it just goes on to capture the screen.
        while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag("xme").stream().noneMatch(l -> l.msg.startsWith("res: "))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra wait and idle give the main-thread handling of that reply time to finish
        // before the screen is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(window);
        // The bitmap takes the decor view's laid-out size, so the capture matches the configured
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        // Dialogs live in their own windows, which the activity's decor view does not draw, so
        // each one still showing is printed and painted over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                System.out.println("=== dialog ===");
                print(view);
                canvas.save();
                // Centres the dialog: a 480-pixel-wide window and a 300-pixel-wide dialog give an
                // x offset of 90.
                canvas.translate((window.getWidth() - view.getWidth()) / 2f, (window.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Depth-first walk in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text is shown as it stands, while an empty field shows its hint in parentheses, so
            // an empty field hinted "IP" prints "(IP)". A view with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
