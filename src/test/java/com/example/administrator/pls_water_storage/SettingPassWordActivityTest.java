/*
 * Robolectric tests of the password page: reaching it from the outbound page's menu, changing the
 * password on the server, and the checks made on the device for empty or unequal new passwords.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingPassWordActivityTest extends AppTestBase {
    private SettingPassWordActivity activity;

    private void submit(String original, String new1, String new2) {
        ((EditText) activity.findViewById(R.id.et_original)).setText(original);
        ((EditText) activity.findViewById(R.id.et_new1)).setText(new1);
        ((EditText) activity.findViewById(R.id.et_new2)).setText(new2);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void passwordIsChangedFromThePageMenu() {
        loggedIn("成品出库", "R05", "U01", "张出库");
        OutboundActivity outbound = Robolectric.buildActivity(OutboundActivity.class).setup().get();
        outbound.findViewById(R.id.btn_menu).performClick();
        clickInDialog("修改密码", "修改密码");
        assertEquals(SettingPassWordActivity.class, nextStarted(outbound));
        activity = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        // The server keeps the new password, so the same old one is refused on the next try; a
        // success also clears the fields.
        submit("123456", "654321", "654321");
        untilToast("修改成功！");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_new1)).getText().toString());
        submit("123456", "111111", "111111");
        assertNotNull(untilDialog("原密码错误！"));
    }

    @Test
    public void incompleteOrUnequalFieldsAreRefused() {
        loggedIn("成品出库", "R05", "U01", "张出库");
        activity = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        // Both refusals are toasts read at once, as they are decided before any request.
        submit("123456", "654321", "");
        assertEquals("操作失败，请填写完整的设置信息！", ShadowToast.getTextOfLatestToast());
        submit("123456", "654321", "654320");
        assertEquals("操作失败，两次录入的密码不一致！", ShadowToast.getTextOfLatestToast());
    }
}
