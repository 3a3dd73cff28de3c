/*
 * Robolectric tests of the login page: its start-up checks for missing settings, a different
 * server version and a lost network, the operation password that guards the settings page, and
 * logging in, which saves the user and opens the outbound or bucket page by the role set
 * beforehand. Each test builds its own activity after giving the server data or settings it needs.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.pls_water_storage.Utillity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh page, fills both fields and presses login; a server answer comes later, so
     * callers wait for its toast or dialog before checking what started.
     */
    private LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void startShowsLoginWithVersionAndOffersSettings() {
        // Nothing is set up first, so the page reports missing basic information and offers the
        // way to settings.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(app instanceof MyApplication);
        assertEquals("当前版本：1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        clickInDialog("缺少必要的基础信息！", "前去设置");
        assertEquals(SettingActivity.class, nextStarted(activity));
    }

    @Test
    public void otherServerVersionForcesTheUpdatePrompt() {
        loggedIn("成品出库", "R05", "", "");
        // Changed before the page is built, since the version check runs as the page starts,
        // without any tap.
        server.data.versionName = "2.0";
        Robolectric.buildActivity(LoginActivity.class).setup();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：2.0", shadowOf(prompt).getTitle().toString());
        // Not cancelable, so the user cannot back out of the update prompt.
        assertFalse(shadowOf(prompt).isCancelable());
    }

    @Test
    public void noNetworkIsWarned() {
        loggedIn("成品出库", "R05", "", "");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(untilDialog("当前网络不可用！"));
    }

    @Test
    public void settingsOpenOnlyWithTheOperationPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_setting).performClick();
        // A wrong password gives a toast and opens nothing; admin then opens the settings page.
        enterInDialog("权限验证", "1234");
        assertEquals("操作密码错误！", ShadowToast.getTextOfLatestToast());
        enterInDialog("权限验证", "admin");
        assertEquals(SettingActivity.class, nextStarted(activity));
    }

    @Test
    public void loginStoresTheUserAndOpensOutbound() {
        loggedIn("成品出库", "R05", "", "");
        // The welcome toast shows the TrueName that the server's Login reply gives for this
        // account.
        LoginActivity activity = login("chuku", "123456");
        untilToast("欢迎登录：张出库");
        assertEquals(OutboundActivity.class, nextStarted(activity));
        assertEquals("U01", app.getSharedPreferences("PLS_ERP_UserDB", Context.MODE_PRIVATE).getString("userId", ""));
        // PartQua from the same reply is kept in the settings as parkQua.
        assertEquals("3", settings().getString("parkQua", ""));
    }

    @Test
    public void bucketRoleOpensBucketReturns() {
        loggedIn("收桶入库", "R06", "", "");
        LoginActivity activity = login("shoutong", "123456");
        untilToast("欢迎登录：李收桶");
        assertEquals(BucketActivity.class, nextStarted(activity));
    }

    @Test
    public void loginRefusals() {
        loggedIn("成品出库", "R05", "", "");
        // An empty name is refused on the device, so the toast is read at once without waiting for
        // a reply.
        login("", "123456");
        assertEquals("账号/密码不能为空", ShadowToast.getTextOfLatestToast());
        LoginActivity activity = login("chuku", "wrong");
        // A wrong password reaches the server, whose refusal text appears in a dialog, and no page
        // is started.
        assertNotNull(untilDialog("账号或密码错误！"));
        assertEquals(null, nextStarted(activity));
    }
}
