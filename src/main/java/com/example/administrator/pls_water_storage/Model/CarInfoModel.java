/*
 * Plain record of one vehicle: its ID, plate number and driver name.
 */
package com.example.administrator.pls_water_storage.Model;

public class CarInfoModel {
    //车ID
    public String CarID;
    //车牌号
    public String CarCode;
    //司机名
    public String CarPerson;
}
