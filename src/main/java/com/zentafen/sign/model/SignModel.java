/*
 * Sends the sign-in and registration requests to the server. Every method builds a RequestManager
 * with the caller's tag and activity, turns a body into JSON with Gson, optionally shows a dialog,
 * and posts asynchronously to a URL from Tools.getCompleteUrl. Each reply goes to the
 * ResultCallBack together with an extra value chosen per method, such as the token, the email or
 * the FireBaseInfo, so the receiver can match the reply to its request.
 */
package com.zentafen.sign.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.sign.entity.FireBaseInfo;

import io.rong.imlib.MD5;

import java.util.HashMap;
import java.util.Map;

public class SignModel {
    /**
     * Posts an empty JSON object "{}". The token is not placed in the body and is only handed back
     * as the callback's extra value.
     */
    public void findUserBasicInfo(String tag, final String token, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, token);
            }
        });
        String requestUrl = Tools.getCompleteUrl(Constants.FIND_USER_BASIC_URL);
        Map<String, String> body = new HashMap<>();
        String jsonBody = new Gson().toJson(body);
        manager.postAsync(requestUrl, jsonBody);
    }

    /**
     * Sends identity, identityType and the credential run through MD5.encrypt, so the plain
     * credential never goes into the body. The callback extra is null.
     */
    public void login(final String tag, String identity, String credential, String type, FragmentActivity activity, final boolean isShowDialog, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("identity", identity);
        params.put("identityType", type);
        params.put("credential", MD5.encrypt(credential));
        String jParam = new Gson().toJson(params);
        // The dialog is shown after the body is built but before the post, so it is visible while
        // the request runs.
        if (isShowDialog) {
            manager.showDialog();
        }
        manager.postAsync(Tools.getCompleteUrl(Constants.USER_LOGIN_URL), jParam);
    }

    /**
     * Posts the email under the single key "param". checkName and sendVerificationCode use the
     * same one-key body shape with their own URLs.
     */
    public void checkEmail(String tag, String email, FragmentActivity activity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isShowDialog) {
            manager.showDialog();
        }
        String requestUrl = Tools.getCompleteUrl(Constants.CHECK_EMAIL_URL);
        Map<String, String> body = new HashMap<>();
        body.put("param", email);
        String jsonBody = new Gson().toJson(body);
        manager.postAsync(requestUrl, jsonBody);
    }

    public void checkName(String tag, String name, FragmentActivity activity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isShowDialog) {
            manager.showDialog();
        }
        String requestUrl = Tools.getCompleteUrl(Constants.CHECK_NAME_URL);
        Map<String, String> body = new HashMap<>();
        body.put("param", name);
        String jsonBody = new Gson().toJson(body);
        manager.postAsync(requestUrl, jsonBody);
    }

    public void register(String tag, final BasicInfo basicInfo, FragmentActivity activity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The reply carries this BasicInfo's identityType as its extra.
                resultCallBack.findDataCallBack(result, basicInfo.getIdentityType());
            }
        });
        // Hashes the credential in place on the caller's BasicInfo, so that object holds the
        // hashed value after this call. An empty or null credential is left as it is and goes into
        // the body unchanged.
        if (!StringUtils.isEmpty(basicInfo.getCredential())) {
            basicInfo.setCredential(MD5.encrypt(basicInfo.getCredential()));
        }
        // Gson turns the whole BasicInfo object into the body, so every field it holds is sent.
        String jsonBody = new Gson().toJson(basicInfo);
        if (isShowDialog) {
            manager.showDialog();
        }
        manager.postAsync(Tools.getCompleteUrl(Constants.USER_REGISTER_URL), jsonBody);
    }

    public void sendVerificationCode(String tag, final String email, boolean isShowDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The email the code was sent to comes back as the callback extra.
                resultCallBack.findDataCallBack(result, email);
            }
        });
        if (isShowDialog) {
            manager.showDialog();
        }
        String requestUrl = Tools.getCompleteUrl(Constants.SEND_VERIFICATION_CODE_URL);
        Map<String, String> body = new HashMap<>();
        body.put("param", email);
        String jsonBody = new Gson().toJson(body);
        manager.postAsync(requestUrl, jsonBody);
    }

    /**
     * bodyJson is posted exactly as given, with no parsing or hashing here, and is also handed
     * back as the callback extra.
     */
    public void forgetPassChange(String tag, final String bodyJson, boolean isShowDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, bodyJson);
            }
        });
        if (isShowDialog) {
            manager.showDialog();
        }
        manager.postAsync(Tools.getCompleteUrl(Constants.FORGET_PASS_CHANGE_URL), bodyJson);
    }

    public void frLogin(String tag, final FireBaseInfo fireBaseInfo, final boolean fireBaseEnable, boolean isShowDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The same FireBaseInfo object the caller passed comes back as the extra.
                resultCallBack.findDataCallBack(result, fireBaseInfo);
            }
        });
        if (isShowDialog) {
            manager.showDialog();
        }
        String requestUrl = Tools.getCompleteUrl(Constants.FIRE_BASE_LOGIN_URL);
        Map<String, String> sendBody = new HashMap<>();
        // The FireBaseInfo's id token is sent as identity. fireBaseEnable and identityType pass
        // through String.valueOf, so true becomes "true" and an identity type of 2 becomes "2".
        sendBody.put("identity", fireBaseInfo.getIdToken());
        sendBody.put("fireBaseEnable", String.valueOf(fireBaseEnable));
        sendBody.put("identityType", String.valueOf(fireBaseInfo.getIdentityType()));
        String jsonBody = new Gson().toJson(sendBody);
        manager.postAsync(requestUrl, jsonBody);
    }

    /**
     * Posts "{}" with no user data. The reply's extra is always a new FireBaseInfo built with 2,
     * whereas frLogin returns the caller's own object.
     */
    public void randomUserLogin(String tag, boolean isShowDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager manager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, new FireBaseInfo(2));
            }
        });
        if (isShowDialog) {
            manager.showDialog();
        }
        String requestUrl = Tools.getCompleteUrl(Constants.RANDOM_USER_LOGIN_URL);
        Map<String, String> sendBody = new HashMap<>();
        String jsonBody = new Gson().toJson(sendBody);
        manager.postAsync(requestUrl, jsonBody);
    }
}
