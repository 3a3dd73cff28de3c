package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storageservice.StorageService;

/** Runs each test against a fresh StorageService replacement, pointed at through the settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server for each test, so changes to orders and debts never carry over.
     */
    protected StorageService server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StorageService(0, "stubs/storage-data.json");
        app = RuntimeEnvironment.getApplication();
        // Points the app at this test's server before any activity starts; commit makes the write
        // synchronous.
        settings().edit().putString("serverIP", "127.0.0.1").putString("port", String.valueOf(server.getPort())).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences settings() {
        return app.getSharedPreferences("PLS_ERP_SettingDB", Context.MODE_PRIVATE);
    }

    /** The settings and the user a login leaves behind. */
    protected void loggedIn(String useWay, String role, String userId, String userName) {
        // Writes what a login would leave, so tests skip the login page; warehouse code W01 is the
        // one the scanned codes in the tests carry.
        settings().edit().putString("warehouse", "一号仓库").putString("warehouseCode", "W01").putString("useWay", useWay)
                .putString("roleCode", role).putString("parkQua", "3").putString("bucketCarQua", "12").commit();
        app.getSharedPreferences("PLS_ERP_UserDB", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("userName", userName).commit();
    }

    /**
     * Throws for an unknown outID, so a mistyped ID fails the test at once.
     */
    protected StorageService.Order order(String outID) {
        for (StorageService.Order order : server.data.orders) {
            if (order.OutID.equals(outID)) {
                return order;
            }
        }
        throw new AssertionError(outID);
    }

    /** Lets the main looper run until the condition holds (replies arrive on OkHttp's threads). */
    protected static void until(BooleanSupplier condition) {
        // Idles before each check so queued callbacks run first; polls every 10 ms and fails after
        // 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    protected static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a showing dialog that holds the text, and returns it. */
    protected static Dialog untilDialog(String text) {
        // Only the latest dialog is checked; an older one still showing beneath it never matches.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The first view under root whose text contains the given text. */
    protected static TextView find(View root, String text) {
        // Pre-order search that can match the root itself; "contains" lets a short text such as
        // "架号：BC0009" find a longer message.
        return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    private static View first(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View root, String text) {
        TextView view = find(root, text);
        assertNotNull("no view with " + text, view);
        view.performClick();
        // Idling runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks an item or action of the dialog that shows the text. */
    protected static void clickInDialog(String dialogText, String text) {
        click(untilDialog(dialogText).getWindow().getDecorView(), text);
    }

    /** Types into the edit field of the latest dialog, then presses its confirm action. */
    protected static void enterInDialog(String dialogText, String value) {
        enterIn(untilDialog(dialogText), value);
    }

    /** Types into the edit field of the given dialog, then presses its confirm action. */
    protected static void enterIn(Dialog dialog, String value) {
        View root = dialog.getWindow().getDecorView();
        ((EditText) first(root, v -> v instanceof EditText)).setText(value);
        // Clicks the first view whose text contains "确定", so a message holding that text ahead of
        // the button would get the click instead.
        click(root, "确定");
    }

    /** The server's reply to a GET of the named call with its query. */
    protected String serverReply(String callAndQuery) throws IOException {
        // A blocking GET from the test thread, straight to the server, bypassing the app.
        try (InputStream reply = new URL("http://127.0.0.1:" + server.getPort() + "/StorageService/" + callAndQuery).openStream()) {
            return new String(reply.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A scan as the handheld broadcasts it. */
    protected void scan(String code) {
        byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
        // Sends the scanned UTF-8 bytes and their count in the broadcast, then idles so the
        // receiver runs.
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode", bytes).putExtra("length", bytes.length));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Class<?> nextStarted(Activity activity) {
        // Consumes the next started intent; null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
