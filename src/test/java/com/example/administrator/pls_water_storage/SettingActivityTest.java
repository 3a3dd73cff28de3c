/*
 * Robolectric tests of the settings page: choosing a warehouse and a use way and saving them, the
 * refusals when a choice or the bucket quantity is missing, and fetching the warehouse list again
 * after it failed. open() waits for the loading dialog to close, since the warehouse choices exist
 * only once the list has arrived.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The spinner closes when the warehouse list has been handled.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void choicesAreSavedAndLoginReopens() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btn_warehouse).performClick();
        // 二号仓库 is saved together with its code W02 from the server's warehouse list.
        clickInDialog("二号仓库", "二号仓库");
        activity.findViewById(R.id.btn_useway).performClick();
        clickInDialog("收桶入库", "收桶入库");
        EditText quantity = activity.findViewById(R.id.edit_bucketCarQua);
        // The bucket quantity field shows once the 收桶入库 use way is chosen, and that way also needs
        // it filled.
        assertEquals(View.VISIBLE, quantity.getVisibility());
        quantity.setText("12");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        // A successful save goes back to the login page.
        assertEquals(LoginActivity.class, nextStarted(activity));
        assertEquals("二号仓库", settings().getString("warehouse", ""));
        assertEquals("W02", settings().getString("warehouseCode", ""));
        assertEquals("R06", settings().getString("roleCode", ""));
        assertEquals("12", settings().getString("bucketCarQua", ""));
    }

    @Test
    public void missingChoicesAreRefused() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btn_submit).performClick();
        // With nothing chosen, one toast lists every missing choice.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设置失败！请选择所属仓库！请选择所应用场景！"));
        activity.findViewById(R.id.btn_useway).performClick();
        clickInDialog("收桶入库", "收桶入库");
        activity.findViewById(R.id.btn_warehouse).performClick();
        clickInDialog("一号仓库", "一号仓库");
        activity.findViewById(R.id.btn_submit).performClick();
        // The bucket way refuses to save without its quantity and nothing is stored, though the
        // button already shows the chosen warehouse.
        assertEquals("设置失败！请填写空桶架车默认数量！", ShadowToast.getTextOfLatestToast());
        assertEquals("", settings().getString("useWay", ""));
        assertEquals("所属仓库：一号仓库", ((Button) activity.findViewById(R.id.btn_warehouse)).getText().toString());
    }

    @Test
    public void warehouseListIsFetchedAgainWhenMissing() {
        // With the server stopped, the list fetch at start-up fails; pressing the warehouse button
        // fetches again, and the new error dialog names that call's path.
        server.stop();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        untilDialog("网络异常！").dismiss();
        activity.findViewById(R.id.btn_warehouse).performClick();
        assertNotNull(untilDialog("/StorageService/GetWareHouseList"));
    }
}
