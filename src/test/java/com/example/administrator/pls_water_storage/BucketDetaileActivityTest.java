/*
 * Tests BucketDetaileActivity, the detail page for one order named by the OutID extra, against the
 * StorageService stub. Tests submit several kinds of count for one product, record buckets
 * borrowed from a station, and check the refusals for an unknown order, an empty submission, a
 * zero borrow and an over-count. open waits for the title text, which shows that the order's
 * details have loaded.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storageservice.StorageService;

public class BucketDetaileActivityTest extends AppTestBase {
    private BucketDetaileActivity activity;

    private void open(String outID) {
        loggedIn("收桶入库", "R06", "U02", "李收桶");
        Intent intent = new Intent(app, BucketDetaileActivity.class).putExtra("OutID", outID);
        activity = Robolectric.buildActivity(BucketDetaileActivity.class, intent).setup().get();
        until(() -> text(R.id.tv_title).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void countsOfTheChosenProductAreSubmitted() {
        // Adds a third product with the same name as P01 and has CK1004 order all three. The title
        // starts on the 18.9L product, and the product popup is expected to list only two entries.
        StorageService.Product sameName = new StorageService.Product();
        sameName.ProductID = "P03";
        sameName.ProductName = "18.9L纯净水";
        server.data.products.add(sameName);
        Map<String, Integer> ordered = order("CK1004").products;
        ordered.clear();
        ordered.put("P01", 6);
        ordered.put("P03", 1);
        ordered.put("P02", 5);
        open("CK1004");
        assertEquals("18.9L纯净水明细", text(R.id.tv_title));
        activity.findViewById(R.id.tv_title).performClick();
        // Tapping the title opens a PopupWindow whose content is a ListView; the application
        // shadow hands back the latest one.
        ListView products = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        until(() -> products.getChildCount() == 2);
        products.performItemClick(products.getChildAt(1), 1, 1);
        assertEquals("11.3L矿泉水明细", text(R.id.tv_title));
        // After a successful submit the totals update, the input fields are cleared and the stub
        // stores the counts under P02.
        type(R.id.et_bill, "2");
        type(R.id.et_distroy, "1");
        type(R.id.et_empty, "1");
        type(R.id.et_buy, "1");
        type(R.id.et_memo, "破损");
        activity.findViewById(R.id.btn_sub).performClick();
        untilToast("操作成功！");
        until(() -> text(R.id.tv_bill).equals("2"));
        assertEquals("1", text(R.id.tv_distroy));
        assertEquals("1", text(R.id.tv_empty));
        assertEquals("1", text(R.id.tv_buy));
        // 5 matches 2 + 1 + 1 + 1 from the four count fields typed; the memo adds nothing.
        assertEquals("已收5桶", text(R.id.tv_product));
        assertEquals("", text(R.id.et_bill));
        assertEquals(Integer.valueOf(2), order("CK1004").counts.get("P02").get("BillQua"));
    }

    @Test
    public void bucketsBorrowedFromAStation() {
        open("CK1003");
        activity.findViewById(R.id.btn_borrow).performClick();
        // Stations are offered as "ID / name"; the borrow is recorded as a debt of that station
        // for the page's current product, P01.
        clickInDialog("请选择借桶加盟店", "S02 / 西城水站");
        enterInDialog("请输入借桶18.9L纯净水数量", "2");
        untilToast("操作成功！");
        until(() -> text(R.id.tv_borrow).equals("2"));
        // A successful borrow closes both the station and quantity dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // Keeps the quantity of the last debt row for S02 and P01, or 0 if there is none.
        int owed = 0;
        for (StorageService.Debt debt : server.data.debts) {
            if (debt.WSID.equals("S02") && debt.ProductID.equals("P01")) {
                owed = debt.Qua;
            }
        }
        assertEquals(2, owed);
    }

    @Test
    public void refusals() {
        loggedIn("收桶入库", "R06", "U02", "李收桶");
        Intent unknown = new Intent(app, BucketDetaileActivity.class).putExtra("OutID", "CK9999");
        // For an unknown order the page shows a toast, and a submit still finds nothing to send.
        BucketDetaileActivity notLoaded = Robolectric.buildActivity(BucketDetaileActivity.class, unknown).setup().get();
        untilToast("出库单CK9999不存在或未出库！");
        notLoaded.findViewById(R.id.btn_sub).performClick();
        assertEquals("操作失败，未找到任何提交数据！", ShadowToast.getTextOfLatestToast());
        open("CK1003");
        activity.findViewById(R.id.btn_sub).performClick();
        assertEquals("操作失败，未找到任何提交数据！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_borrow).performClick();
        clickInDialog("请选择借桶加盟店", "S01 / 东城水站");
        // A zero quantity is refused with a toast, and the quantity dialog stays open for another
        // try.
        Dialog quantity = untilDialog("请输入借桶");
        enterInDialog("请输入借桶", "0");
        assertEquals("请输入有效的借桶数量！", ShadowToast.getTextOfLatestToast());
        assertEquals(true, quantity.isShowing());
        // 9 buckets of another kind exceed CK1003's expected 5, so the submit is refused with a
        // dialog.
        type(R.id.et_orther, "9");
        activity.findViewById(R.id.btn_sub).performClick();
        assertNotNull(untilDialog("超出应返桶数量！"));
    }
}
