/*
 * Turns requests from the main screens into calls on one MainModel. Each public method reads the
 * view held in wef. If a view is there, it takes that view's activity and forwards its own
 * arguments to the MainModel method of the same name. Each forward passes a tag string equal to
 * the method name first and this presenter last. If wef holds no view, the call returns without
 * sending anything.
 */
package com.zentafen.main.presenter;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.main.model.MainModel;

public class MainPresenter extends BasePresenter<IBaseView> {

    /**
     * Built once in the constructor and never reassigned, so every request from this presenter
     * goes through the same model instance.
     */
    private MainModel model;

    public MainPresenter() {
        model = new MainModel();
    }

    /**
     * 上传Firebase fcm token
     *
     * @param token
     */
    public void uploadFcmToken(String token) {
        // With no view there is no activity to hand over, so the token is dropped here and not
        // queued or retried.
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.uploadFcmToken("uploadFcmToken", token, activity, this);
        }
    }

    /**
     * 更新人脸认证状态
     *
     * @param faceFlag 状态
     */
    public void updateFaceFlag(boolean faceFlag) {
        // Shows no loading dialog.
        updateFaceFlag(faceFlag, false);
    }

    /**
     * 更新人脸认证状态
     *
     * @param faceFlag 状态
     * @param showDialog 是否显示加载框
     */
    public void updateFaceFlag(boolean faceFlag, boolean showDialog) {
        // The one-argument overload reaches this with showDialog false; this one lets the caller
        // choose.
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.updateFaceFlag("updateFaceFlag", faceFlag, showDialog, activity, this);
        }
    }

    /**
     * 百度人脸活体提交
     */
    public void baiDuFaceAuth(String userAvatar, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.baiDuFaceAuth("baiDuFaceAuth", userAvatar, showDialog, activity, this);
        }
    }

    /**
     * 百度人脸身份检测
     */
    public void startBaiDuIdentification(String imageBase64, String userAvatar, String accessToken, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.startBaiDuIdentification("startBaiDuIdentification", showDialog, imageBase64, userAvatar, accessToken, activity, this);
        }
    }

    /**
     * 查找Flash chat用户
     */
    public void findFlashChatUser() {
        if (wef.get() != null) {
            // The location is whatever the location manager last holds when this runs; it is not
            // refreshed here and is passed on unchanged.
            AppLocationManager manager = AppLocationManager.Instance();
            FragmentActivity activity = wef.get().getMyActivity();
            Location location = manager.getLastKnownLocation();
            model.findFlashChatUser("findFlashChatUser", location, activity, this);
        }
    }

    /**
     * 从融云获取用户信息
     */
    public void findRongUser(String userId) {
        // Shows no loading dialog.
        findRongUser(userId, false);
    }

    /**
     * 从融云获取用户信息
     */
    public void findRongUser(String userId, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.findRongUser("findRongUser", userId, showDialog, activity, this);
        }
    }

    /**
     * 修改用户头像
     */
    public void updateUserAvatar(String userAvatar) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.updateUserAvatar("updateUserAvatar", userAvatar, activity, this);
        }
    }

    /**
     * 打招呼
     */
    public void sayHi(String userId, String content, boolean matchMsgFlag, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // matchMsgFlag and showDialog keep the order they arrive in and come before the
            // activity.
            model.sayHi("sayHi", userId, content, matchMsgFlag, showDialog, activity, this);
        }
    }


    /**
     * 更新聊天设置
     */
    public void chatFlagUpdate(boolean chatFlag, String userId, boolean showDialog, boolean showErrorToast) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // The dialog flag and the error-toast flag are separate, so a caller can ask for
            // either one without the other; both reach the model untouched.
            model.chatFlagUpdate("chatFlagUpdate", chatFlag, userId, showDialog, showErrorToast, activity, this);
        }
    }

    /**
     * 上传意见
     */
    public void submitFeedback(String content, String url, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // The activity comes before showDialog here, unlike sayHi or unBlockUser, so keep this
            // order when editing.
            model.submitFeedback("submitFeedback", content, url, activity, showDialog, this);
        }
    }

    /**
     * 订单验证
     */
    public void orderCheck(String orderId, boolean isFinish) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Here isFinish comes after the activity, so keep that order when editing.
            model.orderCheck("orderCheck", orderId, activity, isFinish, this);
        }
    }

    /**
     * 获取黑名单
     */
    public void getBlockedMembers(int pageNum, int pageSize) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Paging values come after the activity and are not checked, so a zero or negative
            // page number reaches the model as given.
            model.getBlockedMembers("getBlockedMembers", activity, pageNum, pageSize, this);
        }
    }

    /**
     * 从黑名单中解除屏蔽
     */
    public void unBlockUser(ObjectUserInfo info, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // The whole ObjectUserInfo is forwarded, not only an id taken from it.
            model.unBlockUser("unBlockUser", info, showDialog, activity, this);
        }
    }

    /**
     * 更新用户登录密码
     *
     * @param oldPass  旧密码
     * @param newPass  新密码
     */
    public void updateUserPass(String oldPass, String newPass, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Both passwords go on as given; no length check or comparison between them is made
            // here.
            model.updateUserPass("updateUserPass", oldPass, newPass, showDialog, activity, this);
        }
    }

    /**
     * 禁用账户
     */
    public void disableAccount(String password) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Unlike most methods here, this one takes no loading-dialog flag from the caller.
            model.disableAccount("disableAccount", password, activity, this);
        }
    }

    /**
     * 更新用户的基础信息
     */
    public void updateBasic(BasicInfo info, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // As in submitFeedback, the activity comes before showDialog in this call.
            model.updateBasic("updateBasic", info, activity, showDialog, this);
        }
    }

    /**
     * 更新用户的相册
     */
    public void updateAlbums(String albums, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // albums is one string and is forwarded as is; the activity again comes before
            // showDialog.
            model.updateAlbums("updateAlbums", albums, activity, showDialog, this);
        }
    }

    /**
     * 获取礼物
     */
    public void findGifts(int pageNum, int pageSize) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Same argument order as getBlockedMembers: activity, then page number, then page
            // size.
            model.findGifts("findGifts", activity, pageNum, pageSize, this);
        }
    }

    /**
     * 获取用户金币分钟
     */
    public void findUserCoinsMinutes() {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Needs no input beyond the activity and the tag.
            model.findUserCoinsMinutes("findUserCoinsMinutes", activity, this);
        }
    }

    /**
     * 获取在线用户
     */
    public void findOnlineUsers() {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.findOnlineUsers("findOnlineUsers", activity, this);
        }
    }
}
