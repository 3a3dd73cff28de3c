/*
 * Builds HTTP endpoint URLs for the storage service from the saved server address and port. A
 * caller picks a RequestUrl constant and passes a Context. makeUrl opens the settings through a
 * new BasicSettingModel, then joins the scheme, host, port, the /StorageService/ prefix and an
 * endpoint path. Every constant maps to a path of the same name except SetOut, which maps to
 * TackOut.
 */
package com.example.administrator.pls_water_storage.Utillity;

import android.content.Context;

import com.example.administrator.pls_water_storage.Model.BasicSettingModel;

/*****************************************************************
 * 生成URL
 ****************************************************************/
public class UrlFactory {

    /**
     * Url生成枚举
     */
    public enum RequestUrl {
        /**
         * Each constant needs its own case in makeUrl; a constant without one falls to the default
         * and yields an empty string.
         */
        Login,//登陆
        SetingPassWord,//修改密码
        CheckVersionChange,//检测版本
        TackOutProduct,//获取客户信息
        GetWareHouseList,//获取仓库地址
        EditCacheQua,//修改客户出库缓存
        SetOut,//出库
        /**
         * makeUrl picks paths by constant name, not by ordinal, so reordering constants changes no
         * URL.
         */
        GetReturnBucketInfo,//理论桶
        ShowReturnBucketDetaileInfo, //退桶详情
        BucketPutInStorage,//退桶入库
        FinishReturnBucket,//退桶完成
        InitOutPageData,//出库界面初始化
        GetUnfinishReturnBucketInfo,//未退完桶列表
        GiveBackBucket,//借桶归还
        InitViewBorrowBucket,//借桶界面初始化
        GetBorrowBackBucketInfo,//获取未完成归还桶列表
        GetReturnBucketRecord,//查看退桶记录
        ResetReturnBucketRecords;//恢复退桶
    }

    /**
     * 生成URL
     */
    public static String makeUrl(RequestUrl requestUrl, Context context) {
        //获取基础设置
        BasicSettingModel settingModel = new BasicSettingModel(context);
        // Every branch assigns this, including the default, so it is always set before the return.
        String url;
        // Switching on a null requestUrl throws a NullPointerException before any case runs.
        switch (requestUrl) {
            //登陆地址
            case Login:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/Login";
                break;
            //版本更新地址
            case CheckVersionChange:
                // Each branch rereads serverIP and port from storage, so a changed setting takes
                // effect on the next call without a restart.
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/CheckVersionChange";
                break;
            //获取客户需求
            case TackOutProduct:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/TackOutProduct";
                break;
            //获取仓库列表
            case GetWareHouseList:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/GetWareHouseList";
                break;
            //修改客户出库缓存
            case EditCacheQua:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/EditCacheQua";
                break;
            //出库
            case SetOut:
                // The only case whose path differs from its constant: SetOut resolves to
                // /StorageService/TackOut.
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/TackOut";
                break;
            //初始化退桶基本信息
            case GetReturnBucketInfo:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/GetReturnBucketInfo";
                break;
            //退桶入库
            case BucketPutInStorage:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/BucketPutInStorage";
                break;
            //退桶完成
            case FinishReturnBucket:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/FinishReturnBucket";
                break;
            //出库界面初始化
            case InitOutPageData:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/InitOutPageData";
                break;
            //获取未完成退桶信息
            case GetUnfinishReturnBucketInfo:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/GetUnfinishReturnBucketInfo";
                break;
            //显示退桶详情
            case ShowReturnBucketDetaileInfo:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/ShowReturnBucketDetaileInfo";
                break;
            //借桶归还
            case GiveBackBucket:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/GiveBackBucket";
                break;
            //初始化借桶归还界面
            case InitViewBorrowBucket:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/InitViewBorrowBucket";
                break;
            //获取未完成的借桶归还信息
            case GetBorrowBackBucketInfo:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/GetBorrowBackBucketInfo";
                break;
            //修改密码
            case SetingPassWord:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/SetingPassWord";
                break;
            //获取退桶记录
            case GetReturnBucketRecord:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/GetReturnBucketRecord";
                break;
            //恢复退桶状态
            case ResetReturnBucketRecords:
                url = "http://" + settingModel.getServerIP() + ":" + settingModel.getPort() + "/StorageService/ResetReturnBucketRecords";
                break;
            // No current constant reaches this, since each has a case; it keeps url assigned and
            // gives an empty string for a constant added later without a case.
            default:
                url = "";
                break;
        }

        // The URL ends at the endpoint name with no trailing slash, so callers extending the path
        // must add one.
        return url;
    }

}
