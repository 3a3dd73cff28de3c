/*
 * Records one product's bucket counts in a return: product ID and name, outbound quantity and
 * returned quantity, each with a getter and setter. Being Serializable, it can be passed in
 * serialized form.
 */
package com.example.administrator.pls_water_storage.Model;

import java.io.Serializable;

public class BucketInfoModel implements Serializable {
    public String ProductID;
    public String ProductName;

    /**
     * Both counts are primitive ints, so they read as zero until set.
     */
    public int getQua() {
        return Qua;
    }

    public int getReturnQua() {
        return ReturnQua;
    }

    public String getProductID() {
        return ProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    //出库数
    public int Qua;
    //退桶数
    public int ReturnQua;

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setQua(int qua) {
        Qua = qua;
    }

    public void setReturnQua(int returnQua) {
        ReturnQua = returnQua;
    }
}
