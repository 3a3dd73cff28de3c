/*
 * Application subclass that stores the application context and one shared BasicSettingModel in
 * static fields during onCreate. Other code reaches them through two static getters. Both getters
 * return null if called before onCreate has run.
 */
package com.example.administrator.pls_water_storage.Utillity;

import android.app.Application;
import android.content.Context;

import com.example.administrator.pls_water_storage.Model.BasicSettingModel;

public class MyApplication extends Application {
    private static Context context;
    private static BasicSettingModel settingModel;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //设置模型
        settingModel = new BasicSettingModel(getApplicationContext());
    }

    /**
     * 获取全局变量
     */
    public static Context getContextObject() {
        return context;
    }
    public static BasicSettingModel getBasicSetting() {
            return settingModel;
    }
}
