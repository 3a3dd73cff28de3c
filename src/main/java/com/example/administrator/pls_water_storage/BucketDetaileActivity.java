/*
 * Shows the bucket-return details of one outbound record (the OutID passed in the launching
 * intent) for the configured warehouse, and posts what the user counts back to the server.
 * pageInit fetches a list of per-product ReturnBucketDetaile entries over OkHttp, and setData
 * shows the entry picked by Index. The title popup moves Index to another product. Both the submit
 * button and the borrow dialog build a ReturnBucketDetaile record, serialize it with Gson and hand
 * it to postData. On success postData clears the inputs and calls pageInit again to reload the
 * figures, and every view update from a network callback is posted back to the main thread with
 * runOnUiThread.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeListModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Model.ReturnBucketDetaile;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Screen state lives in fields shared by all callbacks: list holds the last server response, Index
 * points at the product shown from it, and loading is one spinner dialog reused by both requests.
 */
public class BucketDetaileActivity extends AppCompatActivity {
    /**
     * Input fields for the counts the user types; the matching tv_ views show the server's figures
     * for the current product.
     */
    EditText et_empty,et_buy,et_bill,et_other_brands,et_distroy,et_orther,et_memo;
    TextView tv_empty,tv_buy,tv_bill,tv_other_brands,tv_distroy,tv_borrow,tv_orther,tv_title;
    Button btn_sub;
    BasicSettingModel settingModel;
    ProgressDialog loading;
    /**
     * Replaced whole by each successful load; stays empty until the first response arrives, which
     * the submit handler checks before reading it.
     */
    List<ReturnBucketDetaile> list = new ArrayList<>();
    /**
     * Position in list of the product on screen; it is not reset on reload, so after a post
     * pageInit shows the same position of the new list.
     */
    int Index = 0;
    /**
     * Set by onCreate from the "OutID" extra; if the intent has no such extra it becomes null, and
     * string concatenation then puts the text "null" in the query.
     */
    String OutID="";
    TextView btn_borrow,tv_product;
    String TAG = "xme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket_detaile);

