/*
 * Bundles borrowed-bucket rows, vehicles, and station ID-to-name pairs as three public lists.
 */
package com.example.administrator.pls_water_storage.Model;

import java.util.List;

public class GiveBackBucketModel {
    //桶信息列表
    public List<BorrowInfoModel> BorrowInfoList;
    //车辆信息列表
    public List<CarInfoModel> CarList;
    //站点列表(key：站点ID；value:站点名称)
    public List<KeyValueParModel> StationList;
}
