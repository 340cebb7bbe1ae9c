/*
 * Wraps each server call the main screens need in a RequestManager request and returns the results
 * through a ResultCallBack. Every method follows the same order: build a RequestManager whose
 * callback passes the Result plus a context value to the caller's ResultCallBack, optionally show
 * its dialog, serialize the parameters to JSON with Gson, then start an asynchronous request and
 * return at once. Most calls go to endpoints built by Tools.getCompleteUrl from Constants. The two
 * face-recognition calls go to an external face service by full address. The class keeps no state,
 * so one instance can serve any number of calls.
 */
package com.zentafen.main.model;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

import io.rong.imlib.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * Each call creates its own RequestManager, so requests never share a dialog or a callback.
 */
public class MainModel {

    /**
     * 上传FcmToken
     *
     * @param parent
     * @param fcmToken
     * @param activity
     * @param resultCallBack
     */
    public void uploadFcmToken(String parent, final String fcmToken, FragmentActivity activity, final ResultCallBack resultCallBack) {
        // The adapter hands the token back as the second argument, so the caller knows which token
        // the result belongs to without storing it.
        RequestManager requestManager = new RequestManager(parent, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, fcmToken);
            }
        });
        String param = fcmToken;
        String url = Tools.getCompleteUrl(Constants.UPLOAD_FCM_TOKEN_URL);
        Map<String, String> map = new HashMap<>();
        // The token is sent wrapped as {"param": token} rather than as a raw body.
        map.put("param", param);
        String jsonStr = new Gson().toJson(map);
        // showDialog is never called here, so the upload runs without a dialog.
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 更新人脸是否验证
     *
     * @param parent
     * @param faceFlag
     * @param activity
     * @param resultCallBack
     */
    public void updateFaceFlag(String parent, final boolean faceFlag, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(parent, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Echoes the requested flag back, so the caller can apply it locally when the
                // result arrives.
                resultCallBack.findDataCallBack(result, faceFlag);
            }
        });
        // The dialog is shown before the request starts, so it covers the whole request.
        if (showDialog) {
            requestManager.showDialog();
        }
        // The flag goes out as the text "true" or "false" under "param", not as a JSON boolean,
        // unlike chatFlag in ChatFlagParam.
        String param = String.valueOf(faceFlag);
        String url = Tools.getCompleteUrl(Constants.UPDATE_FACE_FLAG_URL);
        Map<String, String> map = new HashMap<>();
        map.put("param", param);
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 百度人脸验证通过Token
     *
     * @param parent
     * @param userAvatar
     * @param showDialog
     * @param activity
     * @param resultCallBack
     */
    public void baiDuFaceAuth(String parent, final String userAvatar, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(parent, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The avatar is not part of this request. It is only carried through to the
                // callback, so the caller can go on with it once the token arrives.
                resultCallBack.findDataCallBack(result, userAvatar);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // A GET to the face service's token endpoint using the client_credentials grant. The
        // client id and secret are read from string resources, and no Gson body is sent.
        StringBuffer sb = new StringBuffer("https://aip.baidubce.com/oauth/2.0/token");
        sb.append("?grant_type=client_credentials").append("&client_id=" + UIHelper.getString(R.string.baidu_face_api_key)).append("&client_secret=" + UIHelper.getString(R.string.baidu_face_secret_key));
        requestManager.getAsync(sb.toString());
    }

    /**
     * 开始百度人脸识别
     *
     * @param aliasName
     * @param showDialog
     * @param imgStr
     * @param userAvatar
     * @param accessToken
     * @param activity
     * @param resultCallBack
     */
    public void startBaiDuIdentification(String aliasName, boolean showDialog, String imgStr, final String userAvatar, String accessToken, FragmentActivity activity, final ResultCallBack resultCallBack) {
        // Needs an access token. Within this class only baiDuFaceAuth requests one, so that call
        // has to finish first.
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, userAvatar);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // The body is {"image": imgStr, "image_type": "BASE64"}, so imgStr must already be a
        // Base64-encoded image, not a path.
        Map<String, Object> params = new HashMap<>();
        params.put("image", imgStr);
        params.put("image_type", "BASE64");
        String jsonParams = new Gson().toJson(params);
        String url = "https://aip.baidubce.com/rest/2.0/face/v3/detect";
        StringBuffer sb = new StringBuffer(url);
        // The token travels as a query parameter on the URL. The JSON body goes through
        // postTopsAsync instead of the postAsync used for the project endpoints.
        sb.append("?access_token=" + accessToken);
        requestManager.postTopsAsync(sb.toString(), jsonParams);
    }

    /**
     * 查询闪聊用户
     *
     * @param aliasName
     * @param location
     * @param activity
     * @param resultCallBack
     */
    public void findFlashChatUser(String aliasName, final Location location, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // No context value is passed back, so the caller gets only the Result.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_FLASH_CHAT_USER_URL);
        Map<String, Double> param = new HashMap<>();
        // With a null location the body is just {}. A location at 31.2, 121.5 gives latitude 31.2
        // and longitude 121.5 as JSON numbers.
        if (location != null) {
            param.put("latitude", location.getLatitude());
            param.put("longitude", location.getLongitude());
        }
        String jsonStr = new Gson().toJson(param);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 查询融云Target用户
     *
     * @param aliasName
     * @param userId
     * @param showDialog
     * @param activity
     * @param resultCallBack
     */
    public void findRongUser(String aliasName, final String userId, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The second argument is null even though userId is available, so a caller that
                // needs the id must keep it itself.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // The id is wrapped as {"param": userId}, the same single-value shape used for tokens,
        // flags and avatars.
        String param = userId;
        String url = Tools.getCompleteUrl(Constants.FIND_RONG_USER_URL);
        Map<String, String> map = new HashMap<>();
        map.put("param", param);
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);

    }

    /**
     * 更新用户头像
     *
     * @param aliasName
     * @param userAvatar
     * @param activity
     * @param resultCallBack
     */
    public void updateUserAvatar(String aliasName, final String userAvatar, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Returns the new avatar value with the Result, so the caller can update its view
                // when the answer arrives.
                resultCallBack.findDataCallBack(result, userAvatar);
            }
        });
        String url = Tools.getCompleteUrl(Constants.UPDATE_USER_AVATAR_URL);
        // No dialog is shown, so the avatar update runs in the background.
        String param = userAvatar;
        Map<String, String> map = new HashMap<>();
        map.put("param", param);
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 打招呼
     *
     * @param aliasName
     * @param userId
     * @param content
     * @param matchMsgFlag
     * @param showDialog
     * @param activity
     * @param resultCallBack
     */
    public void sayHi(String aliasName, String userId, String content, boolean matchMsgFlag, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // Sends three string values. matchMsgFlag becomes the text "true" or "false", while userId
        // and content go as given.
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("content", content);
        map.put("matchMsgFlag", String.valueOf(matchMsgFlag));
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.SAY_HI_URL), jsonStr);

    }

    /**
     * 更新聊天状态
     *
     * @param aliasName
     * @param chatFlag
     * @param userId
     * @param showDialog
     * @param showErrorToast
     * @param activity
     * @param resultCallBack
     */
    public void chatFlagUpdate(String aliasName, boolean chatFlag, String userId, boolean showDialog, boolean showErrorToast, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            // Only this method uses the showDialog overload that takes showErrorToast. When
            // showDialog is false, showErrorToast has no effect.
            requestManager.showDialog(showErrorToast);
        }
        // Gson writes the fields by name, so the body is {"userId": ..., "chatFlag": true}, with
        // chatFlag as a real JSON boolean.
        ChatFlagParam chatFlagParam = new ChatFlagParam(userId, chatFlag);
        String jsonStr = new Gson().toJson(chatFlagParam);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.USER_CHAT_FLAG_UPDATE_URL), jsonStr);
    }

    /**
     * 提交反馈
     *
     * @param aliasName
     * @param content
     * @param url
     * @param activity
     * @param showDialog
     * @param resultCallBack
     */
    public void submitFeedback(String aliasName, String content, String url, FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        Map<String, String> map = new HashMap<>();
        // An empty url or content is left out of the body rather than sent as an empty value. When
        // both are empty, the body is {}.
        if (!StringUtils.isEmpty(url)) {
            map.put("url", url);
        }
        if (!StringUtils.isEmpty(content)) {
            map.put("content", content);
        }
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FEED_BACK_URL), jsonStr);
    }

    /**
     * 订单校验
     *
     * @param aliasName
     * @param purchaseData
     * @param activity
     * @param showDialog
     * @param resultCallBack
     */
    public void orderCheck(String aliasName, final String purchaseData, FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The raw purchaseData is echoed back, so the caller can finish handling that
                // purchase once the check answers.
                resultCallBack.findDataCallBack(result, purchaseData);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // purchaseData is posted exactly as given, without a "param" wrapper, so it must already
        // be the JSON body the server expects.
        requestManager.postAsync(Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL), purchaseData);

    }

    /**
     * 查询屏蔽用户
     *
     * @param aliasName
     * @param activity
     * @param resultCallBack
     */
    public void getBlockedMembers(String aliasName, FragmentActivity activity, int pageNum, int pageSize, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_BLOCKS_URL);
        // Paging is nested under the "page" key as {"page": {PageParam fields}}. findGifts uses
        // the same shape.
        PageParam pageParam = new PageParam(pageNum, pageSize);
        Map<String, PageParam> param = new HashMap<>();
        param.put("page", pageParam);
        String jsonStr = new Gson().toJson(param);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 解除屏蔽用户
     *
     * @param aliasName
     * @param userInfo
     * @param showDialog
     * @param activity
     * @param resultCallBack
     */
    public void unBlockUser(String aliasName, final ObjectUserInfo userInfo, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Returns the whole ObjectUserInfo rather than just its id, so the caller can tell
                // which entry the result belongs to.
                resultCallBack.findDataCallBack(result, userInfo);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // userInfo must be non-null, because its id is read here before any request is made. The
        // id goes out under "param" to the endpoint in BLOCK_USER_URL.
        String param = userInfo.getUserId();
        String url = Tools.getCompleteUrl(Constants.BLOCK_USER_URL);
        Map<String, String> map = new HashMap<>();
        map.put("param", param);
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 更新用户密码
     *
     * @param aliasName
     * @param oldPass
     * @param newPass
     * @param showDialog
     * @param activity
     * @param resultCallBack
     */
    public void updateUserPass(String aliasName, final String oldPass, final String newPass, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Both passwords are put through MD5.encrypt, and only the hashes go into the body.
        String newCredential = MD5.encrypt(newPass);
        String oldCredential = MD5.encrypt(oldPass);
        Map<String, String> map = new HashMap<>();
        map.put("newCredential", newCredential);
        map.put("oldCredential", oldCredential);
        // Here the dialog is shown after hashing, but still before the request starts.
        if (showDialog) {
            requestManager.showDialog();
        }
        String param = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_USER_PASS_URL), param);
    }

    /**
     * 注销账号
     *
     * @param aliasName
     * @param password
     * @param activity
     * @param resultCallBack
     */

    public void disableAccount(String aliasName, final String password, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Unlike most methods here, this call always shows the dialog.
        requestManager.showDialog();
        String url = Tools.getCompleteUrl(Constants.DISABLE_ACCOUNT_URL);
        Map<String, String> map = new HashMap<>();
        // An empty password is left out entirely, giving a body of {}. Otherwise only its MD5 hash
        // is sent under "param".
        if (!StringUtils.isEmpty(password)) {
            map.put("param", MD5.encrypt(password));
        }
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * 资料更新
     *
     * @param aliasName
     * @param basicInfo
     * @param activity
     * @param showDialog
     * @param resultCallBack
     */
    public void updateBasic(String aliasName, final BasicInfo basicInfo, FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, basicInfo);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // Gson serializes the whole BasicInfo field by field. The same object is handed to the
        // callback, so the caller can apply it locally.
        String jsonStr = new Gson().toJson(basicInfo);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_USER_BASE_INFO_URL), jsonStr);
    }


    /**
     * 相册更新
     *
     * @param aliasName
     * @param albums
     * @param activity
     * @param showDialog
     * @param resultCallBack
     */
    public void updateAlbums(String aliasName, final String albums, FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        // albums is posted as is, so the caller must pass a complete JSON body.
        requestManager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_ALBUM_URL), albums);
    }

    /**
     * Requests one page of gifts with the body {"page": PageParam}, the same shape as
     * getBlockedMembers. No dialog is shown.
     */
    public void findGifts(String aliasName, FragmentActivity activity, int pageNum, int pageSize, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_GIFTS_URL);
        PageParam pageParam = new PageParam(pageNum, pageSize);
        Map<String, PageParam> param = new HashMap<>();
        param.put("page", pageParam);
        String jsonStr = new Gson().toJson(param);
        requestManager.postAsync(url, jsonStr);

    }

    /**
     * 金币和分钟余额
     *
     * @param aliasName
     * @param activity
     * @param resultCallBack
     */
    public void findUserCoinsMinutes(String aliasName, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // An empty map serializes to {}, so the endpoint receives an empty JSON object rather than
        // an empty body.
        Map<String, String> map = new HashMap<>();
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_USER_BALANCE_URL), jsonStr);

    }

    /**
     * Works like findUserCoinsMinutes: it posts {} to the online-users endpoint, shows no dialog,
     * and returns only the Result.
     */
    public void findOnlineUsers(String aliasName, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(aliasName, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        Map<String, String> map = new HashMap<>();
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_ONLINE_USER_URL), jsonStr);
    }

    /**
     * Holds the chat-flag request. Gson reads its private fields by reflection, so the field names
     * become the JSON keys, and renaming them changes the request.
     */
    private class ChatFlagParam {
        private String userId;
        private boolean chatFlag;

        public ChatFlagParam(String userId, boolean chatFlag) {
            this.userId = userId;
            this.chatFlag = chatFlag;
        }
    }

}