        // Settings supply the warehouse ID used in both requests and the user ID and name stamped
        // on each posted record.
        settingModel = new BasicSettingModel(BucketDetaileActivity.this);
        OutID = getIntent().getStringExtra("OutID");
        pageInit();

    }

    /**
     * Binds the views, attaches listeners and starts the detail request; it runs again after each
     * successful post, where findViewById returns the same views, each set listener replaces the
     * earlier one, and the existing loading dialog is reused.
     */
    private void pageInit(){
        et_empty = findViewById(R.id.et_empty);
        et_buy = findViewById(R.id.et_buy);
        et_bill = findViewById(R.id.et_bill);
        et_other_brands = findViewById(R.id.et_other_brands);
        et_distroy = findViewById(R.id.et_distroy);
        et_orther = findViewById(R.id.et_orther);
        et_memo = findViewById(R.id.et_memo);
        tv_empty = findViewById(R.id.tv_empty);
        tv_buy = findViewById(R.id.tv_buy);
        tv_bill = findViewById(R.id.tv_bill);
        tv_other_brands = findViewById(R.id.tv_other_brands);
        tv_distroy = findViewById(R.id.tv_distroy);
        tv_borrow = findViewById(R.id.tv_borrow);
        tv_orther = findViewById(R.id.tv_orther);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setOnClickListener(new chooseProduct());
        btn_borrow = findViewById(R.id.btn_borrow);
        tv_product = findViewById(R.id.tv_product);
        btn_sub = findViewById(R.id.btn_sub);
        btn_sub.setOnClickListener(new submitListener());

        // Only the first call creates the dialog; later calls, and postData, show the same
        // instance.
        if(loading==null){
            loading = new ProgressDialog(BucketDetaileActivity.this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();
        // The GET query names the outbound record and warehouse; e.g. OutID "A1" and warehouse "3"
        // append "?outID=A1&warehouseID=3" to the base address from UrlFactory, with the values
        // inserted as they are.
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.ShowReturnBucketDetaileInfo,BucketDetaileActivity.this)+"?outID=" + OutID + "&warehouseID=" + settingModel.getWarehouseID();
        Log.i(TAG, "url: "+getUrl);
        // OkHttp invokes this callback on a worker thread, not the main thread.
        PublicMethod.sendOkHttpRequest(getUrl, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Called straight from the worker thread; the alarm sound and error dialog go
                // through PublicMethod, which is handed the loading dialog as well.
                PublicMethod.playSound(R.raw.alarm,BucketDetaileActivity.this);
                PublicMethod.ShowDialogErr(loading,BucketDetaileActivity.this,"网络异常！异常地址"+getUrl+"\n异常信息"+e.toString());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 得到服务器返回的具体内容
                final String res = response.body().string();
                // The body is read here on the worker thread because string() does blocking I/O
                // and can be consumed only once; only the finished text is passed to the UI
                // thread.
                Log.i(TAG, "onResponse: "+res);
                //判断返回结果
                BucketDetaileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The anonymous TypeToken subclass keeps the generic argument so Gson
                            // builds a list of ReturnBucketDetaile objects rather than raw maps.
                            Type type = new TypeToken<GsonBridgeListModel<ReturnBucketDetaile>>() {}.getType();
                            GsonBridgeListModel<ReturnBucketDetaile> model = PublicMethod.handleResponse(res,type);
                            // Status "1" means success; any other value, including null since
                            // equals is called on the literal, shows the server's msg instead.
                            if("1".equals(model.status)){

                                list = model.data;
                                // If the server returns an empty data list, or fewer entries than
                                // Index, get throws and the catch block reports it as an unknown
                                // error.
                                setData(list.get(Index));
                            }
                            else{
                                Toast.makeText(BucketDetaileActivity.this,model.msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            PublicMethod.playSound(R.raw.alarm,BucketDetaileActivity.this);
                            PublicMethod.ShowDialogErr(loading,BucketDetaileActivity.this,"未知异常！异常地址"+getUrl+"\n异常信息"+e.toString());
                        }
                        finally {
                            // Runs after success, rejection or exception alike, so the spinner is
                            // closed once the response is handled.
                            loading.cancel();
                        }
                    }
                });
            }
        });


    }
    /**
     * Copies one entry's server counts into the read-only views and rebinds the borrow button to
     * that entry; each call replaces the listener, so a borrow always uses the entry last shown.
     */
    private void setData(final ReturnBucketDetaile model){
        tv_empty.setText(String.valueOf(model.getReturnQua()));
        tv_buy.setText(String.valueOf(model.getBuyQua()));
        tv_bill.setText(String.valueOf(model.getBillQua()));
        tv_other_brands.setText(String.valueOf(model.getOtherBrandsQua()));
        tv_distroy.setText(String.valueOf(model.getBadQua()));
        tv_borrow.setText(String.valueOf(model.getBorrowQua()));
        tv_orther.setText(String.valueOf(model.getOtherQua()));
        tv_product.setText(model.getProductName());
        // This text replaces the product name set just above, so tv_product shows the received
        // total; e.g. FinishQua 5 and BuyQua 3 give "已收8桶". It reads list.get(Index), the same
        // entry as model because every caller passes list.get(Index).
        tv_product.setText("已收"+(list.get(Index).FinishQua + list.get(Index).BuyQua)+"桶");
        tv_title.setText(model.getProductName()+"明细");
        btn_borrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu label is "Value / Key" of one station in StationList order, so the
                // index which that the menu reports is also the index into StationList.
                String [] stationList = new String[model.StationList.size()];
                for(int i = 0;i < model.StationList.size();i++){
                    stationList[i] = model.StationList.get(i).Value+" / "+model.StationList.get(i).Key;
                }
                new QMUIDialog.MenuDialogBuilder(BucketDetaileActivity.this)
                        .setTitle("请选择借桶加盟店")
                        .addItems(stationList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                                // Second step: once a station is picked, ask for a numeric
                                // quantity; dialog is the station menu and dialog1 this input
                                // dialog, and both close only after a valid entry.
                                final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(BucketDetaileActivity.this);
                                builder.setTitle("请输入借桶"+model.getProductName()+"数量")
                                        .setInputType(InputType.TYPE_CLASS_NUMBER)
                                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(final QMUIDialog dialog1, int index) {

                                                CharSequence qua = builder.getEditText().getText();
                                                // Accepts one to nine characters; an empty field or
                                                // ten or more digits goes to the else toast without
                                                // parsing.
                                                if (qua != null && qua.length() > 0 && qua.length() < 10) {

                                                    // InputType limits the field to digits, and at most
                                                    // nine of them always fit an int.
                                                    int borrowQua = Integer.parseInt(qua.toString());
                                                    // Zero, e.g. input "0" or "000", is rejected with
                                                    // the same message as empty input.
                                                    if(borrowQua <= 0){
                                                        Toast.makeText(BucketDetaileActivity.this, "请输入有效的借桶数量！", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else{

                                                        // A borrow record sets only the borrow count among
                                                        // the quantities; the station's Value is sent as
                                                        // WSID and its Key as WSNmae.
                                                        ReturnBucketDetaile postData = new ReturnBucketDetaile();
                                                        postData.OptionUser = settingModel.getUserID()+"/"+settingModel.getUserName();
                                                        postData.WarehouseID = settingModel.getWarehouseID();
                                                        postData.OutID = model.OutID;
                                                        postData.WSID = model.StationList.get(which).Value;
                                                        postData.WSNmae = model.StationList.get(which).Key;
                                                        postData.ProductID = model.ProductID;
                                                        postData.ProductName = model.ProductName;
                                                        postData.BorrowQua = borrowQua;
                                                        // The server expects an object whose strJson field
                                                        // holds the whole serialized record as a string,
                                                        // with Gson's output placed between single quotes.
                                                        final String jsonStr = "{\"strJson\":'" + new GsonBuilder().create().toJson(postData, ReturnBucketDetaile.class) + "'}";

                                                        // postData shows the spinner and, on success,
                                                        // reloads the page, which calls setData again and
                                                        // rebinds this borrow listener to the fresh data.
                                                        postData(jsonStr);
                                                        dialog.dismiss();
                                                        dialog1.dismiss();
                                                    }
                                                } else {
                                                    Toast.makeText(BucketDetaileActivity.this, "请输入有效的借桶数量！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .create().
                                        show();
                            }
                        })
                        .show();
            }
        });
    }
    /**
     * Empties only the editable inputs; the server figures in the tv_ views are refreshed by the
     * pageInit call that follows it in postData.
     */
    private void clearForm(){
        et_empty.setText("");
        et_buy.setText("");
        et_bill.setText("");
        et_other_brands.setText("");
        et_distroy.setText("");
        et_orther.setText("");
        et_memo.setText("");
    }
    /**
     * Collects the typed counts for the product at Index and posts them as one return record.
     */
    class submitListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Before the first successful load there is no product to attach the counts to.
            if(list.isEmpty()){
                Toast.makeText(BucketDetaileActivity.this, "操作失败，未找到任何提交数据！", Toast.LENGTH_SHORT).show();
                return;
            }
            ReturnBucketDetaile postData = new ReturnBucketDetaile();
            postData.OptionUser = settingModel.getUserID()+"/"+settingModel.getUserName();
            postData.WarehouseID = settingModel.getWarehouseID();
            postData.OutID = list.get(Index).getOutID();
            postData.ProductID = list.get(Index).getProductID();
            postData.ProductName = list.get(Index).getProductName();
            // A blank field counts as 0; other text is parsed as an int, e.g. "12" gives 12. The
            // same rule applies to each count below.
            postData.ReturnQua = et_empty.getText().toString().equals("")?0:Integer.parseInt(et_empty.getText().toString());
            postData.BuyQua = et_buy.getText().toString().equals("")?0:Integer.parseInt(et_buy.getText().toString());
            postData.BillQua = et_bill.getText().toString().equals("")?0:Integer.parseInt(et_bill.getText().toString());
            postData.BadQua = et_distroy.getText().toString().equals("")?0:Integer.parseInt(et_distroy.getText().toString());
            postData.OtherBrandsQua = et_other_brands.getText().toString().equals("")?0:Integer.parseInt(et_other_brands.getText().toString());
            postData.OtherQua = et_orther.getText().toString().equals("")?0:Integer.parseInt(et_orther.getText().toString());
            postData.Memo = et_memo.getText().toString();

            // A post needs either a positive total or a memo: all fields blank with no memo is
            // refused, while all zero with memo "x" is still sent. BorrowQua is not assigned in
            // this handler, so it adds only its initial value to the sum.
            if(postData.ReturnQua+postData.BuyQua+postData.BadQua+postData.BillQua+postData.OtherQua+postData.BorrowQua+postData.OtherBrandsQua<=0&&postData.Memo.equals("")){
                Toast.makeText(BucketDetaileActivity.this, "操作失败，未找到任何提交数据！", Toast.LENGTH_SHORT).show();
            }
            else{
                // Same strJson wrapping as the borrow request, so both paths reach the server in
                // one format.
                final String jsonStr = "{\"strJson\":'" + new GsonBuilder().create().toJson(postData, ReturnBucketDetaile.class) + "'}";

                postData(jsonStr);
            }
        }
    }
    /**
     * Shared by the submit and borrow paths: posts jsonStr to the BucketPutInStorage address and,
     * when the server answers status "1", shows a success toast, clears the form and reloads the
     * details.
     */
    private void postData(String jsonStr){

        if(loading==null){
            loading = new ProgressDialog(BucketDetaileActivity.this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("玩命加载中...");
        loading.show();
        // No query string here; all data travels in the request body passed to sendOkHttpRequest.
        final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.BucketPutInStorage,BucketDetaileActivity.this);
        Log.i(TAG, "onClick: "+getUrl+"|"+jsonStr);
        PublicMethod.sendOkHttpRequest(getUrl, jsonStr, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                PublicMethod.playSound(R.raw.alarm,BucketDetaileActivity.this);
                PublicMethod.ShowDialogErr(loading,BucketDetaileActivity.this,"网络异常！异常地址"+getUrl+"\n异常信息"+e.toString());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 得到服务器返回的具体内容
                final String res = response.body().string();
                Log.i(TAG, "onResponse: "+res);
                //判断返回结果
                BucketDetaileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The reply's data is read as a plain string; only status and msg are
                            // used from it.
                            Type type = new TypeToken<GsonBridgeModel<String>>() {}.getType();
                            GsonBridgeModel<String> model = PublicMethod.handleResponse(res,type);
                            if("1".equals(model.status)){
                                Toast.makeText(BucketDetaileActivity.this,"操作成功！",Toast.LENGTH_SHORT).show();
                                clearForm();
                                // The reload replaces list with the server's updated figures;
                                // Index keeps its value, so the same position stays selected.
                                pageInit();
                            }
                            else{
                                // A rejected post leaves the typed values in the form so the user
                                // can correct and resend them.
                                PublicMethod.ShowDialogErr(loading,BucketDetaileActivity.this,model.msg);
                            }
                        }
                        catch (Exception e){
                            PublicMethod.playSound(R.raw.alarm,BucketDetaileActivity.this);
                            PublicMethod.ShowDialogErr(loading,BucketDetaileActivity.this,"未知异常！异常地址"+getUrl+"\n异常信息"+e.toString());
                        }
                        finally {
                            // Runs whether the post succeeded, was rejected or threw.
                            loading.cancel();
                        }
                    }
                });
            }
        });
    }
    /**
     * Opens a popup listing the products in list and switches the screen to the one tapped.
     */
    class chooseProduct implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Duplicate names collapse to one row in first-seen order, so row i need not match
            // list position i; the tap handler maps back by name.
            List<String> data = new ArrayList<>();
            for(int i = 0;i<list.size();i++){
                if (!data.contains(list.get(i).getProductName()))
                {
                    data.add(list.get(i).getProductName());
                }
            }

            ArrayAdapter adapter = new ArrayAdapter<>(BucketDetaileActivity.this, android.R.layout.simple_list_item_1, data);
            final QMUIListPopup mListPopup_Product = new QMUIListPopup(BucketDetaileActivity.this, QMUIPopup.DIRECTION_NONE, adapter);
            // The popup is sized 150 by 200 dp, converted to pixels for the current screen
            // density.
            mListPopup_Product.create(QMUIDisplayHelper.dp2px(BucketDetaileActivity.this, 150), QMUIDisplayHelper.dp2px(BucketDetaileActivity.this, 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The popup lists each name once, so the chosen name is looked up in list,
                    // which takes its first entry of that name.
                    for (Index = 0; !list.get(Index).getProductName().equals(data.get(i)); Index++) ;
                    // Index now holds the first position with the tapped name, and it stays there
                    // for later submits and reloads.
                    setData(list.get(Index));
                    mListPopup_Product.dismiss();
                    Toast.makeText(BucketDetaileActivity.this,list.get(Index).getProductName(),Toast.LENGTH_SHORT).show();
                }
            });
            // The dismiss listener does nothing; the item handler dismisses the popup itself after
            // a tap.
            mListPopup_Product.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            mListPopup_Product.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
            // Asks for the popup to open above the title view it is anchored to.
            mListPopup_Product.setPreferredDirection(QMUIPopup.DIRECTION_TOP);
            mListPopup_Product.show(v);
        }
    }
}
