/*
 * Lets the user choose a warehouse and a usage scenario and enter a default rack count, stores
 * them in the "PLS_ERP_SettingDB" preferences, and then opens LoginActivity. On create it starts
 * an asynchronous fetch of the warehouse list and pre-fills the widgets from earlier saved values.
 * The fetch fills the parallel arrays wareHouse and wareHouseID on the UI thread. warehouseIndex
 * links a menu choice to the same position in both arrays and is itself saved. Submit validates by
 * reading the button label text, so the label strings set by the pickers and the checks must stay
 * in step.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeListModel;
import com.example.administrator.pls_water_storage.Model.WareHouseModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "xme";
    Button btn_submit;
    Button btn_warehouse;
    Button btn_useway;
    EditText edit_bucketCarQua;
    /**
     * Position of the chosen warehouse in both wareHouse and wareHouseID; it is restored from
     * preferences on create and overwritten by the warehouse menu.
     */
    int warehouseIndex = 0;
    /**
     * Warehouse display names, filled only by a successful fetch, so it stays null until one
     * completes.
     */
    String[] wareHouse;
    /**
     * Warehouse IDs at the same positions as the names in wareHouse.
     */
    String[] wareHouseID;
    private ProgressDialog loading;
    private GsonBridgeListModel<WareHouseModel> model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //从后台获取所有仓库数据
        GetWareHouseList();
        //绑定提交按钮
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new SubmitListener());
        btn_warehouse = findViewById(R.id.btn_warehouse);
        btn_warehouse.setOnClickListener(new WareHouseListener());
        btn_useway = findViewById(R.id.btn_useway);
        btn_useway.setOnClickListener(new UseWayListener());
        edit_bucketCarQua = findViewById(R.id.edit_bucketCarQua);

        //如果设置中有记录的值先赋上
        SharedPreferences pref = getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE);

        if (pref.getString("warehouse", "") != "") {
            btn_warehouse.setText("所属仓库：" + pref.getString("warehouse", ""));
        }
        if (pref.getString("bucketCarQua", "") != "") {
            edit_bucketCarQua.setText(pref.getString("bucketCarQua", ""));
        }
        if (pref.getString("useWay", "") != "") {
            btn_useway.setText("应用场景：" + pref.getString("useWay", ""));
            // The count field is only visible for the "收桶入库" scenario; any other saved scenario
            // hides it.
            if (pref.getString("useWay", "").equals("收桶入库"))
                edit_bucketCarQua.setVisibility(View.VISIBLE);
            else
                edit_bucketCarQua.setVisibility(View.GONE);
        }
        // The saved index is used again if the user submits without opening the warehouse menu, so
        // it must point into the freshly fetched list.
        warehouseIndex = pref.getInt("warehouseIndex", 0);
    }

    /**
     * 获取所有仓库信息
     */
    private void GetWareHouseList() {
        // The same dialog is reused when the warehouse button triggers a second fetch.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("正在玩命加载中...");
        loading.show();


        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.GetWareHouseList, this);

        PublicMethod.sendOkHttpRequest(getUrl, new okhttp3.Callback() {
            /**
             * 后台返回数据的回调
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; only the parsing and widget work
                // is posted to the UI thread.
                final String res = response.body().string();
                Log.i(TAG, "res: " + res);
                runOnUiThread(new Runnable() {  //处理UI线程要在主线程
                    @Override
                    public void run() {
                        try {

                            //格式化json
                            Type type = new TypeToken<GsonBridgeListModel<WareHouseModel>>() {
                            }.getType();
                            model = PublicMethod.handleResponse(res, type);


                            // The spinner is closed before the status check, so an error dialog
                            // appears without it.
                            loading.cancel();
                            //处理数据
                            if (model.status.equals("1")) {
                                // Both arrays are sized from the same list, so index i names and
                                // identifies the same warehouse; for example, with three entries
                                // both arrays have indices 0 to 2.
                                wareHouse = new String[model.data.size()];
                                wareHouseID = new String[model.data.size()];
                                for (int i = 0; i < model.data.size(); i++) {
                                    wareHouse[i] = model.data.get(i).CodeName;
                                    wareHouseID[i] = model.data.get(i).CodeID;
                                }
                            } else {
                                // A status other than "1" shows the server's message, and the
                                // arrays stay as they were.
                                PublicMethod.ShowDialogErr(loading, SettingActivity.this, model.msg);
                            }
                        } catch (Exception e) {
                            // Parsing or data errors show the request URL and the exception text.
                            PublicMethod.ShowDialogErr(loading, SettingActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports the URL and the IOException text; the arrays stay
                // unchanged.
                PublicMethod.ShowDialogErr(loading, SettingActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }
        });
    }

    /**
     * 提交信息
     */
    class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Collects validation messages; an empty string at the end means success.
            String err = "";
            try {
                //判断必须要填写的内容是否填写
                if (edit_bucketCarQua.getText().toString().equals("") && btn_useway.getText().toString().equals("应用场景：收桶入库")) {
                    // The count is only required when the scenario label is exactly "应用场景：收桶入库";
                    // for example, if neither picker was used, err becomes "请选择所属仓库！请选择所应用场景！".
                    err += "请填写空桶架车默认数量！";
                }
                if (btn_warehouse.getText().toString().equals("请选择所属仓库")) {
                    err += "请选择所属仓库！";
                }
                if (btn_useway.getText().toString().equals("请选择所应用场景")) {
                    err += "请选择所应用场景！";
                }
                // 有未填写的内容时不保存
                if (!err.equals("")) {
                    // Returning here still runs the finally block, which shows the collected
                    // messages in the failure toast.
                    return;
                }
                String bucketCarQua = edit_bucketCarQua.getText().toString();
                // Takes the text after the full-width colon, so "应用场景：成品出库" gives "成品出库".
                String useWay = btn_useway.getText().toString().split("：")[1];
                //创建存储对象。指定存储时的访问模式MODE_PRIVATE
                SharedPreferences pref = getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                //保存 当前仓库，，使用场景，角色编号，角色仓库编号
                editor.putString("warehouse", wareHouse[warehouseIndex]);
                editor.putString("useWay", useWay);
                // "成品出库" maps to role R05, and every other scenario maps to R06.
                editor.putString("roleCode", useWay.equals("成品出库") ? "R05" : "R06");
                editor.putString("warehouseCode", wareHouseID[warehouseIndex]);
                editor.putInt("warehouseIndex", warehouseIndex);
                editor.putString("bucketCarQua", bucketCarQua);
                // apply() writes asynchronously, and the login screen is started right after it.
                editor.apply();
            } catch (Exception e) {
                //之前没有错误信息时记录异常信息
                if (err.equals(""))
                    err = e.toString();
            } finally {
                // Shows success and opens LoginActivity only when no message was collected and
                // nothing threw.
                if (err == "") {
                    Toast.makeText(SettingActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(SettingActivity.this, "设置失败！" + err, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 仓库选择
     */
    class WareHouseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 仓库列表尚未取到时重新获取
            if (wareHouse == null) {
                // If the list is not loaded yet, another fetch starts and no menu opens; the user
                // must tap again after it finishes.
                GetWareHouseList();
                return;
            }
            //创建菜单
            new QMUIDialog.MenuDialogBuilder(SettingActivity.this)
                    .addItems(wareHouse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btn_warehouse.setText("所属仓库：" + wareHouse[which]);
                            // Saves the menu position so that submit can take the name and the ID
                            // from the same slot.
                            warehouseIndex = which;
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * 应用场景选择
     */
    class UseWayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The order matters: index 1 must stay "收桶入库" because the visibility check below tests
            // which == 1.
            final String[] useWays = {"成品出库", "收桶入库"};
            new QMUIDialog.MenuDialogBuilder(SettingActivity.this).addItems(useWays,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btn_useway.setText("应用场景：" + useWays[which]);
                            if (which == 1)
                                edit_bucketCarQua.setVisibility(View.VISIBLE);
                            else
                                edit_bucketCarQua.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
