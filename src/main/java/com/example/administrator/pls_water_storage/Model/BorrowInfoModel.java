package com.example.administrator.pls_water_storage.Model;

/**
 * Plain holder filled field by field; Qua reads 0 when never set.
 */
public class BorrowInfoModel {
    //水站ID
    public String WSID;
    //水站名称
    public String WSName;
    //产品ID
    public String ProductID;
    //产品名称
    public String ProductName;
    //数量
    public int Qua;
}
