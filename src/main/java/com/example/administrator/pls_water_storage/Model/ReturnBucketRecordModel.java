package com.example.administrator.pls_water_storage.Model;

/**
 *退桶记录数据模型
 */
public class ReturnBucketRecordModel {
    /*
    *  "OutID": "出库流水号",
            "Phone": "手机号码",
            "CreateTime": "退桶时间",
            "CarCode": "车牌号",
            "ProductName": "产品名称",
            "CarPerson": "司机姓名",
            "ReturnQua": 0
    * */
    public String OutID;
    public String Phone;
    /**
     * CreateTime stays as the server's text; nothing here parses it into a date.
     */
    public String CreateTime;
    public String CarCode;
    public String ProductName;
    public String CarPerson;
    public int ReturnQua;
}
