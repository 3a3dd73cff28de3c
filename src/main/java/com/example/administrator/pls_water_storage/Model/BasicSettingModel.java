/*
 * Reads saved user and app settings from two private SharedPreferences files opened in the
 * constructor. The user name and ID come from the user file. The park count, warehouse name and
 * code, role code, bucket-car count, server address and port come from the settings file. Each
 * getter rereads the file on every call, so values saved after construction are picked up.
 */
package com.example.administrator.pls_water_storage.Model;

import android.content.Context;
import android.content.SharedPreferences;

/***********************************************
 * 基础设置数据模型
 **********************************************/
public class BasicSettingModel {

    /**
     * 从文件中获取用户名
     */
    private SharedPreferences userSetting;
    private String userName;
    public String getUserName(){
        userName=userSetting.getString("userName","");
        return userName;
    }
    private String userID;
    public String getUserID(){
        // The key is spelled "userId", and the getter returns an empty string when nothing is
        // saved.
        userID=userSetting.getString("userId","");
        return userID;
    }

    /**
     * 从文件中获取车位数量
     */
    private String parkQua;
    public String getParkQua(){
        parkQua=appSetting.getString("parkQua","");
        return parkQua;
    }

    /**
     * 从文件中获取仓库名称
     */
    private String warehouseName;
    public String getwarehouseName(){
        warehouseName=appSetting.getString("warehouse","");
        return warehouseName;
    }

    /**
     * 从文件中获取仓库ID
     */
    private String WarehouseID;
    public String getWarehouseID(){
        // The warehouse ID is stored under the key "warehouseCode", not under a key named after
        // the ID.
        WarehouseID=appSetting.getString("warehouseCode","");
        return WarehouseID;
    }

    /**
     * Holds every setting except the user name and ID; the constructor assigns it.
     */
    private SharedPreferences appSetting;
    /**
     * 从文件中获取角色编码
     */
    private String roleCode;
    public String getRoleCode(){
        roleCode=appSetting.getString("roleCode","");
        return roleCode;
    }
    /**
     * 从文件中获取空桶架车默认数量
     */
    private String bucketCarQua;
    public String getBucketCarQua(){
        bucketCarQua=appSetting.getString("bucketCarQua","");
        return bucketCarQua;
    }
    /**
     * 设置服务器ip*/
    private String serverIP="storage-server.example";
    public String getServerIP(){
        // The built-in host in the field above is used only when no "serverIP" has been saved.
        return appSetting.getString("serverIP",serverIP);    }

    /**
     * 设置端口号*/
    private String port="55555";
    public String getPort(){
        // The port is stored and returned as a string, so URL building concatenates it directly.
        return appSetting.getString("port",port);
    }

    public BasicSettingModel(Context applicationContext) {
        // Settings written to any other file name are never seen by these getters.
        appSetting=applicationContext.getSharedPreferences("PLS_ERP_SettingDB",Context.MODE_PRIVATE);
        userSetting=applicationContext.getSharedPreferences("PLS_ERP_UserDB",Context.MODE_PRIVATE);
    }
}
