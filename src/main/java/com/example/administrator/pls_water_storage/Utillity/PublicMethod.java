/*
 * Static helpers shared by the app's screens. Three overloads queue asynchronous GET, form-POST
 * and JSON-POST calls on one shared OkHttp client, and their callbacks run off the main thread.
 * handleResponse turns a reply body into a typed object with Gson, and ShowDialogErr moves back
 * onto the UI thread to close a loading dialog and show an error. Other helpers play a raw sound,
 * check connectivity, hash a string to 32 lowercase hex MD5 digits, and fill a page's shared
 * header and menu from the settings model held by MyApplication.
 */
package com.example.administrator.pls_water_storage.Utillity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.pls_water_storage.BucketRecordActivity;
import com.example.administrator.pls_water_storage.Model.BasicSettingModel;
import com.example.administrator.pls_water_storage.R;
import com.example.administrator.pls_water_storage.SettingPassWordActivity;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/*****************************************************************
 * 公共方法：网络请求、解析、提示、页面公共信息
 ****************************************************************/
public class PublicMethod {

    /**
     * A single client serves every request, so all calls share its connection and thread pools
     * instead of building new ones per call.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET请求（异步）
     */
    public static void sendOkHttpRequest(String url, Callback callback) {
        // enqueue returns at once and the callback runs on an OkHttp worker thread, so any UI work
        // in it must be posted to the main thread, as ShowDialogErr does.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * POST表单请求（异步）
     */
    public static void sendOkHttpRequest(String url, Map<String, String> postData, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // Each map entry becomes one form field, added in the map's iteration order; an empty map
        // posts an empty form.
        for (Map.Entry<String, String> entry : postData.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // FormBody is sent as application/x-www-form-urlencoded.
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }

    /**
     * POST JSON请求（异步）
     */
    public static void sendOkHttpRequest(String url, String json, Callback callback) {
        // The string is sent exactly as given, with a UTF-8 JSON content type; the caller must
        // build valid JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    /**
     * 解析服务器返回的JSON
     */
    public static <T> T handleResponse(String json, Type type) {
        // Taking a Type rather than a Class lets callers pass a generic type, such as a list of
        // models. The result is cast to whatever T the call site assigns. Gson returns null for a
        // null or empty string and throws on malformed JSON.
        return new Gson().fromJson(json, type);
    }

    /**
     * 关闭加载框并弹出错误信息（可在任意线程调用）
     */
    public static void ShowDialogErr(final ProgressDialog loading, final Activity activity, final String msg) {
        // runOnUiThread runs the Runnable at once on the UI thread and posts it otherwise, which
        // is why OkHttp callbacks may call this directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is optional; passing null only skips closing it.
                if (loading != null) {
                    loading.cancel();
                }
                new QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("错误")
                        .setMessage(msg)
                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 播放提示音
     */
    public static void playSound(int rawId, Context context) {
        // MediaPlayer.create returns null when the resource cannot be prepared, hence the check.
        // The application context keeps the player from holding the activity.
        MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), rawId);
        if (player != null) {
            // Releasing in the completion listener frees the native player once the sound ends, so
            // callers never keep or release a reference.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as no network
        // here.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * MD5加密（32位小写）
     */
    public static String stringToMD5(String string) {
        try {
            // Hashing the UTF-8 bytes makes the digest independent of the platform's default
            // charset.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads with leading
            // zeros. A digest whose first byte is 0x0f therefore still starts with "0f", and the
            // result is always 32 characters.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 页面公共信息：仓库、用户，以及菜单（修改密码、退桶记录）
     */
    public static void setingPublicPageInfo(final Activity activity) {
        // The calling page's layout must contain tv_warehouse, tv_userName and btn_menu; otherwise
        // findViewById returns null and the next call throws.
        BasicSettingModel settingModel = MyApplication.getBasicSetting();
        ((TextView) activity.findViewById(R.id.tv_warehouse)).setText(settingModel.getwarehouseName());
        ((TextView) activity.findViewById(R.id.tv_userName)).setText(settingModel.getUserName());
        activity.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two arrays are parallel, and the index the menu reports picks the page: 0
                // opens SettingPassWordActivity and 1 opens BucketRecordActivity. An entry added
                // to one array needs its partner in the other.
                final String[] items = {"修改密码", "退桶记录"};
                final Class<?>[] pages = {SettingPassWordActivity.class, BucketRecordActivity.class};
                new QMUIDialog.MenuDialogBuilder(activity)
                        .addItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Started from the hosting activity, so the new page goes on top
                                // of it in the back stack.
                                activity.startActivity(new Intent(activity, pages[which]));
                            }
                        })
                        .show();
            }
        });
    }
}
