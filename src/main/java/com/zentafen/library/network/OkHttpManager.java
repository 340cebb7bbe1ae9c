/*
 * Builds and runs OkHttp requests: GET with query parameters, JSON POST and form POST, either
 * enqueued or blocking on the calling thread. Every request carries the headers from
 * getGeneralHeaderParams, and each call builds its own OkHttpClient using timeOut. Results reach
 * the caller through ResultCallback, except from the two-argument postSync, which encrypts, sends
 * and parses by itself and returns a Result.
 */
package com.zentafen.library.network;

import android.os.Build;
import android.os.LocaleList;

import com.zentafen.library.BuildConfig;
import com.zentafen.library.entity.HeaderParam;
import com.zentafen.library.entity.NormalParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpManager {

    /**
     * Seconds, applied to connect, write and read on every client built below, so each phase may
     * take up to five minutes.
     */
    private int timeOut = 300;

    /**
     * onResponse gets every HTTP reply, non-2xx included; the receiver checks the status and reads
     * the body itself.
     */
    public interface ResultCallback {
        void onError(Exception e);

        void onResponse(Response response);
    }

    /**
     * Returns at once with the enqueued Call, which the caller may cancel; both hooks run on an
     * OkHttp background thread.
     */
    public Call getAsync(String url, ResultCallback callback) {
        Call call = getCall(url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }
        });
        return call;
    }

    private Call getCall(String url) {
        List<NormalParam> normalParams = getGeneralNormalParams(url);
        StringBuilder urlBuilder = new StringBuilder(url);
        // Each parameter is joined with '?' if the built string has none yet, else '&', so
        // "/list?page=1" plus size=10 becomes "/list?page=1&size=10". getGeneralNormalParams
        // returns an empty list, so the URL is used as given.
        for (NormalParam normalParam : normalParams) {
            urlBuilder.append((urlBuilder.toString().contains("?") ? "&" : "?") + normalParam.getKey() + "=" + normalParam.getValue());
        }

        Request.Builder builder = new Request.Builder();
        List<HeaderParam> headerParams = getGeneralHeaderParams();
        for (HeaderParam headerParam : headerParams) {
            builder.addHeader(headerParam.getKey(), headerParam.getValue());
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .build();
        builder.url(urlBuilder.toString());
        // header() replaces any earlier Content-Type instead of adding a second one.
        builder.header("Content-Type", "application/json;charset=UTF-8");
        Request request = builder.build();
        Call call = client.newCall(request);
        return call;
    }


    /**
     * Blocks the calling thread, so it belongs off the main thread. An empty body after
     * encryption, a non-2xx status, unparsable JSON or any exception all yield Result(null,
     * false); the returned Result never carries a tag.
     */
    public Result postSync(String url, String json) {
        if (BuildConfig.ALLOW_ENCRYPTION) {
            json = AesEncryptUtils.aesEncrypt(json, "YOUR_AES_KEY");
        }
        if (StringUtils.isEmpty(json)) {
            return new Result(null, false);
        }
        Call call = postJsonCall(url, json, null);
        if (call != null) {
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    String resultStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // Missing fields fall back to 0, the empty string and false, so a reply of
                    // {"code":200} alone gives success false with empty data and message.
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    if (BuildConfig.ALLOW_ENCRYPTION) {
                        // Only the data field is decrypted; code, message and success are read as
                        // they arrive.
                        data = AesEncryptUtils.aesDecrypt(data, "YOUR_AES_KEY");
                    }
                    String message = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    return new Result(null, success, code, message, data);
                }
            } catch (Exception e) {
                UIHelper.log(e.getMessage());
            }
        }
        return new Result(null, false);
    }


    /**
     * Blocking variant that hands the open Response to the callback, which then reads and closes
     * it. An exception thrown inside callback.onResponse is caught and reported through onError as
     * well, and the json is sent without encryption.
     */
    public Call postSync(String url, String json, ResultCallback callback) {
        Call call = postJsonCall(url, json, null);
        try {
            Response response = call.execute();
            callback.onResponse(response);
        } catch (Exception e) {
            callback.onError(e);
        }
        return call;
    }

    /**
     * Form-encoded blocking POST; a non-null normalParams list is changed in place, since postCall
     * appends the shared parameters to it.
     */
    public Call postSync(String url, List<NormalParam> normalParams, ResultCallback callback) {
        Call call = postCall(url, normalParams, null);
        try {
            Response response = call.execute();
            callback.onResponse(response);
        } catch (Exception e) {
            callback.onError(e);
        }
        return call;
    }

    private Call postCall(String url, List<NormalParam> normalParams, List<HeaderParam> headerParams) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .build();
        // builder表单类
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A supplied list gets the shared parameters appended after its own entries, so it must be
        // mutable; an Arrays.asList list would throw on addAll.
        if (normalParams == null) {
            normalParams = getGeneralNormalParams(url);
        } else {
            normalParams.addAll(getGeneralNormalParams(url));
        }
        for (NormalParam normalParam : normalParams) {
            formBuilder.add(normalParam.getKey(), normalParam.getValue());
        }
        FormBody formBody = formBuilder.build();

        // 请求builder
        Request.Builder builder = new Request.Builder();
        if (headerParams == null) {
            headerParams = getGeneralHeaderParams();
        } else {
            headerParams.addAll(getGeneralHeaderParams());
        }
        if (headerParams != null) {
            for (HeaderParam headerParam : headerParams) {
                builder.addHeader(headerParam.getKey(), headerParam.getValue());
            }
        }
        // OkHttp replaces this header with the form body's own type, so the request goes out as
        // application/x-www-form-urlencoded.
        builder.header("Content-Type", "application/json;charset=UTF-8");
        Request request = builder.url(url).post(formBody).build();

        Call call = client.newCall(request);
        return call;
    }

    /**
     * Asynchronous JSON POST; json is sent exactly as given, with no encryption step.
     */
    public Call postAsync(String url, String json, ResultCallback callback) {
        Call call = postJsonCall(url, json, null);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }
        });
        return call;
    }


    private Call postJsonCall(String url, String json, List<HeaderParam> headerParams) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .build();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

        // 请求builder
        Request.Builder builder = new Request.Builder();
        if (headerParams == null) {
            headerParams = getGeneralHeaderParams();
        } else {
            headerParams.addAll(getGeneralHeaderParams());
        }
        if (headerParams != null) {
            for (HeaderParam headerParam : headerParams) {
                builder.addHeader(headerParam.getKey(), headerParam.getValue());
            }
        }
        builder.header("Content-Type", "application/json;charset=UTF-8");
        Request request = builder.url(url).post(requestBody).build();

        Call call = client.newCall(request);
        return call;
    }

    /**
     * Shared headers, built fresh per request so a token saved or cleared through AppUserManager
     * takes effect on the next call; the token header is left out when the stored token is empty.
     */
    private List<HeaderParam> getGeneralHeaderParams() {
        List<HeaderParam> headerParams = new ArrayList<>();
        String token = AppUserManager.Instance().getToken();
        headerParams.add(new HeaderParam("deviceId", "Android"));
        if(!StringUtils.isEmpty(token)){
            headerParams.add(new HeaderParam("token", token));
        }
        headerParams.add(new HeaderParam("versionCode", String.valueOf(202104190)));
        Locale locale;
        // From API 24 the first entry of the user's preferred LocaleList is used, before that the
        // default Locale; English in the US sends locale "en" and country "US", and a
        // language-only locale sends an empty country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        headerParams.add(new HeaderParam("locale", locale.getLanguage()));
        headerParams.add(new HeaderParam("country", locale.getCountry()));
        return headerParams;
    }

    /**
     * The url is ignored; a new empty ArrayList is returned on each call, so no list is shared
     * between requests.
     */
    private List<NormalParam> getGeneralNormalParams(String url) {
        return new ArrayList<>();
    }

}
