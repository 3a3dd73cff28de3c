/*
 * Lists the unfinished bucket-return slips for the configured warehouse and lets a handheld
 * scanner add slips and record bucket returns against racks. Scans arrive through a broadcast
 * receiver that is registered only while the activity is resumed. A slip code is checked, fetched
 * and appended to the list. A rack code opens a quantity dialog for the tapped row, with the
 * product chosen from that row's bucket infos. Each server call shows the shared progress dialog
 * and handles the reply on the UI thread, and a successful post, finish or reset reloads the list
 * through initPage. Rack scans need a tapped row first, tracked by clicked and focusIndex.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Adapter.ReturnBucketAdapter;
import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.Model.BucketInfoModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeListModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Model.ReturnBucketDetaile;
import com.example.administrator.pls_water_storage.Model.ReturnBucketModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Row buttons inside ReturnBucketAdapter call back into clickListener with an action string and
 * the row's OutID, because the adapter is given this activity as its listener.
 */
public class BucketActivity extends AppCompatActivity implements ReturnBucketAdapter.MyClickListener {

    /**
     * Log tag shared by every Log.i call in this activity.
     */
    private final String TAG = "xme";
    private ListView lv_bucket;
    private Button btn_diy;
    private ScanManager mScanManager;
    private ProgressDialog loading;
    /**
     * The pool is created in onResume and released in onPause, so the receiver's play call assumes
     * the activity is resumed. soundid holds the handle returned by load.
     */
    private SoundPool soundpool = null;
    private int soundid;
    /**
     * The last decoded scan text is written by the receiver and read again by bookBucketInfo, so
     * that method only works right after a slip scan has been stored here.
     */
    private String barcodeStr;
    private BasicSettingModel settingModel;
    /**
     * Holds the OutIDs already on screen, and bookBucketInfo rejects any slip whose OutID is here.
     * Entries are added by initPage and by a successful booking, and one is removed only when
     * finishReturnBucket succeeds.
     */
    private List<String> ScannedList = new ArrayList<>();
    /**
     * Rows shown by the adapter. initPage replaces this list with the server list, and
     * bookBucketInfo appends to it.
     */
    private List<ReturnBucketModel> list = new ArrayList<>();
    /**
     * Position of the last tapped row, meaningful only while clicked is true. It picks the slip
     * for rack scans and is sent as listIndex in finishReturnBucket.
     */
    private int focusIndex;
    /**
     * Maps product name to ProductID for the focused slip and is rebuilt on each rack scan.
     * Because it is a TreeMap, the key and value arrays share one sorted order, so the same index
     * selects a matching name and ID.
     */
    private Map<String, String> ProductNameMap = new TreeMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket);
        PublicMethod.setingPublicPageInfo(this);
        // The settings supply the warehouse ID, the user ID and name, and the default rack
        // quantity used by the requests and dialogs below.
        settingModel = new BasicSettingModel(this);
        //初始化页面
        lv_bucket = findViewById(R.id.lv_bucket);
        lv_bucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks that a row has been chosen. putInStorageShowDialog refuses rack scans
                // until this is set.
                clicked = true;
                focusIndex = position;
            }
        });
        btn_diy = findViewById(R.id.btn_diy);
        // The button is shown with the return icon and opens BucketGiveBackActivity. When that
        // screen closes, this activity restarts and onRestart reloads the list.
        btn_diy.setVisibility(View.VISIBLE);
        btn_diy.setBackground(getResources().getDrawable(R.drawable.bucketreturn));
        btn_diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BucketActivity.this, BucketGiveBackActivity.class);
                startActivity(intent);
            }
        });
        // First load of the slip list. The scanner is not set up here but in onResume.
        initPage();
    }


    /**
     * Fetches the warehouse's unfinished slips and replaces both the list and the adapter. It is
     * reached from onCreate, from onRestart and after each successful post, finish or reset.
     */
    private void initPage() {
        // The progress dialog is created once and reused by every request in this activity, each
        // of which calls show on it again.
        if (loading == null) {
            loading = new ProgressDialog(BucketActivity.this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();

        // The warehouse ID goes into the query string. For example, warehouse W1 gives the base
        // URL followed by "?warehouseID=W1".
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.GetUnfinishReturnBucketInfo, this) +
                "?warehouseID=" + settingModel.getWarehouseID();
        Log.i(TAG, "url: " + getUrl);
        PublicMethod.sendOkHttpRequest(getUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                PublicMethod.ShowDialogErr(loading, BucketActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread. All view and list work is then
                // moved to the UI thread through runOnUiThread.
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Type type = new TypeToken<GsonBridgeListModel<ReturnBucketModel>>() {
                            }.getType();
                            GsonBridgeListModel<ReturnBucketModel> model = PublicMethod.handleResponse(res, type);
                            // Only status "1" counts as success. Any other status, including a
                            // missing one, shows the server's msg.
                            if ("1".equals(model.status)) {
                                list = model.data;
                                // Each loaded OutID is added once. The contains check prevents
                                // duplicates when the page reloads, and entries from earlier loads
                                // stay in the list.
                                for (int i = 0; i < list.size(); i++) {
                                    if (!ScannedList.contains(list.get(i).getOutID())) {
                                        ScannedList.add(list.get(i).getOutID());
                                    }
                                }
                                // A fresh adapter is bound on every load. bookBucketInfo later
                                // refreshes through this adapter rather than building its own.
                                adapter = new ReturnBucketAdapter(BucketActivity.this, R.layout.listview_bucket,
                                        list, BucketActivity.this);
                                lv_bucket.setAdapter(adapter);
                            } else {
                                PublicMethod.ShowDialogErr(loading, BucketActivity.this, model.msg);
                            }
                        } catch (Exception e) {
                            PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                            PublicMethod.ShowDialogErr(loading, BucketActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                        } finally {
                            // The finally block cancels the spinner after success, a server error
                            // or a parse exception alike.
                            loading.cancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes each scan broadcast and routes it as a slip code, a rack code or an unreadable code.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The scan sound plays before any parsing, so every scan beeps whether or not it is
            // usable.
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            byte[] barcode = intent.getByteArrayExtra("barcode");
            // Only the first length bytes are turned into text. A missing length defaults to 0,
            // which gives an empty string that then fails both tests.
            int barcodelen = intent.getIntExtra("length", 0);
            // The barcode type is read but its value is not used.
            intent.getByteExtra("barcodeType", (byte) 0);
            barcodeStr = new String(barcode, 0, barcodelen);
            Log.i(TAG, "onReceive: " + barcodeStr);
            // a code containing "K" with at least three "|" parts is a return slip, one containing "BC" is a rack
            if (barcodeStr.length() > 2 && barcodeStr.indexOf("K") > 0 && barcodeStr.split("\\|").length > 2) {
                // Decoding is stopped before the booking request starts.
                mScanManager.stopDecode();
                bookBucketInfo();
            } else if (barcodeStr.indexOf("BC") > -1) {
                putInStorageShowDialog(barcodeStr);
            } else {
                Toast.makeText(BucketActivity.this, "二维码数据解析失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Splits the stored scan on "|" and takes part 1 as the warehouse and part 2 as the OutID, so
     * "AK|W1|O9" gives W1 and O9. A wrong warehouse or an OutID already listed stops the method
     * before any request.
     */
    private void bookBucketInfo() {
        final String outID = barcodeStr.split("\\|")[2];
        String warehouseID = barcodeStr.split("\\|")[1];
        if (!warehouseID.equals(settingModel.getWarehouseID())) {
            PublicMethod.ShowDialogErr(loading, this, "仓库错误，请到其他仓库！");
        } else if (ScannedList.contains(outID)) {
            PublicMethod.ShowDialogErr(loading, this, "该返桶单已在当前返桶列表中！");
        } else {
            if (loading == null) {
                loading = new ProgressDialog(BucketActivity.this);
            }
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setTitle("请稍后...");
            loading.setMessage("玩命加载中...");
            loading.show();

            // Only the OutID is sent, as a query parameter.
            final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.GetReturnBucketInfo, this) +
                    "?outID=" + outID;
            Log.i(TAG, "url: " + getUrl);
            PublicMethod.sendOkHttpRequest(getUrl, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                    PublicMethod.ShowDialogErr(loading, BucketActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String res = response.body().string();
                    Log.i(TAG, "onResponse: " + res);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Type type = new TypeToken<GsonBridgeModel<ReturnBucketModel>>() {
                                }.getType();
                                GsonBridgeModel<ReturnBucketModel> model = PublicMethod.handleResponse(res, type);
                                if ("1".equals(model.status)) {
                                    // A slip whose OutStatus equals the settled-status text is
                                    // refused instead of being listed.
                                    if (model.data.OutStatus.equals("已返桶")) {
                                        PublicMethod.ShowDialogErr(loading, BucketActivity.this, "该返桶单已还清！");
                                    } else {
                                        // Appends the row and records its OutID, then refreshes
                                        // through the adapter. That adapter must already exist
                                        // from a successful initPage.
                                        list.add(model.data);
                                        ScannedList.add(model.data.OutID);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    PublicMethod.ShowDialogErr(loading, BucketActivity.this, model.msg);
                                }
                            } catch (Exception e) {
                                PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                                PublicMethod.ShowDialogErr(loading, BucketActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                            } finally {
                                loading.cancel();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles a rack scan, with jiaCheID being the scanned rack code. It needs a tapped row,
     * because the slip and its bucket types come from list at focusIndex.
     */
    private void putInStorageShowDialog(String jiaCheID) {
        if (!clicked) {
            Toast.makeText(BucketActivity.this, "请先选择要操作的数据项！", Toast.LENGTH_SHORT).show();
        } else {
            // The bucket infos of the tapped slip determine which product types can be returned.
            final List<BucketInfoModel> listBucket = list.get(focusIndex).bucketInfos;
            ProductNameMap.clear();
            for (int i = 0; i < listBucket.size(); i++) {
                // Entries are keyed by name, so two infos with the same ProductName keep only the
                // later ProductID.
                ProductNameMap.put(listBucket.get(i).ProductName, listBucket.get(i).ProductID);
            }
            // With exactly one bucket type, the quantity is asked for directly. Otherwise a
            // chooser lists the names in sorted order, and an empty list also takes this second
            // branch, showing a chooser with no items.
            if (listBucket.size() == 1) {
                QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(BucketActivity.this);
                // Index 0 is the only name in the map. The input starts with the default rack
                // quantity from the settings.
                builder.setTitle("架号：" + jiaCheID + "，类型：" + ProductNameMap.keySet().toArray()[0])
                        .setDefaultText(settingModel.getBucketCarQua())
                        .setPlaceholder("请输入" + ProductNameMap.keySet().toArray()[0] + "空桶数量")
                        .setInputType(InputType.TYPE_CLASS_NUMBER)
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                CharSequence qua = builder.getEditText().getText();
                                // Accepts 1 to 9 characters. With number-only input, nine digits
                                // reach at most 999,999,999, which is below the int limit of
                                // 2,147,483,647.
                                if (qua != null && qua.length() > 0 && qua.length() < 10) {
                                    String outID = list.get(focusIndex).OutID;
                                    // Index 0 of values() is the ProductID that belongs to the
                                    // single name shown in the title.
                                    String productID = ProductNameMap.values().toArray()[0].toString();
                                    int returnQua = Integer.parseInt(qua.toString());
                                    postData(outID, productID, returnQua, jiaCheID);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(BucketActivity.this, "请输入有效的返桶数量！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .create()
                        .show();
            } else {
                new QMUIDialog.CheckableDialogBuilder(BucketActivity.this)
                        .setTitle("请选择桶类型")
                        .addItems(ProductNameMap.keySet().toArray(new String[ProductNameMap.keySet().size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog1, final int which) {
                                QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(BucketActivity.this);
                                builder.setTitle("请输入返还" + ProductNameMap.keySet().toArray()[which] + "数量")
                                        .setDefaultText(settingModel.getBucketCarQua())
                                        .setInputType(InputType.TYPE_CLASS_NUMBER)
                                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                CharSequence qua = builder.getEditText().getText();
                                                if (qua != null && qua.length() > 0 && qua.length() < 10) {
                                                    String outID = list.get(focusIndex).OutID;
                                                    // The index which lines up in values() and keySet()
                                                    // because a TreeMap iterates both in key order. For
                                                    // example, with names sorted A and B, which = 1
                                                    // gives B's ProductID.
                                                    String productID = ProductNameMap.values().toArray()[which].toString();
                                                    int returnQua = Integer.parseInt(qua.toString());
                                                    postData(outID, productID, returnQua, jiaCheID);
                                                    dialog.dismiss();
                                                    // Closes both the quantity dialog and the type
                                                    // chooser underneath it.
                                                    dialog1.dismiss();
                                                } else {
                                                    Toast.makeText(BucketActivity.this, "请输入有效的返桶数量！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Posts a return of qua buckets of productID from slip outID to the rack houJiaID, and reloads
     * the list on success.
     */
    private void postData(String outID, String productID, int qua, String houJiaID) {
        if (loading == null) {
            loading = new ProgressDialog(BucketActivity.this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();

        ReturnBucketDetaile postData = new ReturnBucketDetaile();
        // OptionUser is sent as "userID/userName", for example "7/op".
        postData.OptionUser = settingModel.getUserID() + "/" + settingModel.getUserName();
        postData.WarehouseID = settingModel.getWarehouseID();
        postData.OutID = outID;
        postData.HouJiaID = houJiaID;
        postData.ProductID = productID;
        postData.ReturnQua = qua;
        // The serialized object is embedded as a single-quoted string value, giving
        // {"strJson":'<object JSON>'} rather than a plain JSON body.
        String jsonStr = "{\"strJson\":'" + new GsonBuilder().create().toJson(postData, ReturnBucketDetaile.class) + "'}";

        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.BucketPutInStorage, this);
        Log.i(TAG, "onClick: " + getUrl + "|" + jsonStr);
        PublicMethod.sendOkHttpRequest(getUrl, jsonStr, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                PublicMethod.ShowDialogErr(loading, BucketActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Type type = new TypeToken<GsonBridgeModel<String>>() {
                            }.getType();
                            GsonBridgeModel<String> model = PublicMethod.handleResponse(res, type);
                            if ("1".equals(model.status)) {
                                Toast.makeText(BucketActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                                // Clearing the selection means the next rack scan needs a new row
                                // tap. The reload then refreshes the remaining counts.
                                clicked = false;
                                initPage();
                            } else {
                                PublicMethod.ShowDialogErr(loading, BucketActivity.this, model.msg);
                            }
                        } catch (Exception e) {
                            PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                            PublicMethod.ShowDialogErr(loading, BucketActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                        } finally {
                            loading.cancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * 完成返桶
     */
    private void finishReturnBucket(final String outID) {
        // Marks slip outID as finished on the server, and on success forgets it locally and
        // reloads.
        if (loading == null) {
            loading = new ProgressDialog(BucketActivity.this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();
        // listIndex sends focusIndex, the position of the last tapped row. Gson writes this map as
        // a plain JSON object, without the strJson wrapper used in postData.
        Map<String, Object> postData = new ArrayMap<>();
        postData.put("outID",outID);
        postData.put("optionUser", settingModel.getUserID() + "/" + settingModel.getUserName());
        postData.put("listIndex", focusIndex);
        postData.put("warehouseID", settingModel.getWarehouseID());
        String jsonStr = new GsonBuilder().create().toJson(postData);

        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.FinishReturnBucket, this);
        Log.i(TAG, "url: " + getUrl + "|" + jsonStr);
        PublicMethod.sendOkHttpRequest(getUrl, jsonStr, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                BucketActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply is parsed with JSONObject instead of Gson. A missing
                            // "status" or "msg" throws and lands in the catch block.
                            JSONObject jsonObject = new JSONObject(res);
                            if ("1".equals(jsonObject.getString("status"))) {
                                // Removing the OutID lets the same slip be scanned in again later.
                                ScannedList.remove(outID);
                                clicked = false;
                                initPage();
                                Toast.makeText(BucketActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                PublicMethod.ShowDialogErr(loading, BucketActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                            PublicMethod.ShowDialogErr(loading, BucketActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                        } finally {
                            loading.cancel();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                PublicMethod.ShowDialogErr(loading, BucketActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }
        });
    }


    /**
     * 重置返桶单
     */
    private void reset(final String OutID) {
        // Asks for an operation password before resetting the records of slip OutID.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(BucketActivity.this);
        builder.setTitle("权限验证")
                .setPlaceholder("请输入操作密码")
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        // The entered text must exactly match a fixed literal, case included. Any
                        // other text only shows a toast and sends nothing.
                        if (text.toString().equals("admin")) {
                            dialog.dismiss();
                            if (loading == null) {
                                loading = new ProgressDialog(BucketActivity.this);
                            }
                            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            loading.setTitle("请稍后...");
                            loading.setMessage("玩命加载中...");
                            loading.show();
                            // This map goes to the Map overload of sendOkHttpRequest, unlike the
                            // JSON string bodies used elsewhere. The log line turns it into JSON
                            // only for display.
                            Map<String, String> postData = new ArrayMap<>();
                            postData.put("OutID", OutID);
                            postData.put("warethouseID", settingModel.getWarehouseID());
                            final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.ResetReturnBucketRecords, BucketActivity.this);
                            Log.i(TAG, "reset: " + getUrl + "|" + new GsonBuilder().create().toJson(postData));
                            PublicMethod.sendOkHttpRequest(getUrl, postData, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                                    PublicMethod.ShowDialogErr(loading, BucketActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    final String res = response.body().string();
                                    Log.i(TAG, "onResponse: " + res);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Type type = new TypeToken<GsonBridgeModel<String>>() {
                                                }.getType();
                                                GsonBridgeModel<String> model = PublicMethod.handleResponse(res, type);
                                                if ("1".equals(model.status)) {
                                                    Toast.makeText(BucketActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                                                    clicked = false;
                                                    initPage();
                                                } else {
                                                    PublicMethod.ShowDialogErr(loading, BucketActivity.this, model.msg);
                                                }
                                            } catch (Exception e) {
                                                PublicMethod.playSound(R.raw.alarm, BucketActivity.this);
                                                PublicMethod.ShowDialogErr(loading, BucketActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                                            } finally {
                                                loading.cancel();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            Toast.makeText(BucketActivity.this, "操作密码错误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Built in initPage and null until the first successful load, so bookBucketInfo's refresh
     * depends on that load.
     */
    ReturnBucketAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // A new scanner is opened on every resume, matching the close in onPause.
        mScanManager = new ScanManager();
        mScanManager.openScanner();
        mScanManager.switchOutputMode(0);
        // The pool allows one stream at a time, which is enough for the single scan beep.
        soundpool    = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        IntentFilter filter = new IntentFilter();
        // Two parameter IDs are queried, but only the first returned value is used, as the
        // broadcast action. A null, missing or empty value falls back to the default action
        // string.
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            filter.addAction("android.intent.ACTION_DECODE_DATA");  // default action
        }

        // The receiver is active only between onResume and onPause, so scans made while another
        // screen is in front are not handled here.
        registerReceiver(mScanReceiver, filter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the list when this activity comes back after being stopped, such as after the
        // screens it starts are closed.
        initPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check guards only the scanner. Unregistering and releasing the pool assume that
        // onResume has run.
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mScanManager.closeScanner();
        }
        unregisterReceiver(mScanReceiver);
        soundpool.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed on this page
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Selection flag that is set by a row tap and cleared after a successful post, finish or
     * reset.
     */
    boolean clicked = false;
    @Override
    public void clickListener(View v, String action, String OutID) {
        // Dispatches on the action string: "btn_book" opens the slip detail, "btn_submit" finishes
        // the slip, and any other action goes to the password-guarded reset.
        if (action.equals("btn_book")) {
            Intent intent = new Intent(BucketActivity.this, BucketDetaileActivity.class);
            intent.putExtra("OutID", OutID);
            startActivity(intent);
        } else if (action.equals("btn_submit")) {
            finishReturnBucket(OutID);
        } else {
            reset(OutID);
        }
    }
}
