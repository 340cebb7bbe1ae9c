/*
 * Drives a screen's requests: it starts OkHttpManager calls, gets their raw replies through
 * OkHttpCallback on an OkHttp background thread, and switches to the activity's UI thread with
 * runOnUiThread before parsing. The JSON reply becomes a Result tagged with tag;
 * requestResult(Result) then dismisses the loading dialog and either handles special codes itself
 * or hands the Result to callback. The activity given to the constructor must be non-null, since
 * the dialog and the thread switch both use it.
 */
package com.zentafen.library.network;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.LoadingDialog;

import java.net.HttpURLConnection;

import okhttp3.Response;

import org.json.JSONObject;

public class RequestManager {

    private FragmentActivity fragmentActivity;
    private ResultCallback callback;
    private String tag;
    /**
     * At most one dialog is tracked, and it is cleared whenever a Result is delivered.
     */
    private LoadingDialog loadingDialog;

    public void showDialog() {
        showDialog(false);
    }

    public void showDialog(boolean isTransparent) {
        // Each call closes any dialog still shown before making a new one, so only one is ever
        // up.
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTransparent", isTransparent);
        loadingDialog.setArguments(bundle);
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
    public RequestManager(String tag, FragmentActivity activity, ResultCallback callback) {
        this.fragmentActivity = activity;
        this.callback = callback;
        this.tag = tag;
    }

    private void requestSuccess(final String data) {
        try {
            if (!StringUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                Result result;
                // Either key marks the usual envelope; absent fields default to 0, the empty
                // string or false, so {"data":"x"} gives success false with code 0. A reply that
                // is not a JSON object, such as an array, throws here and ends as a failed Result
                // through the catch.
                if (jsonObject.has("code") || jsonObject.has("data")) {
                    int code = jsonObject.optInt("code");
                    String dataStr = jsonObject.optString("data");
                    String msg = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    if (BuildConfig.ALLOW_ENCRYPTION) {
                        dataStr = AesEncryptUtils.aesDecrypt(dataStr, "YOUR_AES_KEY");
                    }
                    result = new Result(tag, success, code, msg, dataStr);
                } else {
                    // Plain response without the usual envelope
                    result = new Result(tag, true, HttpURLConnection.HTTP_OK, data);
                }
                requestResult(result);
            } else {
                requestResult(new Result(tag, false));
            }
        } catch (Exception e) {
            requestResult(new Result(tag, false));
        } finally {
            // Runs on every path, including empty and unparsable replies, so the raw data is
            // always logged with the tag.
            UIHelper.log("tag：" + tag + "--data：" + data);
        }
    }

    public void requestError() {
        fragmentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Result result = new Result(tag, false);
                requestResult(result);
            }
        });
    }

    public void requestResult(final String resultStr) {
        fragmentActivity.runOnUiThread(new Runnable() {
            public void run() {
                requestSuccess(resultStr);
            }
        });
    }

    /**
     * Sends json as given, unlike postAsync, which encrypts it first.
     */
    public void postTopsAsync(String url, String json) {
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.postAsync(url, json, new OkHttpCallback());
    }

    public void postAsync(String url, String json) {
        if (BuildConfig.ALLOW_ENCRYPTION) {
            json = AesEncryptUtils.aesEncrypt(json, "YOUR_AES_KEY");
        }
        // An empty body after encryption ends the request silently: no callback is made and no
        // dialog is dismissed.
        if (StringUtils.isEmpty(json)) {
            return;
        }
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.postAsync(url, json, new OkHttpCallback());
    }

    public void getAsync(String url) {
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.getAsync(url, new OkHttpCallback());
    }

    public class OkHttpCallback implements OkHttpManager.ResultCallback {
        @Override
        public void onError(Exception e) {
            requestError();
        }

        @Override
        public void onResponse(Response response) {
            // Non-2xx statuses and failures reading the body both end in requestError, so callback
            // gets Result(tag, false) with no HTTP status.
            if (response.isSuccessful()) {
                try {
                    requestResult(response.body().string());
                } catch (Exception e) {
                    requestError();
                }
            } else {
                requestError();
            }
        }
    }

    public interface ResultCallback {
        void findDataCallBack(Result result);
    }

    /**
     * Runs on the UI thread when reached from requestError or requestSuccess. A code whose decimal
     * text starts with "85" matches 85, 850 and 8501 but not -85; that case and 9001 never reach
     * callback, and with no callback set other Results are dropped once the dialog closes.
     */
    public void requestResult(Result result) {
        dismissDialog();

        if (String.valueOf(result.getCode()).startsWith("85")) {//退出APP 再进登录
            ((App) App.mContext).exitAppStartSplash();
        } else if(result.getCode()==9001){
            ARouter.getInstance().build("/app/UploadAvatarActivity").navigation();
        } else if (callback != null) {
            callback.findDataCallBack(result);
        }
    }
}
