/*
 * Describes one outbound order for a car: its IDs, plate, order count, flag and status strings,
 * driver and product lines.
 */
package com.example.administrator.pls_water_storage.Model;

import java.util.ArrayList;
import java.util.List;

public class TackOutModel {
   public String OutID;
   public  String CarID;
   public String CarCode;
   //订台数
   public String OrderQua;
   //是否催货（0：不是 1：是  2：新增取消）
   public String isHurry;
   //是否一车一单 1:整车，2：零车
   public String isOneCar;
   public  String  Status;
   public  String  PartID;
   public  String  WarehouseID;
   public  String  OutStatus;
   /**
    * Starts as an empty list rather than null, so lines can be added straight away.
    */
   public List<ProductInfoModel> productInfo=new ArrayList<>();
   public  String  CarPerson;
}
