package com.example.administrator.pls_water_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.administrator.pls_water_storage.Utillity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void startShowsLoginWithVersionAndOffersSettings() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(app instanceof MyApplication);
        assertEquals("当前版本：1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        clickInDialog("缺少必要的基础信息！", "前去设置");
        assertEquals(SettingActivity.class, nextStarted(activity));
    }
}
