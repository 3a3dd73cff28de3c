/*
 * Runs an outbound-loading screen on a handheld with a built-in barcode scanner. initOrderList
 * builds one slot per parking space (the count comes from settings) and fills the slots from the
 * server by PartID. A scanned code of the form car|warehouse|outID|batch lets the user pick a
 * slot, and the TackOutProduct reply is copied into that slot. A scanned slot can then be set out
 * through setOut, and once a slot is out its product quantities can be edited through
 * clickListener. The list index doubles as the partID sent to the server, and ScannedList tracks
 * the order IDs bound to slots. The scan receiver is registered in onResume and released in
 * onPause.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Adapter.OutbountOrderAdapter;
import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeListModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Model.ProductInfoModel;
import com.example.administrator.pls_water_storage.Model.TackOutModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The adapter is given this activity as its click listener, so clickListener receives taps on the
 * per-product buttons inside each slot row.
 */
public class OutboundActivity extends AppCompatActivity implements OutbountOrderAdapter.MyClickListener {
    private final String TAG = "xme";
    private ListView lv_order;
    private OutbountOrderAdapter adapter;
    private ProgressDialog loading;
    /**
     * Holds the text of the most recent scan broadcast and is overwritten by every scan.
     */
    private String barcodeStr;
    //扫描
    private ScanManager mScanManager;
    /**
     * Created again in each onResume and released in onPause, so it is only valid between those
     * two calls.
     */
    private SoundPool soundpool = null;
    private int soundid;
    /**
     * Supplies the warehouse ID, the user ID and name, and the parking-space count used by every
     * request on this screen.
     */
    private BasicSettingModel settingModel;
    /**
     * Holds the order IDs that a scan has bound to a slot. setOut removes an ID after a successful
     * set-out, so a later scan of the same ID is no longer rejected as a duplicate.
     */
    private List<String> ScannedList=new ArrayList<>();
    /**
     * Holds one TackOutModel per parking space. Index i is the slot number sent to the server as
     * partID, and the entries start out empty.
     */
    private List<TackOutModel> list=new ArrayList<>();
    /**
     * Holds the slot labels shown in the slot-picker dialog, kept parallel to list. Index i reads
     * 车位(i+1), so index 0 is 车位1.
     */
    private List<SpannableString> partPositionList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbound);
        PublicMethod.setingPublicPageInfo(OutboundActivity.this);
        settingModel=new BasicSettingModel(OutboundActivity.this);
        lv_order = findViewById(R.id.lv_order);
        // A row tap only arms that row's take-out button. The button's listener is attached only
        // when the slot holds a scanned order whose status is not 已出库, and a later button tap
        // calls setOut for this position.
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final TextView tv = view.findViewById(R.id.btn_tackOut);
                // outID and position are captured as finals so the button listener later uses the
                // values from this tap.
                final String outID=list.get(position).OutID;
                if (ScannedList.contains(list.get(position).OutID)
                        &&!list.get(position).OutStatus.equals("已出库")) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setOut(outID,position);
                        }
                    });
                }
            }
        });
        // Runs once per activity creation. Because the slot lists are appended to, not cleared,
        // this call depends on starting with empty lists.
        initOrderList();

    }

    /**
     * 初始化界面
     */
    private void initOrderList() {
        // Sends the page-load request and builds the slots. The one progress dialog is shared by
        // every request on this screen and is created lazily on first use.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("正在加载中...");
        loading.show();
        // The warehouse ID from settings is appended as the only query parameter.
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.InitOutPageData, OutboundActivity.this) + "?warehouseID="+settingModel.getWarehouseID();
        Log.i(TAG, "url: " +getUrl );
        PublicMethod.sendOkHttpRequest(getUrl, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                PublicMethod.playSound(R.raw.alarm,OutboundActivity.this);
                // The network-failure path plays an alarm and shows the URL and the exception
                // text.
                PublicMethod.ShowDialogErr(loading,OutboundActivity.this,"网络异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before switching threads, and only the resulting string
                // is handed to the UI runnable.
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                // 将返回结果转化为model类,在UI线程更新ListView
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and list building run inside the posted runnable because they
                        // end by touching the ListView. Any exception, such as a non-numeric count
                        // or PartID, falls into the catch branch with an alarm and an error
                        // dialog.
                        try {
                            Type type = new TypeToken<GsonBridgeListModel<ProductInfoModel>>() {}.getType();
                            GsonBridgeListModel<ProductInfoModel> model = PublicMethod.handleResponse(res,type);
                            // The server signals success with status "1", and any other status
                            // shows the server's msg.
                            if ("1".equals(model.status)) {
                                // The parking count decides how many empty slots exist. For
                                // example, "3" creates 车位1, 车位2 and 车位3 at indices 0 to 2.
                                int partQua=Integer.parseInt(settingModel.getParkQua());
                                for(int i=0;i<partQua;i++){
                                    SpannableString partInfo=new SpannableString("车位"+(i+1));
                                    list.add(new TackOutModel());
                                    partPositionList.add(partInfo);
                                }
                                // Each returned product is placed by its PartID. Several products
                                // with the same PartID pile into one slot's productInfo, and
                                // CarCode and OrderQua end up holding the values from the last of
                                // them.
                                for(int i=0;i<model.data.size();i++){
                                    int partid=Integer.parseInt(model.data.get(i).PartID);
                                    // With three slots, PartID "1" fills the second slot and
                                    // PartID "3" is skipped because it is not below list.size().
                                    if(partid<list.size()){
                                        list.get(partid).CarCode=model.data.get(i).CarCode;
                                        list.get(partid).OrderQua=model.data.get(i).OrderQua;
                                        list.get(partid).productInfo.add(model.data.get(i));
                                    }
                                }
                                // The adapter is created only after the slots are filled, so list
                                // is already complete when it is first shown.
                                adapter = new OutbountOrderAdapter(OutboundActivity.this, R.layout.listview_outbound, list,OutboundActivity.this);
                                lv_order.setAdapter(adapter);
                            } else {
                                PublicMethod.ShowDialogErr(loading, OutboundActivity.this, model.msg);
                            }
                        } catch (Exception e) {
                            PublicMethod.playSound(R.raw.alarm, OutboundActivity.this);
                            PublicMethod.ShowDialogErr(loading, OutboundActivity.this, "未知异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
                        } finally {
                            // The finally block closes the spinner on the success, server-error
                            // and exception paths.
                            loading.cancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置为出库
     */
    private void setOut(String outID,final int partID) {
        // Marks the order in slot partID as shipped. partID is the list position, and that same
        // number is sent to the server and used to update the slot.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("正在加载中...");
        loading.show();
        String warehouseID=settingModel.getWarehouseID();
        // The operator is sent as "userID/userName".
        String user=settingModel.getUserID()+"/"+settingModel.getUserName();
        // Values are concatenated into the query string without encoding.
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.SetOut, OutboundActivity.this) + "?warehouseID="+warehouseID+"&outID="+outID+"&optionUser="+user+"&partID="+partID;
        Log.i(TAG, "url: " +getUrl );
        PublicMethod.sendOkHttpRequest(getUrl, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                PublicMethod.playSound(R.raw.alarm,OutboundActivity.this);
                PublicMethod.ShowDialogErr(loading,OutboundActivity.this,"网络异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Type type = new TypeToken<GsonBridgeModel<TackOutModel>>() {}.getType();
                            GsonBridgeModel<TackOutModel> model = PublicMethod.handleResponse(res,type);
                            // On success only WarehouseID, productInfo, CarCode and OutStatus are
                            // copied into the existing slot object. The set call stores the same
                            // object back, and notifyDataSetChanged redraws the row.
                            if ("1".equals(model.status)) {
                                TackOutModel slot=list.get(partID);
                                slot.WarehouseID=model.data.WarehouseID;
                                slot.productInfo=model.data.productInfo;
                                slot.CarCode=model.data.CarCode;
                                slot.OutStatus=model.data.OutStatus;
                                list.set(partID,slot);
                                adapter.notifyDataSetChanged();
                                // Removing the ID stops the row tap from re-arming setOut for this
                                // slot, and it lets the same order be scanned again.
                                ScannedList.remove(model.data.OutID);
                                Toast.makeText(OutboundActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                PublicMethod.ShowDialogErr(loading, OutboundActivity.this, model.msg);
                            }
                        } catch (Exception e) {
                            PublicMethod.playSound(R.raw.alarm, OutboundActivity.this);
                            PublicMethod.ShowDialogErr(loading, OutboundActivity.this, "未知异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
                        } finally {
                            loading.cancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * The button tag has the form "slot_product". For example, "2_0" means the first product of
     * the third slot.
     */
    @Override
    public void clickListener(View view) {
        final int orderIndex=Integer.parseInt(view.getTag().toString().split("_")[0]);
        // Editing is allowed only when the slot has no status or is 已出库. For example, a slot
        // showing 待出库 gets the toast and the dialog never opens.
        if(list.get(orderIndex).OutStatus!=null&&!list.get(orderIndex).OutStatus.equals("已出库")){
            Toast.makeText(OutboundActivity.this, "当前车位暂未发车，无法修改剩余数量！", Toast.LENGTH_SHORT).show();
            return;
        }
        final int productIndex=Integer.parseInt(view.getTag().toString().split("_")[1]);
        // A numeric text dialog asks for the remaining quantity of the chosen product, and its
        // title includes the product name.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("修改"+"【"+list.get(orderIndex).productInfo.get(productIndex).ProductName+"】剩余数量")
                .setPlaceholder("在此输入当前剩余数量")
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(final QMUIDialog dialog, int index) {
                        final CharSequence qua = builder.getEditText().getText();
                        // An empty entry does nothing, and the dialog stays open.
                        if (qua != null && qua.length() > 0) {
                            String warehouseID=list.get(orderIndex).WarehouseID;
                            String productID=list.get(orderIndex).productInfo.get(productIndex).ProductID;
                            String user=settingModel.getUserID()+"/"+settingModel.getUserName();
                            // partID here is the slot index, and the warehouse ID comes from
                            // settings rather than from the slot.
                            final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.EditCacheQua, OutboundActivity.this) + "?warehouseID="+settingModel.getWarehouseID()+"&partID="+orderIndex+"&optionUser="+user+"&productID="+productID+"&qua="+qua;
                            Log.i(TAG, "url: " +getUrl );
                            // The spinner shows while the request runs, and the finally block
                            // below closes it once the response has been handled.
                            if (loading == null) {
                                loading = new ProgressDialog(OutboundActivity.this);
                            }
                            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            loading.setTitle("请稍后...");
                            loading.setMessage("玩命加载中...");
                            loading.show();
                            PublicMethod.sendOkHttpRequest(getUrl, new Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    PublicMethod.playSound(R.raw.alarm,OutboundActivity.this);
                                    PublicMethod.ShowDialogErr(loading,OutboundActivity.this,"网络异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    final String res = response.body().string();
                                    Log.i(TAG, "onResponse: " + res);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // This reply is read as raw JSON instead of through
                                                // handleResponse, because only status and msg are
                                                // needed.
                                                final JSONObject jsonObject=new JSONObject(res);
                                                if(jsonObject.getString("status").equals("1")){
                                                    // The input dialog closes only on success, so after
                                                    // a server error the user can correct the value and
                                                    // confirm again.
                                                    dialog.dismiss();
                                                    // Only after the server accepts the value is the
                                                    // local quantity overwritten. A number outside int
                                                    // range, such as 3000000000, makes parseInt throw,
                                                    // which leads to the generic error dialog.
                                                    list.get(orderIndex).productInfo.get(productIndex).ResidualQua=Integer.parseInt(qua.toString());
                                                    adapter.notifyDataSetChanged();
                                                    Toast.makeText(OutboundActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    PublicMethod.ShowDialogErr(loading, OutboundActivity.this, jsonObject.getString("msg"));
                                                }
                                            } catch (Exception e) {
                                                PublicMethod.playSound(R.raw.alarm, OutboundActivity.this);
                                                PublicMethod.ShowDialogErr(loading, OutboundActivity.this, "未知异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
                                            } finally {
                                                loading.cancel();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                })
                .create().show();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The scanner, sound pool and receiver are set up on every resume, and onPause releases
        // them. Registration and unregistration must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        mScanManager = new ScanManager();
        // The scanner is opened and its output mode set before the receiver is registered, because
        // this screen receives decoded codes only through the broadcast.
        mScanManager.openScanner();
        mScanManager.switchOutputMode(0);
        // A single-stream pool plays the scan beep, loaded from a file path on the device.
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        IntentFilter filter = new IntentFilter();
        // 读取扫描器广播的 action 名称及数据 tag
        int[] idbuf = new int[]{200000,200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        // The action name read from the scanner is used when it is present and not empty, and
        // otherwise a fixed decode action is used.
        if(value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            filter.addAction("android.intent.ACTION_DECODE_DATA");
        }
        // The receiver is registered with the action chosen above, so it only receives the
        // scanner's decode broadcasts.
        registerReceiver(mScanReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mScanManager.closeScanner();
        }
        // The pool is released here and rebuilt in the next onResume, which keeps exactly one live
        // pool per resume-pause cycle.
        unregisterReceiver(mScanReceiver);
        soundpool.release();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so pressing it does not leave this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The beep plays for every broadcast, before the content is checked, so invalid codes
            // also sound.
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            byte[] barcode = intent.getByteArrayExtra("barcode");
            // Only the first "length" bytes of the barcode array are decoded, with the platform
            // default charset. A missing length gives 0, which yields an empty string that then
            // fails the check below.
            int barcodelen = intent.getIntExtra("length", 0);
            intent.getByteExtra("barcodeType", (byte) 0);
            barcodeStr = new String(barcode, 0, barcodelen);
            Log.i(TAG, "onReceive: "+barcodeStr);
            //判断数据是否是正确的二维码数据
            if(barcodeStr.length()>2&&barcodeStr.indexOf("|")>0&&barcodeStr.split("\\|").length>3){
                // Decoding stops once a well-formed code has arrived, and a code that fails the
                // check leaves decoding as it was.
                mScanManager.stopDecode();
                // For example, "C01|W1|O9|B3" gives car C01, warehouse W1, order O9 and batch B3.
                final String CarID=barcodeStr.split("\\|")[0];
                final String warehouseID=barcodeStr.split("\\|")[1];
                final String outID=barcodeStr.split("\\|")[2];
                final String batchID=barcodeStr.split("\\|")[3];
                //判断仓库是否匹配。
                if(!warehouseID.equals(settingModel.getWarehouseID())){
                    PublicMethod.ShowDialogErr(loading,OutboundActivity.this,"仓库错误!");
                }else if(ScannedList.contains(outID)){
                    PublicMethod.ShowDialogErr(loading,OutboundActivity.this,"该出库单已在当前出库列表中!");
                } else{
                      //刷新颜色显示
	                    for(int i=0;i<partPositionList.size();i++){
                            // Before the picker opens, the labels of slots holding a scanned order
                            // are colored red.
                            if(ScannedList.contains(list.get(i).OutID)){
                                partPositionList.get(i).setSpan(new ForegroundColorSpan(Color.RED),0,partPositionList.get(i).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
	                    }
                   // The picker lists every slot, and the chosen index is used as both the list
                   // position and the partID sent to the server.
                   new QMUIDialog.CheckableDialogBuilder(OutboundActivity.this)
                            .addItems(partPositionList.toArray(new SpannableString[partPositionList.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // A slot whose status is 待出库 is treated as occupied and keeps
                                    // the picker open. Empty slots and slots already 已出库 can be
                                    // reused.
                                    if(list.get(which).OutStatus!=null&&list.get(which).OutStatus.equals("待出库")){
                                        Toast.makeText(OutboundActivity.this, "该车位已被占用，请选择其他车位！", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    dialog.dismiss();
                                    if (loading == null) {
                                        loading = new ProgressDialog(OutboundActivity.this);
                                    }
                                    loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    loading.setTitle("请稍后...");
                                    loading.setMessage("加载中...");
                                    loading.show();
                                    // The scanned car, warehouse, order and batch, plus the chosen
                                    // slot, all go in the query string.
                                    final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.TackOutProduct, OutboundActivity.this)+"?carID="
                                            +CarID+"&warehouseID="+warehouseID+"&outID="+outID+"&batchID="+batchID+"&partID="+which;
                                    Log.i(TAG, "url: " +getUrl );
                                    PublicMethod.sendOkHttpRequest(getUrl, new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            PublicMethod.playSound(R.raw.alarm,OutboundActivity.this);
                                            PublicMethod.ShowDialogErr(loading,OutboundActivity.this,"网络异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
                                        }
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            final String res = response.body().string();
                                            Log.i(TAG, "onResponse: " + res);
                                            // 将返回结果转化为model类,在UI线程更新ListView
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Type type = new TypeToken<GsonBridgeModel<TackOutModel>>() {}.getType();
                                                        GsonBridgeModel<TackOutModel> model = PublicMethod.handleResponse(res,type);
                                                        if ("1".equals(model.status)) {
                                                            //判断是不是待出库的数据
                                                            if(!model.data.OutStatus.equals("待出库")){

                                                                // Returning inside the try block still runs the
                                                                // finally block, so the spinner closes and the slot
                                                                // stays unchanged.
                                                                PublicMethod.ShowDialogErr(loading, OutboundActivity.this, "该出库单已出库！");
                                                                return;
                                                            }
                                                            // The reply replaces the slot's order fields in
                                                            // place, which binds the new order to slot which.
                                                            TackOutModel slot=list.get(which);
                                                            slot.WarehouseID=model.data.WarehouseID;
                                                            slot.OutID=model.data.OutID;
                                                            slot.isOneCar=model.data.isOneCar;
                                                            slot.isHurry=model.data.isHurry;
                                                            slot.OutStatus=model.data.OutStatus;
                                                            slot.Status=model.data.Status;
                                                            slot.CarCode=model.data.CarCode;
                                                            slot.CarID=model.data.CarID;
                                                            slot.CarPerson=model.data.CarPerson;
                                                            slot.productInfo=model.data.productInfo;
                                                            // The ID recorded is the one returned by the server,
                                                            // and recording it enables the duplicate check, the
                                                            // red label and the set-out button for this slot.
                                                            ScannedList.add(model.data.OutID);
                                                            adapter.notifyDataSetChanged();
                                                        } else {
                                                            PublicMethod.ShowDialogErr(loading, OutboundActivity.this, model.msg);
                                                        }
                                                    } catch (Exception e) {
                                                        PublicMethod.playSound(R.raw.alarm, OutboundActivity.this);
                                                        PublicMethod.ShowDialogErr(loading, OutboundActivity.this, "未知异常！异常地址" +getUrl+ "\n异常信息" + e.toString());
                                                    } finally {
                                                        loading.cancel();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            })
                            .create().show();
                }
            }else{
                Toast.makeText(OutboundActivity.this, "二维码数据解析失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
