/*
 * Tests BucketRecordActivity, the lookup of buckets returned on a rack. open books 3 buckets of
 * P01 for CK1003 on rack BC0007 by posting straight to the stub. It then reaches the page through
 * the menu that PublicMethod.setingPublicPageInfo places on BucketActivity. The test looks up
 * racks by typed number and by scan, and checks the result grid for each.
 */
package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BucketRecordActivityTest extends AppTestBase {
    private BucketRecordActivity activity;

    private void open() throws Exception {
        loggedIn("收桶入库", "R06", "U02", "李收桶");
        // The strJson value is itself JSON, wrapped in single quotes inside the outer object.
        // execute is synchronous, so the booking is stored before the page opens, and close
        // releases the response.
        String rack = "{\"strJson\":'{\"OutID\":\"CK1003\",\"ProductID\":\"P01\",\"ReturnQua\":3,\"HouJiaID\":\"BC0007\"}'}";
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.getPort() + "/StorageService/BucketPutInStorage")
                .post(RequestBody.create(MediaType.parse("application/json"), rack)).build()).execute().close();
        BucketActivity bucket = Robolectric.buildActivity(BucketActivity.class).setup().get();
        bucket.findViewById(R.id.btn_menu).performClick();
        clickInDialog("退桶记录", "退桶记录");
        // Robolectric records the started intent but does not launch it, so after checking the
        // class the test builds the activity itself.
        assertEquals(BucketRecordActivity.class, nextStarted(bucket));
        activity = Robolectric.buildActivity(BucketRecordActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void search(String number) {
        ((EditText) activity.findViewById(R.id.et_jiache)).setText(number);
        activity.findViewById(R.id.bt_search).performClick();
    }

    @Test
    public void rackRecordIsShownForTypedOrScannedRack() throws Exception {
        open();
        // Only the digits are typed; the result shows BC0007 and a miss names BC9999, so the page
        // is expected to prefix "BC".
        search("0007");
        until(() -> activity.findViewById(R.id.gl_container).getVisibility() == View.VISIBLE);
        assertEquals("鲁A10001", text(R.id.tv_carCode));
        assertEquals("王师傅", text(R.id.tv_carPerson));
        assertEquals("CK1003", text(R.id.tv_outId));
        assertEquals("BC0007", text(R.id.tv_jiacheID));
        assertEquals("3", text(R.id.tv_qua));
        search("9999");
        assertNotNull(untilDialog("未找到架车BC9999的退桶记录！"));
        // After a miss, the result grid is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.gl_container).getVisibility());
        // Scanning the full rack code brings back the same record.
        scan("BC0007");
        until(() -> activity.findViewById(R.id.gl_container).getVisibility() == View.VISIBLE);
        assertEquals("18.9L纯净水", text(R.id.tv_product));
    }
}
