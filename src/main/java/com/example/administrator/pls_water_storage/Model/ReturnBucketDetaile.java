/*
 * Describes one bucket return: the outbound bill ID, product, operator, HouJiaID and warehouse
 * codes. It also carries a total count, separate counts per return category, a station list, a
 * station ID and name, a finished count and a memo. The count fields have read-only getters; the
 * station, finished-count and memo fields are read directly.
 */
package com.example.administrator.pls_water_storage.Model;

import java.util.List;

/*
*退桶详情数据模型
 */
public class ReturnBucketDetaile {

    //退桶明细信息(出库单据号)
    public  String OutID;
    /**
     * Getters return the fields as they are, with no defaults or conversion; unset strings come
     * back as null and unset counts as zero.
     */
    public String getOutID(){     return OutID;    }
    //产品id
    public  String ProductID;
    public  String getProductID(){     return ProductID;    }
    //产品名
    public  String ProductName;
    public  String getProductName(){     return ProductName;    }
    //操作人
    public String OptionUser;
    public String getOptionUser(){     return OptionUser;    }
    //后家编码
    public String HouJiaID;
    public String getHouJiaID(){     return HouJiaID;    }
    //仓库编码：
    public String WarehouseID;
    public String getWarehouseID(){     return WarehouseID;    }
    //共计退桶数
    public  int Qua;
    /**
     * Qua is its own field and is never derived from the category counts here, so it need not
     * equal their sum.
     */
    public int getQua(){     return Qua;    }
    //购买退回桶数(属性QueryCode值1)
    public  int  BuyQua;
    public int getBuyQua(){     return BuyQua;    }
    //退瓶桶数（属性值QueryCode 4）
    public int ReturnQua;
    public int getReturnQua(){     return ReturnQua;    }
    //未知单据退桶数（QueryCode 5）
    public int BillQua;
    public int getBillQua(){     return BillQua;    }
    //租赁桶数（QueryCode 6）
    public int RentQua;
    public int getRentQua(){     return RentQua;    }
    //坏瓶数（QueryCode 7）
    public int BadQua;
    public int getBadQua(){     return BadQua;    }
    //外品牌桶数（属性值QueryCode 8）
    public int OtherBrandsQua;
    public int getOtherBrandsQua(){     return OtherBrandsQua;    }
    //借用桶数（属性QueryCode值2）
    public  int BorrowQua;
    public int getBorrowQua(){     return BorrowQua;    }
    //其它桶数（属性QueryCode值其他）
    public int OtherQua;
    public int getOtherQua(){     return OtherQua;    }
    //订单明细【站点列表
    // 显示库存站点列表：key:水站ID;value:水站名称】
    public List<KeyValueParModel> StationList;
    //水站ID
    public String WSID;
    //水站名称
    public   String WSNmae;
    //完成桶数
    public  int FinishQua;
    //备注
    public String Memo;
}
