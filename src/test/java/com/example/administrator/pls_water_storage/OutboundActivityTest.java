/*
 * Robolectric tests of the outbound page: three slot rows filled from the server's held orders,
 * scanning an order into a chosen slot, shipping the selected slot, editing a slot's remaining
 * count, and the refusals for bad codes, taken slots and an unreachable server. The helpers share
 * the activity and its slot list, which open() sets.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class OutboundActivityTest extends AppTestBase {
    private OutboundActivity activity;
    private ListView slots;

    private void open() {
        loggedIn("成品出库", "R05", "U01", "张出库");
        activity = Robolectric.buildActivity(OutboundActivity.class).setup().get();
        slots = activity.findViewById(R.id.lv_order);
        // Rows appear only after the server's reply fills the list, so the test waits until all
        // three are laid out.
        until(() -> slots.getChildCount() == 3);
    }

    /**
     * The row index equals the slot's PartID: row 0 is 车位1, and PartID 1 is the second row, 车位2.
     */
    private View slot(int index) {
        return slots.getChildAt(index);
    }

    /** Scans the order, picks the slot, and waits until the slot shows it. */
    private void scanInto(String code, String slotLabel, int index) {
        scan(code);
        clickInDialog("车位1", slotLabel);
        until(() -> slot(index) != null && ((TextView) slot(index).findViewById(R.id.tvout_outid)).getText().length() > 0);
    }

    @Test
    public void slotsShowTheOrdersHeld() {
        // Giving an order a PartID before open() makes the server list it as held; its shipped
        // status is kept.
        order("CK1001").PartID = 1;
        order("CK1001").OutStatus = "已出库";
        open();
        assertEquals("车位1", ((TextView) slot(0).findViewById(R.id.tv_position)).getText().toString());
        assertEquals("鲁A10001", ((TextView) slot(1).findViewById(R.id.tv_carCode)).getText().toString());
        assertNotNull(find(slot(1), "18.9L纯净水"));
        assertNotNull(find(slot(1), "订12桶"));
        assertNull(find(slot(0), "订"));
        assertEquals("张出库", ((TextView) activity.findViewById(R.id.tv_userName)).getText().toString());
    }

    @Test
    public void scannedOrderWaitsInTheChosenSlot() {
        open();
        scanInto("C01|W01|CK1001|B01", "车位2", 1);
        assertEquals("CK1001", ((TextView) slot(1).findViewById(R.id.tvout_outid)).getText().toString());
        // Choosing 车位2 stores PartID 1 on the server and marks the order waiting.
        assertEquals("待出库", order("CK1001").OutStatus);
        assertEquals(Integer.valueOf(1), order("CK1001").PartID);
    }

    @Test
    public void tappedSlotShipsWithItsButton() {
        open();
        scanInto("C01|W01|CK1001|B01", "车位1", 0);
        slot(0).findViewById(R.id.btn_tackOut).performClick();
        // Pressing the button before the row is selected leaves the order waiting.
        assertEquals("待出库", order("CK1001").OutStatus);
        slots.performItemClick(slot(0), 0, 0);
        slot(0).findViewById(R.id.btn_tackOut).performClick();
        untilToast("操作成功！");
        assertEquals("已出库", order("CK1001").OutStatus);
    }

    @Test
    public void remainingCountIsEdited() {
        order("CK1004").PartID = 2;
        open();
        click(slot(2), "余0桶");
        enterInDialog("修改【18.9L纯净水】剩余数量", "4");
        untilToast("修改成功！");
        assertNotNull(find(slot(2), "余4桶"));
        // Reopening shows the 4 again because the server keeps it per warehouse, slot and product,
        // not only in the row.
        open();
        assertNotNull(find(slot(2), "余4桶"));
    }

    @Test
    public void scanRefusals() {
        open();
        scan("C01|W02|CK2001|B01");
        assertNotNull(untilDialog("仓库错误!"));
        scan("garbage");
        assertEquals("二维码数据解析失败！", ShadowToast.getTextOfLatestToast());
        // A code with three fields instead of four fails to parse just like free text.
        scan("C01|W01|CK1001");
        assertEquals("二维码数据解析失败！", ShadowToast.getTextOfLatestToast());
        scanInto("C01|W01|CK1001|B01", "车位1", 0);
        scan("C01|W01|CK1001|B01");
        assertNotNull(untilDialog("该出库单已在当前出库列表中!"));
        // CK1002 is aimed at the slot CK1001 now holds; the refusal toast comes at once.
        scan("C02|W01|CK1002|B01");
        clickInDialog("车位1", "车位1");
        assertEquals("该车位已被占用，请选择其他车位！", ShadowToast.getTextOfLatestToast());
        // Slot 1 holds CK1001, which is still waiting, so its remaining count cannot be edited
        // yet.
        click(slot(0), "余0桶");
        assertEquals("当前车位暂未发车，无法修改剩余数量！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsTheAddress() {
        // The server is stopped first, so the page's first request fails and the error dialog
        // shows its full address, port included.
        server.stop();
        loggedIn("成品出库", "R05", "U01", "张出库");
        Robolectric.buildActivity(OutboundActivity.class).setup();
        assertTrue(find(untilDialog("网络异常！").getWindow().getDecorView(), "异常地址").getText().toString()
                .contains("http://127.0.0.1:" + server.getPort() + "/StorageService/InitOutPageData"));
    }
}
