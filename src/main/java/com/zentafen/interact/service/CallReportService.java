/*
 * Reports a call status to the server from an IntentService worker thread. The caller puts a
 * CallStatusInfo parcelable under "callStatusInfo"; onHandleIntent serializes it with Gson,
 * AES-encrypts it when BuildConfig.ALLOW_ENCRYPTION is set, and posts it synchronously. A reply
 * with success true and code 200 is logged, with its data decrypted when encryption is on, and
 * posts a FindCoinsMinutes event; a failed HTTP status, any other reply or a parse error ends in a
 * log line through onError.
 */
package com.zentafen.interact.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.R;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import okhttp3.Response;

import org.json.JSONObject;

public class CallReportService extends IntentService {

    /**
     * Serves both as the worker thread name given to IntentService and as the notification channel
     * id.
     */
    public final static String CHANNEL_ID_STRING = "CallReportService";

    public CallReportService() {
        super(CHANNEL_ID_STRING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Foreground mode is only requested from Android O (API 26) on, where a notification needs
        // an existing channel, so the channel is created before the notification is built.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(mChannel);
            Notification mBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            // Notification id 1; startForeground needs a non-zero id.
            startForeground(1, mBuilder);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final CallStatusInfo callStatusInfo = intent.getParcelableExtra("callStatusInfo");
        String url = Tools.getCompleteUrl(Constants.CALL_STATUS_REPORT_URL);
        String bodyDataJson = new Gson().toJson(callStatusInfo);
        OkHttpManager httpManager = new OkHttpManager();

        // Encryption runs after serialization, so the whole JSON body is sent as one encrypted
        // string.
        if (BuildConfig.ALLOW_ENCRYPTION) {
            bodyDataJson = AesEncryptUtils.aesEncrypt(bodyDataJson, "YOUR_AES_KEY");
        }
        // An empty body ends the report with no request and no log line.
        if (StringUtils.isEmpty(bodyDataJson)) {
            return;
        }

        // A synchronous post fits here because onHandleIntent already runs off the main thread.
        httpManager.postSync(url, bodyDataJson, new OkHttpManager.ResultCallback() {

            @Override
            public void onError(Exception e) {
                // e is null when reached from onResponse, so only the report's event is logged,
                // not a cause.
                UIHelper.log("call status report error." + callStatusInfo.getEvent());
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        String data = jsonObject.optString("data");

                        boolean success = jsonObject.optBoolean("success");
                        // A 2xx HTTP status alone is not enough: the JSON must carry success true
                        // and code 200, e.g. {"success":true,"code":200}; a missing field reads as
                        // false or 0 and fails.
                        if (success && code == 200) {
                            if (BuildConfig.ALLOW_ENCRYPTION) {
                                data = AesEncryptUtils.aesDecrypt(data, "YOUR_AES_KEY");
                            }
                            UIHelper.log("call status report " + data + "." + callStatusInfo.getEvent());
                            // The event is posted only after a confirmed report, so subscribers
                            // react only to accepted reports.
                            EventBusManager.Instance().post(new FindCoinsMinutes());
                        } else {
                            onError(null);
                        }
                    } catch (Exception e) {
                        // Any failure reading the body, parsing JSON or decrypting goes to the
                        // same log path as a rejected reply.
                        onError(e);
                    }
                } else {
                    onError(null);
                }

            }
        });
    }
}
