/*
 * Application base class that, at process start, begins location tracking, opens the app database,
 * optionally sets up the RongCloud IM SDK and initialises ARouter. BuildConfig.ALLOW_RONG gates
 * all RongCloud work. connectRong is the entry point for going online. With an empty token it
 * first fetches one from the server in an AsyncTask, whose result calls connectRong again. With a
 * token it uploads the location and connects, and a rejected token triggers the same re-fetch.
 * Subclasses supply the message template, the receive listener and the exit behaviour.
 */
package com.zentafen.library.application;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SaleInfo;
import com.zentafen.library.event.RongUserKey;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.rong.CommandMessage;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.CustomizeMessageItemProvider;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目级别的全局变量定义
 */
public abstract class App extends MultiDexApplication {

    /**
     * Application context, assigned at the start of onCreate and readable statically from anywhere
     * in the process.
     */
    public static Context mContext;
    public static SaleInfo saleInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the managers below start, so any code they run that reads App.mContext
        // already sees it.
        mContext = super.getApplicationContext();
        AppLocationManager.Instance().startLocation();//获取定位信息
        AppDataManager.Instance().getReadableDatabase();//创建数据库
        if (BuildConfig.ALLOW_RONG){
            //融云有开通情况下
            initRongIM();
        }
        initARouter();//路由
    }

    /**
     * Sets the push config with FCM enabled before RongIM.init, then registers both custom message
     * types and the user-info provider. The item template is registered only when the subclass
     * returns a non-null provider.
     */
    private void initRongIM() {
        //初始化融云sdk
        PushConfig config = new PushConfig.Builder().enableFCM(true).build();
        RongPushClient.setPushConfig(config);
        RongIM.init(this, "YOUR_RONG_APP_KEY");
        RongIM.registerMessageType(CommandMessage.class);
        //注册自定义消息
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.setUserInfoProvider(new UserInfoProvider(),true);//用来获取用户信息
        CustomizeMessageItemProvider customizeMessageItemProvider = getCustomizeMessageItemProvider();
        if (customizeMessageItemProvider != null) {
            RongIM.getInstance().registerMessageTemplate(customizeMessageItemProvider);//自定义消息接口实例化
        }
    }

    /**
     * 获取融云token
     */
    private void registerRongYunUserInfo() {
        // The token request runs on the thread pool because postSync blocks. Its result comes back
        // on the main thread in onPostExecute.
        UIHelper.log("重新向服务端注册融云信息.");
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String ryToken = null;
                BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
                String url = Tools.getCompleteUrl(Constants.REGISTER_RONGYUN_USER_URL);
                Map<String, String> map = new HashMap<>();
                // The request body is the JSON object {"param": <userId>}.
                map.put("param", basicInfo.getUserId());
                Gson gson = new Gson();
                String param = gson.toJson(map);
                OkHttpManager okHttpManager = new OkHttpManager();
                Result result = okHttpManager.postSync(url, param);
                // Both the result's success flag and code 200 are required. Otherwise null is
                // returned and no connection is attempted.
                if (result.isSuccess() && result.getCode() == 200) {
                    //获取融云用户信息成功
                    ryToken = result.getData();
                }
                return ryToken;
            }

            @Override
            protected void onPostExecute(String s) {
                //获取到token去连接融云
                if (!StringUtils.isEmpty(s)) {
                    // A non-empty token goes back through connectRong, which now skips
                    // registration and connects. An empty result ends the chain here.
                    connectRong(s);
                }
                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    private void initARouter() {
        ARouter.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // ARouter is torn down here. Android calls onTerminate only in emulated environments, so
        // on real devices this normally does not run.
        ARouter.getInstance().destroy();
    }

    /**
     * 连接融云服务器，token 为空时先向服务端注册获取 token
     * @param token
     */
    public void connectRong(String token) {
        // An empty token triggers registration only when Rong is enabled. With Rong disabled the
        // method falls through and still uploads the location.
        if (StringUtils.isEmpty(token) && BuildConfig.ALLOW_RONG) {
            registerRongYunUserInfo();
            return;
        }
        uploadUserLocation();//上传用户最新的地理坐标
        if (BuildConfig.ALLOW_RONG){
            //如果融云打开了再连接融云
            if (getApplicationInfo().packageName.equals(Tools.getCurProcessName())) {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    /**
                     * 连接融云成功
                     */
                    @Override
                    public void onSuccess(String userId) {
                        // Push content display can only be set after a successful connection, so
                        // it is done here. The subclass's receive listener is also installed only
                        // at this point.
                        setPushContentShowStatus();
                        RongIM.getInstance().enableUnreadMessageIcon(true);
                        RongIM.getInstance().enableNewComingMessageIcon(true);
                        RongIM.setOnReceiveMessageListener(getOnReceiveMessageWrapperListener());
                        UIHelper.log("连接融云成功：userId 当前 token 对应的用户 id = " + userId);
                    }

                    /**
                     * 连接融云失败
                     * @param errorCode 错误码，可到官网 查看错误码对应的注释
                     */
                    @Override
                    public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                        // A rejected token is re-fetched only when it equals the token
                        // AppUserManager currently stores. A different token is dropped without
                        // logging, and other error codes are just logged.
                        if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                            //链接融云的时候发现融云的Token已经失效  这里就要重新链接服务器获取融云的token
                            String ryToken = AppUserManager.Instance().getRyToken();
                            if (token.equals(ryToken)) {
                                registerRongYunUserInfo();
                            }
                        } else {
                            UIHelper.log("连接融云失败：errorCode 错误码，可到官网 查看错误码对应的注释。" + errorCode.getValue());
                        }
                    }

                    /**
                     * 消息数据库打开
                     */
                    @Override
                    public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                        if (code == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS) {
                            UIHelper.log("消息数据库打开成功.");
                        } else if (code == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
                            UIHelper.log("消息数据库打开失败.");
                        }
                    }

                    /**
                     * 设置是否显示推送内容
                     */
                    private void setPushContentShowStatus() {
                        //注意，只能在融云连接成功后，才能调用下面的 API
                        RongIMClient.getInstance().setPushContentShowStatus(true,
                                new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        UIHelper.log("setPushContentShowStatus-->onSuccess");
                                    }
                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        UIHelper.log("setPushContentShowStatus-->onError：" + errorCode);
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * 上传用户最新的地理位置
     */
    private void uploadUserLocation() {
        // Passes the last known location into the manager's change handler, so whatever it does on
        // a location change runs now with the cached fix.
        AppLocationManager appLocationManager = AppLocationManager.Instance();
        //检测地理位置更新返回座标
        appLocationManager.onLocationChanged(appLocationManager.getLastKnownLocation());
    }

    /**
     * 设置当前登录人的信息
     *
     * @param basicInfo
     */
    public void setCurrentUserInfo(BasicInfo basicInfo) {
        // Builds the Rong UserInfo from the stored profile. An empty cropped avatar URL gives a
        // null Uri instead of parsing an empty string. setMessageAttachedUserInfo(true) makes
        // outgoing messages carry this info.
        final String userId = basicInfo.getUserId();
        String userName = basicInfo.getNickName();
        String headUrl = basicInfo.getCropUrl(80);
        Uri headUri = StringUtils.isEmpty(headUrl) ? null : Uri.parse(headUrl);
        UserInfo userInfo = new UserInfo(userId, userName, headUri);
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * Answers Rong's user lookups by posting a RongUserKey event with the requested id and
     * returning null. Rong gets no info from the call itself, so any user info has to come from
     * whoever handles that event.
     */
    private class UserInfoProvider implements RongIM.UserInfoProvider{
        /**
         * 获取用户信息。
         *
         * @param userId 用户 Id。
         * @return 用户信息。
         */
        @Override
        public UserInfo getUserInfo(String userId) {
            EventBusManager.Instance().post(new RongUserKey(userId));
            return null;
        }
    }


    /**
     * 退出App 跳转到启动页
     */
    public abstract void exitAppStartSplash();

    /**
     * 通知实例化
     * @return
     */
    public abstract CustomizeMessageItemProvider getCustomizeMessageItemProvider();

    /**
     * 融云监听事件
     * @return
     */
    public abstract RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener();
}
