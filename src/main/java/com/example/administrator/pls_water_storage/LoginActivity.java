/*
 * Login screen that checks for a forced app update on start, verifies that required settings
 * exist, and sends credentials to the server. Settings are read from the "PLS_ERP_SettingDB"
 * preferences, which SettingActivity edits; that screen is reached through a password prompt or
 * the missing-settings dialog. isSet runs once at startup and again before each login attempt. A
 * successful login stores the user's name and ID in "PLS_ERP_UserDB", stores the park count in
 * settings, and opens OutboundActivity or BucketActivity depending on the role code. Every reply
 * is parsed on the UI thread through PublicMethod.handleResponse into a GsonBridgeModel, where
 * status "1" means success and otherwise msg is shown.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Model.AppVersionModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Model.UserModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import util.UpdateAppUtils;

public class LoginActivity extends AppCompatActivity {
    private EditText login_name;
    private EditText login_pwd;
    /**
     * One spinner shared by the version check and login; each path creates it if null and then
     * reuses it.
     */
    private ProgressDialog loading;
    private static final String TAG = "xme";
    /**
     * Installed versionName, or "" if it cannot be read; it is compared with the server's version
     * in the version-check callback.
     */
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 登录密码
        this.login_pwd=findViewById(R.id.login_pwd);
        // 登录名称
        this.login_name=findViewById(R.id.login_name);
        // 登录按钮的注册事件
        Button login_btn=findViewById(R.id.btn_login);
        login_btn.setOnClickListener(new LoginListener());
        // 设置按钮的注册事件
        Button btn_setting=findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new SettingListener());

        // 检查是否更新版本。
        checkVersionChange();

        // 当前版本
        try
        {
            // Assigned after checkVersionChange has sent its request, but the reply handler is
            // posted through runOnUiThread and so runs only after onCreate returns on the main
            // thread; by then version is set.
            version = getVersionName();
        }
        catch (Exception e)
        {
            version="";
        }
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("当前版本：" + version);
    }

    // 屏蔽返回键
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Consuming the back key keeps the user from leaving the login screen with it.
        if(keyCode ==  KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     *
     * @param option 0-代表打开本页面检测是否合法；1-代表登录按钮点击后的检测
     */
    private boolean isSet(int option)
    {
        // Returns false only when option is 1 and settings are incomplete; with option 0 the
        // dialog still appears but true is returned. Settings are incomplete when useWay,
        // warehouse or warehouseCode is empty, or when useWay is "收桶入库" and bucketCarQua is empty.
        // For example, another non-empty useWay with an empty bucketCarQua passes.
        Boolean res=true;
        String useWay=getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("useWay","");
        String bucketCarQua = getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("bucketCarQua","");
        String warehouse = getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("warehouse","");
        String warehouseCode = getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("warehouseCode","");
        if( useWay.equals("")||
            warehouse.equals("")||
            warehouseCode.equals("")||
            (useWay.equals("收桶入库")&&bucketCarQua.equals("")))
        {
            // The spinner is cancelled so the settings dialog is not left behind it.
            loading.cancel();
            new QMUIDialog.MessageDialogBuilder(this).setTitle("欢迎使用清源仓管系统").setMessage("缺少必要的基础信息！").addAction(0, "前去设置", new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                    // 打开设置界面
                    Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            }).show();
            // 登录时设置不完整则不继续
            if(option==1)
            {
                res=false;
            }
        }
        return res;
    }

    /**
     * Throws when the package info cannot be found; onCreate then falls back to "".
     */
    private String getVersionName() throws Exception
    {
        // 当前应用的包信息中的版本名
        return getPackageManager().getPackageInfo(getPackageName(),0).versionName;
    }

    /**
     * Shows the spinner, runs the startup settings check, then asks the server for the latest
     * version of this package.
     */
    private void checkVersionChange()
    {
        if(loading==null)
        {
            loading = new ProgressDialog(this);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle("请稍后...");
        loading.setMessage("正在初始化设置...");
        loading.show();
        // The startup check only warns; its result is ignored, so the version request below is
        // still sent.
        isSet(0);
        // 判断是否有网络
        if(!PublicMethod.isNetworkAvailable(this))
        {
            // The no-network dialog only informs the user; the request is still attempted and any
            // failure reaches onFailure.
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("网络异常")
                    .setMessage("当前网络不可用！")
                    .addAction(0, "我知道了", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // The package name is sent as appID, so the server answers for this app.
        String getUrl=UrlFactory.makeUrl(UrlFactory.RequestUrl.CheckVersionChange,this)+"?appID="+getPackageName();
        Log.i(TAG, "onClick: "+getUrl);
        PublicMethod.sendOkHttpRequest(getUrl,new okhttp3.Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 得到服务器返回的具体内容
                final String res=response.body().string();
                Log.i(TAG, "res: "+res);
                runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            Type type = new TypeToken<GsonBridgeModel<AppVersionModel>>(){}.getType();

                            GsonBridgeModel<AppVersionModel> model = PublicMethod.handleResponse(res,type);
                            loading.cancel();
                            if("1".equals(model.status))
                            {
                                // An update is offered when the download URL is non-empty and the
                                // server's version string differs from the installed one. The
                                // comparison is plain string inequality, so "1.2" against "1.10"
                                // triggers it, and so does an older server version.
                                if(!"".equals(model.data.getDownLoadUrl())&&
                                        !version.equals(model.data.getVersionCode()))
                                {
                                    // Starts a forced update checked by version name, using the
                                    // server's version string and the returned APK URL.
                                    Log.i(TAG, "版本更新，版本号："+model.data.getVersionCode());
                                    // 若版本更新，则提示版本更新。
                                    UpdateAppUtils
                                            .from(LoginActivity.this)
                                            .checkBy(UpdateAppUtils.CHECK_BY_VERSION_NAME)        //更新检测方式
                                            .serverVersionCode(2)                               //服务器versionCode
                                            .serverVersionName(model.data.getVersionCode())     //服务器versionName
                                            .apkPath(model.data.getDownLoadUrl())               //最新apk下载地址
                                            .showNotification(true)                             //是否显示下载进度到通知栏
                                            .updateInfo("")                                     //更新日志信息
                                            .downloadBy(UpdateAppUtils.DOWNLOAD_BY_APP)           //下载方式
                                            .isForce(true)                                      //是否强制更新
                                            .update();
                                }
                            }
                            else
                            {
                                PublicMethod.ShowDialogErr(loading,LoginActivity.this,model.msg);
                            }

                        }
                        catch (Exception e)
                        {
                            PublicMethod.ShowDialogErr(loading,LoginActivity.this,"未知异常！异常地址"+getUrl+"\n异常信息"+
                                    e.toString());
                        }
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                PublicMethod.ShowDialogErr(loading,LoginActivity.this,"网络异常！异常地址"+getUrl+"\n异常信息"+
                        e.toString());
            }
        });
    }
    // 登录按钮的注册事件
    class LoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Validates both fields are non-empty, shows the spinner, rechecks settings with
            // option 1, then sends the login request.
            final String loginName=LoginActivity.this.login_name.getText().toString();
            final String loginPwd=LoginActivity.this.login_pwd.getText().toString();
            if(loginName.equals("")||loginPwd.equals(""))
            {
                Toast.makeText(LoginActivity.this, "账号/密码不能为空", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(loading==null)
                {
                    loading = new ProgressDialog(LoginActivity.this);
                }
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loading.setTitle("请稍后...");
                loading.setMessage("正在初始化设置...");
                loading.show();
                // Incomplete settings end the attempt here; isSet has already cancelled the
                // spinner and shown the settings dialog.
                if(!isSet(1))
                {
                    return;
                }

                // 访问服务器
                String getUrl=UrlFactory.makeUrl(UrlFactory.RequestUrl.Login,LoginActivity.this)+"?loginName="+Uri.encode(loginName)+"&loginPWD="+
                        PublicMethod.stringToMD5(loginPwd)+"&role="+getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("roleCode","")+"&warehouseID="+getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("warehouseCode","");
                // The URL carries the URI-encoded login name, the password as produced by
                // PublicMethod.stringToMD5, and the role and warehouse codes from settings. Only
                // the base URL is logged, not this query string.
                Log.i(TAG, "onClick: "+UrlFactory.makeUrl(UrlFactory.RequestUrl.Login,LoginActivity.this));
                PublicMethod.sendOkHttpRequest(getUrl,new okhttp3.Callback(){
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // 得到服务器返回的具体内容
                        final String res=response.body().string();
                        Log.i(TAG, "res: "+res);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try
                                {
                                    Type userType = new TypeToken<GsonBridgeModel<UserModel>>(){}.getType();

                                    GsonBridgeModel<UserModel> model = PublicMethod.handleResponse(res,userType);
                                    // The spinner is cancelled before the status is checked, so
                                    // success and server error both close it.
                                    loading.cancel();
                                    if("1".equals(model.status))
                                    {
                                        // 将用户信息进行存储
                                        SharedPreferences.Editor editor = getSharedPreferences("PLS_ERP_UserDB",MODE_PRIVATE).edit();
                                        // Stores the user's true name and ID for later screens.
                                        editor.putString("userName", model.data.getTrueName());
                                        editor.putString("userId", model.data.getUserID());
                                        // apply writes to disk asynchronously, while the in-memory
                                        // preferences are updated at once.
                                        editor.apply();
                                        // 车位信息
                                        SharedPreferences.Editor settingEditor = getSharedPreferences("PLS_ERP_SettingDB",MODE_PRIVATE).edit();
                                        // The park count comes from the login reply and is stored
                                        // with the other settings.
                                        settingEditor.putString("parkQua", model.data.getParkQua());
                                        settingEditor.apply();
                                        // 登录成功
                                        Toast.makeText(LoginActivity.this, "欢迎登录："+model.data.getTrueName(),
                                                Toast.LENGTH_SHORT).show();
                                        String role=getSharedPreferences("PLS_ERP_SettingDB", MODE_PRIVATE).getString("roleCode","");
                                        // Role code "R05" opens OutboundActivity, and any other
                                        // value, including an empty one, opens BucketActivity; the
                                        // login screen is not finished.
                                        if(role.equals("R05"))
                                        {
                                            Intent intent = new Intent(LoginActivity.this, OutboundActivity.class);
                                            startActivity(intent);
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(LoginActivity.this, BucketActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                    else
                                    {
                                        PublicMethod.ShowDialogErr(loading,LoginActivity.this,model.msg);
                                    }

                                }
                                catch (Exception e)
                                {
                                    PublicMethod.ShowDialogErr(loading,LoginActivity.this,"未知异常！异常地址"+getUrl+"\n异常信息"+
                                            e.toString());
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        PublicMethod.ShowDialogErr(loading,LoginActivity.this,"网络异常！异常地址"+getUrl+"\n异常信息"+
                                        e.toString());
                    }
                });
            }
        }
    }
    // 点击设置按钮
    class SettingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 先弹框
            final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(LoginActivity.this);
            // Settings are guarded by an operation-password prompt with masked input.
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
                            // The input is compared with a fixed string; on a mismatch the dialog
                            // stays open so the user can try again.
                            if (text.toString().equals("admin"))
                            {
                                dialog.dismiss();
                                // 打开设置界面
                                Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
                                startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(LoginActivity.this, "操作密码错误！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
        }
    }

}
