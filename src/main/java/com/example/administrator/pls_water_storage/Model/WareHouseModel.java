/*
 * Describes a warehouse entry: its code, used as the ID, and its name.
 */
package com.example.administrator.pls_water_storage.Model;

public class WareHouseModel {
    //仓库id
    public  String CodeID;
    //仓库名字
    public String CodeName;
}
