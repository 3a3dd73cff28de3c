/*
 * Runs the screen for returning borrowed water buckets from a station, either by scanning a rack
 * barcode (empty-bucket mode) or by typing a bill quantity (bill mode). initView loads the station
 * and car lists into two autocomplete fields, and picking a station calls getBorrowInfo, which
 * fills the list of buckets that station owes. Tapping a row stores the product ID, name and owed
 * quantity in shared fields. In bill mode the row tap itself asks for a quantity, while in
 * empty-bucket mode a scanner broadcast does so; both end in submit, which posts the return and
 * then reloads the station's list or, when nothing is owed any more, resets the screen and reloads
 * the lists. Every network reply is parsed on the UI thread, and the scanner, sound pool and
 * receiver exist only between onResume and onPause.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Adapter.BorrowBucketAdapter;
import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.Model.BorrowInfoModel;
import com.example.administrator.pls_water_storage.Model.GiveBackBucketModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeListModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Keeps the current selection in plain string fields shared by all callbacks, so the order of the
 * user's steps decides what submit sends.
 */
public class BucketGiveBackActivity extends AppCompatActivity {
    BasicSettingModel settingModel;
    ScanManager mScanManager;
    ListView lv_borrow;
    TextView tv_borrwType;
    AutoCompleteTextView atv_station, atv_car;
    ArrayAdapter adapterStation;
    BorrowBucketAdapter adapter;
    /**
     * One spinner dialog shared by initView and submit, which show it; the finally block of every
     * response handler cancels it, including getBorrowInfo's, which never shows it.
     */
    ProgressDialog loading;
    /**
     * Created in onResume and released in onPause; the receiver plays soundid on it only after a
     * scan passes the mode and product checks.
     */
    private SoundPool soundpool = null;
    private int soundid;
    String TAG = "xme";
    /**
     * Selection state: a row tap fills ProductID, ProductName and Qua (the owed count as text), a
     * station pick fills StationID and StationName, a car pick fills CarID, and an accepted scan
     * fills barcodeStr; submit reads all of them.
     */
    String ProductID = "", ProductName = "", Qua = "", CarID = "", StationID = "", StationName = "", barcodeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket_give_back);
        settingModel = new BasicSettingModel(this);
        lv_borrow = findViewById(R.id.lv_borrow);
        atv_station = findViewById(R.id.atv_station);
        atv_car = findViewById(R.id.atv_car);
        tv_borrwType = findViewById(R.id.tv_borrwType);
        // The chosen label is written into tv_borrwType, and the receiver and the row click
        // compare that text to decide the mode, so these labels must match those comparisons
        // exactly.
        tv_borrwType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first label is empty-bucket return by rack scan; the second is bill return
                // with a typed quantity.
                final String[] data = {"空桶", "提单"};
                new QMUIDialog.MenuDialogBuilder(BucketGiveBackActivity.this)
                        .addItems(data, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_borrwType.setText(data[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        initView();
    }


    /**
     * Shows the spinner and posts the warehouse ID; on status "1" it turns the reply's station and
     * car lists into autocomplete suggestions, and on any other status it shows the server message
     * and empties the old station suggestions. submit calls it again once a station owes nothing.
     */
    void initView() {
        // Created once and reused, since submit shares the same dialog.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();
        final Map<String, String> postData = new HashMap<>();
        postData.put("warehouseID", settingModel.getWarehouseID());
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.InitViewBorrowBucket, this);
        PublicMethod.sendOkHttpRequest(getUrl, postData, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; all parsing and view changes are
                // moved to the UI thread below.
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Type type = new TypeToken<GsonBridgeModel<GiveBackBucketModel>>() {
                            }.getType();
                            GsonBridgeModel<GiveBackBucketModel> model = PublicMethod.handleResponse(res, type);
                            if ("1".equals(model.status)) {
                                List<String> stationData = new ArrayList<>();
                                for (int i = 0; i < model.data.StationList.size(); i++) {
                                    // Each suggestion is "Value/Key"; a pick later splits it on
                                    // "/", so the Value part becomes StationID and the Key part
                                    // StationName. For example "12/East" gives StationID "12" and
                                    // StationName "East".
                                    stationData.add(model.data.StationList.get(i).Value + "/" + model.data.StationList.get(i).Key);
                                }
                                adapterStation = new ArrayAdapter<String>(BucketGiveBackActivity.this, android.R.layout.simple_list_item_1, stationData);
                                atv_station.setAdapter(adapterStation);
                                atv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Reads the chosen text rather than the position, then
                                        // loads that station's owed-bucket list straight away.
                                        StationID = atv_station.getText().toString().split("/")[0];
                                        StationName = atv_station.getText().toString().split("/")[1];
                                        getBorrowInfo(StationID);
                                        // Hides the keyboard only when the input method is active
                                        // and the focused view has a window token.
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm.isActive() && getCurrentFocus() != null)
                                            if (getCurrentFocus().getWindowToken() != null) {
                                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                        atv_station.clearFocus();
                                    }
                                });
                                List<String> carData = new ArrayList<>();
                                for (int i = 0; i < model.data.CarList.size(); i++) {
                                    // Each car suggestion is "CarPerson/CarCode/CarID", and a pick
                                    // keeps only the third part, so "P/A01/7" sets CarID to "7".
                                    carData.add(model.data.CarList.get(i).CarPerson + "/" + model.data.CarList.get(i).CarCode + "/" + model.data.CarList.get(i).CarID);
                                }
                                ArrayAdapter adapterCar = new ArrayAdapter<String>(BucketGiveBackActivity.this, android.R.layout.simple_list_item_1, carData);
                                atv_car.setAdapter(adapterCar);
                                atv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        CarID = atv_car.getText().toString().split("/")[2];
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm.isActive() && getCurrentFocus() != null)
                                            if (getCurrentFocus().getWindowToken() != null) {
                                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                        atv_car.clearFocus();
                                    }
                                });
                            } else {
                                PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, model.msg);
                                // Empties stale station suggestions so an earlier successful load
                                // is not offered after a failed one.
                                if (adapterStation != null) {
                                    adapterStation.clear();
                                }
                            }
                        } catch (Exception ex) {
                            PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                            PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + ex.toString());
                        } finally {
                            // Runs on every outcome of a received reply, so the spinner closes
                            // whether parsing worked or not.
                            loading.cancel();
                        }
                    }
                });
            }
        });

    }

    /**
     * Posts the warehouse and station IDs and, on status "1", replaces the list adapter with the
     * station's owed buckets and shows the list. Called by a station pick and by submit when
     * buckets are still owed.
     */
    void getBorrowInfo(String stationID) {
        final Map<String, String> postData = new HashMap<>();
        postData.put("warehouseID", settingModel.getWarehouseID());
        postData.put("stationID", stationID);
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.GetBorrowBackBucketInfo, this);
        Log.i(TAG, "url: " + getUrl + "|" + stationID);
        PublicMethod.sendOkHttpRequest(getUrl, postData, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Type type = new TypeToken<GsonBridgeListModel<BorrowInfoModel>>() {
                            }.getType();
                            GsonBridgeListModel<BorrowInfoModel> model = PublicMethod.handleResponse(res, type);
                            if ("1".equals(model.status)) {
                                // A new adapter each time replaces any rows from an earlier
                                // station.
                                adapter = new BorrowBucketAdapter(BucketGiveBackActivity.this, R.layout.listview_borrow, model.data);
                                lv_borrow.setAdapter(adapter);
                                lv_borrow.setVisibility(View.VISIBLE);
                                // Measures every row and sets the list height to hold them all, so
                                // the list shows every row without scrolling of its own. With
                                // three 60-pixel rows and a 2-pixel divider the height is 180 + 2
                                // × 2 = 184.
                                int totalHeight = 0;
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    //adapter.getCount()返回数据项的数目
                                    View listItem = adapter.getView(i, null, lv_borrow);
                                    listItem.measure(0, 0); //计算子项View 的宽高
                                    totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
                                }
                                ViewGroup.LayoutParams params = lv_borrow.getLayoutParams();
                                params.height = totalHeight + (lv_borrow.getDividerHeight() * (adapter.getCount() - 1));
                                ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);//4个参数按顺序分别是左上右下
                                lv_borrow.setLayoutParams(params);
                                // Row taps go to listViewItemClick, which reads the tags the
                                // adapter put on each row view.
                                lv_borrow.setOnItemClickListener(new listViewItemClick());
                            } else {
                                PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, model.msg);
                            }
                        } catch (Exception ex) {
                            PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                            PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + ex.toString());
                        } finally {
                            loading.cancel();
                        }
                    }
                });
            }
        });

    }

    /**
     * Stores the tapped row's product ID, name and owed quantity from the tags tag_first,
     * tag_second and tag_third. In empty-bucket mode that is all it does and the next scan uses
     * these values; in bill mode it opens a numeric quantity dialog prefilled from the bucket-car
     * setting.
     */
    class listViewItemClick implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductID = view.getTag(R.id.tag_first).toString();
            ProductName = view.getTag(R.id.tag_second).toString();
            Qua = view.getTag(R.id.tag_third).toString();
            // getText returns a CharSequence, and equals matches here only when the label text is
            // exactly the bill-mode label.
            if (tv_borrwType.getText().equals("提单")) {
                final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(BucketGiveBackActivity.this);
                builder.setTitle("提单还桶，桶类型：" + ProductName).setDefaultText(settingModel.getBucketCarQua())
                        .setPlaceholder("请输入提单归还数量")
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
                                // Accepts 1 to 9 characters; a quantity above the owed Qua is
                                // refused with a toast and the dialog stays open, otherwise submit
                                // runs with type 1 and the dialog closes. With Qua "8", entering
                                // 10 is refused and 5 is sent.
                                if (qua != null && qua.length() > 0 && qua.length() < 10) {
                                    // Both sides are parsed as ints. Qua comes from the row tag,
                                    // so a tag that is not numeric throws here. The input is at
                                    // most nine digits, which always fit an int.
                                    if (Integer.parseInt(qua.toString()) > Integer.parseInt(Qua)) {
                                        Toast.makeText(BucketGiveBackActivity.this, "操作失败，还桶数量大于欠桶数量！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Bill returns pass barcodeStr, the last barcode accepted
                                        // by the receiver, as the rack field, and type 1 so
                                        // BillQua equals the quantity.
                                        submit(barcodeStr, Integer.parseInt(qua.toString()), 1);
                                        dialog.dismiss();
                                    }
                                } else {
                                    Toast.makeText(BucketGiveBackActivity.this, "请输入有效的返桶数量！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Posts one return record: warehouse, selected station and car, the user as "ID/Name", the
     * selected product, the quantity and the rack ID. Type 0 sends BillQua 0 and any other type
     * sends BillQua equal to qua, so submit(rack, 5, 0) sends Qua 5 with BillQua 0 and
     * submit(code, 5, 1) sends Qua 5 with BillQua 5.
     */
    void submit(String jiaCheID, int qua, int type) {
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();
        // Object values let Qua and BillQua go out as JSON numbers while the IDs and names stay
        // strings.
        Map<String, Object> postData = new ArrayMap<>();
        postData.put("WareHouseID", settingModel.getWarehouseID());
        postData.put("WSID", StationID);
        postData.put("WSName", StationName);
        postData.put("CreatePerson", settingModel.getUserID() + "/" + settingModel.getUserName());
        postData.put("ProductID", ProductID);
        postData.put("ProductName", ProductName);
        postData.put("Qua", qua);
        postData.put("CarID", CarID);
        postData.put("HouJiaID", jiaCheID);
        postData.put("BillQua", type == 0 ? 0 : qua);
        // The Gson output is placed inside single quotes as the value of strJson, so the body is
        // one outer object whose only key carries the whole record as text.
        final String json = "{\"strJson\":'" + new GsonBuilder().create().toJson(postData) + "'}";
        Log.i(TAG, "json: " + json);
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.GiveBackBucket, this);
        PublicMethod.sendOkHttpRequest(getUrl, json, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Log.i(TAG, "onResponse: " + res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On success the reply's data is a single string that decides what
                            // happens next.
                            Type type = new TypeToken<GsonBridgeModel<String>>() {
                            }.getType();
                            GsonBridgeModel<String> model = PublicMethod.handleResponse(res, type);
                            if ("1".equals(model.status)) {
                                Toast.makeText(BucketGiveBackActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                                // A data value of "0" is treated as the station owing nothing
                                // more: the fields are cleared, the list is hidden and initView
                                // reloads the station and car lists. Any other value reloads the
                                // owed list for the same station. Both paths clear ProductID, so
                                // the next scan or bill return needs a new row tap.
                                if (model.data.equals("0")) {
                                    atv_car.setText("");
                                    atv_station.setText("");
                                    // With the mode label cleared, the receiver refuses scans
                                    // until a mode is picked again.
                                    tv_borrwType.setText("");
                                    lv_borrow.setVisibility(View.GONE);
                                    initView();
                                    ProductID = "";
                                    Toast.makeText(BucketGiveBackActivity.this, "该加盟店已还清所有欠桶！", Toast.LENGTH_SHORT).show();
                                } else {
                                    getBorrowInfo(StationID);
                                    ProductID = "";
                                }
                            } else {
                                PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                                PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, model.msg);
                            }
                        } catch (Exception ex) {
                            PublicMethod.playSound(R.raw.alarm, BucketGiveBackActivity.this);
                            PublicMethod.ShowDialogErr(loading, BucketGiveBackActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + ex.toString());
                        } finally {
                            loading.cancel();
                        }
                    }
                });
            }
        });

    }

    /**
     * Handles scanner broadcasts. After the mode and product checks it beeps, checks the raw
     * barcode bytes, stops decoding, requires a chosen car, and then opens a quantity dialog that
     * submits with type 0 and the scanned code as the rack ID.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The checks run in this order: return mode first, then product selection, and only
            // then the beep and barcode parsing. A scan with nothing selected is therefore refused
            // with a toast and no beep.
            if (tv_borrwType.getText().equals("")) {
                Toast.makeText(BucketGiveBackActivity.this, "操作失败，请选择还桶方式！", Toast.LENGTH_SHORT).show();
                return;
            } else if (tv_borrwType.getText().equals("提单")) {
                Toast.makeText(BucketGiveBackActivity.this, "操作失败，提单还桶无需扫描架车！！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (ProductID.equals("") || ProductName.equals("") || Qua.equals("")) {
                Toast.makeText(BucketGiveBackActivity.this, "请选择返还桶的品类！", Toast.LENGTH_SHORT).show();
                return;
            }
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            byte[] barcode = intent.getByteArrayExtra("barcode");
            int barcodelen = intent.getIntExtra("length", 0);
            // The length extra must lie between 0 and the array's size, so the String constructor
            // below cannot read past the array; a missing length defaults to 0, which gives an
            // empty string that fails the next check.
            if (barcode == null || barcodelen < 0 || barcodelen > barcode.length) {
                Toast.makeText(BucketGiveBackActivity.this, "二维码数据解析失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            barcodeStr = new String(barcode, 0, barcodelen);
            Log.i(TAG, "onReceive: " + barcodeStr);
            // A rack code must be longer than two characters and contain "BC" anywhere; "BC0012"
            // passes while "BC" or "X123" fail.
            if (barcodeStr.length() <= 2 || barcodeStr.indexOf("BC") < 0) {
                Toast.makeText(BucketGiveBackActivity.this, "二维码数据解析失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Decoding stops once a code is accepted and before the car check, so a scan without a
            // chosen car still ends here.
            mScanManager.stopDecode();
            // The car field must contain "/", which is true of text taken from a car suggestion;
            // CarID itself is set only by the pick listener.
            if (atv_car.getText() == null || atv_car.getText().toString().equals("") || atv_car.getText().toString().indexOf("/") <= -1) {
                Toast.makeText(BucketGiveBackActivity.this, "操作失败，请选择还桶水车！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A final copy lets the confirm listener submit this scan's code even if barcodeStr
            // changes before the user confirms.
            final String rackID = barcodeStr;
            final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(BucketGiveBackActivity.this);
            builder.setTitle("架号：" + barcodeStr + "，桶类型：" + ProductName).setDefaultText(settingModel.getBucketCarQua())
                    .setPlaceholder("请输入" + ProductName + "空桶数量")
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
                            // Same rule as the bill dialog: 1 to 9 characters and no more than the
                            // owed Qua; a valid entry submits with type 0 and closes the dialog.
                            if (qua != null && qua.length() > 0 && qua.length() < 10) {
                                if (Integer.parseInt(qua.toString()) > Integer.parseInt(Qua)) {
                                    Toast.makeText(BucketGiveBackActivity.this, "操作失败，还桶数量大于欠桶数量！", Toast.LENGTH_SHORT).show();
                                } else {
                                    submit(rackID, Integer.parseInt(qua.toString()), 0);
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(BucketGiveBackActivity.this, "请输入有效的返桶数量！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // A new scanner and sound pool are made on every resume, paired with onPause closing and
        // releasing them and unregistering the receiver.
        mScanManager = new ScanManager();
        mScanManager.openScanner();
        mScanManager.switchOutputMode(0);
        // A pool of one stream on the notification audio stream, so a new beep replaces one still
        // playing.
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        // The returned sound ID is kept for the receiver's play call.
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        IntentFilter filter = new IntentFilter();
        // scanner property ids: broadcast action name and data string tag
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        // Listens for the broadcast action the scanner reports when it returns a non-empty one,
        // and otherwise for the default decode action; only the first returned value is used here.
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            filter.addAction("android.intent.ACTION_DECODE_DATA");
        }
        registerReceiver(mScanReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mScanManager.closeScanner();
        }
        // Unregistered on every pause to match the registration made on every resume.
        unregisterReceiver(mScanReceiver);
        // Released here because onResume builds a new pool and reloads the beep each time.
        soundpool.release();
    }


}
