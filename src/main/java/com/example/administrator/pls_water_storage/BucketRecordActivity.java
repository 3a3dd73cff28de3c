/*
 * Looks up the empty-bucket return record for a cart and fills a grid of text views with the
 * server's reply. A lookup starts either from a hardware scanner broadcast or from a cart number
 * typed into the search box. Both paths end in postData, which posts the "BC"-prefixed cart ID and
 * parses the JSON reply on the UI thread into GsonBridgeModel<ReturnBucketRecordModel>. The
 * scanner, its broadcast receiver and the beep SoundPool are created in onResume and torn down in
 * onPause, so scans are handled only while this screen is in the foreground. Status "1" shows the
 * grid; any other status hides it and shows the server's msg.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Model.ReturnBucketRecordModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class BucketRecordActivity extends AppCompatActivity {
    // 解决声音播放
    SoundPool soundpool = null;

    /**
     * ID returned by soundpool.load in onResume; it is only meaningful for that SoundPool
     * instance, which onPause releases.
     */
    int soundid;
    final String TAG = "xme";
    BasicSettingModel settingModel;
    ScanManager mScanManager;
    /**
     * Last decoded scan, overwritten on every broadcast.
     */
    String barcodeStr;
    /**
     * One spinner dialog reused across lookups: postData creates it on first use, and the
     * response's finally block cancels it.
     */
    ProgressDialog loading;
    EditText et_jiache;
    Button bt_search;
    //  反馈给用户的框架 tv_carCode；
    TextView tv_carCode;
    // 表示手机
    TextView tv_carPhone;
    // 表示车主
    TextView tv_carPerson;
    // 表示销售单号
    TextView tv_outId;
    // 表示回桶时间
    TextView tv_createTime;
    // 表示 架车编号
    TextView tv_jiacheID;
    // 表示回桶数量
    TextView tv_qua;
    // 表示回空桶的产品规格
    TextView tv_product;
    GridLayout gl_container;
    /**
     * Handles scanner decode broadcasts; it is registered in onResume and unregistered in onPause,
     * so it never fires while the activity is paused.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The beep plays before the code is checked, so even a rejected scan gives audible
            // feedback.
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            byte[] barcode = intent.getByteArrayExtra("barcode");
            int barcodelen = intent.getIntExtra("length", 0);
            // Only the first "length" bytes are decoded with the platform charset; a missing
            // length extra defaults to 0, giving an empty string that fails the check below.
            barcodeStr = new String(barcode, 0, barcodelen);
            Log.i(TAG, "onReceive: "+barcodeStr);
            // 成功
            if(barcodeStr.length()>2&&barcodeStr.indexOf("BC")>-1)
            {
                // A scan is accepted when it is longer than two characters and contains "BC"
                // anywhere, and it is sent unchanged; for example "BC1024" is posted as is, while
                // "1024" only shows the failure toast.
                postData(barcodeStr);
            }
            else
            {
                Toast.makeText(BucketRecordActivity.this, "二维码数据解析失败！",Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket_record);
        PublicMethod.setingPublicPageInfo(this);
        settingModel=new BasicSettingModel(this);
        gl_container=findViewById(R.id.gl_container);
        tv_carCode=findViewById(R.id.tv_carCode);
        tv_carPhone=findViewById(R.id.tv_carPhone);
        tv_carPerson=findViewById(R.id.tv_carPerson);
        tv_outId=findViewById(R.id.tv_outId);
        tv_createTime=findViewById(R.id.tv_createTime);
        tv_jiacheID=findViewById(R.id.tv_jiacheID);
        tv_qua=findViewById(R.id.tv_qua);
        tv_product=findViewById(R.id.tv_product);

        et_jiache=findViewById(R.id.et_jiache);
        bt_search=findViewById(R.id.bt_search);
        // 检索
        bt_search.setOnClickListener(new View.OnClickListener() {
            // Manual path: empty input only shows a toast; otherwise the typed number gets the
            // same "BC" prefix that scanned codes carry, so typing 1024 posts "BC1024".
            public void onClick(View view){

                String jiacheID=et_jiache.getText().toString();
                if(jiacheID.equals(""))
                {
                    Toast.makeText(BucketRecordActivity.this, "请输入架车编号，或扫描二维码!",
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // 根据接口要求，架车编号，要加上BC
                    postData("BC"+jiacheID);
                    // The keyboard is hidden only when it is active and a focused view with a
                    // window token exists, because getCurrentFocus can return null.
                    InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    if (imm.isActive() && getCurrentFocus() != null){
                        if (getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    // Cleared after postData has captured the value, so the request keeps the
                    // typed ID.
                    et_jiache.setText("");
                }
            }
        });
    }

    /**
     * Shows the spinner, then posts jiaCheID as the form field HouJiaID; the reply is handled on
     * the UI thread, and the cart ID is captured for display.
     */
    private void postData(final String jiaCheID)
    {
        if(loading==null)
        {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();
        String getUrl= UrlFactory.makeUrl(UrlFactory.RequestUrl.GetReturnBucketRecord,this);
        Log.i(TAG, "url: "+getUrl);
        Map<String, String> postData = new HashMap<>();
        // The server reads the cart ID from the key HouJiaID.
        postData.put("HouJiaID",jiaCheID);
        PublicMethod.sendOkHttpRequest(getUrl, postData,new okhttp3.Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 得到服务器返回的具体内容
                final String res=response.body().string();
                Log.i(TAG, "onResponse: "+res);
                // OkHttp calls onResponse on a background thread, so parsing and all view updates
                // are moved to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            Type type = new TypeToken<GsonBridgeModel<ReturnBucketRecordModel>>(){}.getType();

                            GsonBridgeModel<ReturnBucketRecordModel> model = PublicMethod.handleResponse(res,type);
                            if("1".equals(model.status))
                            {
                                gl_container.setVisibility(View.VISIBLE);
                                tv_carPhone.setText(model.data.Phone);
                                tv_carPerson.setText(model.data.CarPerson);
                                tv_outId.setText(model.data.OutID);
                                tv_createTime.setText(model.data.CreateTime);
                                // Shows the string that was posted, including its "BC" prefix,
                                // rather than a field from the reply.
                                tv_jiacheID.setText(jiaCheID);
                                // Concatenating with "" turns the quantity into a String, so
                                // setText receives text rather than a number.
                                tv_qua.setText((model.data.ReturnQua)+"");
                                tv_product.setText(model.data.ProductName);
                                tv_carCode.setText(model.data.CarCode);
                            }
                            else
                            {
                                PublicMethod.ShowDialogErr(loading,BucketRecordActivity.this,model.msg);
                                gl_container.setVisibility(View.GONE);
                            }

                        }
                        catch (Exception e)
                        {
                            // Any exception while parsing the reply or filling the views sounds
                            // the alarm and shows the request URL with the exception text.
                            PublicMethod.playSound(R.raw.alarm,BucketRecordActivity.this);
                            PublicMethod.ShowDialogErr(loading,BucketRecordActivity.this,"未知异常！异常地址"+getUrl+"\n异常信息"+
                                    e.toString());
                        }
                        finally {
                            // Runs after success, a server error and an exception alike, so the
                            // spinner is always cancelled once a reply was received.
                            loading.cancel();
                        }
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // Called when no response arrives, for example on a connection error; the alarm
                // plays and the error dialog gets the spinner and the URL.
                PublicMethod.playSound(R.raw.alarm,BucketRecordActivity.this);
                PublicMethod.ShowDialogErr(loading,BucketRecordActivity.this,"网络异常！异常地址"+getUrl+"\n异常信息"+
                        e.toString());
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mScanManager.closeScanner();
        }
        // Pairs with the registration in onResume; the SoundPool is released here and rebuilt
        // there, which keeps soundid consistent with the live pool.
        unregisterReceiver(mScanReceiver);
        soundpool.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scanner object is created and opened on every resume, because onPause closes the
        // previous one.
        mScanManager = new ScanManager();
        mScanManager.openScanner();

        mScanManager.switchOutputMode(0);
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);

        IntentFilter filter = new IntentFilter();
        // 扫描广播的 action 名称及数据标签
        int[] idbuf = new int[]{200000, 200002};
        // Asks the scanner for its configured broadcast settings; only the first returned value is
        // used, as the action to listen for.
        String[] value_buf = mScanManager.getParameterString(idbuf);
        if(value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            // Fallback action used when the scanner reports no configured action.
            filter.addAction("android.intent.ACTION_DECODE_DATA");
        }
        registerReceiver(mScanReceiver, filter);
    }
}
