/*
 * Tests BucketActivity's list of return slips against the StorageService stub. Each test seeds the
 * stub's order data, logs in as a receiving user and opens the page, waiting for the expected
 * number of rows. It then scans codes, taps rows and buttons, and checks both the rows and the
 * stub's data. Replies arrive on OkHttp threads, so every check that follows a network call waits
 * through until.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class BucketActivityTest extends AppTestBase {
    private BucketActivity activity;
    private ListView slips;

    /**
     * Must run after any seeding, because the page loads its rows when it is created. until fails
     * after 10 seconds if the row count never matches.
     */
    private void open(int rows) {
        loggedIn("收桶入库", "R06", "U02", "李收桶");
        activity = Robolectric.buildActivity(BucketActivity.class).setup().get();
        slips = activity.findViewById(R.id.lv_bucket);
        until(() -> slips.getChildCount() == rows);
    }

    /**
     * getChildAt returns the row laid out at that position among the visible rows, not an adapter
     * item.
     */
    private View slip(int index) {
        return slips.getChildAt(index);
    }

    /**
     * The count reads returned/expected, such as "2/5".
     */
    private String count(int index) {
        return ((TextView) slip(index).findViewById(R.id.tv_bucketCount)).getText().toString();
    }

    /**
     * Replaces the stub order's map for that product with one holding only ReturnQua, so the page
     * sees the value when it loads.
     */
    private void returned(String outID, String productID, int qua) {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("ReturnQua", qua);
        order(outID).counts.put(productID, counts);
    }

    @Test
    public void openSlipsListReturnedOfExpected() {
        returned("CK1003", "P01", 2);
        open(1);
        assertEquals("鲁A10001", ((TextView) slip(0).findViewById(R.id.tv_carCode)).getText().toString());
        // The 5 comes from the stub's order data; the 2 is the return seeded above.
        assertEquals("2/5", count(0));
        assertNotNull(find(slip(0), "已收2桶"));
    }

    @Test
    public void scannedSlipIsAppended() {
        open(1);
        // Slip codes have four parts separated by |. The refusals test shows that the second part
        // is checked against the warehouse and the third is the order ID.
        scan("C02|W01|CK1004|B02");
        until(() -> slips.getChildCount() == 2);
        assertEquals("鲁A10002", ((TextView) slip(1).findViewById(R.id.tv_carCode)).getText().toString());
        assertEquals("0/9", count(1));
        // Adding a slip by scan marks the order opened on the stub.
        assertTrue(order("CK1004").opened);
    }

    @Test
    public void rackCountIsPutIn() throws Exception {
        open(1);
        slips.performItemClick(slip(0), 0, 0);
        scan("BC0007");
        Dialog rack = untilDialog("架号：BC0007，类型：18.9L纯净水");
        // A second rack scanned while the first rack's dialog is open gets a dialog of its own.
        // Cancelling it and then entering 3 in the first still books the count to BC0007, as the
        // record lookup below confirms.
        scan("BC0009");
        clickInDialog("架号：BC0009", "取消");
        enterIn(rack, "3");
        until(() -> slip(0) != null && count(0).equals("3/5"));
        assertEquals(Integer.valueOf(3), order("CK1003").counts.get("P01").get("ReturnQua"));
        assertTrue(serverReply("GetReturnBucketRecord?HouJiaID=BC0007").contains("CK1003"));
    }

    @Test
    public void rackCountOfOneProductOfSeveral() {
        // Already opened on the stub, CK1004 loads as a second row next to CK1003.
        order("CK1004").opened = true;
        open(2);
        slips.performItemClick(slip(1), 1, 0);
        scan("BC0008");
        // CK1004 holds two products, so a rack scan first asks which bucket type it carries.
        clickInDialog("请选择桶类型", "11.3L矿泉水");
        enterInDialog("请输入返还11.3L矿泉水数量", "2");
        until(() -> slip(1) != null && count(1).equals("2/9"));
        assertEquals(Integer.valueOf(2), order("CK1004").counts.get("P02").get("ReturnQua"));
    }

    @Test
    public void completeSlipIsFinished() {
        order("CK1004").opened = true;
        // 6 + 3 = 9 matches the "0/9" total seen for this slip, so the slip is complete and
        // finishing removes it.
        returned("CK1004", "P01", 6);
        returned("CK1004", "P02", 3);
        open(2);
        slips.performItemClick(slip(1), 1, 0);
        click(slip(1), "完成");
        untilToast("操作成功！");
        until(() -> slips.getChildCount() == 1);
        assertEquals("已返桶", order("CK1004").OutStatus);
        // With the finished row gone, no row is selected, so a rack scan is refused.
        scan("BC0007");
        assertEquals("请先选择要操作的数据项！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishWithTheServerGoneShowsTheAddress() {
        returned("CK1003", "P01", 5);
        open(1);
        // With the server stopped, the finish call fails, and the error dialog is expected to name
        // the request path.
        server.stop();
        click(slip(0), "完成");
        assertNotNull(find(untilDialog("网络异常！").getWindow().getDecorView(), "/StorageService/FinishReturnBucket"));
    }

    @Test
    public void slipIsResetWithTheOperationPassword() {
        returned("CK1003", "P01", 4);
        open(1);
        click(slip(0), "重置");
        enterInDialog("权限验证", "1234");
        // The wrong password is refused with a toast; the second entry waits for the verification
        // dialog to show again.
        assertEquals("操作密码错误！", ShadowToast.getTextOfLatestToast());
        enterInDialog("权限验证", "admin");
        untilToast("操作成功！");
        until(() -> slip(0) != null && count(0).equals("0/5"));
    }

    @Test
    public void detailsAndGiveBackOpenFromThePage() {
        open(1);
        click(slip(0), "明细");
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // page started by btn_diy.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BucketDetaileActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("CK1003", details.getStringExtra("OutID"));
        activity.findViewById(R.id.btn_diy).performClick();
        assertEquals(BucketGiveBackActivity.class, nextStarted(activity));
    }

    @Test
    public void scanRefusals() {
        open(1);
        // Each refusal is checked right after its scan, and order matters: no row is selected
        // until the item click further down, so the first rack scan is refused for that reason.
        scan("CK1003");
        assertEquals("二维码数据解析失败！", ShadowToast.getTextOfLatestToast());
        scan("BC0007");
        assertEquals("请先选择要操作的数据项！", ShadowToast.getTextOfLatestToast());
        scan("C01|W02|CK2001|B01");
        assertNotNull(untilDialog("仓库错误，请到其他仓库！"));
        scan("C01|W01|CK1003|B02");
        assertNotNull(untilDialog("该返桶单已在当前返桶列表中！"));
        scan("C01|W01|CK1001|B01");
        assertNotNull(untilDialog("出库单CK1001不存在或未出库！"));
        order("CK1004").OutStatus = "已返桶";
        scan("C02|W01|CK1004|B02");
        assertNotNull(untilDialog("该返桶单已还清！"));
        slips.performItemClick(slip(0), 0, 0);
        scan("BC0007");
        // 6 is more than CK1003's expected 5, so the count stays at 0/5.
        enterInDialog("架号：BC0007", "6");
        assertNotNull(untilDialog("超出应返桶数量！"));
        assertEquals("0/5", count(0));
    }
}
