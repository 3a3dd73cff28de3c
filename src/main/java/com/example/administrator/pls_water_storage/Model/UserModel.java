/*
 * User record with an ID, true name and park count, held in private fields and read only through
 * getters.
 */
package com.example.administrator.pls_water_storage.Model;

public class UserModel {
    /**
     * 用户ID
     */
    private String UserID;
    public String getUserID(){
        return UserID;
    }

    /**
     * 用户名称
     */
    private String TrueName;
    public String getTrueName(){
        return TrueName;
    }

    /**
     * 车位数量
     */
    private String PartQua;
    /**
     * The getter is named ParkQua but reads the field PartQua.
     */
    public String getParkQua(){
        return PartQua;
    }


}
