/*
 * Serializable summary of one return: the outbound bill ID, plate number, latest status and a list
 * of per-product bucket counts, each with a getter and setter.
 */
package com.example.administrator.pls_water_storage.Model;

import java.io.Serializable;
import java.util.List;

/**********************************************************
 * 退桶数据模型
 *
 *
 *********************************************************/
public class ReturnBucketModel implements Serializable{
    //退桶明细信息(出库单据号)
    public  String OutID;
    public String getOutID(){     return OutID;    }
    public void setOutID(String outID) {
        OutID = outID;
    }
    //车牌号
    public  String  CarCode;
    public  String getCarCode(){return CarCode;}
    public void setCarCode(String carCode) {
        CarCode = carCode;
    }
    //最新一条的状态
    public String OutStatus;
    public  String getOutStatus(){return OutStatus;}
    public void setOutStatus(String outStatus) {
        OutStatus = outStatus;
    }
    //理论桶的详细信息
    public List<BucketInfoModel> bucketInfos;
    /**
     * Returns the stored list itself, so changes made by the caller alter this model; it is null
     * until set.
     */
    public List<BucketInfoModel> getBucketInfos(){return bucketInfos;}
    /**
     * Keeps the given list by reference. Its element type is also Serializable, which serializing
     * this model requires.
     */
    public void setBucketInfos(List<BucketInfoModel> bucketInfos) {
        this.bucketInfos = bucketInfos;
    }


}
