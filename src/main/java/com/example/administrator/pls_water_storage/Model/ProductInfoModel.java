package com.example.administrator.pls_water_storage.Model;

/**
 * Quantities are ints that read 0 when unset; OrderQua is text, not a number.
 */
public class ProductInfoModel {
  //出库单区域 ID
  public String PartID;
  public String CarCode;
  //订台码
  public String OrderQua;
  //剩余
  public int ResidualQua;
  //正品ID
  public  String  ProductID;
  //正品名称
  public String ProductName;
  //正品数量
  public  int Qua;
}
