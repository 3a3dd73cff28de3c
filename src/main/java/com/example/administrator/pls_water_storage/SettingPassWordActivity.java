/*
 * Changes the user's password. The screen checks that all three fields are filled and that the two
 * new entries match. It then passes the old and new passwords through PublicMethod.stringToMD5 and
 * posts them together with the role code and user ID from BasicSettingModel. A spinner dialog
 * covers the request. The server's JSON status decides between clearing the fields and showing an
 * error dialog.
 */
package com.example.administrator.pls_water_storage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.Model.Gson.GsonBridgeModel;
import com.example.administrator.pls_water_storage.Utillity.PublicMethod;
import com.example.administrator.pls_water_storage.Utillity.UrlFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class SettingPassWordActivity extends AppCompatActivity {

    private final String TAG = "xme";
    Button btn_submit;
    EditText et_original, et_new1, et_new2;
    /**
     * Supplies the role code and user ID that are sent with the request.
     */
    private BasicSettingModel settingModel;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pass_word);
        PublicMethod.setingPublicPageInfo(this);
        settingModel = new BasicSettingModel(this);

        et_original = findViewById(R.id.et_original);
        et_new1 = findViewById(R.id.et_new1);
        et_new2 = findViewById(R.id.et_new2);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String original = et_original.getText().toString();
                String new1 = et_new1.getText().toString();
                String new2 = et_new2.getText().toString();
                // Empty fields are checked first, so a blank form reports missing input before any
                // mismatch.
                if (original.equals("") || new1.equals("") || new2.equals("")) {
                    Toast.makeText(SettingPassWordActivity.this, "操作失败，请填写完整的设置信息！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!new1.equals(new2)) {
                    Toast.makeText(SettingPassWordActivity.this, "操作失败，两次录入的密码不一致！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is created once and reused for later submits.
                if (loading == null) {
                    loading = new ProgressDialog(SettingPassWordActivity.this);
                }
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loading.setTitle("请稍后...");
                loading.setMessage("玩命加载中...");
                loading.show();

                final Map<String, String> postData = new ArrayMap<>();
                // The server receives only the values returned by stringToMD5 under the keys
                // "orginalPWD" and "newPWD", never the typed text.
                postData.put("orginalPWD", PublicMethod.stringToMD5(original));
                postData.put("newPWD", PublicMethod.stringToMD5(new1));
                postData.put("role", settingModel.getRoleCode());
                postData.put("userID", settingModel.getUserID());

                final String getUrl = UrlFactory.makeUrl(UrlFactory.RequestUrl.SetingPassWord, SettingPassWordActivity.this);
                Log.i(TAG, "url: " + getUrl);
                // This overload sends the postData map with the request to the password URL.
                PublicMethod.sendOkHttpRequest(getUrl, postData, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure plays the alarm sound and shows the URL with the
                        // exception text.
                        PublicMethod.playSound(R.raw.alarm, SettingPassWordActivity.this);
                        PublicMethod.ShowDialogErr(loading, SettingPassWordActivity.this, "网络异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread before the UI work is posted.
                        final String res = response.body().string();
                        Log.i(TAG, "onResponse: " + res);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Type type = new TypeToken<GsonBridgeModel<String>>() {
                                    }.getType();
                                    GsonBridgeModel<String> model = PublicMethod.handleResponse(res, type);

                                    // Putting the literal first avoids a NullPointerException when
                                    // status is missing; a missing status then falls to the error
                                    // branch.
                                    if ("1".equals(model.status)) {
                                        Toast.makeText(SettingPassWordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                        // The fields are cleared only on success, so a failed
                                        // attempt keeps the input for another try.
                                        et_original.setText("");
                                        et_new1.setText("");
                                        et_new2.setText("");
                                    } else {
                                        PublicMethod.ShowDialogErr(loading, SettingPassWordActivity.this, model.msg);
                                    }
                                } catch (Exception e) {
                                    PublicMethod.playSound(R.raw.alarm, SettingPassWordActivity.this);
                                    PublicMethod.ShowDialogErr(loading, SettingPassWordActivity.this, "未知异常！异常地址" + getUrl + "\n异常信息" + e.toString());
                                } finally {
                                    // The spinner is cancelled after success, a server error or a
                                    // parse exception alike.
                                    loading.cancel();
                                }

                            }
                        });
                    }
                });
            }
        });
    }
}
