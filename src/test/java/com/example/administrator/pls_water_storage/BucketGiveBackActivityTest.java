/*
 * Tests BucketGiveBackActivity, where a station pays back borrowed buckets. Choosing a station in
 * the autocomplete field loads its debts into a list. A mode dialog then chooses between a typed
 * quantity per debt (提单) and a rack scan for a chosen truck (空桶). After each return the test
 * checks the stub's debt rows; the refusals test shows that wrongly timed scans and quantities
 * leave the debt unchanged.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import storageservice.StorageService;

public class BucketGiveBackActivityTest extends AppTestBase {
    private BucketGiveBackActivity activity;
    private ListView debts;

    private void open() {
        loggedIn("收桶入库", "R06", "U02", "李收桶");
        activity = Robolectric.buildActivity(BucketGiveBackActivity.class).setup().get();
        debts = activity.findViewById(R.id.lv_borrow);
        AutoCompleteTextView stations = activity.findViewById(R.id.atv_station);
        // The adapter appears once the station list has arrived from the stub.
        until(() -> stations.getAdapter() != null);
    }

    /** Picks the suggestion of the field as a tap on it does. */
    private void choose(int fieldId, int position) {
        AutoCompleteTextView field = activity.findViewById(fieldId);
        // setText alone does not fire the listener, so it is called directly with the position
        // passed as both position and id, and null for the parent and the view.
        field.setText(field.getAdapter().getItem(position).toString());
        field.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /**
     * The mode dialog is found by its option text "提单", which clickInDialog waits for before
     * clicking.
     */
    private void mode(String mode) {
        activity.findViewById(R.id.tv_borrwType).performClick();
        clickInDialog("提单", mode);
    }

    private void station(int position, int rows) {
        choose(R.id.atv_station, position);
        until(() -> debts.getVisibility() == View.VISIBLE && debts.getChildCount() == rows);
    }

    /**
     * Returns the first matching debt's quantity, or 0 when the station no longer owes that
     * product.
     */
    private int owed(String stationID, String productID) {
        for (StorageService.Debt debt : server.data.debts) {
            if (debt.WSID.equals(stationID) && debt.ProductID.equals(productID)) {
                return debt.Qua;
            }
        }
        return 0;
    }

    @Test
    public void borrowedBucketsAreGivenBackByBillThenByRack() throws Exception {
        open();
        // S01 owes 6 of the 18.9L product; giving back 6 by bill clears that debt and leaves one
        // row.
        station(0, 2);
        assertNotNull(find(debts, "欠6桶"));
        mode("提单");
        debts.performItemClick(debts.getChildAt(0), 0, 0);
        enterInDialog("提单还桶，桶类型：18.9L纯净水", "6");
        untilToast("操作成功！");
        until(() -> debts.getChildCount() == 1);
        assertEquals(0, owed("S01", "P01"));

        mode("空桶");
        choose(R.id.atv_car, 1);
        debts.performItemClick(debts.getChildAt(0), 0, 0);
        scan("BC0009");
        // Same two-dialog sequence as for slips. Entering 2 clears the P02 debt, and with nothing
        // left owed, the page clears the mode and station and hides the list.
        Dialog rack = untilDialog("架号：BC0009，桶类型：11.3L矿泉水");
        scan("BC0010");
        clickInDialog("架号：BC0010", "取消");
        enterIn(rack, "2");
        untilToast("该加盟店已还清所有欠桶！");
        assertTrue(serverReply("GetReturnBucketRecord?HouJiaID=BC0009").contains("11.3L矿泉水"));
        assertEquals(0, owed("S01", "P02"));
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_borrwType)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.atv_station)).getText().toString());
        assertEquals(View.GONE, debts.getVisibility());

        mode("空桶");
        // The second station has no debts, so the list shows no rows, and a rack scan without a
        // chosen product is refused.
        station(1, 0);
        choose(R.id.atv_car, 0);
        scan("BC0020");
        assertEquals("请选择返还桶的品类！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusals() {
        open();
        scan("BC0009");
        assertEquals("操作失败，请选择还桶方式！", ShadowToast.getTextOfLatestToast());
        station(0, 2);
        mode("提单");
        scan("BC0009");
        assertEquals("操作失败，提单还桶无需扫描架车！！", ShadowToast.getTextOfLatestToast());
        // The second row owes 2 of P02, so 3 is refused, and the final check shows the debt
        // unchanged at 2.
        debts.performItemClick(debts.getChildAt(1), 1, 1);
        enterInDialog("提单还桶", "3");
        assertEquals("操作失败，还桶数量大于欠桶数量！", ShadowToast.getTextOfLatestToast());
        mode("空桶");
        scan("BC0009");
        assertEquals("操作失败，请选择还桶水车！", ShadowToast.getTextOfLatestToast());
        // "XX" is not a rack code, so parsing fails before any mode checks.
        scan("XX");
        assertEquals("二维码数据解析失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, owed("S01", "P02"));
    }
}
